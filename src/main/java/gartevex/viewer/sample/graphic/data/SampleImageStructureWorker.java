/*
 * Builds a SampleImageStructure off the Swing event thread from the graph_ held by this worker,
 * then, once it completes, gives the structure and the graph to the SampleImagePanel from
 * ImagePanel.get() and widens the gene info panel to match the image legend. graph_ must be set
 * before the worker runs. Failures in done are logged, not rethrown.
 */
package gartevex.viewer.sample.graphic.data;

import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.sample.graphic.image.SampleImagePanel;

/**
 * Worker thread for building a sample image structure from a sample splice graph.
 */
public class SampleImageStructureWorker
	extends BasicImageStructureWorker {

	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 */
	public SampleImageStructureWorker( TableTab.SpliceEventDrawInfo sedi ) {
		sedi_ = sedi;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected BasicImageStructure doInBackground() 
		throws Exception {
		
		// The cast assumes graph_ is a SampleSpliceGraph. If it is not, the ClassCastException
		// reaches done through get() as an ExecutionException and ends up in the generic catch.
		imageStructure_ = new SampleImageStructure( 
				(SampleSpliceGraph)graph_, sedi_ );
		
		return imageStructure_;
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	public void done() {
		SampleImageStructure is = null;
		SampleImagePanel sp = null;
		
		try {
			is = (SampleImageStructure)get();
			
			// The cast means this worker expects the panel from ImagePanel.get() to be a
			// SampleImagePanel.
			sp = (SampleImagePanel)ImagePanel.get();
			sp.setImageStructure( is );
			sp.setSpliceGraph( graph_ );
			
			// The gene info panel is made two pixels wider than the legend label.
			TablePanel.get().getTab().getTableGeneInfoPanel().setWidth(
					sp.getGeneImageLegendLabel().getWidth() + 2 );
		}
		catch(ImageException ie) {
			String msg = "Error building sample image instance";
			logger_.error( msg, ie );
		}
		catch(Exception e) {
			String msg = "Generic Exception caught while setting processing "
				+ "image structure";
			logger_.error( msg, e );
		}
	}
}
