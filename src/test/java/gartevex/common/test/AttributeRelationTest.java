/*
 * Builds one AttributeRelation with a categorical, a numerical and a string attribute, then fills
 * it per sample and checks which values it accepts. beforeClass creates the shared relation and
 * addAttribute registers the three attributes. setValue writes the values, and TestNG runs it only
 * after addAttribute passes. Valid values must be stored without an AttributeException, while each
 * mismatched value must raise one. Every `assert false` fails the test only when the JVM runs with
 * assertions enabled.
 */
package gartevex.common.test;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.file.arff.AttributeException;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;

/**
 * Test the basic functionality of attribute relations
 * 
 */
public class AttributeRelationTest {


	/**
	 * Parallel arrays: index i in samples, sampleages, samplemsis and samplesc describes the same
	 * sample.
	 */
	Integer[] samples = {new Integer(1),
			  new Integer(2),
			  new Integer(3),
			  new Integer(4)};
	int[] sampleages = {55,
					 34,
					 53,
					 86};
	String[] samplemsis = {"MSI-L",
						   "MSI-M",
						   "MSI-H",
						   "MSI-L"};
	String[] samplesc = {"aoeunt",
			   			 "saoeuh",
			   			 "krcglcrg",
			   			 "oeu1234"};
					
	/**
	 * A second set of samples whose values must all be rejected: ages that are not numbers,
	 * patient codes given as Double rather than String, and MSI labels outside the three
	 * registered categories.
	 */
	Integer[] samples2 = {new Integer(5),
						   new Integer(6)};
	String[] sampleages2 = {"64oe",
					 		"blah"};
	String[] samplemsis2 = {"blah",
						   "msin"};
	Double[] samplesc2 = {2.0,
			   			 10.0};
					
	AttributeRelation atr = null;
	
	/**
	 * setup the relation
	 */
	@BeforeClass
	public void beforeClass() {	
		atr = new AttributeRelation("testrelation");
	}
	
	/**
	 * test adding of attributes
	 */
	@Test
	public void addAttribute() {
		NumericalAttribute age = new NumericalAttribute("age");
		StringAttribute patientcode = new StringAttribute("patientcode");
		CategoricalAttribute msi = new CategoricalAttribute("MSI");
		
		msi.addCategory("MSI-L");
		msi.addCategory("MSI-M");
		msi.addCategory("MSI-H");
		msi.addCategory("MSI-H");
		
		try {
			atr.addAttribute(msi);
			atr.addAttribute(age);
			atr.addAttribute(patientcode);
		} catch(AttributeException e) {
			assert false;
		}
	}
	
	/**
	 * test attributes
	 */
	@Test(dependsOnMethods = {"addAttribute"})
	public void setValue() {

		for (int i = 0; i < samples.length; i++) {
			try {
				atr.setValue(samples[i], "age", sampleages[i]);
			} catch (AttributeException ae) {
				assert false;
			}

			try {
				atr.setValue(samples[i], "patientcode", samplesc[i]);
			} catch (AttributeException ae) {
				assert false;
			}

			try {
				atr.setValue(samples[i], "MSI", samplemsis[i]);
			} catch (AttributeException ae) {
				assert false;
			}
		}
		
		//check to see if errors thrown
		for (int i = 0; i < samples2.length; i++) {
			try {
				atr.setValue(samples2[i], "age", sampleages2[i]);
				assert false;
			} catch(AttributeException e) {
			}
			
			try {
				atr.setValue(samples2[i], "patientcode", samplesc2[i]);
				assert false;
			} catch(AttributeException e) {
			}

			try {
				atr.setValue(samples2[i], "MSI", samplemsis2[i]);
				assert false;
			} catch(AttributeException e) {
			}
		}
	}
}
