package gartevex.viewer.groupcompare.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.GroupCompareSpliceSummary;
import gartevex.common.sciobject.GroupCompareSummary;
import gartevex.common.sciobject.GroupCompareUniProtSummary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

/**
 * Compare table worker. This class is in charge of background processing
 * associated with creating and showing the compare table. This work includes
 * querying the database and populating the large table.
 */
public class GroupCompareTableWorker extends
        SwingWorker<ArrayList<Object>, Object> {

    protected static Logger logger_ = Logger.getRootLogger();
    protected int gpcompId_ = -1;
    protected int rpkm_ = 100;
    protected TableTab tab_ = null;
    protected TableTab.TabKind kind_ = null;

    /**
     * Constructor for Compare table worker class
     * 
     * @throws WorkerException
     */
    public GroupCompareTableWorker() throws WorkerException {
        logger_.trace("Creating new Compare table worker instance");
    }

    /**
     * Constructor for Compare table worker class Sets compare Id, rpkm and
     * parent TableTab to populate
     * 
     * @param gpcompId
     *            the group compare id
     * @param rpkm
     *            the rpkm value
     * @param grandParent
     *            the TableTab to populate
     * @throws WorkerException
     */
    public GroupCompareTableWorker(int gpcompId, int rpkm, TableTab grandParent)
            throws WorkerException {
        logger_.trace("Creating new Compare table worker instance with "
                + "compare ID and rpkm values");
        this.tab_ = grandParent;
        this.kind_ = grandParent.getKind();
        this.setGroupCompareId(gpcompId);
        this.setRPKM(rpkm);
    }

    /**
     * Set the group compare ID to be used in subsequent database lookups
     * 
     * @param gpcompId
     *            the group compare ID
     */
    public void setGroupCompareId(int gpcompId) {
        this.gpcompId_ = gpcompId;
    }

    /**
     * Set the RPKM Value to be used in subsequent database lookups
     * 
     * @param rpkm
     *            the RPKM Value
     */
    public void setRPKM(int rpkm) {
        this.rpkm_ = rpkm;
    }

    /**
     * This method does the work specified by the worker. The data is loaded in
     * chunks of about a tenth of the ids, but no smaller than the configured
     * minimum chunk size. Before each chunk the tab's data-being-loaded flag
     * is checked, and loading stops once it is false.
     * 
     * @return the result ArrayList
     */
    protected ArrayList<Object> doInBackground() throws Exception {
        logger_.trace("Beginning background processing of group "
                + "compare table loader");

        if (this.gpcompId_ < 0) {
            String msg = "Invalid group compare ID specified";
            logger_.error(msg);
            throw new WorkerException(msg);
        }

        ArrayList<Object> results = new ArrayList<Object>();

        /* set the arguments passed to the tab with each data chunk */
        Vector<Object> args = new Vector<Object>();
        args.add(Integer.valueOf(this.gpcompId_));
        int noIds = 0;
        if (this.kind_ == TableTab.TabKind.SPLICE)
            noIds = DB.getNoOfAsIdForGroupCompare(gpcompId_);
        else
            // non-splice (gene and uniprot tabs) use graph_id
            noIds = DB.getNoOfGraphIdForGroup(this.gpcompId_, this.rpkm_);
        int noChunk = 10, chunkSize, minDataChunkSize;
        chunkSize = noIds / noChunk;
        minDataChunkSize = Configuration.getDefault().getInteger(
                "MinDataChunkSize", 5000);
        if (chunkSize < minDataChunkSize)
            chunkSize = minDataChunkSize;
        int rangeStart = 0;
        int rangeEnd = rangeStart + chunkSize - 1;
        ArrayList<GroupCompareSummary> result;
        ArrayList<GroupCompareSpliceSummary> spliceResult;
        ArrayList<GroupCompareUniProtSummary> uniprotResult;
        boolean loading = true;

        this.tab_.getStatusBar().setPlayStopButtonToStop();
        this.tab_.getStatusBar().showPlayStopButton();
        this.tab_.dataLoadSuccessful = false;

        while (loading && this.tab_.isDataBeingLoaded()) {
            if (this.kind_ == TableTab.TabKind.SPLICE) {
                spliceResult = DB.getGroupCompareSpliceSummaries(this.gpcompId_,
                        rangeStart, chunkSize);
                this.tab_.setData(spliceResult, args);
                if (spliceResult.size() < chunkSize) {
                    loading = false;
                    this.tab_.isDataBeingLoaded_ = false;
                    this.tab_.dataLoadSuccessful = true;
                }
            } else if (this.kind_ == TableTab.TabKind.UNIPROT) {
                uniprotResult = DB.getGroupCompareUniProtSummaries(
                        this.gpcompId_, rangeStart, chunkSize);
                this.tab_.setData(uniprotResult, args);
                if (uniprotResult.size() < chunkSize) {
                    loading = false;
                    this.tab_.isDataBeingLoaded_ = false;
                    this.tab_.dataLoadSuccessful = true;
                }
            } else if (this.kind_ == TableTab.TabKind.GENE) {
                result = DB.getGroupCompareByRPKM(this.gpcompId_, this.rpkm_, rangeStart,
                        chunkSize);
                this.tab_.setData(result, args);
                if (result.size() < chunkSize) {
                    loading = false;
                    this.tab_.isDataBeingLoaded_ = false;
                    this.tab_.dataLoadSuccessful = true;
                }
            }

            int progress = (int) (((double) rangeEnd / (double) noIds) * 100);
            if (progress > 100 || !loading)
                progress = 100;
            this.tab_.setProgressBar(progress, "" + progress + "%");
            rangeStart = rangeEnd + 1;
            rangeEnd = rangeStart + chunkSize - 1;
            TablePanel.get().readyToLoadIndividualTab_ = true;
        }

        if (!TablePanel.get().updateDataBeingLoaded()) {
            Application.get().enableViewSelector();
            Application.get().enableTreeItemPick();
        }

        if (this.tab_.dataLoadSuccessful)
            this.tab_.getStatusBar().hidePlayStopButton();
        else
            this.tab_.getStatusBar().setPlayStopButtonToReload();
        
        this.tab_.getTableModel().setFilters(this.tab_.getTable());
        this.tab_.calcColumnWidths();
        return results;
    }

    /**
     * This method is called when the worker is complete.
     */
    public void done() {
        logger_.trace("Group Compare data load completed, unlocking "
                + "view and tree item selectors");
        if (this.tab_ != null)
            this.tab_.endDataLoader(this);
    }

}
