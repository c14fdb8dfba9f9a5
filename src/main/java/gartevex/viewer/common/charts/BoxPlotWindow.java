/*
 * Builds box-and-whisker plots from raw number lists, one box per added sample, and shows them in
 * a frame. addSeries hands each list to the dataset, which derives the box statistics, and counts
 * the samples. createChart then assembles the plot, axes and renderer by hand, picks colours from
 * that count, and packs, centres and shows the frame. All samples share one empty-named category,
 * so their boxes stand side by side in a single group.
 */
package gartevex.viewer.common.charts;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.ui.RefineryUtilities;

import gartevex.viewer.Application;

public class BoxPlotWindow extends JFrame{

	private static final long serialVersionUID = 1L;
	/**
	 * Typed as the general CategoryDataset, but both constructors fill it with a
	 * DefaultBoxAndWhiskerCategoryDataset, which is why addSeries and the renderer setup cast it
	 * back.
	 */
	private CategoryDataset dataset_;
	private String verticalIndex_;
	/**
	 * Number of addSeries calls; createChart uses it to choose colours by series index.
	 */
	private int numseries = 0;
	private Color lightBlue = new Color(0x5E59BD);
	
	public BoxPlotWindow(final String title)
	{
		super(title);
		ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true ));
		dataset_ = new DefaultBoxAndWhiskerCategoryDataset();
		verticalIndex_ = "";
		setVisible(false);
		final URL titlelogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {
			this.setIconImage(ImageIO.read(titlelogoURL));
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same setup as the titled constructor, except that the frame gets no title.
	 */
	public BoxPlotWindow()
	{
		ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true ));
		dataset_ = new DefaultBoxAndWhiskerCategoryDataset();
		verticalIndex_ = "";
		setVisible(false);
		final URL titlelogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {
			this.setIconImage(ImageIO.read(titlelogoURL));
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	public void addSeries(final ArrayList<Double> input, final String samplename)
	{
		((DefaultBoxAndWhiskerCategoryDataset)dataset_).add(input,samplename,verticalIndex_);
		numseries++;
	}
	public void createChart()
	{
		final CategoryAxis domainAxis = new CategoryAxis("");
		final NumberAxis rangeAxis = new NumberAxis("Value");
		
		final CategoryItemRenderer renderer = new BoxAndWhiskerRenderer();
		final CategoryPlot plot = new CategoryPlot(dataset_, domainAxis, rangeAxis, renderer);
		final JFreeChart chart = new JFreeChart("", plot);
		
		final ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setFillZoomRectangle(true);
		chartPanel.setMouseWheelEnabled(true);
		chartPanel.setPreferredSize(new Dimension(400, 800));
		
		//Set Colors
		if (numseries==1)
		{
			((BoxAndWhiskerRenderer)renderer).setSeriesFillPaint(0, lightBlue);
			((BoxAndWhiskerRenderer)renderer).setSeriesPaint(0, lightBlue);
			chartPanel.setPreferredSize(new Dimension(400, 800));
		}
		else if (numseries==2)
		{
			((BoxAndWhiskerRenderer)renderer).setSeriesFillPaint(0, Color.green);
			((BoxAndWhiskerRenderer)renderer).setSeriesFillPaint(1, Color.red);
			((BoxAndWhiskerRenderer)renderer).setSeriesPaint(0, Color.green);
			((BoxAndWhiskerRenderer)renderer).setSeriesPaint(1, Color.red);
		}

		
		((BoxAndWhiskerRenderer)renderer).setWhiskerWidth(1.0);

		((BoxAndWhiskerRenderer)renderer).setMaximumBarWidth(0.1);

		((BoxAndWhiskerRenderer)renderer).setDataBoundsIncludesVisibleSeriesOnly(true);
		
		((BoxAndWhiskerRenderer)renderer).setBaseToolTipGenerator(new BoxAndWhiskerToolTipGenerator("Mean:{2}, Min:{4}, Q1:{6}, Median:{1}, Q3:{7}, Max:{5},", NumberFormat.getInstance()));
		
		setContentPane( chartPanel );
		pack();
		RefineryUtilities.centerFrameOnScreen(this);
		setVisible(true);

	}
	public static void main(final String[] args) {
		// Two samples of eight values each give a green box and a red box.
		final BoxPlotWindow demo = new BoxPlotWindow("Box Plot Demo 1");
		final ArrayList<Double> datalist = new ArrayList<Double>();
		datalist.add(0.01);
		datalist.add(0.25);
		datalist.add(0.3);
		datalist.add(0.57);
		datalist.add(0.65);
		datalist.add(0.76);
		datalist.add(0.81);
		datalist.add(0.92);
		demo.addSeries(datalist,"Sample 1");
		final ArrayList<Double> datalist2= new ArrayList<Double>();
		datalist2.add(0.41);
		datalist2.add(0.15);
		datalist2.add(0.38);
		datalist2.add(0.77);
		datalist2.add(0.85);
		datalist2.add(0.96);
		datalist2.add(0.85);
		datalist2.add(0.97);
		demo.addSeries(datalist2,"Sample 2");
		demo.createChart();
	}

}
