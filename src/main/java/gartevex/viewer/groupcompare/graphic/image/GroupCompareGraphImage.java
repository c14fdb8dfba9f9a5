/*
 * Adds group-comparison interaction to the gene image: a left click toggles zoom, and a right
 * click on an exon or splice opens a menu offering a box-and-whiskers or scatter plot.
 * mouseClicked finds the clicked element and stores it in chosenElement_, and actionPerformed
 * later reads that field. When the user picks a menu item, actionPerformed builds a
 * GroupCompareGraphWorker, which queries the per-sample values of both groups off the event
 * thread. ImageElementTooltip builds hover text from the group averages, SI or p-value, depending
 * on the same "GroupCompareImage.showvalue" state setting.
 */
package gartevex.viewer.groupcompare.graphic.image;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupCompareExon;
import gartevex.common.sciobject.GroupCompareSplice;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.SampleStat;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;

public class GroupCompareGraphImage extends GeneImage implements ActionListener {

	private static final long serialVersionUID = 4726330745512744186L;
	
	/**
	 * Popup menu built once in the constructor and reused for every right click; its items route
	 * back to actionPerformed through this listener.
	 */
	protected JPopupMenu menu_ = null;
	
	/**
	 * Element picked by the last qualifying right click; actionPerformed plots it, so mouseClicked
	 * must set it before a menu item can fire.
	 */
	protected ImageElement chosenElement_ = null;
	
	/**
	 * Constructor
	 */
	public GroupCompareGraphImage() 
		throws ConfigurationException, GraphicException {
		// The two items are told apart only by their action commands, "BoxPlot" and "ScatterPlot",
		// which must match the strings compared in actionPerformed.
		menu_ = new JPopupMenu(); 
		
		JMenuItem bwItem = new JMenuItem("Show Box-and-Whiskers Plot");		
		bwItem.setActionCommand("BoxPlot");
		bwItem.addActionListener(this);
		menu_.add(bwItem);
		
		JMenuItem spItem = new JMenuItem("Show Scatter Plot");
		spItem.setActionCommand("ScatterPlot");
		spItem.addActionListener(this);
		menu_.add(spItem);		
	}
	
