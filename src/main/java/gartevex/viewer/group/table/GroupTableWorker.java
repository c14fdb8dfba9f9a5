package gartevex.viewer.group.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.GroupSpliceSummary;
import gartevex.common.sciobject.GroupSummary;
import gartevex.common.sciobject.GroupUniProtSummary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

public class GroupTableWorker extends SwingWorker<ArrayList<Object>, Object>
{
	protected static Logger logger_ = Logger.getRootLogger();

	protected int groupId_ = -1;
	protected int rpkm_    = 100;
	protected TableTab tab_ = null;
	protected TableTab.TabKind kind_ = null;


	/**
	 * Simple constructor.  All values that will be used to execute the
	 * background data loader must be set prior to the execute() call
	 * being made.
	 */
	public GroupTableWorker()
	throws WorkerException
	{
		logger_.trace("Creating new Group table worker instance");
	}


	/**
	 * Constructor takes the needed information to execute background
	 * group data load.
	 * 
	 * @param groupId
	 * 	Group ID associated with the data load
	 * @param rpkm
	 * 	RPKM level to use for data load
	 * @param tab
	 * 	Table tab the loaded data is written to
	 * 
	 * @throws WorkerException
	 * 	If there is an error instantiating this new worker instance.
	 */
	public GroupTableWorker(int groupId, int rpkm, TableTab tab)
	throws WorkerException
	{
		logger_.trace("Creating new Sample table worker instance with sample ID and rpkm values");

		tab_  = tab;
		kind_ = tab.getKind();
		setGroupId(groupId);
		setRPKM(rpkm);
	}


	/**
	 * Sets the group ID this worker instance will use to load data.
	 * 
	 * @param groupId
	 * 	New value associated with the group ID to use for this worker
	 */
	public void setGroupId(int groupId)
	{
		groupId_ = groupId;
	}


	/**
	 * Sets the RPKM value this worker instance will use to load data.
	 * 
	 * @param rpkm
	 * 	New RPKM value that must be associated with this object
	 */
	public void setRPKM(int rpkm)
	{
		rpkm_ = rpkm;
	}


	@Override
	protected ArrayList<Object> doInBackground()
	throws Exception
	{
		logger_.trace("Beginning background processing of Group table loader");

		if (groupId_ < 0) {
			String msg = "Invalid group ID specified";
			logger_.error(msg);
			throw new WorkerException(msg);
		}

		ArrayList<Object> results = new ArrayList<Object>();
		logger_.trace("Loading graph data by group ID and RPKM values " + groupId_ + " and " + rpkm_);

		Vector<Object> args = new Vector<Object>();
		args.add(groupId_);

		/*
		 * Determine how many entries for the given group ID/RPKM will be
		 * in this data query to determine amount of data query passes
		 * are to be done for provided information
		 */
		int noIds = 0;
		if (kind_ == TableTab.TabKind.SPLICE) {
			noIds = DB.getNoOfAsIdForGroup(groupId_);
		} else {
			noIds = DB.getNoOfGraphIdForGroup(groupId_, rpkm_);
		}
		
		int noChunk    = 10;
		int chunkSize  = noIds / noChunk;
		int minDataChunkSize = Configuration.getDefault().getInteger("MinDataChunkSize", 5000);
		
		if (chunkSize < minDataChunkSize){
			chunkSize = minDataChunkSize;
		}
		
		int rangeStart = 0;
		int rangeEnd   = rangeStart + chunkSize - 1;
		boolean loading = true;

		tab_.getStatusBar().setPlayStopButtonToStop();
		tab_.getStatusBar().showPlayStopButton();
		tab_.dataLoadSuccessful = false;

		while(loading && tab_.isDataBeingLoaded()) {

			if (kind_ == TableTab.TabKind.SPLICE) {

				ArrayList<GroupSpliceSummary> result = DB.getGroupSpliceSummaries(
					groupId_, rangeStart, chunkSize);
				tab_.setData(result, args);	
				
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
				
			} else if (kind_ == TableTab.TabKind.UNIPROT) {

				ArrayList<GroupUniProtSummary> result = DB.getGroupUniProtSummaries(
					groupId_, rangeStart, chunkSize);
				tab_.setData(result, args);	
				
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
				
			} else if (kind_ == TableTab.TabKind.GENE) {

				ArrayList<GroupSummary> result = DB.getGroupByRPKM(
						groupId_, rpkm_, rangeStart, chunkSize);
				tab_.setData(result, args);
				
				if (result.size() < chunkSize) {
					loading = false;
					tab_.isDataBeingLoaded_ = false;
					tab_.dataLoadSuccessful = true;
				}
			}

			int progress = (int)((double)rangeEnd / noIds * 100.00);
			if (progress > 100 || ! loading) {
				progress = 100;
			}
			tab_.setProgressBar(progress, progress + "%");

			rangeStart = rangeEnd + 1;
			rangeEnd   = rangeStart + chunkSize - 1;

			TablePanel.get().readyToLoadIndividualTab_ = true;
		}

		if (! TablePanel.get().updateDataBeingLoaded()) {
			Application.get().enableViewSelector();
			Application.get().enableTreeItemPick();
		}

		if (tab_.dataLoadSuccessful) {
			tab_.getStatusBar().hidePlayStopButton();
		} else {
			tab_.getStatusBar().setPlayStopButtonToReload();
		}

		tab_.getTableModel().setFilters(tab_.getTable());
		tab_.calcColumnWidths();

		return results;
	}


	@Override
	public void done()
	{
		logger_.trace("Group data load completed, unlocking view and tree item selectors");

		if (tab_ != null)
			tab_.endDataLoader(this);
	}

}
