package gartevex.viewer.compare.graphic.data;

import java.util.concurrent.ExecutionException;

import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.WorkerException;

/**
 * Loads the comparison splice graph for an event in the background and, once done, hands it to a
 * CompareImageStructureWorker that is set into the application instance.
 */
public class CompareGraphLoadWorker extends BasicGraphLoadWorker {
	
	protected int graphId_;
	protected int compareId_;
	protected String uniProtId_;

	protected CompareGraphLoadWorker() throws WorkerException {
		graphId_ = -1;
		compareId_ = -1;
		uniProtId_ = null;
	}
	
	public CompareGraphLoadWorker(int graphId, int compareId, TableTab.SpliceEventDrawInfo sedi) throws WorkerException {
		
		if( graphId < 0 || compareId < 0 ) {
			String msg = "Invalid parameters passed to CompareGraphLoadWorker constructor";
			logger_.error(msg);
			throw new WorkerException(msg);
		}
		
		this.graphId_ = graphId;
		this.compareId_ = compareId;
		this.sedi_ = sedi;
		
		try {
			this.uniProtId_ = DB.getUniProtIdForGraphId(graphId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs in the background thread and loads the comparison splice graph for this event from the database
	 * @throws WorkerException if splice graph is unable to be constructed from the database or there is some
	 * 		other problem communicating with the database
	 */
	@Override
	protected CompareSpliceGraph doInBackground() throws WorkerException {
		CompareSpliceGraph graph = null;
		logger_.trace("Beginning processing of CompareGraphLoadWorker...");
		
		try {
			graph = DB.getCompareSpliceGraph(compareId_, graphId_);
		} catch (Exception e) {
			String msg = "Unable to load comparison splice graph";
			logger_.error(msg);
			throw new WorkerException(msg, e);
		}
		
		logger_.trace("Graph load complete");
		return graph;
	}
	
	/**
	 * Executes when the worker completes to create a CompareImageStructureWorker for the loaded graph and set it
	 *  into the application instance
	 */
	@Override
	public void done() {
		logger_.trace("SampleGraphLoadWorker execution is complete");
		
		try {
			CompareImageStructureWorker worker = new CompareImageStructureWorker(sedi_);
			worker.setSpliceGraph(get());
			Application.get().setImageStructureWorker(worker);
		} catch (ApplicationException e) {
			String msg = "Error setting application sample splice graph instance";
			logger_.error(msg, e);
		} catch (WorkerException we) {
			String msg = "Worker exception caught in sample graph loader: "+we.toString();
			logger_.error(msg, we);
		} catch (InterruptedException ie) {
			String msg = "Interrupted exception caught in sample graph loader: "+ie.toString();
			logger_.error(msg, ie);
		} catch (ExecutionException ee) {
			String msg = "Execution exception caught in sample graph loader: "+ee.toString();
			logger_.error(msg, ee);
			showLoadError(ee);
		}
	}
}
