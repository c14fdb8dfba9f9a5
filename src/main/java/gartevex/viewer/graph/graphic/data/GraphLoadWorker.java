/*
 * Loads one SpliceGraph off the event thread, chosen either by model number or by gene symbol, and
 * hands it to a new BasicImageStructureWorker when loading ends. A constructor or a loadBy call
 * records the key and sets isGeneSymbol_. doInBackground reads that flag to pick the database
 * query, and done collects the result through get() and registers the structure worker with the
 * Application.
 */
package gartevex.viewer.graph.graphic.data;

import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.WorkerException;

public class GraphLoadWorker extends BasicGraphLoadWorker
{
	// Protected data
	protected static Logger logger_ = Logger.getRootLogger();
	/**
	 * Only the key selected by isGeneSymbol_ is used, and the other field may still hold a value
	 * from an earlier loadBy call.
	 */
	protected String geneSymbol_ = null;
	protected Integer modelNumber_ = null;
	protected boolean isGeneSymbol_ = false;

	// Constructor
	protected GraphLoadWorker() throws WorkerException
	{
	}

	// Constructor. Construct the worker for a model number.
	public GraphLoadWorker(Integer model, TableTab.SpliceEventDrawInfo sedi) throws WorkerException
	{
		loadByModelNumber(model.toString());
		sedi_ = sedi;
	}

	// Constructor. Construct the worker for a gene symbol.
	public GraphLoadWorker(String symbol, TableTab.SpliceEventDrawInfo sedi) throws WorkerException
	{
		loadByGeneID(symbol);
		sedi_ = sedi;
	}

	// Load a model by Gene ID
	public void loadByGeneID(String geneSymbol) throws WorkerException
	{
		if (geneSymbol == null || geneSymbol.length() <= 0)
		{
			String msg = "Invalid gene symbol specified: " + geneSymbol;
			logger_.error(msg);
			throw new WorkerException(msg);
		}
		
		// Only the key and mode are recorded here and the query runs later in doInBackground, so
		// the last loadBy call before execution decides what gets loaded.
		geneSymbol_ = geneSymbol;
		isGeneSymbol_ = true;
		logger_.trace("Thread started to load model by Gene ID");
	}

	// Load a model by model number
	public void loadByModelNumber(String modelNumber) throws WorkerException
	{
		if (modelNumber == null || modelNumber.length() <= 0)
		{
			String msg = "Invalid model number specified: " + modelNumber;
			logger_.error(msg);
			throw new WorkerException(msg);
		}
		
		// A non-numeric string makes Integer.valueOf throw NumberFormatException, which leaves
		// this method as is rather than as a WorkerException.
		modelNumber_ = Integer.valueOf(modelNumber);
		isGeneSymbol_ = false;
		logger_.trace("Thread started to load model by model number");
	}

	@Override
	protected SpliceGraph doInBackground() throws WorkerException
	{
		SpliceGraph graph = null;
		try
		{
			if (isGeneSymbol_)
			{
				graph = DB.getSpliceGraphByGeneSymbol("H_Sapiens", geneSymbol_);
			}
			else
			{
				graph = DB.getSpliceGraph(modelNumber_);
			}
				
			return graph;
		}
		catch (Exception e)
		{
			// A failure from either query is logged and rethrown as a WorkerException naming the
			// failed key, and SwingWorker then delivers it to done wrapped in an
			// ExecutionException.
			String msg = "Error loading SpliceGraph for id " + (isGeneSymbol_ ? geneSymbol_ :  modelNumber_);
			logger_.error(msg);
			throw new WorkerException(msg, e);
		}
	}

	@Override
	public void done()
	{
		try
		{
			BasicImageStructureWorker worker = new BasicImageStructureWorker(sedi_);
			worker.setSpliceGraph(get());
			Application.get().setImageStructureWorker(worker);
		}
		catch (ApplicationException e)
		{
			String msg = "Error setting application splice graph instance";
			logger_.error(msg, e);
		}
		catch (WorkerException we)
		{
			String msg = "Worker exception caught in basic graph loader: " + we.toString();
			logger_.error(msg, we);
		}
		catch (InterruptedException ie)
		{
			String msg = "Interrupted exception caught in basic graph loader: " + ie.toString();
			logger_.error(msg, ie);
		}
		catch (ExecutionException ee)
		{
			String msg = "Execution exception caught in basic graph loader: " + ee.toString();
			logger_.error(msg, ee);
			// Load failures from doInBackground arrive through this branch, and it is the only one
			// that shows an error to the user; the other cases are only logged.
			showLoadError(ee);
		}
	}
}
