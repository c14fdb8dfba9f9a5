package gartevex.viewer.base.graphic.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Dimension2D;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;

/**
 * JPanel containing a rendered gene model image.
 * 
 */

public class GeneImage extends JPanel implements Scrollable, MouseInputListener {

    private static final long serialVersionUID = -7237971106953673213L;

    /** The logger. */
    protected static Logger logger_ = Logger.getRootLogger();

    protected static Configuration config_ = null;
    
    protected static int heightBuffer_ = 0;
    
    protected static int widthBuffer_ = 0;
    
    protected Dimension2D imageSize_ = null;
    
    /** Whether the image needs to be repainted. */
    protected boolean stale_ = false;
    
    protected boolean blank_ = false;
    
    /** The buffered image. */
    protected BufferedImage image_ = null;

    /**  The summary parameter is true for the first view of the image or when zoomed out, and false when zoomed in. */
    protected boolean summary_ = true;

    /** image background color */
    protected Color backgroundColor_ = Color.white;

    private int oldXposition_ = 0;

    private Rectangle oldVisibleRect_ = null;

    private Rectangle zoomToVisibleRect_ = null;
    
    protected AffineTransform offset = null;
    
    /** Formatter for integral numbers */
    protected DecimalFormat integerformat_ = new DecimalFormat("##########");
    
    protected DecimalFormat pvalueformat_ = new DecimalFormat("#.###");

    protected DecimalFormat opkmformat_ = new DecimalFormat("##########.#");

    protected DecimalFormat siformat_ = new DecimalFormat("##########.#");

    protected DecimalFormat avgreadsformat_ = new DecimalFormat("##########.##");

    /** Load properties used by the Image classes. */
    private static void loadProperties() throws ConfigurationException {
        try {
            /* Get the config object. */
            if (config_ == null) {
                config_ = Configuration.getDefault();
            }
        } catch (Exception e) {
            String msg = "Unable to read configuration values";
            logger_.error(msg);
            throw new ConfigurationException(msg, e);
        }
    }

    /** Creates an empty image view. */
    protected GeneImage() throws ConfigurationException {
        loadProperties();
        heightBuffer_ = config_.getInteger("Image.HeightBuffer", 20);
        widthBuffer_ = config_.getInteger("Image.WidthBuffer", 10);
        setAutoscrolls(true); //enable synthetic drag events
        addMouseListener(this); //to handle toggle zoom
        addMouseMotionListener(this);//to handle scrolling when zoomed in
    }

    /** Sets whether this image needs to be redrawn. */
    public void setStale(boolean stale) {
      stale_ = stale;
      revalidate();
    }

    public void setBlank(boolean blank) {
    }
    
    public Dimension2D getImageSize() {
        return imageSize_;
    }

    
    /**
     * Renders current image
     */
    protected void paintComponent(Graphics g) {
        try {
            BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
            //if something needs to be painted
            if (imageStructure==null || blank_) {
                renderBlankImage(g);
            } else {
                renderModelImage(g);
            }
        } catch (ConfigurationException ce) {
            String msg = "Configuration error while painting gene image";
            logger_.error(msg, ce);
        } catch (ImageException ie) {
            String msg = "Image error while painting gene image";
            logger_.error(msg, ie);
        }
    } //End of paintComponent()
    

  
    protected void renderBlankImage(Graphics g) {
        setBackground(backgroundColor_);
        super.paintComponent(g);
    }

    /**
     * Renders model image, which is white background, lines of varying thickness and points.
     */
    
