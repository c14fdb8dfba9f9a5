/*
 * Sets up a legend that always lists five fixed image entries for exon colouring and sample
 * expression comparison, and puts them back after every clear.
 */
package gartevex.viewer.widgets.legend;

public class ProteinLegendLabel extends LegendLabel 
{
	private static final long serialVersionUID = 7745682405109788404L;
	
	/**
	 * The base constructor has already built the panels by this point, so the rows can be added.
	 */
	public ProteinLegendLabel()
	{	
		LoadDefaults();
	}
	
	public void LoadDefaults()
	{							
		addImageKeyValuePair("images/oddexon.gif","Alternating exons color 1");

		addImageKeyValuePair("images/evenexon.gif","Alternating exons color 2");

		addImageKeyValuePair("images/firstpredominant.gif","First sample percentage expression");

		addImageKeyValuePair("images/secondpredominant.gif","Second sample percentage expression");

		addImageKeyValuePair("images/sameexp.gif","Equal percentage expression");	
	}
	
	/**
	 * Calling the base clear and then reloading keeps the defaults in place, so only rows added
	 * later are lost.
	 */
	public void ClearLegend()
	{
		super.ClearLegend();
		LoadDefaults();
	}
	
	
}
