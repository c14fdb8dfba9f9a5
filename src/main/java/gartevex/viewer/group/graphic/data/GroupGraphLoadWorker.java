package gartevex.viewer.group.graphic.data;

import java.util.concurrent.ExecutionException;

import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.WorkerException;

/**
 * Worker to load a group splice graph.
 */
public class GroupGraphLoadWorker extends BasicGraphLoadWorker {

	protected int graphId_ = -1;	   // Unique ID of the group splice graph to load.
	protected int groupId_ = -1;	   // Unique ID of the group from which to load this graph.
	
	/**
	 * Protected constructor for use only by sub-classes.
	 * @throws WorkerException
	 */
	protected GroupGraphLoadWorker() throws WorkerException {}

	/**
	 * Constructor for instances of this class.
	 * @param graphId - The ID of the splice graph to load.
	 * @param groupId - The ID of the group this splice graph is to come from.
	 * @param sedi - The object specifying the type of splice events to be shown in the table and image
	 * @throws WorkerException - Thrown when either ID is negative.
	 */
	public GroupGraphLoadWorker(int graphId, int groupId, TableTab.SpliceEventDrawInfo sedi) throws WorkerException {
		if (graphId < 0 || groupId < 0) {
			String msg = "Invalid parameters passed to GroupGraphLoadWorker constructor";
			logger_.error(msg);
			throw new WorkerException(msg);
		}
		graphId_ = graphId;
		groupId_ = groupId;
		sedi_ = sedi;
	}
	
	/**
	 * Load a group splice graph by ID.
	 */
	@Override
	protected SpliceGraph doInBackground() throws WorkerException {
		GroupSpliceGraph graph = null;
		logger_.trace("Beginning processing of GroupGraphLoadWorker...");
		try {
			graph = DB.getGroupSpliceGraph(groupId_, graphId_);
		}
		catch (Exception e) {
			String msg = "Unable to load group splice graph";
			logger_.error(msg);
			throw new WorkerException(msg, e);
		}
		return graph;
	}

	/**
	 * When finished, set the object in the application class for later reference.
	 */
	@Override
	public void done() {
		logger_.trace("GroupGraphLoadWorker execution is complete");

		try {
			// Trigger the image structure creation worker which updates the GUI.
			GroupImageStructureWorker worker = new GroupImageStructureWorker(sedi_);
			worker.setSpliceGraph(this.get()); // Retrieve the splice graph from our doInBackground method.
			Application.get().setImageStructureWorker(worker);
		}
		catch (ApplicationException e) {
			String msg = "Error setting application group splice graph instance";
			logger_.error(msg, e);
		}
		catch (WorkerException we) {
			String msg = "Worker exception caught in group graph loader: " + we.toString();
			logger_.error(msg, we);
		}
		catch (InterruptedException ie) {
			String msg = "Interrupted exception caught in group graph loader: " + ie.toString();
			logger_.error(msg, ie);
		}
		catch (ExecutionException ee) {
			String msg = "Execution exception caught in group graph loader: " + ee.toString();
			logger_.error(msg, ee);
			showLoadError(ee);
		}
	}

}
