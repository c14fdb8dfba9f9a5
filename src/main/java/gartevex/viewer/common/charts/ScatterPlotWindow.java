/*
 * Plots each added series as its own band of points in a frame of its own. addSeries turns a value
 * list into XY pairs whose second coordinate is a per-series counter starting at 1. createChart
 * then builds a scatter plot from all collected series with the stored title, labels and size, and
 * packs, centres and shows the frame. Setters and addSeries calls only matter if they come before
 * createChart.
 */
package gartevex.viewer.common.charts;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.ui.RefineryUtilities;

import gartevex.viewer.Application;

public class ScatterPlotWindow extends JFrame{

	private static final long serialVersionUID = 1L;
	private DefaultXYDataset dataset_;
	private String graphtitle_ = null;
	private String Xlabel_ = "Value";
	private String Ylabel_ = "Category";
	private int preferredwidth_ = 400;
	private int preferredheight_ = 600;
	/**
	 * The coordinate given to the next series. It starts at 1 and rises by one per addSeries call,
	 * so the first series sits at 1 and the second at 2.
	 */
	private int Ykey = 1;
	
	public ScatterPlotWindow(final String title)
	{
		super(title);		
		ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true )); //Settings for Chart Display
		dataset_ = new DefaultXYDataset();
		graphtitle_ = title;
		final URL titlelogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {
			this.setIconImage(ImageIO.read(titlelogoURL));
		} catch (final IOException e) {
			e.printStackTrace();
		}
		setVisible(false);
	}

	public void addSeries(final String series, final ArrayList<Double> values)
	{
		final double[][] arrayvalues = new double[2][values.size()];
		for (int i =0; i<values.size(); i++)
		{
			// Values go into the x coordinate and the series number into y; for example, "Sample
			// 2" in the demo gets the pairs (0.41, 2), (0.15, 2) and so on.
			arrayvalues[0][i]=(double)(values.get(i));
			arrayvalues[1][i]=Ykey;
		}
		dataset_.addSeries(series, arrayvalues);
		Ykey++;
	}
		
	public void createChart()
	{
		//Chart
		final JFreeChart chart = ChartFactory.createScatterPlot(graphtitle_, Xlabel_, Ylabel_, dataset_, PlotOrientation.HORIZONTAL , true, true, false);
		final ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setFillZoomRectangle(true);
		chartPanel.setMouseWheelEnabled(true);
		chartPanel.setPreferredSize(new Dimension(preferredwidth_, preferredheight_));
		setContentPane( chartPanel );
		pack();
		RefineryUtilities.centerFrameOnScreen(this);
		setVisible(true);

	}
	public void setXlabel(final String label)
	{
		Xlabel_ = label;	
	}
	public void setYlabel(final String label)
	{
		Ylabel_ = label;	
	}
	/**
	 * Overrides JFrame's setSize but only stores the preferred panel size that createChart reads.
	 */
	public void setSize(final int width, final int height)
	{
		preferredwidth_ = width;
		preferredheight_ = height;
	}
	public void setGraphTitle(final String title)
	{
		graphtitle_ = title;
	}
	
	public static void main(final String[] args) {
		
		final ScatterPlotWindow demo = new ScatterPlotWindow("Scatterplot Demo");
		final ArrayList<Double> datalist = new ArrayList<Double>();
		datalist.add(0.01);
		datalist.add(0.25);
		datalist.add(0.3);
		datalist.add(0.57);
		datalist.add(0.65);
		datalist.add(0.76);
		datalist.add(0.81);
		datalist.add(0.92);
		demo.addSeries("Sample 1",datalist);
		final ArrayList<Double> datalist2= new ArrayList<Double>();
		datalist2.add(0.41);
		datalist2.add(0.15);
		datalist2.add(0.38);
		datalist2.add(0.77);
		datalist2.add(0.85);
		datalist2.add(0.96);
		datalist2.add(0.85);
		datalist2.add(0.97);
		demo.addSeries("Sample 2",datalist2);
		demo.createChart();
	}

}