	/**
	 * mouseclicked event.
	 * Bring up popup menu if right click on elements
	 */
	public void mouseClicked(MouseEvent arg0) {
		if(arg0.getButton() == MouseEvent.BUTTON1) {
			// left button toggle the zoom factor of the image
			toggleZoom(arg0);
		}
		else if(arg0.getButton() == MouseEvent.BUTTON3) {
			// right button show popup menu
			try {
				// The current label mode comes from the shared "state" configuration, defaulting
				// to 1 when unset; the tooltip reads the same key with a default of 0.
				int viewstate = Configuration.get("state")
				.getInteger("GroupCompareImage.showvalue", Integer.valueOf(1));
				
				// The menu is offered only for value modes that have per-sample numbers to plot.
				// In any other mode, such as p-value, nothing is shown and chosenElement_ keeps
				// its previous value.
				if(viewstate == SpliceElement.LabelType.READS.getValue() ||
				   viewstate == SpliceElement.LabelType.RPKM.getValue()  ||
				   viewstate == SpliceElement.LabelType.SI.getValue() ) 
				{
				
					BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
					if(imageStructure != null) {
						// Collects every element whose effective bounds contain the click, since
						// overlapping exons and splices can all be hit at once.
						ArrayList<ImageElement> clickedElements = new ArrayList<ImageElement>();
						boolean showpopup = false;
	
						// map the click position into image coordinates
						Point test = new Point(
							(int)((arg0.getX() - offset.getTranslateX()) / offset.getScaleX()), 
							(int)((arg0.getY() - offset.getTranslateY()) / offset.getScaleY())
						);
	
						// get all clicked elements
						for(ImageElement element : imageStructure.getElements()) {
							// The test point has already been mapped back through the offset
							// transform, e.g. a click at x=250 with translateX=50 and scaleX=2
							// becomes image x=(250-50)/2=100, which lies in the same space as
							// these bounds.
							Rectangle rect = element.getEffectiveBounds();							
							if(rect.contains(test)) {
								showpopup = true;
								clickedElements.add(element);
							}
						}
	
						if(showpopup) {
							//chosen exon with smaller contain area
							chosenElement_ = null;
							// -1 marks "no area recorded yet", which is possible because real
							// areas are never negative.
							double minArea = -1;
							if(clickedElements.size()==1)
								chosenElement_ = clickedElements.get(0);
							else {
								for(ImageElement item:clickedElements) {
									// Area uses getBounds rather than the effective bounds used
									// for hit testing; e.g. a 100x20 exon (2000) under a 30x10
									// splice (300) yields the splice. On equal areas the first hit
									// wins because the comparison is strict.
									double thisArea = item.getBounds().getHeight()*item.getBounds().getWidth();
									if(minArea==-1) {
										minArea = thisArea;
										chosenElement_ = item;
									}
									else if(thisArea < minArea) {
										minArea = thisArea;
										chosenElement_ = item;
									}
								}
							}
							// The menu is placed at the raw component coordinates of the click,
							// not the mapped image coordinates.
							menu_.show(arg0.getComponent(), arg0.getX(), arg0.getY());
						}
						else
							chosenElement_ = null;
	
					}
					else
						chosenElement_ = null;
				}
			} catch (Exception e){
				// Configuration or lookup failures are only printed, so a failing right click
				// silently shows no menu.
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Popup menu action event handler
	 * Create a new window that shows a the statistics plot of the samples in the specified comparison group.
	 */
	public void actionPerformed(ActionEvent arg0) {
		
		// Nothing happens unless a right click has previously set an element.
		if(chosenElement_ != null) {
			try {
				// Both the panel and its loaded structure are checked before any lookup, since a
				// menu action can arrive when no gene is displayed.
				if(ImagePanel.quietget() != null && ImagePanel.get().getImageStructure() != null) {
					BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
					int graphid = imageStructure.getSpliceGraph().id;
					Integer type = Configuration.get("state").
					getInteger("GroupCompareImage.showvalue", Integer.valueOf(1));
					
					// The splice graph must be a GroupCompareSpliceGraph; its gpcomp_id selects
					// the comparison whose two group ids the worker queries.
					int gpcompid = ((GroupCompareSpliceGraph)imageStructure.getSpliceGraph()).gpcomp_id;
					// This comparison lookup runs on the event thread; only the per-sample queries
					// are deferred to the worker.
					GroupCompareData compgpdata = DB.getGroupCompare(gpcompid);
					
					//start a background worker thread to do the database query to minimize latency
					if(arg0.getActionCommand().equals("BoxPlot")) {
						// A fresh worker is built per request because a SwingWorker can be
						// executed only once; the mode read above picks which per-sample value is
						// plotted.
						GroupCompareGraphWorker gcgw = new GroupCompareGraphWorker(chosenElement_, compgpdata, graphid, type, GroupCompareGraphWorker.Plot.BoxPlot);
						gcgw.execute();
					}					
					else if(arg0.getActionCommand().equals("ScatterPlot")) {
						GroupCompareGraphWorker gcgw = new GroupCompareGraphWorker(chosenElement_, compgpdata, graphid, type, GroupCompareGraphWorker.Plot.ScatterPlot);
						gcgw.execute();
					}
				}
			} catch(ConfigurationException ce) {
				String msg = "Configuration error while launching statistics graph";
				logger_.error(msg, ce);
			} catch(ImageException ie) {
				String msg = "Image error while launching statistics graph";
				logger_.error(msg, ie);
			} catch(Exception e) {
				String msg = "Error while launching statistics graph";
				logger_.error(msg, e);
			}
		}
		
	}
	
	/**
	 * Get data points and their label from database based on the exon/splice ids
	 * output array contains 3 items, item1: datalabels (list of sample names, which is x-series), item2: datapoints (y-values), item3: element name
	 * @throws Exception 
	 */
	protected Object[] getDataPoints(ImageElement chosenElement, int groupid, int graphid, int type) throws Exception {
		// Same data assembly as GroupCompareGraphWorker.getDataPoints. Slot 0 holds sample names,
		// slot 1 the matching values in the same order, and slot 2 a display name such as "(Exon
		// X)".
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
		
		// Each returned row supplies one label and, when the mode is RPKM, READS or SI, one value,
		// so the two lists stay index-aligned.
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
		// Padding runs only when fewer values came back than the group's sample count.
		int numsamples = DB.getCompGroupSampleNum(groupid);
		if(datalist.size() < numsamples) {
			for(int i=0; i<allsamplesingroup.size(); i++) {
				// Each missing sample is appended with value 0.0; e.g. group samples A, B, C with
				// only A returned gives labels [A, B, C] and values [a, 0.0, 0.0].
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
	
	/**
	 * Mouse over handler: generate a tooltip for the image element.
	 */
	protected String ImageElementTooltip(ImageElement chosenElement) {
		// The type starts at 0 so that a configuration failure falls through to the plain name
		// text.
		Integer type = 0;
		try {
			type = Configuration.get("state").getInteger("GroupCompareImage.showvalue", Integer.valueOf(0));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		String output = "";
		// READS and RPKM show both group averages as "group1 | group2". The casts require the
		// element's scientific object to be the group-compare subtype.
		if(type == SpliceElement.LabelType.READS.getValue()) {
			if(chosenElement instanceof Exon)
				output = "" + formatAvgReads(((GroupCompareExon)((Exon)chosenElement).getSGExon()).avg_reads1)+" | "+formatAvgReads(((GroupCompareExon)((Exon)chosenElement).getSGExon()).avg_reads2);
			else if(chosenElement instanceof Splice)
				output = "" + formatAvgReads(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).avg_reads1)+" | "+formatAvgReads(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).avg_reads2);
		}
		else if(type == SpliceElement.LabelType.RPKM.getValue()) {
			if(chosenElement instanceof Exon)
				output = "" + formatOPKM(((GroupCompareExon)((Exon)chosenElement).getSGExon()).avg_opkm1)+" | "+formatOPKM(((GroupCompareExon)((Exon)chosenElement).getSGExon()).avg_opkm2);
			else if(chosenElement instanceof Splice)
				output = "" + formatOPKM(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).avg_opkm1)+" | "+formatOPKM(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).avg_opkm2);
		}
		else if(type == SpliceElement.LabelType.SI.getValue()) {
			if(chosenElement instanceof Exon)
				output = "" + formatSI(((GroupCompareExon)((Exon)chosenElement).getSGExon()).si);
			else if(chosenElement instanceof Splice)
				output = "" + formatSI(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).si);
		}	
		else if(type == SpliceElement.LabelType.PVALUE.getValue()) {
			if(chosenElement instanceof Exon)
				output = " "+formatPValue(((GroupCompareExon)((Exon)chosenElement).getSGExon()).p_value);
			else if(chosenElement instanceof Splice)
				output = "" + formatPValue(((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).p_value);
		}
		else {
			// Any mode not matched above shows only the element name, e.g. "Exon 3" or "Splice
			// into 3".
			if(chosenElement instanceof Exon)
				output = "Exon "+((GroupCompareExon)((Exon)chosenElement).getSGExon()).name;
			else if(chosenElement instanceof Splice)
				output = "Splice into "+((GroupCompareSplice)((Splice)chosenElement).getSGSplice()).exon.name;				
		}
		return output;
		
	}
}
