/*
 * Sets up a legend for the splice graph view with fixed entries for mouse controls and region
 * types, plus a gradient entry only in SAMPLE view. Extra sample entries are added through the
 * public methods, and clearing restores the defaults.
 */
package gartevex.viewer.widgets.legend;

import gartevex.viewer.Application;

public class SpliceGraphLegendLabel extends LegendLabel 
{ 
	private static final long serialVersionUID = -5103641471414315218L;
	
	Application.ViewType type = null;
	
	public SpliceGraphLegendLabel(Application.ViewType type)
	{	
		// The type must be set before LoadDefaults runs, because that method reads it to decide on
		// the gradient row.
		this.type = type;
		LoadDefaults();
	}
	
	public void LoadDefaults()
	{							
		addImageKeyValuePair("images/mouse-cursor-icon.gif","Click to Toggle Zoom");
		addImageKeyValuePair("images/cursor_drag_arrow.png","Drag to Scroll");
		addImageKeyValuePair("images/TR.gif","Coding region");
		addImageKeyValuePair("images/UTR.gif","Untranslated region");
		addImageKeyValuePair("images/Splice.gif","Splice");
		addImageKeyValuePair("images/InternalSpliceJunction.gif","Subexon junction");
		addNovelSplice("");
		// Only SAMPLE view gets the gradient entry, so in any other type it stays out after both
		// construction and each clear.
		if(type==Application.ViewType.SAMPLE)
			addImageKeyValuePair("images/Gradient.gif","Expression Gradient");	
	}
	
	public void ClearLegend()
	{
		super.ClearLegend();
		LoadDefaults();
	}
	
	/**
	 * Builds the text from the label, e.g. "Liver" gives "Increased in Liver", shown beside the
	 * sample1 image; addSampleTwo does the same with sample2.
	 */
	public void addSampleOne(String label)
	{
		addImageKeyValuePair("images/sample1.gif","Increased in "+label);
	}
	
	public void addSampleTwo(String label)
	{
		addImageKeyValuePair("images/sample2.gif","Increased in "+label);
	}
	
	public void addNovelSplice(String label)
	{
		addImageKeyValuePair("images/Novel.gif","Novel Splice");
	}
	
	
}
