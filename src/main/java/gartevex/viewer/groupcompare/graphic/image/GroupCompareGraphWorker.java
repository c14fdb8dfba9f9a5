/*
 * Loads per-sample values for one exon or splice in both groups of a comparison, then opens a box
 * or scatter plot window. doInBackground runs the database queries off the event thread and stores
 * the two results in output1 and output2. done runs afterwards on the event thread, reads those
 * fields and builds the chart, so done must not read them before the background step has finished.
 * Each instance serves one plot request.
 */
package gartevex.viewer.groupcompare.graphic.image;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import gartevex.common.sciobject.SampleStat;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.common.charts.BoxPlotWindow;
import gartevex.viewer.common.charts.CategoryScatterPlotWindow;

public class GroupCompareGraphWorker extends SwingWorker<Object[], String> {
	
	/**
	 * Selects which window done builds from the same two data sets.
	 */
	public static enum Plot {BoxPlot, ScatterPlot};
	
	ImageElement chosenElement_;
	/**
	 * Results for group 1 and group 2, each laid out as {sample names, values, element name}. They
	 * are written in doInBackground and read in done instead of being passed through the
	 * SwingWorker result.
	 */
	Object[] output1;
	Object[] output2;
	GroupCompareData compgpdata_;
	int graphid_;
	int type_;
	Plot plottype_;
	
	/**
	 * Remains empty for modes other than READS, RPKM and SI, giving a title of just the element
	 * name.
	 */
	String graphtitle_ = "";

	public GroupCompareGraphWorker(ImageElement chosenElement, GroupCompareData compgp, int graphid, 
								   int type, Plot boxplot) {
		this.chosenElement_ = chosenElement;
		this.compgpdata_ = compgp;
		this.graphid_ = graphid;
		this.type_ = type;
		this.plottype_ = boxplot;
		
		if(type == SpliceElement.LabelType.READS.getValue())
			graphtitle_ = "Total Reads";
		else if(type == SpliceElement.LabelType.RPKM.getValue())
			graphtitle_ = "OPKM";
		else if(type == SpliceElement.LabelType.SI.getValue())
			graphtitle_ = "OPKM / Gene RPKM";
		
	}
	
	@Override
	protected void done() {
		// get() is called only to rethrow any exception from doInBackground, wrapped by
		// SwingWorker; on failure a dialog is shown and no chart is built.
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not load graph data: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(plottype_ == Plot.BoxPlot) {
			// The title reuses group 1's element name; both groups describe the same element, so
			// either result would give the same name.
			BoxPlotWindow boxplot = new BoxPlotWindow(graphtitle_+" "+(String)output1[2]);
			
			try {
				// Group names are fetched from the database here on the event thread, and a
				// failure aborts the chart after the window object was created.
				boxplot.addSeries((ArrayList<Double>)output1[1], DB.getGroupNameById(this.compgpdata_.group_Id_1));
				boxplot.addSeries((ArrayList<Double>)output2[1], DB.getGroupNameById(this.compgpdata_.group_Id_2));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not load group names: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			boxplot.createChart();
		}
		else if(plottype_ == Plot.ScatterPlot) {
			CategoryScatterPlotWindow scatterplot = new CategoryScatterPlotWindow(graphtitle_+" "+(String)output1[2]);
			
			try {
				// The scatter plot also receives the sample names, so each point keeps its sample
				// label, which the box plot does not use.
				scatterplot.addSeries((ArrayList<Double>)output1[1], (ArrayList<String>)output1[0], DB.getGroupNameById(this.compgpdata_.group_Id_1), "");
				scatterplot.addSeries((ArrayList<Double>)output2[1], (ArrayList<String>)output2[0], DB.getGroupNameById(this.compgpdata_.group_Id_2), "");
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
		//retrieve data from db
		
		Object[] dummy = new Object[0];					
		// Both groups are queried in sequence for the same element, graph and mode, so their
		// values are directly comparable.
		output1 = getDataPoints(this.chosenElement_, compgpdata_.group_Id_1, graphid_, type_);
		output2 = getDataPoints(this.chosenElement_, compgpdata_.group_Id_2, graphid_, type_);
		
		// The returned empty array carries no data; done reads the fields instead.
		return dummy;
	}
	
	
	/**
	 * Get data points and their label from database based on the exon/splice ids
	 * output array contains 3 items, item1: datalabels (list of sample names, which is x-series), item2: datapoints (y-values), item3: element name
	 * @throws Exception 
	 */
	protected Object[] getDataPoints(ImageElement chosenElement, int groupid, int graphid, int type) throws Exception {
		// Slot 0 holds sample names, slot 1 the values aligned with them, and slot 2 the element
		// display name used in the window title.
		Object[] output = new Object[3];
		
		String elementname = "";
		ArrayList<Double> datalist = new ArrayList<Double>();
		ArrayList<String> datalabels = new ArrayList<String>();	
		ArrayList<SampleStat> data1 = null;
					
		if(chosenElement instanceof Exon) {			
			int exonid = ((Exon)chosenElement).getSGExon().id;
			elementname = "(Exon "+((Exon)chosenElement).getSGExon().name+")";
			data1 = DB.getExonStatForGroup(groupid, graphid, exonid);
		}		
		else if(chosenElement instanceof Splice) {
			int spliceid = ((Splice)chosenElement).getSGSplice().id;
			elementname = "(Splice into "+((Splice)chosenElement).getSGSplice().exon.name+")";
			data1 = DB.getSpliceStatForGroup(groupid, graphid, spliceid);
		}
		
		for(SampleStat pt:data1) {
			datalabels.add(pt.samplename);
			
			if(type == SpliceElement.LabelType.RPKM.getValue())
				datalist.add(Double.valueOf(pt.rpkm));
			else if(type == SpliceElement.LabelType.READS.getValue())
				datalist.add(Double.valueOf(pt.total_reads));
			else if(type == SpliceElement.LabelType.SI.getValue())
				datalist.add(Double.valueOf(pt.ratio));			
		}
		
		//returned data lists may not contain all the sample names as samples may not expressed the specified gene at all.
		//therefore we need to fill in unfilled sample names
		ArrayList<String> allsamplesingroup = DB.getCompGroupSamples(groupid);
		int numsamples = DB.getCompGroupSampleNum(groupid);
		// Samples with no stored row are appended with value 0.0; e.g. a 4-sample group returning
		// 3 rows gets the fourth sample's name and 0.0 added at the end.
		if(datalist.size() < numsamples) {
			for(int i=0; i<allsamplesingroup.size(); i++) {
				if(datalabels.contains(allsamplesingroup.get(i))==false) {
					datalabels.add(allsamplesingroup.get(i));
					datalist.add(0.0);
				}
			}
		}
		
		output[0] = (Object)datalabels;
		output[1] = (Object)datalist;
		output[2] = elementname;

		return output;
	}
}