    //NOTE: this is one of the key methods for drawing the genome image
    protected void renderModelImage(Graphics g) {        
        //graphic context for the image:
        Graphics2D graphics = null;
        try {
            BasicImageStructure imageStructure = ImagePanel.get().getImageStructure(); //the model that consists of the elements
            
            setBackground(backgroundColor_);
            super.paintComponent(g);
            if (image_ != null && !stale_) {
                g.drawImage(image_, 0, 0, null);
            }
            
            //this also includes the case that the image is to be redrawn
            else {
                //Basic image structure consists of ImageElements which will be individually painted to the graphics panel                                                              
                if (imageStructure.getElements().size() > 0) {
                    
                    final int width = calculateImageWidth() + (widthBuffer_ * 2); //widthBuffer = number of pixels to add on each side
                    final int height = calculateImageHeight() + (heightBuffer_ * 2);                
                    int negativeOffset = calculateYMin(); //offset for when elements precede the Y=0 coordinate
                    final int transformHeight = heightBuffer_ + negativeOffset; //we will be translating from heightbuffer + the min Y coordinate value
                    imageSize_ = new Dimension2D(widthBuffer_, transformHeight);
                    
                    //AffineTransform used to scale images to fit the smaller panel when summary_==true:                                    
                    offset = AffineTransform.getTranslateInstance( widthBuffer_, transformHeight  );                    
                    if ((getParent().getSize().width < width)  &&  summary_)  {
                        logger_.trace("Setting image panel preferred size to " + getParent().getSize().width + "x" + height);
                        setPreferredSize(new Dimension2D(getParent().getSize().width, height));
                        image_ = new BufferedImage(getParent().getSize().width, height, BufferedImage.TYPE_USHORT_565_RGB);
                        offset.scale( (double)(getParent().getSize().width - (2*widthBuffer_)) / calculateImageWidth(), 1);                       
                    } else {                        
                        logger_.trace("Setting image panel preferred size to " + width + "x" + height);
                        setPreferredSize(new Dimension2D(width, height));
                        image_ = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_565_RGB);
                    }                    
                    graphics = image_.createGraphics();     //process to move all the elements to this graphics being drawn
                    
                    // set the image background color
                    graphics.setBackground(backgroundColor_);
                    graphics.fillRect(0, 0, width, height);

                    graphics.setTransform(offset);
                    
                    ArrayList<Exon> highlightExons = imageStructure.getHighlightExons();
                    boolean highlight = ImagePanel.get().getImageToolBar().highlight_;
                    if (highlight) {
                        
                        // draw highlighted splices:
                        for (final Splice splice: imageStructure.getHighlightSplices()) {
                            splice.highlight(graphics);
                        }
                        
                        // draw highlighted exon(s):
                        for (final Exon exon: highlightExons) {
                            exon.highlight(graphics);
                        }
                    }
                    
                    // draw all elements of the model (ImageElement.draw() inherited by subclasses):
                    for (final ImageElement element: imageStructure.getElements()) {
                        element.draw(graphics);
                    }
                    
                    // draw graphics on background image:
                    g.drawImage(image_, 0, 0, null);
                    
                    
                    revalidate();  //this component's layout needs to be updated
                    Application.get().setSplitPaneDividerPosition();
                    
                    final TableTab tab = TablePanel.get().getTab();
                    if (tab.getScrollToHighlight()) {
                        if (highlightExons.size() > 0) {
                            final Exon exon1 = highlightExons.get(0);
                            final Exon exon2 = highlightExons.get(highlightExons.size() - 1);
                            final Rectangle exon1Bounds = exon1.getBounds();
                            final Rectangle exon2Bounds = exon2.getBounds();
                            final int midX = (exon1Bounds.x + exon2Bounds.x + exon2Bounds.width) / 2;
                            final int midY = exon1Bounds.y;
                            final int viewPortWidth = getPreferredScrollableViewportSize().width;
                            final int viewPortHeight = getPreferredScrollableViewportSize().height;
                            final int showRectangleX = midX - viewPortWidth / 2;
                            final int showRectangleY = midY - 10;
                            final Rectangle rectangleToShow = new Rectangle(showRectangleX, showRectangleY, viewPortWidth, viewPortHeight);
                            final Runnable SetScrollRect = new Runnable() {  //separate runnable for sub-jpanel change
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1);        
                                        scrollRectToVisible(rectangleToShow);                                        
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            final Thread appThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        SwingUtilities.invokeAndWait(SetScrollRect); //will wait until this runnable completes
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            SwingUtilities.invokeLater(new Runnable() {  //repaint before scrolling to the highlighted region
                                @Override
                                public void run() {
                                    repaint();
                                    appThread.start();
                                }
                            });
                        }
                        tab.setScrollToHighlight(false);
                    }
                }
            }
        } catch (ConfigurationException ce) {
            String msg = "Configuration error while painting gene image";
            logger_.error(msg, ce);
        } catch (ImageException ie) {
            String msg = "Image error while painting gene image";
            logger_.error(msg, ie);
        } catch (GraphicException ge) {
            String msg = "Error rendering model image";
            logger_.error(msg, ge);
        } catch (TableException e1) {
            String msg = "Error loading TablePanel or TableTab";
            logger_.error(msg, e1);
        } finally {
            if (graphics != null) {
                graphics.dispose();
            }
            if (stale_) {
                stale_ = false;
            }
        }
    }
    //End of renderModelImage method
    
    
    
    private int calculateImageWidth() throws GraphicException {
        int width = 400;
        try {
            BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
            if (imageStructure != null) {
                if (imageStructure.getElements().size() < 1) {
                    // FIXTHIS - temporary hardcoded default. We need to know what width to use for a blank image.
                    width = 100;
                } else {
                    // We need to iterate through all image elements and find the right-most x value (at least the default width).
                    for (ImageElement element: imageStructure.getElements()) {
                        Rectangle elementbounds = element.getBounds();
                        double elementrighttmp = elementbounds.getX();
                        double right = Math.abs(elementrighttmp + elementbounds.getWidth()); 
                        if (right > width) {
                            width = (int) right;
                        }
                    }
                }
            }
            return width;  //should be pixel coordinate of right edge
        } catch (ConfigurationException ce) {
            String msg = "Configuration error while painting gene image";
            logger_.error(msg, ce);
            throw new GraphicException(msg, ce);
        } catch (ImageException ie) {
            String msg = "Image error while painting gene image";
            logger_.error(msg, ie);
            throw new GraphicException(msg, ie);
        }
    }  //end of calculateImageWidth()
    
    
    private int calculateImageHeight() throws GraphicException {
        int height = 600;
        try {
            BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
            if (imageStructure != null) {
                if (imageStructure.getElements().size() < 1) {
                    // FIXTHIS temporary hardcoded default. We need to know what height to use for a blank image.
                    height = 100;
                } else {
                    // We need to iterate through all image elements and find the top-most and bottom-most y values and take the difference.
                    double miny = 0;
                    double maxy = 0;
                    for (ImageElement element: imageStructure.getElements()) {
                        Rectangle elementbounds = element.getBounds();
                        double elementytoptmp = elementbounds.getY();
                        double elementybottmp = Math.abs(elementbounds.getY() + elementbounds.getHeight());
                        if (elementytoptmp < miny) {
                            miny = elementytoptmp;
                        }
                        if (elementybottmp > maxy) {
                            maxy = elementybottmp;
                        }
                    }
                    height = (int) (maxy - miny);
                }
            }
            return height;
        } catch (ConfigurationException ce) {
            String msg = "Configuration error while painting gene image";
            logger_.error(msg, ce);
            throw new GraphicException(msg, ce);
        } catch (ImageException ie) {
            String msg = "Image error while painting gene image";
            logger_.error(msg, ie);
            throw new GraphicException(msg, ie);
        }
    }
    //end of calculateImageHeight()
    
    private int calculateYMin() throws GraphicException {
        int lowY = 0;
        try {
            final BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
            if (imageStructure != null) {
                if (imageStructure.getElements().size() < 1) {
                    lowY = 0;
                } else {
                    // We need to iterate through all image elements and find the top-most y value.
                    for (ImageElement element: imageStructure.getElements()) {
                        Rectangle elementbounds = element.getBounds();
                        int elementy = (int)elementbounds.getY();
                        if (elementy < lowY) {
                            lowY = elementy;
                        }
                    }
                }
            }
        } catch (ConfigurationException ce) {
            String msg = "Configuration error while painting gene image";
            logger_.error(msg, ce);
            throw new GraphicException(msg, ce);
        } catch (ImageException ie) {
            String msg = "Image error while painting gene image";
            logger_.error(msg, ie);
            throw new GraphicException(msg, ie);
        }
        return Math.abs(lowY);
    }
    //end of calculateYMin()
    
    
    public BufferedImage getImage() {
        return image_;
    }

    /** Returns whole image width. */
    // This is used when zooming so we can position the zoomed view at same point.
    public int getImageWidth() {
        try {
            return calculateImageWidth();
        } catch (GraphicException ge) {
            String msg = "Error rendering model image";
            logger_.error(msg, ge);
        }
        return 0;
    }

    /** Returns the current image view property. */
    public boolean isSummary() {
        return summary_;
    }

    /** Sets the current image view property. */
    public void setSummary(boolean summary) {
        summary_ = summary;
    }
    
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension2D(getParent().getSize().width, getPreferredSize().height);
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle arg0, int arg1, int arg2) {
        if (arg1 == SwingConstants.HORIZONTAL) {
            return (int) (0.8 * getPreferredScrollableViewportSize().width); //ensure some overlap to get a sense of context
        }
        return (int) (0.8 * getPreferredScrollableViewportSize().height);
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle arg0, int arg1, int arg2) {
        if (arg1 == SwingConstants.HORIZONTAL) {
            return 60;  //this value controls how fast things scroll horizontally
        }
        return 20;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }
    
    
    //These methods add panel functionalities: zoom by clicking and dragging to scroll the image
    
    /**
     * Toggles between summary state and detailed zoom state. Click zoom functionality.
     */
    protected void toggleZoom(MouseEvent arg0) {
        stale_ = true; //forces the image to be refreshed
        if (isSummary()) {                               
                    setSummary(false);
                    int newlocation = 0;
                    int fullimagesize = getImageWidth(); 
                    if (fullimagesize > 0) {
                        //Map the clicked position in the summary onto the full image and center the view on it.
                        newlocation = (int)(((double)arg0.getX()/getPreferredSize().width) * fullimagesize) - (getPreferredScrollableViewportSize().width/2);
                    } 
                    
                    paintImmediately( 0, 0, getWidth(), getHeight() ); //render the full image before scrolling

                    zoomToVisibleRect_ = new Rectangle(newlocation, 0, getPreferredScrollableViewportSize().width, getPreferredScrollableViewportSize().height);                    
                    scrollRectToVisible(zoomToVisibleRect_);
                } 
                
                else {                    
                    setSummary(true);
                    this.repaint();
                }
    }
    
    
    @Override
    public void mouseClicked(MouseEvent arg0) {
        if (arg0.getButton() == MouseEvent.BUTTON1) {
            toggleZoom(arg0);
        }
    }  
    
    @Override
    public void mouseEntered(MouseEvent arg0) {
    } 
    
    @Override
    public void mouseExited(MouseEvent arg0) {
        ToolTipManager.sharedInstance().setEnabled(true);
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        if( !isSummary() ){
            oldVisibleRect_ = getVisibleRect();
            oldXposition_ = e.getXOnScreen();
        }
    } 
    
    @Override
    public void mouseReleased(MouseEvent e) {
    }  
    
    
    @Override
    public void mouseDragged(MouseEvent e) {
        if( !isSummary() && (getPreferredSize().width > getPreferredScrollableViewportSize().width) ){
            final Rectangle r = new Rectangle(oldVisibleRect_.x+(oldXposition_-e.getXOnScreen()),0,getPreferredScrollableViewportSize().width, getPreferredScrollableViewportSize().height);            
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    scrollRectToVisible(r);
                }
            });
        }
    }  
    
    @Override
    public void mouseMoved(MouseEvent arg0) {
        //This method uses layers to decide which ImageElement's tooltip to show
        ImageElement chosenelement = null;
        try {
            BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
            if (imageStructure != null) {
                ArrayList<ImageElement> clickedElements = new ArrayList<ImageElement>();
                boolean showpopup = false;
                Rectangle elementbounds;
                Point test = new Point((int)((arg0.getX()-offset.getTranslateX())/offset.getScaleX()),(int)((arg0.getY()-offset.getTranslateY())/offset.getScaleY()));
                // Check each element to see if it contains the mouse pointer.  We need to check all since they are drawn on top of each other.
                for (ImageElement element: imageStructure.getElements()) {
                    elementbounds = element.getEffectiveBounds();
                    if (elementbounds.contains(test)) {
                        showpopup = true;
                        clickedElements.add(element);
                    }
                }
                if (showpopup) {
                    double volumemin;
                    // Determine which element should have its tooltip displayed.  
                    // First choice is the smallest area.
                    if (clickedElements.size()==1) {
                        chosenelement = clickedElements.get(0);
                    } else {
                        double thisarea;
                        volumemin = -1;
                        for (ImageElement item: clickedElements) {
                            thisarea = item.getBounds().getHeight() * item.getBounds().getWidth();
                            if (volumemin==-1) {
                                volumemin = thisarea;
                                chosenelement = item;
                            } else if (thisarea < volumemin) {
                                volumemin = thisarea;
                                chosenelement = item;
                            }
                        }
                    }
                }
            }
            
            if (chosenelement != null) {
                String tooltipcontent = ImageElementTooltip(chosenelement);
                setToolTipText(tooltipcontent);
                ToolTipManager.sharedInstance().setEnabled(true);
            }  
            else {
                ToolTipManager.sharedInstance().setEnabled(false);
            }            
        } catch (Exception e) {
            //tooltip errors are ignored
        }
    }
    
    
    //To be updated by subclasses
    protected String ImageElementTooltip(ImageElement chosenelement) {
        return "";
    }
    
    
    /** Format SI value.
     * @param value The value to be formatted
     * @return The formatted value
     */
    protected String formatSI(double value) {
        return siformat_.format(value);
    }
    
    /** Format p-value.
     * @param value The value to be formatted
     * @return The formatted value
     */
    protected String formatPValue(double value) {
        return pvalueformat_.format(value);
    }

    /** Format average reads value.
     * @param value The value to be formatted
     * @return The formatted value
     */
    protected String formatAvgReads(double value) {
        return avgreadsformat_.format(value);
    }
    
    /** Format OPKM value.
     * @param value The value to be formatted
     * @return The formatted value
     */
    protected String formatOPKM(double value) {
        if (value >= 10) {
            return integerformat_.format(value);
        } else {
            return opkmformat_.format(value);
        }
    }
    
}
