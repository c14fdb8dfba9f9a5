/*
 * Background task that loads per-sample values for one group comparison and event id, then plots
 * them. doInBackground runs off the event thread: it looks up the comparison, fills one
 * sample-to-value map per compared group through DB.getSamplePSIsForGroupEvent, and reads both
 * group names into fields. SwingWorker runs done() on the event thread only after that finishes.
 * done() turns each map into parallel name and value lists and shows them as two series in a
 * CategoryScatterPlotWindow. getDataPoints is a separate helper that builds label and value lists
 * for a chosen exon or splice.
 */
package gartevex.viewer.groupcompare.graphic.image;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingWorker;

import gartevex.common.sciobject.SampleStat;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.common.charts.CategoryScatterPlotWindow;

public class GroupComparePSIWorker extends
		SwingWorker<Object[], String> {

	// TODO: FIELDS-----------------------------------------
	
	public enum Plot {
		BoxPlot, ScatterPlot
	}

	// OUTPUT DATA
	 HashMap<String, Double> output1;
	 HashMap<String, Double> output2;
	 
	 String groupname1_; 
	 String groupname2_; 

	GroupCompareData compgpdata_;// header

	int gpcompid_;

	int asid_;

	Plot plottype_;
	
	/**
	 * Window title passed to the scatter plot.
	 */
	String graphtitle_ = "PSI Scatter Plot";
	

	// TODO: METHODS----------------------------------------

	public GroupComparePSIWorker(int gpcompid,  int asid) {
		gpcompid_ = gpcompid;
		asid_ = asid;
	}

	// =========================================================================
	/*
	 * Shows the PSI values of both groups in a scatter plot.
	 * 
	 * @see javax.swing.SwingWorker#done()
	 */
	@SuppressWarnings("unchecked")
	protected void done() {
		// get() rethrows any exception from doInBackground; on failure the trace is printed and no
		// plot is shown.
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ArrayList<String> names1 = new ArrayList<String>();
		ArrayList<Double> values1 = new ArrayList<Double>();		
		// Names and values are added in the same pass, so index i matches in both lists; the order
		// is the map's iteration order.
		for (String key: output1.keySet()) {
			names1.add(key);
			values1.add(output1.get(key));
		}
		
		ArrayList<String> names2 = new ArrayList<String>();
		ArrayList<Double> values2 = new ArrayList<Double>();		
		for (String key: output2.keySet()) {
			names2.add(key);
			values2.add(output2.get(key));
		}
		
		CategoryScatterPlotWindow scatterplot = new CategoryScatterPlotWindow(graphtitle_);
		
		try {
			scatterplot.addSeries(values1, names1, groupname1_, "");
			scatterplot.addSeries(values2, names2, groupname2_, "");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		scatterplot.createChart();
	}

	// =========================================================================

	/*
	 * Load sample PSIs and group names for both compared groups.
	 * 
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	protected Object[] doInBackground() throws Exception {
		// The returned array is empty; done() reads the fields filled below instead.
		Object[] dummy = new Object[] { };


		GroupCompareData dat = DB.getGroupCompare(gpcompid_);		 
		// group_Id_1 becomes the first plotted series and group_Id_2 the second, each labelled
		// with its group name.
		output1 = DB.getSamplePSIsForGroupEvent(dat.group_Id_1, asid_);
		output2 = DB.getSamplePSIsForGroupEvent(dat.group_Id_2, asid_);
		
		groupname1_ = DB.getGroupNameById(dat.group_Id_1);
		groupname2_ = DB.getGroupNameById(dat.group_Id_2);

		return dummy; // empty data
	}

	/*
	 * Collects sample labels, values of the chosen type and the element name;
	 * samples of the group without data get 0.
	 */
	@SuppressWarnings("unchecked")
	protected Object[] getDataPoints(ImageElement chosenElement, int groupid,
			int graphid, int type) throws Exception {

		// Slot 0 holds the sample labels, slot 1 the values and slot 2 a display name such as
		// "(Exon name)".
		Object[] output = new Object[3];
		String elementname = "";

		ArrayList<Double> datalist = new ArrayList<Double>();
		ArrayList<String> datalabels = new ArrayList<String>();

		java.util.ArrayList<SampleStat> data1 = null;

		if (chosenElement instanceof Exon) {
			int exonid = ((Exon) chosenElement).getSGExon().id;
			elementname = "(Exon " + ((Exon) chosenElement).getSGExon().name
					+ ")";

			// Statistics 
			data1 = DB.getExonStatForGroup(groupid,
					graphid, exonid);
		} else if (chosenElement instanceof Splice) {
			int spliceid = ((Splice) chosenElement).getSGSplice().id;
			elementname = "(Splice into "
					+ ((Splice) chosenElement).getSGSplice().exon.name + ")";

			// Statistics 
			data1 = DB.getSpliceStatForGroup(
					groupid, graphid, spliceid);
		}

		// type is compared with the numeric values of the RPKM, READS and SI label types to pick
		// rpkm, total_reads or ratio.
		for (SampleStat pt : data1) {
			datalabels.add(pt.samplename);

			// set values
			if (type == SpliceElement.LabelType.RPKM.getValue()) {
				datalist.add(new Double(pt.rpkm));
			} else if (type == SpliceElement.LabelType.READS.getValue()) {
				datalist.add(new Double(pt.total_reads));
			} else if (type == SpliceElement.LabelType.SI.getValue()) {
				datalist.add(new Double(pt.ratio));
			}
		}

		// should get all samples in
		ArrayList<String> allsamplesingroup = DB
				.getCompGroupSamples(groupid);
		int numsamples = DB
				.getCompGroupSampleNum(groupid);

		// Padding example: a group of 5 samples with stats for 3 gets the 2 missing sample names
		// appended with value 0.0, giving 5 of each.
		if (datalist.size() < numsamples) {
			for (int i = 0; i < allsamplesingroup.size(); i++) {
				
				if (!datalabels.contains(allsamplesingroup.get(i))) {
					datalabels.add(allsamplesingroup.get(i));
					datalist.add(new Double(0));
				}
			}
		}

		//TODO: have to make sure the existing sample names are in the allsamplesingroup
		
		// must be same size
		// but could be less

		// seriesone
		output[0] = datalabels;// Label
		output[1] = datalist;// Value
		output[2] = elementname;

		return output;

	}

	// =========================================================================
}
