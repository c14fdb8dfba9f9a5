/*
 * Builds a BasicImageStructure for one SpliceGraph on a background thread. Then, on the event
 * thread, it hands the structure and graph to the image panel and matches the gene info panel's
 * width to the legend. setSpliceGraph must be called before execution, and sedi_ is passed to the
 * structure to decide highlighting.
 */
package gartevex.viewer.base.graphic.data;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SpliceGraph;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.WorkerException;

/**
 * Threaded worker to manage generation of all of the necessary image structures for a gene data set.
 *
 */
public class BasicImageStructureWorker 
   extends SwingWorker<BasicImageStructure, Object> {

   /**
    * Static instance of the Logger
    */
   protected static Logger logger_ = Logger.getRootLogger();

   /**
    * Reference to the graph object for processing
    */
   protected SpliceGraph graph_ = null;

   /**
    * Reference to the image panel that maintains display component of SpliceGraph
    */
   protected GeneImage imagePanel_ = null;

   /**
    * Initial instance of IageStructure for future rendering
    */
   protected BasicImageStructure imageStructure_ = null;

   /**
    * Event description passed to the structure for highlighting; only the sedi constructor sets
    * it.
    */
   protected TableTab.SpliceEventDrawInfo sedi_ = null;

   /**
    * Constructor to initialize default values
    */
   public BasicImageStructureWorker() {
      super();

      logger_.trace("Created instance of ImageStructureWorker");
   }

   /**
    * Constructor to set the information about the event being displayed
    */
   public BasicImageStructureWorker( TableTab.SpliceEventDrawInfo sedi ) {
      // This constructor leaves graph_ unset, so setSpliceGraph is still needed.
      sedi_ = sedi;
   }

   /**
    * Accessor to assign a specific splice graph object
    *
    * @param graph Reference to the splice graph for processing
    */
   public void setSpliceGraph(SpliceGraph graph)
         throws WorkerException {

      // Unlike BasicImageStructure.setSpliceGraph, this method rejects a null graph with a
      // WorkerException.
      if( graph == null ) {
         String msg = "Invalid SpliceGraph or subclass instance specified";
         logger_.error(msg);
         throw new WorkerException(msg);
      } else {
         this.graph_ = graph;
      }
   }

   /**
    * Main method for local thread processing.
    * @throws Exception 
    */
   @Override
   protected BasicImageStructure doInBackground() throws Exception {
      imageStructure_ = new BasicImageStructure(graph_, sedi_);
      // The constructor already built the objects; this call rebuilds them, clearing the earlier
      // lists first.
      imageStructure_.createImageObjects();
      return imageStructure_;
   }

   /**
    * Method called on thread completion.  This assigns the processed image structure
    * and splice graph to the image panel and updates the width of the gene info panel.
    */
   @Override
   public void done() {

      try {
         // get rethrows any failure from doInBackground in wrapped form, and the general catch
         // below logs it.
         BasicImageStructure is = get();
         ImagePanel.get().setImageStructure(is);
         ImagePanel.get().setSpliceGraph(graph_);

         // Two extra pixels are added to the legend label width.
         TablePanel.get().getTab().getTableGeneInfoPanel().setWidth(
               ImagePanel.get().getGeneImageLegendLabel().getWidth()+2);
      } catch (ImageException ie) {
         String msg = "Error building graph image instance";
         logger_.error(msg, ie);
      } catch (Exception e) {
         String msg = "Generic Exception caught while setting processing image structure";
         logger_.error(msg, e);
      }      
   }




}
