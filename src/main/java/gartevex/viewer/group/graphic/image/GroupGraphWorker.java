/*
 * Loads per-sample statistics for one exon or splice of a group splice graph on a background
 * thread, then shows them as a box-and-whiskers or scatter plot. doInBackground calls
 * getDataPoints, which queries the database, adds a zero value for each group sample that has no
 * record, and returns sample labels, values and a title suffix. done runs on the event thread,
 * looks up the group name and opens the chosen plot window.
 */
package gartevex.viewer.group.graphic.image;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import gartevex.common.sciobject.SampleStat;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.common.charts.BoxPlotWindow;
import gartevex.viewer.common.charts.CategoryScatterPlotWindow;

/**
 * Class that runs in its own thread to load the statistics
 */
public class GroupGraphWorker extends SwingWorker<Object[], String> {

	ImageElement chosenElement_;
	/**
	 * Set by doInBackground and read by done; slot 0 holds the sample names, slot 1 the values and
	 * slot 2 the element name in parentheses.
	 */
	Object[] output;
	/**
	 * compgpid_ is the group id used for the statistics queries and for the series name; type_ is
	 * a SpliceElement.LabelType value.
	 */
	int compgpid_, graphid_, type_;
	Plot plottype_;
	String graphtitle_ = "";
	
	public enum Plot {
		BoxPlot, ScatterPlot;
	}
	
	public GroupGraphWorker(ImageElement chosenElement, int compgpid, int graphid, int type, Plot plottype) {
		super();
		chosenElement_ = chosenElement;
		compgpid_ = compgpid;
		graphid_ = graphid;
		type_ = type;
		plottype_ = plottype;
		// The title prefix follows the label mode; any other mode, ratio included, leaves it
		// empty.
		if (type == SpliceElement.LabelType.READS.getValue()) {
			graphtitle_ = "Total Reads";
		} else if (type == SpliceElement.LabelType.RPKM.getValue()) {
			graphtitle_ = "OPKM";
		}
	}
	
	@Override
	protected void done() {
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (plottype_ == Plot.BoxPlot) {
			BoxPlotWindow boxplot = new BoxPlotWindow(graphtitle_ + " " + (String) output[2]);
			try {
				// The box plot uses only the values, and the group name labels the series.
				boxplot.addSeries((ArrayList<Double>) output[1], DB.getGroupNameById(compgpid_));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not load group names: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			boxplot.createChart();
		} else if (plottype_ == Plot.ScatterPlot) {
			CategoryScatterPlotWindow scatterplot = new CategoryScatterPlotWindow(graphtitle_ + " " + (String) output[2]);
			try {
				String plotname = DB.getGroupNameById(compgpid_);
				// The scatter plot pairs values with sample names by list index, so both lists
				// must stay the same length.
				scatterplot.addSeries((ArrayList<Double>)output[1], (ArrayList<String>)output[0], plotname, "");
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not load group names: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			scatterplot.createChart();
		}
	}
	
	@Override
	protected Object[] doInBackground() throws Exception {
		output = getDataPoints(chosenElement_, compgpid_,graphid_, type_);
		return output;
	}
	
	
	protected Object[] getDataPoints(ImageElement chosenElement, int groupid, int graphid, int type) throws Exception {
		Object[] output = new Object[3];
		int exonid, spliceid;
		String elementname = "";
		ArrayList<Double> datalist = new ArrayList<Double>();
		ArrayList<String> datalabels = new ArrayList<String>();
		ArrayList<SampleStat> data1=null;
		// Only Exon and Splice elements are queried, and the element name becomes the suffix of
		// the window title.
		if(chosenElement instanceof Exon) {
			exonid =((Exon) chosenElement).getSGExon().id;
			elementname = "(Exon "+((Exon) chosenElement).getSGExon().name + ")";
			data1 =DB.getExonStatForGroup(groupid,graphid,exonid);
		} else if (chosenElement instanceof Splice) {
			spliceid =((Splice) chosenElement).getSGSplice().id;
			elementname = "(Splice into "+((Splice) chosenElement).getSGSplice().exon.name + ")";
			data1 =DB.getSpliceStatForGroup(groupid,graphid,spliceid);
		}
		// Each record adds its sample name, but a value is added only for the RPKM, reads and
		// ratio modes.
		for(SampleStat pt : data1) { 
			datalabels.add(pt.samplename);
			if (type == SpliceElement.LabelType.RPKM.getValue()) {
				datalist.add(pt.rpkm);
			} else if (type == SpliceElement.LabelType.READS.getValue()) {
				datalist.add((double)pt.total_reads);
			} else if (type == SpliceElement.LabelType.RATIO.getValue()) {
				datalist.add(pt.ratio);
			}
		}
		
		// Add every sample in the group that has no value, with a value of zero
		ArrayList<String> allsamplesingroup = DB.getCompGroupSamples(groupid);
		int numsamples = DB.getCompGroupSampleNum(groupid);
		// Padding runs only when there are fewer values than samples in the group. Each sample not
		// already labeled is appended with 0.0; for example, a group of five samples with three
		// records gains two zero entries. The contains check keeps any sample from being added
		// twice.
		if (datalist.size() < numsamples) {
			for (int i=0; i<allsamplesingroup.size(); i++) {
				if (!datalabels.contains(allsamplesingroup.get(i))) {
					datalabels.add(allsamplesingroup.get(i));
					datalist.add(0.0);
				}
			}
		}
		output[0] = datalabels;
		output[1] = datalist;
		output[2] = elementname;
		return output;
	}
}
