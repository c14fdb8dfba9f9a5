/*
 * Turns a SpliceGraph into positioned display elements. Exons are laid out left to right as
 * rectangles, then each exon's outgoing splices become arcs between exon corner points, and arc
 * heights are raised so that nested arcs do not overlap. Exons must be built first, because splice
 * generation looks them up by id in exonIdMap_. Highlighting of exons and splices follows the
 * event described in sedi_, and splice highlighting applies only when the current table tab is of
 * kind SPLICE. Layout sizes come from the default configuration, and subclasses can change colors
 * through setExonAppearance and setSpliceAppearance.
 */
package gartevex.viewer.base.graphic.data;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JLayeredPane;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Range;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.sciobject.SpliceType;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.NoSplice;
import gartevex.viewer.base.graphic.elements.RGBa;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SplicePoints;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.graph.table.GraphTablePanel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;

/**
 * Manages the creation and display of the image objects.  The basic processes here are:
 *    a) creating all of the graphic objects
 *    b) preparing initial / static display objects (labels, etc.)
 *    c) managing display and selection of graphic objects
 *
 * Note that the main API functions are for organizing, adding, and removing objects
 */
public class BasicImageStructure extends JLayeredPane
   implements Serializable {

   /**
    * Serial ID for the class
    */
   private static final long serialVersionUID = 9136253567624254729L;

   /**
    * Static state settings for the GUI
    */
   protected static Configuration state_ = null;

   /**
    * Static instance of the Logger
    */
   protected Logger logger_ = Logger.getRootLogger();

   /**
    * The model splice graph object
    */
   protected SpliceGraph graph_ = null;

   /**
    * Reference to all exons in display
    */
   protected HashMap<Integer,Exon> exonIdMap_ = new HashMap<Integer,Exon>();

   /**
    * Generic elements for display so we can add selector in one loop
    */
   protected ArrayList<ImageElement> elements_ = new ArrayList<ImageElement>();

   /**
    * Number of pixels for the gap between exon objects
    */
   protected int intronGap_ = 0;

   /**
    * Height in pixels for the exon objects
    */
   protected int exonHeight_ = 0;

   /**
    * Height in pixels for the utr objects
    */
   protected int utrHeight_ = 0;

   /**
    * Arc adjustment interval
    */
   protected int spliceAdjustInterval_ = 8;

   /**
    * List of exons that we are highlighting for the splice event
    */
   protected ArrayList<Exon> highlightExons_ = null;

   /**
    * List of splices that we are highlighting for the splice event
    */
   protected ArrayList<Splice> highlightSplices_ = null;

   /**
    * Highlight exon for left boundary for the splice event
    */
   protected String firstHighlightExonName_ = null;

   /**
    * Highlight exon for right boundary for the splice event
    */
   protected String lastHighlightExonName_ = null;

   /**
    * structure with information about the event that is being displayed
    */
   protected TableTab.SpliceEventDrawInfo sedi_ = null;

   /**
    * Table panel fetched at construction; its class decides whether elements are marked as group
    * elements and whether novel splices without reads are kept.
    */
   protected TablePanel tablePanel_ = null;

   /**
    * Current tab of tablePanel_, taken once in the event constructor.
    */
   protected TableTab tab_ = null;

   /**
    * Method to indicate if this is a image structure with track images.
    * In this case it is not.
    * 
    */
   public int maxSamples() { return 1; }

   /**
    * Constructor to initialize default values, create panel color
    * @throws GraphicException 
    */
   public BasicImageStructure()
         throws GraphicException {

      logger_.trace("Creating ImageStructure using default constructor");
      // Properties are loaded before any graph is set, so sizes such as exonHeight_ are ready when
      // exons are built.
      loadProperties();
   }

   /**
    * Alternative constructor to accept a SpliceGraph object and generate image objects
    * according to it.
    * @param graph The model splice graph object
    * @throws GraphicException 
    */
   public BasicImageStructure(SpliceGraph graph)
         throws GraphicException {

      logger_.trace("Creating ImageStructure using SpliceGraph constructor");
      loadProperties();
      // setSpliceGraph builds the image objects immediately, so the elements are ready when the
      // constructor returns.
      setSpliceGraph(graph);
   }

   /**
    * Alternative constructor to accept a SpliceGraph object and generate image objects
    * according to it.
    * @param graph The model splice graph object
    * @throws GraphicException 
    */
   public BasicImageStructure(SpliceGraph graph, TableTab.SpliceEventDrawInfo sedi)
         throws GraphicException {

      logger_.trace("Creating ImageStructure using SpliceGraph constructor");
      // sedi_ must be set before setSpliceGraph, because createImageObjects reads the highlight
      // names from it.
      sedi_ = sedi;

      try {
         // A failure to get the table panel is only logged, and construction continues.
         tablePanel_ = TablePanel.get();
      } catch (Exception e) {
         logger_.error("Error while getting TablePanel", e);
      }
      if (tablePanel_ != null) {
         tab_ = tablePanel_.getTab();
      }

      loadProperties();
      // Same order as the other constructor: properties first, then the graph and its image
      // objects.
      setSpliceGraph( graph );
   }



   /**
    * Accessor to directly set the object structure with an instance of a SpliceGraph
    * @param graph The model splice graph object
    * @throws GraphicException 
    */
   public void setSpliceGraph(SpliceGraph graph)
         throws GraphicException {
      try {
         // A null graph is only logged; the previous graph and its elements stay as they were and
         // no exception is thrown.
         if(graph == null ) {
            String msg = "Invalid SpliceGraph object instance specified";
            logger_.warn(msg);
         } else {
            logger_.trace("Setting splice graph instance for ImageStructure");
            this.graph_ = graph;
            // Any GraphicException raised while building is wrapped in a new GraphicException with
            // a generic message.
            createImageObjects();
         }
      } catch (GraphicException e) {
         String msg = "Error creating splice graph render structure";
         logger_.error(msg);
         throw new GraphicException(msg, e);
      }
   }

   /**
    * Accessor to get the object structure with an instance of a SpliceGraph
    * @return graph The model splice graph object
    */
   public SpliceGraph getSpliceGraph()
   {
      return graph_;
   }

   /**
    * Accessor to get the generated list of ImageElement objects
    * 
    * @return The ArrayList of ImageElement objects that have been constructed
    */
   public ArrayList<ImageElement> getElements() { return elements_; }

   /**
    * Method to create generic image elements list
    * @throws GraphicException 
    */
   public void createImageObjects() throws GraphicException {

      logger_.trace("Creating GeneImageStructure image objects");
      ArrayList<Exon> exons = new ArrayList<Exon>();
      ArrayList<Splice> splices = new ArrayList<Splice>();
      // Running horizontal pixel position; each generateExon call returns the position where the
      // next exon starts.
      int x=0;

      // The highlight lists are recreated on every build, so a redraw does not keep elements from
      // an earlier graph.
      highlightExons_ = new ArrayList<Exon>();
      highlightSplices_ = new ArrayList<Splice>();

      // A null name list is replaced by an empty one, so later contains and size calls work for
      // events with no highlighted exons.
      if( sedi_ != null && sedi_.highlightExonNames == null ) {
         sedi_.highlightExonNames = new ArrayList<String>();
      }
      // With an empty list, the first and last names keep whatever they held before.
      if( sedi_ != null && sedi_.highlightExonNames.size() > 0 ) {
         firstHighlightExonName_ = sedi_.highlightExonNames.get(0);
         lastHighlightExonName_ = sedi_.highlightExonNames.get( sedi_.highlightExonNames.size()-1 );
      }

      //if the draw structure is being redrawn we must clear the old values
      if ( elements_ != null && elements_.size() > 0 ) {
         // Clearing lets the same instance be rebuilt, for example when the worker calls
         // createImageObjects again after the constructor already did.
         elements_.clear();
      }

      if ( exonIdMap_ != null && exonIdMap_.size() > 0 ) {
         exonIdMap_.clear();
      }

      try {

         // Generate exons
         for(SGExon sgExon : graph_.exons) {
            x = generateExon(sgExon, x, exons);
         }

         boolean spliceHighlight = false;
         TablePanel panel = TablePanel.get();
         TableTab tab = panel.getTab();
         // Only a SPLICE tab turns on splice highlighting; any other kind leaves every splice
         // unhighlighted.
         if (tab.kind_ == TableTab.TabKind.SPLICE) {
            spliceHighlight = true;
         }

         // Generate splices
         for(SGExon sgExon : graph_.exons) {
            generateSplice(sgExon,splices,spliceHighlight);
         }

         // Heights are adjusted only after all splices exist, since each arc is compared with
         // every shorter one.
         adjustSpliceHeights(splices);

      } catch (ConfigurationException ce) {
         String msg = "ConfigurationException caught while building image objects";
         logger_.error(msg, ce);
         throw new GraphicException(msg, ce);
      } catch (TableException e) {
         // A TableException from getting the panel or tab is wrapped the same way as a
         // configuration error.
         String msg = "ConfigurationException caught while building image objects";
         logger_.error(msg, e);
         throw new GraphicException(msg, e);
      }

      // Add all image objects to the element list
      elements_.addAll(exons);
      // Exons come before splices in elements_, so code walking the list visits all exons first.
      elements_.addAll(splices);
   }

   /**
    * Method to generate a specific exon
    *
    * @param sgExon Object model for the exon to process
    * @param offset X-axis offset for this exon, used to calculate next start 
    * @param exons  List of exons already generated
    * 
    * @throws GraphicException 
    * @throws ConfigurationException 
    * 
    * @return Cumulative X-axis offset for next exon
    */
   protected int generateExon(SGExon sgExon, int offset, ArrayList<Exon> exons)
         throws GraphicException, ConfigurationException {

      logger_.trace("Creating image exon, starting at horizontal coordinate " + offset );

      // Positions are inclusive, so the width adds one; for example, graphStartPos 100 and
      // graphStopPos 149 give a width of 50.
      int width = (sgExon.graphStopPos + 1) - sgExon.graphStartPos;

      // A width of zero or less skips the exon: it gets no entry in exonIdMap_ and the offset is
      // returned unchanged.
      if (width > 0) {

         // Creating display objects itself
         Rectangle rect = new Rectangle(offset, 0, width, exonHeight_);
         Exon exon = new Exon(sgExon, rect);
         // Exons are flagged as group elements only for the group and group-compare table panels.
         if( tablePanel_ instanceof GroupTablePanel || tablePanel_ instanceof GroupCompareTablePanel ) {
            exon.setGroup(true);
         } else {
            exon.setGroup(false);
         }

         // If there is a UTR on this exon, generate the UTR parts
         if (sgExon.hasAttrib(AttribType.UTR_START)) {
            Range utr = sgExon.getUTRPosition();
            // The UTR is placed relative to the exon start, and its length is inclusive. For
            // example, offset 70, graphStartPos 100 and a UTR from 110 to 119 give x 80 and length
            // 10.
            exon.setUtr(offset + (utr.getStart() - sgExon.graphStartPos), 
                  (utr.getStop() - utr.getStart()) + 1);
         }

         setExonAppearance(sgExon, exon);

         logger_.trace("Adding exon id " + sgExon.id + " to ID map and image element list");
         // Keyed by model id, so generateSplice can find the image exon at each end of a splice.
         exonIdMap_.put(new Integer(sgExon.id), exon);
         exons.add(exon);

         // Highlighting matches exons by name, not by id.
         if( sedi_ != null && sedi_.highlightExonNames.contains(sgExon.name) ) {
            highlightExons_.add(exon);
         }

         // Calculate next offset
         logger_.trace("Calculating offset for next exon");
         // Only complete exons are followed by the intron gap. With the default gap of 20, an exon
         // of width 50 at offset 0 moves the next start to 70; a partial exon moves it to 50, so
         // the next piece touches it.
         if (!sgExon.partialExon()) {
            offset = offset + width + intronGap_;
         } else {
            offset += width;
         }

      } else {
         logger_.warn("Skipping invalid exon with zero width");
      }

      return offset;
   }

   /**
    * Method to allow subclasses to override exon generation appearance
    */
   protected void setExonAppearance(SGExon sgExon, Exon exon)
         throws GraphicException {

      // Default translucent blue fill with a more opaque blue outline.
      exon.setFillRGB(new RGBa(0,0,255,100));
      exon.setLineRGB(new RGBa(0,0,255,200));
   }

   /**
    * Decides whether one splice between two named exons belongs to the displayed event, by
    * comparing the names with the event's upstream, downstream and highlighted exons according to
    * the splice type. It adds the splice to highlightSplices_ only when the image toolbar's
    * highlight flag is set, and does nothing when the event has no highlighted exons.
    */
   private void setHighlightSplice( Splice splice, String leftExonName, String rightExonName ) {
      if( sedi_ != null && sedi_.highlightExonNames.size() > 0 ) {

         boolean highlighted = false;
         // check if the same exon names before doing all the expensive checks
         if( leftExonName.equals( sedi_.upstreamExonName ) &&
               rightExonName.equals( sedi_.downstreamExonName ) &&
               !sedi_.spliceType.equals( SpliceType.MUT_EXCLU.getAbbreviation() ) ) {

            highlighted = true;
         } else {
            // when the left exon names match
            if( leftExonName.equals( sedi_.upstreamExonName ) ) {
               // For these types, a splice from the upstream exon counts only when it lands on the
               // first highlighted exon.
               if( sedi_.spliceType.equals( SpliceType.EXON_SKIP.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.ALT_ACCEPTOR.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.ALT_DONOR.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.RETAINED_INTRON.getAbbreviation() ) ) {

                  if( rightExonName.equals( sedi_.highlightExonNames.get(0) ) ) {
                     highlighted = true;
                  }
               } else if( sedi_.spliceType.equals( SpliceType.MUT_EXCLU.getAbbreviation() ) ) {
                  // For mutually exclusive events, a splice from the upstream exon counts when it
                  // reaches the first exon of either group.
                  if( rightExonName.equals( sedi_.mutualExFirstGroupFirstExonName ) ||
                        rightExonName.equals( sedi_.mutualExSecondGroupFirstExonName ) ) {
                     highlighted = true;
                  }
               }

            } else if( rightExonName.equals( sedi_.downstreamExonName ) ) { // when the right exon names match
               if( sedi_.spliceType.equals( SpliceType.EXON_SKIP.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.ALT_ACCEPTOR.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.ALT_DONOR.getAbbreviation() ) ||
                     sedi_.spliceType.equals( SpliceType.RETAINED_INTRON.getAbbreviation() ) ) {

                  // Mirror of the upstream case: a splice into the downstream exon counts only
                  // when it leaves the last highlighted exon.
                  if( leftExonName.equals( sedi_.highlightExonNames.get(sedi_.highlightExonNames.size()-1) ) ) {
                     highlighted = true;
                  }
               } else if( sedi_.spliceType.equals( SpliceType.MUT_EXCLU.getAbbreviation() ) ) {
                  if( leftExonName.equals( sedi_.mutualExFirstGroupLastExonName ) ||
                        leftExonName.equals( sedi_.mutualExSecondGroupLastExonName ) ) {
                     highlighted = true;
                  }
               }

            } else { //the exon names must be in between
               // if ALT acceptor only the downstream exon name must match
               if( !( sedi_.spliceType.equals( SpliceType.ALT_ACCEPTOR.getAbbreviation() ) ) ) {
                  // Looks for the splice among consecutive pairs of highlighted names; for
                  // example, names A, B, C give the pairs A-B and B-C, and the loop stops at the
                  // first match.
                  for( int exonI=0; exonI<sedi_.highlightExonNames.size()-1; exonI++ ) {
                     String leftHighlightExonName = sedi_.highlightExonNames.get(exonI);
                     String rightHighlightExonName = sedi_.highlightExonNames.get(exonI+1);
                     if( leftExonName.equals( leftHighlightExonName ) &&
                           rightExonName.equals( rightHighlightExonName ) ) {
                        // if the splice type is mut_exclu
                        //     all the edges other than the edge that connects to both from the
                        //     same group will be highlighted
                        if( !( sedi_.spliceType.equals( SpliceType.MUT_EXCLU.getAbbreviation() ) ) ) {
                           highlighted = true;
                        } else {
                           // The one pair running from the last exon of the first group to the
                           // first exon of the second group stays unhighlighted, because it joins
                           // the two alternatives.
                           if( leftHighlightExonName.equals( sedi_.mutualExFirstGroupLastExonName ) &&
                                 rightHighlightExonName.equals( sedi_.mutualExSecondGroupFirstExonName ) ) {
                              // do not highlight the edge that connects the two
                              // mutually exclusive groups
                              highlighted = false;
                           } else {
                              highlighted = true;
                           }
                        }

                        break;
                     }
                  }
               }
            }
         }

         try {
            // Highlighting also depends on the toolbar's highlight flag; a failure to reach the
            // image panel is logged and leaves the splice unhighlighted.
            if( highlighted && ImagePanel.get().getImageToolBar().highlight_) {
               splice.setHighlighted(highlighted);
               highlightSplices_.add(splice);
            }
         } catch (Exception e) {
            String msg = "Error in getting ImagePanel";
            logger_.error(msg, e);
         }
      }
   }

   /**
    * Method to generate splices for a specified exon 
    *
    * @param sgExon Object model for the exon to process
    * @param splices List of splices already generated
    * @throws GraphicException 
    */
   protected void generateSplice(SGExon sgExon, ArrayList<Splice> splices, boolean spliceHighlight)
         throws GraphicException {

      // Generate one splice arc per splice junction returned
      for (SGSplice sgSplice : sgExon.spliceOut) {
         logger_.trace("Getting left and right image exons for IDs");
         // Both ends are looked up by model id among the exons built earlier in
         // createImageObjects.
         Exon leftExon = exonIdMap_.get(sgExon.id);
         Exon rightExon = exonIdMap_.get(sgSplice.exon.id);
         if (leftExon == null || rightExon == null) {
            continue;
         }

         String leftExonName = leftExon.exoninfo_.name;
         String rightExonName = rightExon.exoninfo_.name;

         logger_.trace("Creating points and adding splice instance to map");
         // An arc runs from the left exon's upper right corner to the right exon's upper left
         // corner.
         Point left = leftExon.getSplicePoints().getSplicePoint(SplicePoints.UPPER_RIGHT);
         Point right = rightExon.getSplicePoints().getSplicePoint(SplicePoints.UPPER_LEFT);

         try {
            Splice splice = null;
            if (sgSplice.type != SGSplice.SpliceType.NO_SPLICE) {
               splice = new Splice(sgSplice, left, right);
            } else {
               // A NO_SPLICE entry becomes a NoSplice anchored only at the left exon's point.
               splice = new NoSplice(sgSplice, left);
            }

            if (splice != null) {
               // Novel splices without reads are only shown in the graph table panel
               if (sgSplice.hasReads() || tablePanel_ instanceof GraphTablePanel || !sgSplice.novel) {
                  splice.setNovel(sgSplice.novel);
  	               if( tablePanel_ instanceof GroupTablePanel || tablePanel_ instanceof GroupCompareTablePanel ) {
  	                  splice.setGroup(true);
  	               } else {
  	                  splice.setGroup(false);
  	               }
                  splices.add(splice);

                  // Highlighting is checked only after the splice is in the list, and only on a
                  // SPLICE tab.
                  if( spliceHighlight && (splice instanceof Splice) ) {
                     setHighlightSplice( splice, leftExonName, rightExonName );
                  }

                  setSpliceAppearance(sgSplice, splice);
               }
            }
         } catch (GraphicException ge) {
            // A GraphicException for one splice is printed, and the loop goes on with the next
            // splice.
            System.out.print(ge);
         }
      }
   }

   /**
    * Method to adjust the arc heights so that splice events that lay within
    * a larger arc do not intersect / overlap with elements.
    *
    * @param splices Container with splices to adjust
    */
   protected void adjustSpliceHeights(ArrayList<Splice> splices) {
      int listSize = splices.size();
      // Orders splices by getSpliceDistance, smallest first.
      class SpliceWidthSort implements Comparator<Splice> {
         public int compare(final Splice spliceA, final Splice spliceB) {
            Double aWidth = new Double(spliceA.getSpliceDistance());
            Double bWidth = new Double(spliceB.getSpliceDistance());
            return aWidth.compareTo(bWidth);
         }    
      }
      // Sorting shortest first means every arc that could sit inside a given arc has already been
      // adjusted when that arc is reached.
      Collections.sort( splices, new SpliceWidthSort() );
      for( int i=0; i<listSize; i++ ) {
         Splice adjust = splices.get(i);
         int maxAdjust = 0;
         // Each arc is raised one interval above the highest shorter arc lying within its range.
         // For example, with an interval of 8 and shorter arcs inside it adjusted to 0 and 8, this
         // arc ends at 16.
         for( int ii=0; ii<i; ii++ ) {
            try {
               Splice compare = splices.get(ii);
               if( arcWithin(adjust.getRange(),compare) && compare.getArcAdjust() >= maxAdjust ) {
                  maxAdjust = compare.getArcAdjust() + spliceAdjustInterval_;
                  adjust.setArcAdjust(maxAdjust);
               }
            } catch ( GraphicException ge ) {                
            }
         }
      }
   }

   /**
    * Method to determine if the specified range occurs withing the specified splice.
    *
    * @param range Range to compare
    * @param compare Splice to compare against
    * @return Indicator of whether the range occurred within the Splice
    */
   private boolean arcWithin( Range range, Splice compare ) {
      // Tests whether the middle part of compare's bounds lies strictly inside range: the center
      // plus or minus one eighth of the width must fall between start and stop. For example, x 100
      // and width 80 give center 140 and offset 10, so start must be below 130 and stop above 150.
      boolean within = false;
      try {
         Rectangle bounds = compare.getBounds();
         // compute the center point for the splice arc
         int center = (int) (bounds.getX() + (bounds.getWidth() / 2.0));
         int centerOffset = (int)(compare.getBounds().getWidth() / 8.0);
         if( center - centerOffset > range.getStart() &&
               center + centerOffset < range.getStop() ) {
            within = true;
         }
      } catch ( GraphicException ge ) {
         // Unreadable bounds are logged, and the arc counts as not within.
         String msg = "Invalid bounds in comparison splice object while adjusting splice height";
         logger_.warn(msg);
      }

      return within;
   }



   /**
    * Method to allow subclasses to override splice generation appearance
    */
   protected void setSpliceAppearance(SGSplice sgSplice, Splice splice)
         throws GraphicException {

      // Default splice style: translucent blue fill, a stronger blue line, and line weight 2.
      splice.setFillRGB(new RGBa(0,0,255,100));
      splice.setLineRGB(new RGBa(0,0,255,200));
      splice.setLineWeight(2);
   }

   /**
    * Function to calculate the alpha (opacity) for a splice fill color.
    *
    * This functions is tuned to calculate some linear range spanning 0.0 to 2.0
    * at largest (and defaulting to this), with the curvature between 0 and 255
    * (lowest mostly transparent to highest fully opaque).  The max value (2.0)
    * is some reasonable value that seems to be achieved by most splice events.
    * The user can set a minimum, and show differences in both fill and line
    * colors in between.
    *
    * @param floor The lowest value to use for alpha
    * @param ratio The figure used in the calculation.
    * @return The alpha value for the splice shapes (between 0 and 255)
    */
   protected int calculateFillAlpha( int floor, double ratio )
   {
      // If too high, once normalize the 0-1 range can be hidden do to low alpha values
      double angle = Math.toRadians((78.89*(ratio>2.0?2.0:ratio)) - 78.88);
      double mult = 22.0;
      double add = 170.0;

      // The ratio is capped at 2.0 and mapped through a tangent curve centered near 170. For
      // example, ratio 1.0 gives an angle of 0.01 degrees and an alpha of 170, ratio 0 gives about
      // 58, and ratio 2.0 gives about 282, which is clipped below to 200.
      int alpha = (int) (mult * Math.tan(angle) + add);

      if( alpha < 0 ) {
         alpha = 0;
      }
      if( alpha > 200 ) {
         alpha = 200;
      }
      logger_.trace("Alpha value for " + ratio + " calculated as " + alpha);

      // The floor is added after the 0 to 200 clamp, and the sum is clamped to 0 to 255; for
      // example, alpha 200 with floor 80 gives 255.
      alpha += floor;
      if( alpha > 255 || alpha < 0 ) {
         alpha = (alpha < 0) ? 0 : 255;
      }

      return alpha;
   }

   /**
    * Function to calculate the alpha for a splice border color based on
    * the same algorithm used for the fill color.
    *
    * @param floor The lowest value to use for the alpha
    * @param ratio The figure used in the calculation
    * @return The alpha value for the splice shapes border (between 0 and 255)
    */
   protected int calculateLineAlpha( int floor, double ratio )
   {
      // If too high, once normalize the 0-1 range can be hidden do to low alpha values
      double angle = Math.toRadians((78.89*(ratio>2.0?2.0:ratio)) - 78.88);
      double mult = 22.0;
      double add = 170.0;

      // Same curve and clamps as calculateFillAlpha, so equal arguments give equal fill and line
      // alpha.
      int alpha = (int) (mult * Math.tan(angle) + add);

      if( alpha < 0 ) {
         alpha = 0;
      }
      if( alpha > 200 ) {
         alpha = 200;
      }
      logger_.trace("Alpha value for " + ratio + " calculated as " + alpha);

      alpha += floor;
      if( alpha > 255 || alpha < 0 ) {
         alpha = (alpha < 0) ? 0 : 255;
      }

      return alpha;
   }


   /**
    * Method to read in all required properties settings.
    */
   protected void loadProperties() throws GraphicException {

      try {

         // state_ is static, so the "state" configuration is fetched once and shared by all
         // instances.
         if (state_ == null) {
            state_ = Configuration.get("state");
         }

         // Defaults apply when a key is missing: intron gap 20, exon height 36 and UTR height 20
         // pixels.
         intronGap_ = Configuration.getDefault().getInteger(
               "Image.IntronGap", new Integer(20));

         exonHeight_ = Configuration.getDefault().getInteger("Image.ExonHeight", new Integer(36));

         utrHeight_ = Configuration.getDefault().getInteger("Image.UtrHeight", new Integer(20));

      } catch (ConfigurationException e) {
         // Configuration failures become a GraphicException, which the constructors pass on.
         String msg = "Unable to read configuration values";
         logger_.error(msg);
         throw new GraphicException(msg, e);
      } 
   }

   /**
    * Method to provide access to list of exons highlighted in the event
    * @return List of exons highlighted
    */
   public ArrayList<Exon> getHighlightExons() {
      // Returns the field itself, which is replaced by a new list on each createImageObjects call.
      return highlightExons_;
   }

   /**
    * Method to provide access to list of splices highlighted in the event
    * @return List of splices highlighted
    */
   public ArrayList<Splice> getHighlightSplices() {
      return highlightSplices_;
   }

}
