/*
 * Background worker that loads comparison rows for one table tab from the database in chunks.
 * doInBackground counts the ids and picks a chunk size. It then fetches chunk after chunk and
 * passes each to the tab, updating the progress bar, until a chunk comes back short or the tab
 * stops loading. Afterwards it re-enables application controls once no tab is loading, sets the
 * play/stop button, and reapplies filters and column widths. done hands the worker back to the
 * tab. The returned list is always empty.
 */
package gartevex.viewer.compare.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.CompareSpliceSummary;
import gartevex.common.sciobject.CompareSummary;
import gartevex.common.sciobject.CompareUniProtSummary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

public class CompareTableWorker extends SwingWorker<ArrayList<Object>, Object> {
	protected static Logger logger_ = Logger.getRootLogger();
	protected int compareId_ = -1;
	/**
	 * Only the gene count and gene fetch use this RPKM threshold.
	 */
	protected int rpkm_ = 100;
	protected TableTab tab_ = null;
	protected TableTab.TabKind kind_ = null;
	
	public CompareTableWorker() throws WorkerException {
		super();
		logger_.trace("Creating new Compare table worker instance");
	}
	
	/**
	 * Creates new Compare table worker instance
	 * 
	 * @param compareId the Comparison ID from which data will be retrieved
	 * @param rpkm the minimum RPKM value for which data will be retrieved
	 * @throws WorkerException
	 */
	public CompareTableWorker(int compareId, int rpkm, TableTab tab) throws WorkerException {
		super();
		logger_.trace("Creating new Compare table worker instance with compare ID and rpkm values");
		
		tab_ = tab;
		kind_ = tab.getKind();
		
		setCompareId(compareId);
		setRPKM(rpkm);
	}
	public void setCompareId(int sampleId) {
		compareId_ = sampleId;
	}

	public void setRPKM(int rpkm) {
		rpkm_ = rpkm;
	}

	@Override
	protected ArrayList<Object> doInBackground() throws Exception {
		logger_.trace("Beginning background processing of Compare table loader");
		
		// compareId_ starts at -1, so a worker made with the no-argument constructor fails here
		// unless setCompareId was called first.
		if(compareId_ < 0) {
			String msg = "Invalid comparison ID specified";
			logger_.error(msg);
			throw new WorkerException(msg);
		}

		logger_.trace("Loading graph data by compare ID and RPKM values " + compareId_ + " and " + rpkm_); 
		
		ArrayList<Object> results = new ArrayList<Object>();
		
		Vector<Object> args = new Vector<Object>();
		// args holds only the compare ID and goes with every chunk passed to the tab.
		args.add(new Integer(compareId_));
		
		int noIds = 0;
		// The splice count uses only the compare ID; the other kinds count graph IDs for the RPKM
		// threshold.
		if(kind_ == TableTab.TabKind.SPLICE) {
			noIds = DB.getNoOfAsIdForCompare(compareId_);
		} else {
			noIds = DB.getNoOfGraphIdForCompare(compareId_, rpkm_);
		}
		
		int noChunk = 10;
		// Example: 120000 ids give chunks of 12000. 20000 ids give 2000, which is raised to the
		// default minimum of 5000, so four full chunks load and then a fifth fetch returns 0 rows
		// and ends the loop.
		int chunkSize = noIds / noChunk;
		int minDataChunkSize = Configuration.getDefault().getInteger("MinDataChunkSize", 5000);
		
		if(chunkSize < minDataChunkSize) {
			chunkSize = minDataChunkSize;
		}
		
		int rangeStart = 0;
		int rangeEnd = rangeStart + chunkSize - 1;

		boolean loading = true;
		
		tab_.getStatusBar().setPlayStopButtonToStop();
		tab_.getStatusBar().showPlayStopButton();
		tab_.dataLoadSuccessful = false;
		
		// If the tab's loading flag is cleared elsewhere, the loop exits with dataLoadSuccessful
		// still false.
		while(loading && tab_.isDataBeingLoaded()) {

			if(kind_ == TableTab.TabKind.SPLICE) {
				ArrayList<CompareSpliceSummary> result = DB.getCompareSpliceSummaries(compareId_, rangeStart, chunkSize);
	
				tab_.setData(result, args);
				
				// A chunk shorter than chunkSize means the data has run out. When the total is an
				// exact multiple of chunkSize, this needs one extra empty fetch.
				if(result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}
			else if(kind_ == TableTab.TabKind.UNIPROT) {
				ArrayList<CompareUniProtSummary> result = DB.getCompareUniProtSummaries(compareId_, rangeStart, chunkSize);

				tab_.setData(result, args);
				
				if(result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}
			else if(kind_ == TableTab.TabKind.GENE) {
				ArrayList<CompareSummary> result = DB.getCompareByRPKM(compareId_, rpkm_, rangeStart, chunkSize);	

				tab_.setData(result, args);
				
				if(result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}
			
			// Progress comes from the range end. With 12000 ids and chunks of 5000: 4999/12000
			// gives 41%, 9999 gives 83%, and 14999 gives 124%, which is capped at 100. The last
			// chunk always shows 100%.
			int progress = (int)((double)rangeEnd/(double)noIds * 100);
			if(progress > 100 || loading == false) {
				progress = 100;
			}
			tab_.setProgressBar(progress, progress + "%");
			
			// rangeEnd only drives progress; each fetch uses rangeStart and chunkSize.
			rangeStart = rangeEnd + 1;
			rangeEnd = rangeStart + chunkSize - 1;
			TablePanel.get().readyToLoadIndividualTab_ = true;
		}
		
		// A false result means no tab is still loading, so the view selector and tree picking are
		// re-enabled.
		if(TablePanel.get().updateDataBeingLoaded() == false) {
			Application.get().enableViewSelector();
			Application.get().enableTreeItemPick();
		}
		
		// Hide button or offer reload
		if(tab_.dataLoadSuccessful) {
			tab_.getStatusBar().hidePlayStopButton();
		} else {
			// A stopped or incomplete load leaves a reload button instead of hiding it.
			tab_.getStatusBar().setPlayStopButtonToReload();
		}
		
		tab_.getTableModel().setFilters(tab_.getTable());
		tab_.calcColumnWidths();
		
		return results;
	}
	
	@Override
	public void done() {
		logger_.trace("Sample data load completed");
		// tab_ is null for a worker made with the no-argument constructor and no tab set, so there
		// is no tab to notify.
		if (tab_ != null)
			tab_.endDataLoader(this);
	}
}
