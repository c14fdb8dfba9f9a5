package gartevex.viewer.sample.graphic.data;

import java.util.concurrent.ExecutionException;

import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.WorkerException;

/**
 * Worker thread that is responsible for reading a sample SpliceGraph
 * from the DB.
 */
public class SampleGraphLoadWorker 
	extends BasicGraphLoadWorker {
	
	///////////////////////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////////////////////	
	protected int graphId_ = -1;

	protected int sampleId_ = -1;
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Empty constructor
	 * @throws WorkerException on instantiation error
	 */
	protected SampleGraphLoadWorker()
		throws WorkerException {
	}
	
	/**
	 * Preferred constructor
	 * 
	 * @param graphId ID of the splice graph to load.
	 * @param sampleId ID of the sample to load.
	 * @param sedi splice event drawing information
	 * 
	 * @throws WorkerException on error
	 */
	public SampleGraphLoadWorker(int graphId, int sampleId, TableTab.SpliceEventDrawInfo sedi)
		throws WorkerException {
		if( graphId < 0 || sampleId < 0 ) {
			String msg = "Invalid parameters passed to "
				+ "SampleGraphLoadWorker constructor";
			logger_.error( msg );
			throw new WorkerException( msg );
		}
		graphId_ = graphId;
		sampleId_ = sampleId;
		sedi_ = sedi;
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.data.BasicGraphLoadWorker#doInBackground()
	 */
	@Override
	protected SpliceGraph doInBackground()
		throws WorkerException {
		SampleSpliceGraph graph = null;
		
		logger_.trace( "Beginning processing of SampleGraphLoadWorker..." );
		
		/*
		 * About to attempt to load graph from DB.
		 */
		try {
			graph = DB.getSampleSpliceGraph( sampleId_, graphId_ );
		}
		catch(Exception e) {
			String msg = "Unable to load sample splice graph";
			logger_.error( msg );
			throw new WorkerException( msg, e );
		}
		return graph;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	public void done() {
		logger_.trace( "SampleGraphLoadWorker execution is complete" );
			
		try {
			SampleImageStructureWorker worker = new SampleImageStructureWorker( sedi_ );
			worker.setSpliceGraph( get() );
			Application.get().setImageStructureWorker( worker );
		}
		catch(ApplicationException e) {
			String msg = "Error setting application sample splice graph instance";
			logger_.error( msg, e );
		}
		catch(WorkerException we ) {
			String msg = "Worker exception caught in sample graph loader: " +
				we.toString();
			logger_.error( msg, we );
		}
		catch(InterruptedException ie ) {
			String msg = "Interrupted exception caught in sample graph loader: " +
			ie.toString();
			logger_.error( msg, ie );
		}
		catch(ExecutionException ee ) {
			String msg = "Execution exception caught in sample graph loader: " +
			ee.toString();
			logger_.error( msg, ee );
			showLoadError(ee);
		}
	}
}
