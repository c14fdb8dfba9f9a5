/*
 * Loads the gene summaries of one species into a table tab on a SwingWorker thread, fetching them
 * from the database in chunks and passing each chunk to the tab as it arrives. The constructor
 * takes the tab and species, doInBackground runs the chunk loop while updating the progress bar
 * and the play/stop button, and done tells the tab the loader has ended.
 */
package gartevex.viewer.graph.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.GraphSummary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

public class GraphTableWorker extends SwingWorker<ArrayList<Object>, Object> {
    protected static Logger logger_ = Logger.getRootLogger();

    protected String species_ = null;
    protected TableTab tab_ = null;
    protected TableTab.TabKind kind_ = null;

    public GraphTableWorker() throws WorkerException {
        logger_.trace("Creating new Graph table worker instance");
    }

    public GraphTableWorker(String species, TableTab tab) throws WorkerException {
        logger_.trace("Creating new Graph table worker instance with species value");
        tab_ = tab;
        kind_ = tab.getKind();
        setSpecies(species);
    }

    // Define the species for this graph table
    public void setSpecies(String species) throws WorkerException {
        // Nothing is checked here, and a null or empty species is rejected only when
        // doInBackground starts.
        species_ = species;
    }

    @Override
    protected ArrayList<Object> doInBackground() throws Exception {
        logger_.trace("Beginning background processing of Graph table loader");

        if (species_ == null || species_.length() < 1) {
            String msg = "Invalid species specified (null)";
            logger_.error(msg);
            throw new WorkerException(msg);
        }

        ArrayList<Object> results = new ArrayList<Object>();
        Vector<Object> args = new Vector<Object>();
        args.add(species_);

        int noIds = DB.getNoOfGraphIdForGraph(species_);
        int noChunk = 10;
        // The total is split into ten chunks, but no chunk is smaller than MinDataChunkSize
        // (default 5000): 120000 ids give chunks of 12000, while 30000 ids give 3000, which is
        // raised to 5000.
        int chunkSize = noIds / noChunk;
        int minDataChunkSize = Configuration.getDefault().getInteger("MinDataChunkSize", Integer.valueOf(5000));
        if (chunkSize < minDataChunkSize) {
            chunkSize = minDataChunkSize;
        }
        int rangeStart = 0;
        int rangeEnd = rangeStart + chunkSize - 1;

        boolean loading = true;
        tab_.getStatusBar().setPlayStopButtonToStop();
        tab_.getStatusBar().showPlayStopButton();

        // Load the table in chunks until the last chunk comes back short or loading is stopped
        while (loading && tab_.isDataBeingLoaded()) {

            ArrayList<GraphSummary> result = DB.getSpliceGraphBases(species_, rangeStart, chunkSize);
            tab_.setData(result, args);

            // A short chunk marks the end of the data; when the count is an exact multiple of
            // chunkSize, one more query returns an empty list, so 10000 ids in chunks of 5000 take
            // three queries.
            if (result.size() < chunkSize) {
                loading = false;
                tab_.isDataBeingLoaded_ = false;
            }

            // Progress is the last row index reached over the total, so 120000 ids in chunks of
            // 12000 give 11999 / 120000 = 9% after the first pass; it is capped at 100 and set to
            // 100 on the last chunk.
            int progress = (int) (((double) rangeEnd / (double) noIds) * 100);
            if (progress > 100 || !loading) {
                progress = 100;
            }
            tab_.setProgressBar(progress, progress + "%");

            rangeStart = rangeEnd + 1;
            rangeEnd = rangeStart + chunkSize - 1;

            TablePanel.get().readyToLoadIndividualTab_ = true;
        }

        if (!TablePanel.get().updateDataBeingLoaded()) {
            // Allow the user to select a view only after the table loading has been completed
            Application.get().enableViewSelector();
            Application.get().enableTreeItemPick();
        }

        tab_.getStatusBar().hidePlayStopButton();

        tab_.getTableModel().setFilters(tab_.getTable());
        tab_.calcColumnWidths();

        // The returned list is always empty, because rows reach the table only through
        // tab_.setData.
        return results;
    }

    @Override
    public void done() {
        logger_.trace("Graph data load completed");
        // tab_ is null only after the no-argument constructor, and done also runs when
        // doInBackground throws, so endDataLoader is called after a failure as well.
        if (tab_ != null)
            tab_.endDataLoader(this);
    }
}
