/*
 * Abstract SwingWorker base for building a SpliceGraph off the event thread. Subclasses supply
 * doInBackground, which produces the graph, and done, which runs on the event thread afterwards
 * and reads the result through get. The shared sedi_ field carries the description of the event a
 * subclass draws.
 */
package gartevex.viewer.base.graphic.data;

import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SpliceGraph;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

/**
 * Manages the fetching of a SpliceGraph model and the creation of the object.
 *
 */
public abstract class BasicGraphLoadWorker extends SwingWorker<SpliceGraph, Object> {

    /**
     * Static instance of the Logger
     */
    protected static Logger logger_ = Logger.getRootLogger();

    /**
     * Structure with information about the event that is being displayed
     */
    protected TableTab.SpliceEventDrawInfo sedi_ = null;

    /**
     * Constructor to initialize default values
     * @throws WorkerException 
     */
    public BasicGraphLoadWorker() throws WorkerException {

        // No state is set up; the constructor only logs, and this body never throws the declared
        // WorkerException.
        logger_.trace("Created instance of LoadModelWorker");
    }


    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#doInBackground()
     */
    @Override
    protected abstract  SpliceGraph  doInBackground() throws WorkerException;

    /**
     * Main method that is run after the SpliceGraph model instance is generated.
     */
    @Override
	public abstract void done();

    /**
     * Tells the user that the splice graph could not be loaded, with the cause of the failure.
     */
    protected void showLoadError(ExecutionException ee) {
        Throwable cause = (ee.getCause() != null) ? ee.getCause() : ee;
        JOptionPane.showMessageDialog(null, "Unable to load the splice graph: " + cause.getMessage(),
            "Graph Load Error", JOptionPane.ERROR_MESSAGE);
    }


}
