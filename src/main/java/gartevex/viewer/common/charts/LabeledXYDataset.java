/*
 * Extends the XY dataset with one list of text labels per series, kept in the order the series are
 * added. A point's label is therefore found by the same series and item indices the chart passes
 * around.
 */
package gartevex.viewer.common.charts;

import java.util.ArrayList;

import org.jfree.data.xy.DefaultXYDataset;

public class LabeledXYDataset extends DefaultXYDataset{
	private static final long serialVersionUID = 4629736834929144694L;
	public ArrayList<ArrayList<String>> Labels = new ArrayList<ArrayList<String>>();
	
	@SuppressWarnings("unchecked")
	public void addSeries(final String series, final double[][] values, final ArrayList<String> labels)
	{
		addSeries(series, values);
		Labels.add(labels);
	}
	
	public String getLabel(final int series, final int item) 
	{
		return Labels.get(series).get(item);
	}
	
	public static void main(final String[] args)
	{
		
	}
}
