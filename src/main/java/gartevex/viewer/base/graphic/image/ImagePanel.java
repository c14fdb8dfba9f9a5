/*
 * Builds the tabbed view of one gene: a splice-graph image tab with tool bar, legend and status
 * bar, a protein sequence tab, and an exon table tab. A single shared instance is kept in a static
 * field. createInstance replaces it with the subclass that matches a view type, and get builds one
 * lazily from the stored "View.type" state value, falling back to the sample view. Subclasses
 * supply the tool bar, status bar and protein image through factory methods that the constructor
 * calls before laying out the tabs. Two static mutexes guard the current splice graph and image
 * structure, and setting either pushes the change out to the dependent parts.
 */
package gartevex.viewer.base.graphic.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.common.exontable.ExonTablePanel;
import gartevex.viewer.compare.graphic.image.CompareImagePanel;
import gartevex.viewer.graph.graphic.image.GraphImagePanel;
import gartevex.viewer.group.graphic.image.GroupImagePanel;
import gartevex.viewer.groupcompare.graphic.image.GroupCompareImagePanel;
import gartevex.viewer.sample.graphic.image.SampleImagePanel;
import gartevex.viewer.widgets.legend.SpliceGraphLegendLabel;

public abstract class ImagePanel
    extends JTabbedPane
{
    private static final long serialVersionUID = 178070042584334155L;
    
    protected static Logger logger_ = Logger.getRootLogger();
    
    /**
     * State configuration, loaded lazily by getStateConfig on the first call to createInstance,
     * get or quietget, then shared by all panels.
     */
    private static Configuration state_ = null;
    /**
     * The current shared panel: each createInstance call overwrites it, and get creates one only
     * while it is null.
     */
    private static ImagePanel    panel_ =     null; 
    
    /**
     * Minimum height in pixels that getPreferredDividerLocation reserves for the panel body,
     * whatever its components report.
     */
    private static final int CONTROL_PANEL_HEIGHT = 250;
    
    protected JPanel              imageTab_ =              null;
    protected JPanel              proteinTab_ =            null;
    protected JPanel              exonTab_ =               null;
    protected ImageToolBar        imageToolBar_ =          null;
    protected JScrollPane         imageScrollPane_ =       null;
    protected GeneImage           geneImage_ =             null;
    protected ImageStatusBar      imageStatusBar_ =        null;
    protected JScrollPane         proteinScrollPane_ =     null;
    protected ProteinSequenceImage proteinImage_ =         null;
    protected SpliceGraphLegendLabel geneImageLegendLabel_ = null;
    protected ExonTablePanel      exonTable_ =             null;
    protected SpliceGraph         spliceGraph_ =           null;
    protected BasicImageStructure    imageStructure_ =        null;

    /**
     * Static, so a single lock is shared by every panel instance; it guards spliceGraph_ in
     * setSpliceGraph and getSpliceGraph.
     */
    static public Object spliceGraphMutex_  = new Object();
    /**
     * Static lock shared by every instance, guarding imageStructure_ in setImageStructure and
     * getImageStructure.
     */
    static public Object imageStructureMutex_  = new Object();
    
    /**
     * If Configuration.get throws, the assignment never happens, so state_ stays null and the next
     * caller tries to load it again; the failure is logged and rethrown with a fixed message
     * wrapping the cause.
     */
    protected static void getStateConfig()
        throws ConfigurationException
    {
        try
        {
            state_ = Configuration.get("state");
        }
        
        catch(ConfigurationException ce)
        {
            String msg = "Internal application error loading state configuration";
            logger_.error(msg);
            throw new ConfigurationException(msg, ce);
        }
    }
    
    /**
     * Always builds a new panel, even when one already exists, and makes it the shared instance
     * that get and quietget return afterwards; a type with no case here ends in an ImageException.
     */
    public static ImagePanel createInstance(Application.ViewType type)
        throws ImageException, ConfigurationException
    {
        // The switch does not read state_, but loading it here leaves it ready for get and
        // quietget.
        if(state_ == null)
        {
            getStateConfig();
        }
        
        switch(type)
        {
            case GRAPH:
                logger_.trace("Creating GraphImagePanel instance");
                panel_ = new GraphImagePanel();
                break;
                
            case SAMPLE:
                logger_.trace("Creating SampleImagePanel instance");
                panel_ = new SampleImagePanel();
                break;
                           
            case COMPARE:
                logger_.trace("Creating CompareImagePanel instance");
                panel_ = new CompareImagePanel();
				break;
				
			case GROUP:
                logger_.trace("Creating GroupImagePanel instance");
                panel_ = new GroupImagePanel();
				break;
				
			case GROUP_COMPARE:
				logger_.trace("Creating GroupCompareImagePanel instance");
				panel_ = new GroupCompareImagePanel();
				break;
				
            default:
                String msg = "Invalid image panel type specification: " + type;
                logger_.error(msg);
                throw new ImageException(msg);
        }
         
        return panel_;
    }
    
    public static ImagePanel get()
        throws ImageException, ConfigurationException
    {
        if(state_ == null)
        {
            getStateConfig();
        }
        
        if(panel_ == null)
        {
            Application.ViewType type = null;

            // By default, create a SampleImagePanel instance
            type =
                Application.ViewType.forValue(
                    state_.getInteger("View.type",
                                      Integer.valueOf(Application.ViewType.SAMPLE.value()))
                    );
            // forValue gives null for a stored number that matches no view type, and that case
            // also falls back to the sample view.
            if(type == null)
            {
                type = Application.ViewType.SAMPLE;
            }

            createInstance(type);
        }

        return panel_;
    }
    
    /**
     * Returns the current panel without ever creating one, so it yields null until createInstance
     * or get has run; a failure loading the state configuration is logged and also gives null
     * instead of an exception.
     */
    public static ImagePanel quietget()
    {
        try
        {
            if(state_ == null)
            {
                getStateConfig();
            }
            return panel_;
        }
        
        catch(ConfigurationException ce)
        {
            String msg = "Error writing Compare image toolbar default " +
                         "value to state configuration";
            logger_.error(msg, ce);
            return null;
        }
        
    }
    
    /**
     * The subclass factory methods run inside this superclass constructor, so by Java's rules the
     * subclass's own field initializers have not run yet when they execute, and the factories must
     * not depend on subclass fields. The parts are all created before any is built, and
     * buildImagePanel comes last because it places them into tabs.
     */
    protected ImagePanel()
        throws ImageException
    {
        super();
        
        this.setTabPlacement(JTabbedPane.TOP);
        
        imageToolBar_   = createToolBar();
        geneImage_      = createImage();
        imageStatusBar_ = createStatusBar();
        proteinImage_   = createProteinSequenceImage();
        exonTable_      = new ExonTablePanel();
        
        if(imageToolBar_ != null)
        {
            imageToolBar_.build();
        }
        
        if(imageStatusBar_ != null)
        {
            imageStatusBar_.setFloatable(false);
            imageStatusBar_.build();
        }
        
        buildImagePanel();
    }
    
    /**
     * Builds no components and no tabs: only the image structure is stored, and the null checks in
     * setImageStructure skip the absent tool bar, image and status bar.
     */
    protected ImagePanel(BasicImageStructure imageStructure)
        throws ImageException
    {
        super();
        
        setImageStructure(imageStructure);
    }
    
    /**
     * Holding spliceGraphMutex_ for the whole update means a caller of getSpliceGraph cannot see
     * the new graph until the legend, exon table and protein image have been refreshed.
     */
    public void setSpliceGraph(SpliceGraph graph)
    {    	
    	synchronized(spliceGraphMutex_)
    	{
    		spliceGraph_ = graph;
    		
    		// UpdateLegendLabel reads spliceGraph_ rather than taking an argument, so the field
    		// has to be assigned first.
    		UpdateLegendLabel();
    		
    		exonTable_.setSG(spliceGraph_);
    		
    		if(proteinImage_ != null)
    	    {
    	        proteinImage_.update();
    	    }
    	}
    }
    
    public SpliceGraph getSpliceGraph()
    {
    	synchronized(spliceGraphMutex_)
    	{
    		return spliceGraph_;
    	}
    }
    
    public BasicImageStructure getImageStructure()
    {
    	synchronized(imageStructureMutex_)
    	{
    		return imageStructure_;
    	}
    }
    
    public ImageToolBar getImageToolBar()
    {
        return imageToolBar_;
    }
    
    /**
     * Rejects null with an ImageException before changing anything. The status bar's update reads
     * the structure back through getImageStructure, which takes this same monitor; Java monitors
     * are reentrant, so the nested lock on the same thread does not block.
     */
    public void setImageStructure(BasicImageStructure imageStructure)
        throws ImageException
    {
    	synchronized(imageStructureMutex_)
    	{

    		if(imageStructure == null)
    		{
    			String msg = "Invalid image structure specified";
    			logger_.error(msg);
    			throw new ImageException(msg);	        
    		}

    		imageStructure_ = imageStructure;

    		if(imageToolBar_ != null)
    		{
    			imageToolBar_.update();
    		}

    		if(geneImage_ != null)
    		{
    			geneImage_.setStale(true);
    		}

    		if(imageStatusBar_ != null)
    		{
    			imageStatusBar_.update();
    		}

    		// setVisible is the override below: it shows the tool bar and status bar and unblanks
    		// both images, without changing the tabbed pane's own visibility.
    		setStale(true);
    		setVisible(true);
    		repaint();
    	}
    }
    
    /**
     * Lays out three tabs at positions 0, 1 and 2. The setToolTipTextAt calls and
     * getTabBounds(this, 0) in the height methods refer to those positions, so adding or
     * reordering tabs means updating the indices. Any exception while building is logged and
     * rethrown as an ImageException wrapping the cause.
     */
    public void buildImagePanel()
        throws ImageException
    {
        proteinTab_ = new JPanel( new BorderLayout());
        imageTab_ =   new JPanel( new BorderLayout());
        exonTab_ = new JPanel(new BorderLayout());
        
        try
        {
            // With vertical scrolling disabled, any image taller than the viewport is cut off
            // rather than scrolled; the height methods below size the panel from the preferred
            // heights of this scroll pane's children.
            imageScrollPane_ = new JScrollPane(geneImage_,
                                               JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            imageScrollPane_.getViewport().setBackground(Color.WHITE);
            
            imageStatusBar_.setFloatable(false);

            if(imageToolBar_ != null)
            {
                imageTab_.add(imageToolBar_, BorderLayout.WEST);
            }
            
            imageTab_.add(imageScrollPane_, BorderLayout.CENTER);
            
            if(imageStatusBar_ != null)
            {
                imageTab_.add(imageStatusBar_, BorderLayout.SOUTH);
            }

            // The legend sits on the east side, opposite the tool bar on the west.
            geneImageLegendLabel_ = createLegendLabel();
            imageTab_.add(geneImageLegendLabel_, BorderLayout.EAST);

            proteinScrollPane_ =
                new JScrollPane(proteinImage_,
                                JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            proteinScrollPane_.getViewport().setBackground(Color.WHITE);
            if(proteinImage_ != null)
            {
                proteinTab_.add(proteinImage_, BorderLayout.CENTER);
            }
            
            exonTab_.add(exonTable_, BorderLayout.CENTER);
            
            addTab("Graph Image", imageTab_);
            setToolTipTextAt(0, "Splice graph for the gene");
            addTab("Protein Sequence", proteinTab_);
            setToolTipTextAt(1, "Possible translated protein sequences for the gene");

            addTab("Exon Info", exonTab_);
            setToolTipTextAt(2, "Information on individual exons in the gene");
        }
        
        catch(Exception ce)
        {
            String msg = "Configuration error creating image panel";
            logger_.error(msg);
            throw new ImageException(msg, ce);
        }
        
    }
    
    public SpliceGraphLegendLabel getGeneImageLegendLabel()
    {
    	return geneImageLegendLabel_;
    }
    
    /**
     * Adds the header height of tab 0, the taller of the tool bar and the summed preferred heights
     * of the image scroll pane's children, and the status bar height. For example, a 25 px header,
     * a 200 px tool bar, children preferring 180 and 15 px and a 20 px status bar give 25 +
     * max(200, 195) + 20 = 245. It reads the bounds of tab 0, so it expects the tabs from
     * buildImagePanel to exist.
     */
    public int getPanelHeight()
    {
        int height = 0;
        int componentCount = 0;
        int tabHeight = getUI().getTabBounds(this, 0).height;
       
        height += tabHeight;
        logger_.trace("Calculating ImagePanel height");
        
        int toolBarHeight = 0;
        if(imageToolBar_ != null)
        {
            int tbHeight = imageToolBar_.getHeight();
            logger_.trace("    Toolbar height is " + tbHeight + " pixels");
            toolBarHeight = tbHeight;
        }

        int scrollPaneHeight = 0;
        componentCount = imageScrollPane_.getComponentCount();
        logger_.trace("  Iterating over " + componentCount + " components in scroll pane");
       
        for(int index = 0; index < componentCount; index++)
        {
            Component c = imageScrollPane_.getComponent(index);
            logger_.trace("    Component " + index + " (" + c.getClass().getName() + ") height is " + c.getHeight());
            // Preferred rather than actual heights are summed, and the compound assignment
            // truncates the double result to int on each step.
            scrollPaneHeight += c.getPreferredSize().getHeight();
        }

        // The toolbar sits beside the image, so only the taller one counts
        height += Math.max(toolBarHeight, scrollPaneHeight);
         
        if(imageStatusBar_ != null)
        {
            int tbHeight = imageStatusBar_.getHeight();
            logger_.trace("    Adding status bar height of " + tbHeight + " pixels");
            height += tbHeight;
        }
            
        return height;
    }
    
    /**
     * Returns the split pane's current height minus the height this panel needs. That height is
     * the tab header, plus the largest of 250, the tool bar and the two scroll panes' summed
     * preferred child heights, plus the status bar. For example, a split pane of 800, a 25 px
     * header, a largest value of 300 and a 20 px status bar give 800 - 345 = 455. If every
     * measured content height is under 250, then 250 is used. The result goes negative when the
     * split pane is shorter than the sum.
     */
    public int getPreferredDividerLocation()
    {
        int height = 0;
        int componentCount = 0;
        int tabHeight = getUI().getTabBounds(this, 0).height;
        
        height += tabHeight;
        logger_.trace("Calculating ImagePanel height");

        // The image tool bar
        int toolBarHeight = 0;
        if(imageToolBar_ != null)
        {
            toolBarHeight = imageToolBar_.getHeight();
            logger_.trace("    Adding toolbar height of " + toolBarHeight + " pixels");
        }

        // Sum of the preferred heights of the image scroll pane's components
        int imageScrollPaneHeight = 0;
        componentCount = imageScrollPane_.getComponentCount();

        logger_.trace("  Iterating over " +
                      componentCount       +
                      " components in image pane");

        for(int index = 0; index < componentCount; index++)
        {
            Component c = imageScrollPane_.getComponent(index);
            logger_.trace("    Component " +
                          index           +
                          " ("            +
                          c.getClass().getName()   +
                          ") height is "  +
                          c.getHeight());
            imageScrollPaneHeight += c.getPreferredSize().getHeight();
        }

        // Sum of the preferred heights of the protein scroll pane's components
        int proteinScrollPaneHeight = 0;
        componentCount = proteinScrollPane_.getComponentCount();

        logger_.trace("  Iterating over " +
                      componentCount       +
                      " components in protein pane");

        for(int index = 0; index < componentCount; index++)
        {
            Component c = proteinScrollPane_.getComponent(index);
            logger_.trace("    Component " +
                          index           +
                          " ("            +
                          c.getClass().getName()   +
                          ") height is "  +
                          c.getHeight());
            proteinScrollPaneHeight += c.getPreferredSize().getHeight();
        }
        
        // Reserve at least the control panel height
        int maxHeight =
            Math.max(CONTROL_PANEL_HEIGHT,
                     Math.max(toolBarHeight,
                              Math.max(imageScrollPaneHeight,
                                       proteinScrollPaneHeight)));

        // maxHeight already takes CONTROL_PANEL_HEIGHT into its maximum, so both branches add
        // maxHeight.
        if(maxHeight > CONTROL_PANEL_HEIGHT)
        {
            height += maxHeight;
        }
        else
        {
            height += CONTROL_PANEL_HEIGHT;
        }
        
        if(imageStatusBar_ != null)
        {
            int tbHeight = imageStatusBar_.getHeight();
            logger_.trace("    Adding status bar height of " + tbHeight + " pixels");
            height += tbHeight;
        }

        height =
            (Application.get().getSplitPane().getHeight() - height);

        return height;
    }
    
    /**
     * Overrides Component.setVisible without calling super. It shows or hides the tool bar and
     * status bar and blanks or unblanks both images, while the tabbed pane and the exon table keep
     * their current visibility.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if(imageToolBar_ != null)
        {
            imageToolBar_.setVisible(visible);
        }
        
        if(geneImage_ != null)
        {
            geneImage_.setBlank(!visible);
        }
        
        if(proteinImage_ != null)
        {
            proteinImage_.setBlank(!visible);
        }
        
        if(imageStatusBar_ != null)
        {
        	imageStatusBar_.setVisible(visible);
        }
    }
   
    /**
     * Only the gene image carries a stale flag here; setSpliceGraph refreshes the protein image
     * and exon table instead.
     */
    public void setStale(boolean stale)
    {
        if(geneImage_ != null)
        {
            geneImage_.setStale(stale);
        }
    }
    
    /**
     * A null tool bar is allowed, because every use of imageToolBar_ in this class checks for it
     * first.
     */
    protected abstract ImageToolBar        createToolBar() throws ImageException;
    
    /**
     * Default image for the graph tab, which subclasses can override; a configuration failure is
     * logged and rethrown as an ImageException.
     */
    protected GeneImage        createImage() throws ImageException
    {
        try
        {
            return new GeneImage();
        }
        
        catch(ConfigurationException ce)
        {
            String msg = "Configuration error creating GeneImage instance";
            logger_.error(msg, ce);
            throw new ImageException(msg, ce);
        }

    }

    protected abstract ImageStatusBar      createStatusBar() throws ImageException;
    
    /**
     * A null protein image leaves the protein tab empty, and setSpliceGraph and setVisible skip
     * it.
     */
    protected abstract ProteinSequenceImage createProteinSequenceImage()
        throws ImageException;

    public GeneImage getGeneImage()
    {
        return geneImage_;
    }
    
    public ProteinSequenceImage getProteinImage()
    {
        return proteinImage_;
    }

	// *****************************************************************************
    //
    // Create the appropriate gene image legend label.
    //
    // *****************************************************************************
    
    private SpliceGraphLegendLabel createLegendLabel()
    {
    	// Chooses the legend style from the runtime class: sample and compare panels get their own
    	// types, and any other panel gets GRAPH.
    	Application.ViewType type = Application.ViewType.GRAPH;
        
        if(this instanceof SampleImagePanel)
        {
            type = Application.ViewType.SAMPLE;
        }
        
        else if(this instanceof CompareImagePanel)
        {
        	type = Application.ViewType.COMPARE;
        }
        
        return new SpliceGraphLegendLabel(type);
    }
    
	/**
	 * Fills the legend with the two sample names of a compare or group compare graph, looked up in
	 * the database by the graph's comparison id. Any other graph, or null, leaves the legend
	 * unchanged, since isInstance is false for null. Entries 0 and 1 become sample one and two. A
	 * lookup returning fewer than two names throws after ClearLegend, and that or any other
	 * exception is printed and swallowed, so the legend can end up cleared or half filled.
	 */
	public void UpdateLegendLabel()
	{
		try
		{
			if( CompareSpliceGraph.class.isInstance(spliceGraph_) )
			{
				ArrayList<String> samples =
						DB.getCompareSamples(((CompareSpliceGraph)spliceGraph_).comp_id);

				geneImageLegendLabel_.ClearLegend();
				geneImageLegendLabel_.addSampleOne(samples.get(0));
				geneImageLegendLabel_.addSampleTwo(samples.get(1));
			}
			
			else if( GroupCompareSpliceGraph.class.isInstance(spliceGraph_) )
			{
				ArrayList<String> samples =
						DB.getGroupCompareSamples(
								((GroupCompareSpliceGraph)spliceGraph_).gpcomp_id);

				geneImageLegendLabel_.ClearLegend();
				geneImageLegendLabel_.addSampleOne(samples.get(0));
				geneImageLegendLabel_.addSampleTwo(samples.get(1));
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
    
}
