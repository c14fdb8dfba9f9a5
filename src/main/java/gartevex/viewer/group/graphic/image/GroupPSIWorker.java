/*
 * Background worker that loads each sample's PSI value for one group and event and shows them as a
 * category scatter plot. doInBackground runs off the Swing event thread and leaves the database
 * results in results_ and groupname_. done then runs on the event thread, reads those fields and
 * opens the chart window. getDataPoints is a separate helper that gathers per-sample RPKM,
 * read-count or ratio values for an exon or splice element and pads absent samples with zero.
 */
package gartevex.viewer.group.graphic.image;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingWorker;

import gartevex.common.sciobject.SampleStat;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.common.charts.CategoryScatterPlotWindow;

public class GroupPSIWorker extends SwingWorker<Object[], String> {
	
	ImageElement chosenElement_;
	Object[] output;
	int asid_;
	int groupid_;
	String groupname_;
    Plot plottype_;
    String graphtitle_ = "PSI Scatter Plot";
	HashMap<String,Double> results_;
    
    public enum Plot {
        BoxPlot, ScatterPlot
    };
	
	public GroupPSIWorker(int groupid, int asid) {
		groupid_ = groupid;
		asid_ = asid;
	}

	@Override
	protected void done() {
		// get() rethrows any exception from doInBackground, so a failed load is printed and no
		// chart is opened.
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Double> values = new ArrayList<Double>();
    	// Names and values are filled in the same loop, so index i of both lists refers to the
    	// same sample; the order is the HashMap's order, not a sorted one.
    	for (String key:results_.keySet()) {
    		names.add(key);
    		values.add(results_.get(key));
    	}
    	
    	CategoryScatterPlotWindow scatterplot = new CategoryScatterPlotWindow("PSI Scatter Plot");
		try {
			// All points go into one series labelled with the group name; a failure here is
			// printed, but createChart still runs.
			scatterplot.addSeries(values, names, groupname_, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		scatterplot.createChart();
		
    }	
	
	@Override
	protected Object[] doInBackground() throws Exception {
		// Both database queries run here, off the event thread. Their results reach done through
		// fields rather than through the return value.
		results_ = DB.getSamplePSIsForGroupEvent(groupid_, asid_);
		groupname_ = DB.getGroupNameById(groupid_);
		return output;
	}
	/**
	 * Returns an array of the sample labels, the values and the element description. type is
	 * compared with the LabelType integer values to pick RPKM, total reads or ratio.
	 */
	protected Object[] getDataPoints(ImageElement chosenElement,int groupid, int graphid, int type) throws Exception {
	      Object[] output = new Object[3];
	      String elementname = "";
	      ArrayList<Double> datalist = new ArrayList<Double>();
	      ArrayList<String> datalabels = new ArrayList<String>();
	      
	      ArrayList<SampleStat> data1 = null;
	      
	      if (chosenElement instanceof Exon) {
          	int exonid = ((Exon)chosenElement).getSGExon().id;
          	elementname = "(Exon " + ((Exon)chosenElement).getSGExon().name + ")";
            data1 = DB.getExonStatForGroup(groupid, graphid, exonid);
          }
          else if (chosenElement instanceof Splice) {
          	int spliceid = ((Splice)chosenElement).getSGSplice().id;
          	elementname = "(Splice into " + ((Splice)chosenElement).getSGSplice().exon.name + ")";
            data1 = DB.getSpliceStatForGroup(groupid, graphid, spliceid);
          }

          for(SampleStat pt : data1) {
          	datalabels.add(pt.samplename);
            if(type == SpliceElement.LabelType.RPKM.getValue())
            	datalist.add(pt.rpkm);
            else if(type == SpliceElement.LabelType.READS.getValue())
            	datalist.add((double)pt.total_reads);
            else if(type == SpliceElement.LabelType.RATIO.getValue())
            	datalist.add(pt.ratio);
          }
          
          ArrayList<String> allsamplesingroup = DB.getCompGroupSamples(groupid);
          int numsamples = DB.getCompGroupSampleNum(groupid); 
          // Example: a group of 5 samples with data for 3 gets the 2 missing sample names appended
          // with 0.0, so the output covers all 5.
          if (datalist.size() < numsamples) {
          	// samples of the group without data for this element get a value of 0
          	for (int i = 0;i<allsamplesingroup.size();i++) {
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
