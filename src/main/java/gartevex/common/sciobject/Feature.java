/*
 * Holds one protein feature annotation, built either from explicit start and stop values or from
 * an XML feature element whose attributes and location child fill the string fields. Both building
 * constructors resolve featureType from the type text through FeatureType.fromUniProtType. The
 * display methods hand the abbreviation, the description flag and both colors to that type.
 */
package gartevex.common.sciobject;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Feature{
	public enum natures {FUNCTIONAL, STRUCTURAL}  // functional or structural annotation

	// This information is taken from UniProt Feature annotations
	public int iId = -1;
	public String sBegin = "";
	public int iBegin = -1;
	public String sDescription = "";
	public String sEnd = "";
	public int iEnd = -1;
	public String sEvidence = "";
	public String sUniProtId = "";
	public String sPosition = "";
	public String sStatus = "";
	public String sType = "";
	
	public int iPriority = -1;
	public double dIdentityCutoff = -1;
	public natures nature;
	public FeatureType featureType = null;
	
	public Feature(){
		
	}
	
	/**
	 * Only iBegin, iEnd, featureType and sDescription are set; the string position fields stay
	 * empty.
	 */
	public Feature(int start, int stop, String type, String sDes)
	{
		this.iBegin = start;
		this.iEnd = stop;
		
		featureType = FeatureType.fromUniProtType(type);
		this.sDescription = sDes;
	}

	/**
	 * Types whose abbreviation has an uppercase letter append the description, so a domain gives
	 * "D:" followed by sDescription, while glycosylation gives just "g".
	 */
	public String getWriteContent(){
		if(featureType.printDescription()){
			return new StringBuilder(featureType.getAbbreviation()).append(":").append(sDescription).toString();
		}
		else{
			return featureType.getAbbreviation();
		}
	}
	
	public Color getColor() {
		return featureType.getColor();
	}
	
	public Color getLineColor(){
		return featureType.getLineColor();
	}
	
	/**
	 * Reads only the first location element; iBegin and iEnd keep -1, because this constructor
	 * fills only the string positions.
	 */
	public Feature(Element node){
		this.sDescription = node.getAttribute("description");
		this.sStatus = node.getAttribute("status");
		this.sEvidence = node.getAttribute("evidence");
		this.sUniProtId = node.getAttribute("id");
		this.sType = node.getAttribute("type");
		featureType = FeatureType.fromUniProtType(sType);
		
		NodeList locNodes = node.getElementsByTagName("location");
		Element locE = (Element) locNodes.item(0);
		NodeList posNodes = locE.getElementsByTagName("position");
		// A single position element marks a one-residue feature, so its value fills begin and end
		// alike. Otherwise begin and end are read separately, and each stays empty when its
		// element is absent or repeated.
		if(posNodes.getLength()==1)
		{
			Element posE = (Element) posNodes.item(0);
			sPosition = posE.getAttribute("position");
			sBegin = sPosition;
			sEnd = sPosition;
		} else {
			posNodes = locE.getElementsByTagName("begin");
			if(posNodes.getLength()==1)
			{
				Element posE = (Element) posNodes.item(0);
				sBegin = posE.getAttribute("position");
			}	
			posNodes = locE.getElementsByTagName("end");
			if(posNodes.getLength()==1)
			{
				Element posE = (Element) posNodes.item(0);
				sEnd = posE.getAttribute("position");
			}
		}
	}
}
