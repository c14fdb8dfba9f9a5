/*
 * Draws each added series as a column of labelled points over a categorical x axis, and each
 * point's tooltip shows its own label. addSeries gives every point of a series the series' index
 * as x and its value as y. It also stores the per-point labels in the LabeledXYDataset and records
 * the series name. createChart maps x values 0 to n-1 back to those names with a SymbolAxis,
 * colours the points by series count and shows the frame. All addSeries calls must come before
 * createChart.
 */
package gartevex.viewer.common.charts;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class CategoryScatterPlotWindow extends JFrame{
	// Creates a plot with a categorical x axis.
	private static final long serialVersionUID = 1L;
	/**
	 * Title of the category axis; each addSeries call overwrites it, so the category from the last
	 * call wins.
	 */
	private String category_ = "";
	/**
	 * Series names in the order they were added; entry i becomes the tick label for x = i.
	 */
	private ArrayList<String> seriesname_ = new ArrayList<String>();
	private LabeledXYDataset dataset_;
	private int preferredwidth_ = 400;
	private int preferredheight_ = 600;
	/**
	 * Count of added series, which is also the x coordinate the next series will get.
	 */
	private int numseries = 0;
	private Color lightBlue = new Color(0x5E59BD);
	
	public CategoryScatterPlotWindow(final String title) 
	{
		super(title);	
		ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true )); //Settings for Chart Display
		dataset_ = new LabeledXYDataset();	
		setVisible(false);
	}
	
	public void addSeries(final ArrayList<Double> values, final ArrayList<String> pointlabels, final String series, final String category)  
	{
		final double[][] arrayvalues = new double[2][values.size()];		
		for (int i =0; i<values.size(); i++)
		{
			// The x value is the series index. For example, the second series (numseries 1) puts
			// all its points at x = 1, which the SymbolAxis later labels with that series' name.
			arrayvalues[0][i] = numseries;
			arrayvalues[1][i] = (double)(values.get(i));
		}
		// pointlabels needs at least one entry per value, because tooltips look up labels by item
		// index.
		dataset_.addSeries(series, arrayvalues, pointlabels);
		seriesname_.add(series);
		category_ = category;
		numseries++;
	}
	public void createChart()
	{
		// Draws shapes only, with no connecting lines, so each series reads as a scatter column.
		final XYItemRenderer renderer = new XYLineAndShapeRenderer(false, true);
		//Set Colors of points

		if (numseries==1)
		{
			renderer.setSeriesPaint(0, lightBlue);
			renderer.setSeriesOutlinePaint(0, lightBlue);
		}
		else if (numseries==2)
		{
			renderer.setSeriesPaint(0, Color.green);
			renderer.setSeriesPaint(1, Color.red);
			renderer.setSeriesOutlinePaint(0, Color.green);
			renderer.setSeriesOutlinePaint(1, Color.red);
		}

		//Set Tooltips
		renderer.setBaseToolTipGenerator(new LabeledXYToolTipGenerator());
		//Black line around points
		renderer.setBaseOutlinePaint(Color.black);
		//Create axis
		final String[] arrayvalues = new String[numseries];
		// Builds the tick labels in series order, so tick i shows seriesname_.get(i) and matches
		// the x assigned in addSeries.
		for (int i =0; i<numseries;i++)
		{
			arrayvalues[i]=seriesname_.get(i);
		}
		
		final Plot plot = new XYPlot(dataset_, new SymbolAxis(category_,arrayvalues), new NumberAxis(), renderer); 
		
		final JFreeChart chart = new JFreeChart(plot);
		
		final ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setFillZoomRectangle(true);
		chartPanel.setMouseWheelEnabled(true);
		chartPanel.setDisplayToolTips(true);
		chartPanel.setPreferredSize(new Dimension(preferredwidth_, preferredheight_));
		// A single series keeps a 400-pixel width even if setSize asked for a different one.
		if (numseries==1)
		{
			chartPanel.setPreferredSize(new Dimension(400, preferredheight_));
		}
		setContentPane( chartPanel );
		pack();
		setVisible(true);

	}
	
	/**
	 * Overrides JFrame's setSize but only stores the preferred size that createChart reads.
	 */
	public void setSize(final int width, final int height)
	{
		preferredwidth_ = width;
		preferredheight_ = height;
	}
	 
	public static void main( final String[] args )
	{	
		final CategoryScatterPlotWindow demo = new CategoryScatterPlotWindow("Category Scatter Plot");
		final ArrayList<String> labels1 = new ArrayList<String>();
		labels1.add("TCGA123");
		labels1.add("TCGA215");
		labels1.add("TCGA78");
		final ArrayList<Double> series1 = new ArrayList<Double>();
		series1.add(60.0);
		series1.add(70.0);
		series1.add(30.0);
		demo.addSeries(series1,labels1,"Sample 1","Exon 4.4");
		
		final ArrayList<String> labels2 = new ArrayList<String>();
		labels2.add("TCGA151");
		labels2.add("TCGA17");
		labels2.add("TCGA265");
		final ArrayList<Double> series2 = new ArrayList<Double>();
		series2.add(20.0);
		series2.add(25.0);
		series2.add(100.0);
		demo.addSeries(series2,labels2,"Sample 2","Exon 4.4");
		demo.createChart();
	}
}
