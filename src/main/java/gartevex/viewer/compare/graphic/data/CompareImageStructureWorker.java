/*
 * Turns an already loaded comparison splice graph into a CompareImageStructure and installs it in
 * the shared image panel. graph_ must be set before the worker runs; the load worker does this
 * with setSpliceGraph. doInBackground builds the structure, and done() takes the result with get()
 * and hands it to the panel.
 */
package gartevex.viewer.compare.graphic.data;

import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.compare.graphic.image.CompareImagePanel;

public class CompareImageStructureWorker extends BasicImageStructureWorker {

	public CompareImageStructureWorker(TableTab.SpliceEventDrawInfo sedi) {
		this.sedi_ = sedi;
	}
	
	@Override
	protected BasicImageStructure doInBackground() throws Exception {
		// The cast requires graph_ to be a CompareSpliceGraph; the result is also kept in
		// imageStructure_.
		imageStructure_ = new CompareImageStructure((CompareSpliceGraph)graph_, sedi_);
		return imageStructure_;
	}
	
	@Override
	public void done() {
		try {
			// get() rethrows any failure from doInBackground; the generic catch below only logs
			// it, and the panel keeps its previous contents.
			CompareImageStructure is = (CompareImageStructure)get();
			// Assumes the panel singleton is a CompareImagePanel; any other panel type fails the
			// cast, and the error is only logged.
			CompareImagePanel cp = (CompareImagePanel) ImagePanel.get();
			cp.setImageStructure(is);
			cp.setSpliceGraph(graph_);	
			
			//Match the legend label width, plus a small margin.
			TablePanel.get().getTab().getTableGeneInfoPanel().setWidth(cp.getGeneImageLegendLabel().getWidth() + 2);

		} catch (ImageException ie) {
			String msg = "Error building compare image instance";
			logger_.error(msg, ie);
		} catch (Exception e) {
			String msg = "Generic Exception caught while setting processing image structure";
			logger_.error(msg, e);
		}
	}

}
