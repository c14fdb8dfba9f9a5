package gartevex.common.file.arff;

import java.util.HashMap;

/**
 * A class that encapsulates an attribute that describes data points.
 *
 */
public class AttributeColumn
{
	// stores the attribute that describes this column
	public Attribute  attrib_;
	
	// stores all of the rows that have been added to this attribute
	public HashMap<Integer, Object> rows_;
	
	public AttributeColumn(Attribute attrib)
	{
		attrib_ = attrib;
		rows_ = new HashMap<Integer, Object>();
	}
	
	/**
	 * Adds a row to this attribute.
	 * @param row the row to assign this attribute to.  must be unique
	 * @param value the value assigned to this row
	 * @throws AttributeException if the row is already in this column or is not valid.
	 * */
	public void addRow(Integer row, Object value) throws AttributeException
	{
		// make sure that the row is not present already
		if (rows_.containsKey(row))
		{
			throw new AttributeException("Row " + row + " already has property "+attrib_.name_+" defined");
		}
		
		// make sure the value is valid for this attribute
		if (attrib_.isValid(value)==true)
		{
			rows_.put(row, attrib_.standardize(value));
		}
		else
		{
			throw new AttributeException("Row " + row + " has invalid value for property "+attrib_.name_);
		}
	}
	
	/**
	 * Obtains the object assigned to a row in this column.
	 * @param row the row to check for property
	 * @return the property assigned to the row, null if none specified.
	 * */
	public Object getRow(Integer row)
	{
		if (rows_.containsKey(row))
		{
			return rows_.get(row);
		}
		else
		{
			return null;
		}
	}
	
	static public void main(String[] args)
	{
		// create an age attribute
		Integer[] samples = new Integer[4];
		samples[0] = new Integer(1);
		samples[1] = new Integer(2);
		samples[2] = new Integer(3);
		samples[3] = new Integer(4);
		
		int[] sampleages = new int[4];
		sampleages[0] = 55;
		sampleages[1] = 34;
		sampleages[2] = 53;
		sampleages[3] = 86;
		
		String[] samplemsis = new String[4];
		samplemsis[0] = "MSI-L";
		samplemsis[1] = "MSI-M";
		samplemsis[2] = "MSI-H";
		samplemsis[3] = "MSI-L";
		
		// test mismatched n/a
		Integer[] samples2 = new Integer[2];
		samples2[0] = new Integer(5);
		samples2[1] = new Integer(6);
		
		String[] sampleages2 = new String[2];
		sampleages2[0] = "64";
		sampleages2[1] = "blah";
		
		String[] samplemsis2 = new String[2];
		samplemsis2[0] = "blah";
		samplemsis2[1] = "msin";
	

		
		// create and populate an age column
		NumericalAttribute age = new NumericalAttribute("age");
		AttributeColumn agecol = new AttributeColumn(age);
		
		for (int i=0; i<samples.length; i++)
		{
			try
			{
				agecol.addRow(samples[i], sampleages[i]);
				System.out.println("Added Row " + samples[i] +" " + sampleages[i]);
			}
			catch (AttributeException ae)
			{
				System.out.println(ae);
			}
		}
		
		for (int i=0; i<samples2.length; i++)
		{
			try
			{
				agecol.addRow(samples2[i], sampleages2[i]);
				System.out.println("Added Row " + samples2[i] +" " + sampleages2[i]);
			}
			catch (AttributeException ae)
			{
				System.out.println(ae);
			}
		}
		
		CategoricalAttribute msi = new CategoricalAttribute("MSI");
		msi.addCategory("MSI-L");
		msi.addCategory("MSI-M");
		msi.addCategory("MSI-H");
		msi.addCategory("MSI-H");
		

		AttributeColumn msicol = new AttributeColumn(msi);
		for (int i=0; i<samples.length; i++)
		{
			try
			{
				msicol.addRow(samples[i], samplemsis[i]);
				System.out.println("Added Row " + samples[i] +" " + samplemsis[i]);
			}
			catch (AttributeException ae)
			{
				System.out.println(ae);
			}
		}
		
		for (int i=0; i<samples2.length; i++)
		{
			try
			{
				msicol.addRow(samples2[i], samplemsis2[i]);
				System.out.println("Added Row " + samples2[i] +" " + samplemsis2[i]);
			}
			catch (AttributeException ae)
			{
				System.out.println(ae);
			}
		}
		
		
		
		
	}
}
