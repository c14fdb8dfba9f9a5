package gartevex.viewer.groupcompare.graphic.data;

import java.util.concurrent.ExecutionException;

import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.WorkerException;

public class GroupCompareGraphLoadWorker extends BasicGraphLoadWorker
{
	protected int graphId_ = -1;
	protected int compareId_ = -1;


	/**
	 * Zero-arg constructor is not allowed
	 */
	protected GroupCompareGraphLoadWorker()
	throws WorkerException
	{
	}


	/**
	 * Constructor accepts the graph ID and splice group compare ID used during
	 * the load
	 * 
	 * @param graphId
	 * 	Graph ID used in the DB call to the group graph
	 * @param compareId
	 * 	Compare ID used to specify the group comparison
	 * @param sedi
	 * 	Splice event draw information passed on to the image structure
	 * 
	 * @throws WorkerException
	 * 	If there is an error while creating this graph load worker instance
	 */
	public GroupCompareGraphLoadWorker(int graphId, int compareId, TableTab.SpliceEventDrawInfo sedi)
	throws WorkerException
	{
		graphId_   = graphId;
		compareId_ = compareId;
		sedi_	   = sedi;
		
		if (graphId >= 0 && compareId >= 0) {
			graphId_   = graphId;
			compareId_ = compareId;
		} else {
			String msg = "Invalid parameters passed to CompareGraphLoadWorker constructor";
			logger_.error(msg);
			throw new WorkerException(msg);
		}
	}


	@Override
	protected GroupCompareSpliceGraph doInBackground()
	throws WorkerException
	{
		GroupCompareSpliceGraph graph = null;

		logger_.trace("Beginning processing of GroupCompareGraphLoadWorker...");
		try {
			graph = DB.getGroupCompareSpliceGraph(compareId_, graphId_);
		} catch(Exception e) {
			String msg = "Unable to load group comparison splice graph";
			logger_.error(msg);
			throw new WorkerException(msg, e);
		}
		logger_.trace("Graph load complete");

		return graph;
	}


	@Override
	public void done()
	{
		logger_.trace("SampleGraphLoadWorker execution is complete");

		try {

			/*
			 * Attempt to create an image structure worker
			 * instance to be run in the background 
			 */
			GroupCompareImageStructureWorker worker = new GroupCompareImageStructureWorker(sedi_);
			worker.setSpliceGraph(get());
			Application.get().setImageStructureWorker(worker);

		} catch(ApplicationException e) {

			String msg = "Error setting application group compare graph instance";
			logger_.error(msg, e);

		} catch(WorkerException we) {

			String msg = "Worker exception caught in group compare graph loader: " + we.toString();
			logger_.error(msg, we);

		} catch(InterruptedException ie) {

			String msg = "Interrupted exception caught in group compare graph loader: " + ie.toString();
			logger_.error(msg, ie);

		} catch(ExecutionException ee) {

			String msg = "Execution exception caught in group compare graph loader: " + ee.toString();
			logger_.error(msg, ee);
			showLoadError(ee);
		}
	}
}
