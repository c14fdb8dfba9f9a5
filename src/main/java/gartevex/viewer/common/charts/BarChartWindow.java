/*
 * Collects values into a category dataset and shows them as a vertical bar chart in a frame of its
 * own. The window starts hidden. Callers feed it with addValue and may change the labels, title or
 * preferred size before calling createChart. createChart reads those fields once to build the
 * chart, then packs, centres and shows the frame, so setters called afterwards do not change the
 * chart already shown.
 */
package gartevex.viewer.common.charts;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RefineryUtilities;

import gartevex.viewer.Application;

public class BarChartWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private DefaultCategoryDataset dataset_;
	private String graphtitle_ = null;
	private String windowtitle_ = null;
	private String Xlabel_ = "Category";
	private String Ylabel_ = "Value";
	private int preferredwidth_ = 500;
	private int preferredheight_ = 270;

	
	public BarChartWindow(final String title)
	{
		super(title);		
		// The theme is set statically on ChartFactory, so it applies to every chart the factory
		// creates later in the JVM.
		ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true )); //Settings for Chart Display
		dataset_ = new DefaultCategoryDataset();
		graphtitle_ = title;
		windowtitle_ = title;
		setVisible(false);
		final URL titlelogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {
			// The icon is loaded from the classpath root through Application; if the read fails,
			// the error is only printed and the frame keeps the default icon.
			this.setIconImage(ImageIO.read(titlelogoURL));
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	public void addValue(final double value, final String series, final String category)
	{
		// Each value is keyed by the pair (series, category), so adding the same pair again
		// replaces the earlier value.
		dataset_.addValue(value, series, category);
	}
		
	public void createChart()
	{
		//Chart
		final JFreeChart chart = ChartFactory.createBarChart(graphtitle_, Xlabel_, Ylabel_, dataset_, PlotOrientation.VERTICAL, true, true, false);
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
	 * Overrides JFrame's setSize but only stores the preferred chart size, which takes effect
	 * through pack when createChart runs.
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
		final BarChartWindow demo = new BarChartWindow("Bar Chart Demo 1");
		// Two series over two categories give two groups of two bars; for example, "Exon 4.4"
		// shows 50 for Sample 1 beside 100 for Sample 2.
		demo.addValue(50.0, "Sample 1", "Exon 4.4");
		demo.addValue(100.0, "Sample 2", "Exon 4.4");
		demo.addValue(20.0, "Sample 1", "Exon 5.1");
		demo.addValue(65.0, "Sample 2", "Exon 5.1");
		demo.createChart();
	}

}
