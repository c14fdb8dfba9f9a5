/*
 * Background loader that fetches one tab's rows for a sample from the database in chunks and hands
 * each chunk to the tab as it arrives. doInBackground checks the sample id, sizes chunks from a
 * total count, and loops until a chunk comes back short or the tab stops loading, updating the
 * progress bar after each chunk. Afterwards it re-enables view selection if no tab is loading,
 * sets the status bar button to hide or reload, and applies filters and column widths. done then
 * hands the worker back to its tab.
 */
package gartevex.viewer.sample.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.SampleSpliceSummary;
import gartevex.common.sciobject.SampleSummary;
import gartevex.common.sciobject.SampleUniProtSummary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

/**********************************************************************************************
 * Background worker thread for retrieving Sample table data from DB
 *
 * 
 **********************************************************************************************/
public class SampleTableWorker extends SwingWorker<ArrayList<Object>, Object> 
{
	protected static Logger logger_ = Logger.getRootLogger();
	protected int sampleId_;
	protected int rpkm_;
	protected TableTab tab_;
	protected TableTab.TabKind kind_;
	
	/**
	 * Constructor 
	 */
	public SampleTableWorker() throws WorkerException
	{	
		logger_.trace("Creating new Sample table worker instance");
		// -1 marks that no sample is set; doInBackground rejects it until setSampleId gives a
		// value of zero or more. RPKM defaults to 100.
		sampleId_ = -1;
		rpkm_ = 100;
		tab_ = null;
		kind_ = null;
	}
	
	/**
	 * Constructor
	 * @param sampleId - Sample ID
	 * @param rpkm - RPKM value
	 * @param tab - Table tab to load the data into
	 */
	public SampleTableWorker(int sampleId, int rpkm, TableTab tab) throws WorkerException
	{	
		logger_.trace("Creating new Sample table worker instance with sample ID and rpkm values");
		sampleId_ = -1;
		rpkm_ = 100;
		tab_ = tab;
		// This constructor reads the kind from the tab at once, so tab must not be null here.
		kind_ = tab.getKind();
		
		setSampleId(sampleId);
		setRPKM(rpkm);
	}
	
	/**
	 * Sets the sample ID
	 * @param sampleId - sample ID to set
	 */
	public void setSampleId(int sampleId) {
		sampleId_ = sampleId;
	}
	
	/**
	 * Sets the RPKM value
	 * @param rpkm - RPKM to set
	 */
	public void setRPKM(int rpkm) {
		rpkm_ = rpkm;
	}

	/**
	 * Does the background loading of the data
	 */ 
	@Override
	protected ArrayList<Object> doInBackground() throws Exception 
	{		
		logger_.trace("Beginning background processing of Sample table loader");
		ArrayList<Object> results = new ArrayList<Object>();

		// make sure id exists
		if (sampleId_ < 0) {
			String msg = "Invalid sample ID specified";
			logger_.error(msg);
			throw new WorkerException(msg);
		}
		
		// only load the data if we have a sample id
		logger_.trace("Loading graph data by sample ID and RPKM values " + sampleId_  + " and " + rpkm_);		
		// args holds only the sample id and is passed unchanged with every chunk to tab_.setData.
		Vector<Object> args = new Vector<Object>();
		args.add(new Integer(sampleId_));

		int noIds = 0;
		// The splice count is looked up by sample alone, while the other kinds also use the RPKM
		// value. The count only sets the chunk size and the progress values.
		if (kind_ == TableTab.TabKind.SPLICE)
			noIds = DB.getNoOfAsIdForSample(sampleId_);
		else
			noIds = DB.getNoOfGraphIdForSample(sampleId_, rpkm_);
		
		int noChunk = 10;
		// Chunks aim for a tenth of the total with a floor from MinDataChunkSize (default 5000).
		// For example, 120000 ids give 12000 per chunk, while 30000 ids give 3000, raised to 5000.
		int chunkSize = noIds / noChunk;
		
		int minDataChunkSize = Configuration.getDefault().getInteger("MinDataChunkSize", Integer.valueOf(5000));		
		if (chunkSize < minDataChunkSize)
			chunkSize = minDataChunkSize;
		
		int rangeStart = 0;
		// rangeEnd is the inclusive index of a chunk's last row and is used only for the progress
		// value.
		int rangeEnd = rangeStart + chunkSize - 1;			
		boolean loading = true;
		
		tab_.getStatusBar().setPlayStopButtonToStop();
		tab_.getStatusBar().showPlayStopButton();
		tab_.dataLoadSuccessful = false;
		
		// The loop ends when a chunk returns fewer rows than chunkSize, or when the tab no longer
		// reports loading. With exactly 10000 rows and chunks of 5000, a third query returns 0
		// rows to end it.
		while (loading && tab_.isDataBeingLoaded()) {
			if (kind_ == TableTab.TabKind.SPLICE) {
				ArrayList<SampleSpliceSummary> result = DB.getSampleSpliceSummaries(sampleId_, rangeStart, chunkSize);
	
				tab_.setData(result, args);
				// A short chunk means the last page was reached, so the load counts as successful
				// and the tab's loading flag is cleared.
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}
			else if (kind_ == TableTab.TabKind.UNIPROT) {
				ArrayList<SampleUniProtSummary> result = DB.getSampleUniProtSummaries(sampleId_, rangeStart, chunkSize);
				
				tab_.setData(result, args);
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
							
			}
			else if (kind_ == TableTab.TabKind.GENE) {
				ArrayList<SampleSummary> result = DB.getGenesByRPKM(sampleId_, rpkm_, rangeStart, chunkSize);
				
				tab_.setData(result, args);
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}
			
			// Progress is rangeEnd over the total: 12000 ids with chunks of 5000 give 4999/12000,
			// shown as 41%. With a total of 0 the double division gives infinity, which casts to
			// Integer.MAX_VALUE and is capped to 100.
			int progress = (int) ((((double) rangeEnd) / noIds) * 100.0);
			if (progress > 100 || !loading)
				progress = 100;
			
			tab_.setProgressBar(progress, progress + "%");
			rangeStart = rangeEnd + 1;
			rangeEnd = rangeStart + chunkSize - 1;
			
			TablePanel.get().readyToLoadIndividualTab_ = true;
		}
		
		// re-enable view selection once no tab is loading data any more
		if (!TablePanel.get().updateDataBeingLoaded()) {		
			Application.get().enableViewSelector();
			Application.get().enableTreeItemPick();
		}
		
		// Only a load that reached a short chunk hides the button; a load that ended for any other
		// reason offers reload.
		if (tab_.dataLoadSuccessful)
			tab_.getStatusBar().hidePlayStopButton();
		else
			tab_.getStatusBar().setPlayStopButtonToReload();

		// Filters and column widths are applied once, after the loop, rather than per chunk.
		tab_.getTableModel().setFilters(tab_.getTable());
		tab_.calcColumnWidths();
		
		return results;
	}
	
	/**
	 * Called when this thread has completed
	 */
	@Override
	public void done() {		
		logger_.trace("Sample data load completed");
		// tab_ is null only for a worker made with the no-argument constructor, so there is no tab
		// to notify.
		if (tab_ != null)
			tab_.endDataLoader(this);
	}
}
