/*
 * Builds and runs the main Swing window as a lazily created single instance. run() sets icons, a
 * loading glass pane, a vertical split pane with a table panel above an image panel, and the menu
 * and tool bar. It then sizes and places the window from the default configuration and switches to
 * the view type stored in the "state" configuration. changeViewType rebuilds both panels for a
 * view while keeping the divider in place. Window moves and resizes are written back to the
 * default configuration, and closing the window saves every named configuration. Other classes
 * call in to open dialogs, start background workers, drive the glass pane and save the displayed
 * image.
 */
package gartevex.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Dimension2D;
import gartevex.common.util.DB;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicGraphLoadWorker;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.common.ApplicationException;
import gartevex.viewer.common.CompareDataPanel;
import gartevex.viewer.common.CompareGroupPanel;
import gartevex.viewer.common.LoadDataPannel;
import gartevex.viewer.common.MainMenu;
import gartevex.viewer.common.MainToolBar;
import gartevex.viewer.common.SampleAnnotationsWindow;
import gartevex.viewer.common.StudyDefinitionBuilderPanel;
import gartevex.viewer.common.StudyDefinitionListPanel;
import gartevex.viewer.common.config.ConfigWindow;
import gartevex.viewer.graph.table.GraphTablePanel;
import gartevex.viewer.widgets.LoadingGlassPane;
import gartevex.viewer.widgets.OutputTextArea;

/**
 * The frame listens to its own window and component events, so it can record its geometry and save
 * configurations on close.
 */
public class Application extends JFrame implements WindowListener, ComponentListener {
	    public boolean notfresh = false;
	    private static final long serialVersionUID = 7089843122288678657L;
	    public static final int Version = 20;
	    /**
	     * Pixels left below the divider for the image panel when the window first opens. A
	     * 600-pixel-tall window puts the divider at 200.
	     */
	    private static int MAX_IMAGE_HEIGHT = 400;
	    protected static Logger logger_ = Logger.getRootLogger();
	    public static final String appName_ = "Splice Seq";
	    /**
	     * Single instance, created on the first call to get() and returned by every later call.
	     */
	    protected static Application app_ = null;
	    /**
	     * Stays NONE until run() reads the stored view. changeViewType updates it, and Refresh
	     * reapplies it.
	     */
	    public ViewType currentViewType_ = ViewType.NONE;

	    /**
	     * Each constant carries a numeric code and a display name. The code is what "View.type"
	     * holds in the state configuration, and the name goes into the window title.
	     */
	    public enum ViewType {
	        NONE(0, ""),
	        GRAPH(1, "Graph View"),
	        SAMPLE(2, "Sample View"),
	        COMPARE(3, "Sample Comparison View"),
	        GROUP(4, "Group View"),
	        GROUP_COMPARE(5, "Group Compare View");
	        int type_;
	        String name_;

	        ViewType(int type, String name) {
	            type_ = type;
	            name_ = name;
	        }

	        public int value() {
	            return (type_);
	        }

	        public String string() {
	            return (name_);
	        }

	        /**
	         * Scans the constants in declaration order and returns null for a code that matches
	         * none, for example 7.
	         */
	        public static ViewType forValue(int value) {
	            for (ViewType v : values()) {
	                if (v.value() == value)
	                    return (v);
	            }
	            return (null);
	        }
	    }
	    protected JFileChooser saveImageDialog = new JFileChooser();
	    protected OutputTextArea textOut_ = new OutputTextArea();
	    ;
	    protected ConfigWindow editProperties_ = new ConfigWindow("Configuration Panel");
	    ;
	    protected SampleAnnotationsWindow sampleAnnotations_ = null;
	    protected LoadDataPannel loadPanel_ = null;
	    protected CompareDataPanel comparePanel_ = null;
	    protected CompareGroupPanel compareGroupPanel_ = null;
	    protected StudyDefinitionBuilderPanel studyDefinitionBuilderPanel_ = null;
	    protected StudyDefinitionListPanel studyDefinitionListPanel_ = null;
	    protected LoadingGlassPane glassPane_ = null;
	    protected MainMenu mainMenu_ = null;
	    protected MainToolBar mainToolBar_ = null;
	    protected JSplitPane splitPane_ = null;
	    protected JTabbedPane imageTabs_ = null;
	    protected ImagePanel imagePanel_ = null;
	    public TablePanel tablePanel_ = null;
	    protected BasicGraphLoadWorker modelLoader_ = null;
	    protected BasicImageStructureWorker structureBuilder_ = null;
		public static final String ApplicationName_ = "SpliceSeq";

	    /**
	     * The constructor only sets the title, so callers must also invoke run() once before using
	     * any method that touches the split pane, tool bar or panels.
	     */
	    public static Application get() {
	        if (app_ == null) {
	            app_ = new Application();
	        }

	        return (app_);
	    }

	    /**
	     * Protected so that code outside the package and its subclasses goes through get(); no
	     * components exist until run().
	     */
	    protected Application() {
	        super(appName_);

	    }

	    /**
	     * Execute
	     */
	    @SuppressWarnings("deprecation")
		public void run() {
	        // Quit the application when the window is closed
	        setDefaultCloseOperation(EXIT_ON_CLOSE);
	        setMinimumSize(new Dimension(1024, 800));
	        List<Image> iconList = new ArrayList<Image>();
	        // Icons are resolved relative to this class's package on the classpath; the three
	        // sizes let the platform pick the one it needs.
	        iconList.add(new ImageIcon(getClass().getResource("common/images/spliceseq_logo_16.png"), "").getImage());
	        iconList.add(new ImageIcon(getClass().getResource("common/images/spliceseq_logo_32.png"), "").getImage());
	        iconList.add(new ImageIcon(getClass().getResource("common/images/spliceseq_logo_64.png"), "").getImage());
	        setIconImages(iconList);

	        try {
	            // Create main content pane
	            Container pane = getContentPane();
	            pane.setLayout(new BorderLayout());
	            // Registering the frame as both listeners is what makes windowClosing save
	            // configurations and componentMoved/componentResized keep the stored geometry
	            // current.
	            addWindowListener(this);
	            addComponentListener(this);

	            // Set a glass pane for displaying loading status
	            glassPane_ = new LoadingGlassPane(this);
	            // Starts hidden; showGlassPane and hideGlassPane toggle it while data loads.
	            glassPane_.setVisible(false);
	            setGlassPane(glassPane_);

	            // test database connection before proceeding
	            try {
	                if (DB.connectionValid()) {
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	            // Add split pane
	            splitPane_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
	            pane.add(splitPane_, BorderLayout.CENTER);
	            // A weight of 0 gives all extra space from a resize to the bottom (image)
	            // component.
	            splitPane_.setResizeWeight(0.00);
	            // Called for its side effects: it sets currentViewType_ and the title from the
	            // stored state, and changeViewType below then uses that field.
	            getCurrentViewType();

	            // Add main menu, and tool bar with view dropdown item (combo box will change view)
	            mainMenu_ = new MainMenu();
	            mainToolBar_ = new MainToolBar(mainMenu_);
	            pane.add(mainToolBar_, BorderLayout.NORTH);

	            // Must precede changeViewType, which reads the divider location set here and
	            // restores it after swapping panels.
	            setupApplicationWindow();
	            changeViewType(currentViewType_);

	            // Make tool tip stay on screen for 30 seconds
	            ToolTipManager.sharedInstance().setDismissDelay(30000);
	        } catch (Exception e) {
	            // Startup failures are logged. A full stack trace is printed only when debug
	            // logging is on; otherwise the console gets a short notice.
	            String msg = "Application failed to initialize due to exception";
	            logger_.error(msg, e);

	            if (logger_.isDebugEnabled()) {
	                e.printStackTrace();
	            }
	            else {
	                System.out.println("An unrecoverable error occurred, please check the application log.");
	            }
	        }
	    }

	    /**
	     * Current Table View Type Accessor Method
	     *
	     * @return	Current Table View Type
	     */
	    public ViewType getCurrentViewType() throws Exception {
	        Configuration state = Configuration.get("state");
	        // When "View.type" is absent, SAMPLE's code 2 is used, giving the title "Splice Seq -
	        // Sample View".
	        ViewType type = ViewType.forValue(state.getInteger("View.type", ViewType.SAMPLE.value()));
	        this.setTitle("Splice Seq - " + type.string());
	        currentViewType_ = type;
	        return (type);
	    }

	    /**
	     * @return	Main tool bar instance being used by the application
	     */
	    public MainToolBar getMainToolBar() {
	        return (mainToolBar_);
	    }

	    /**
	     * setup application window (called from run)
	     *
	     */
	    protected void setupApplicationWindow() throws Exception {
	        // Size window as configured
	        Dimension2D windowSize = Configuration.getDefault().getDimension2D("AppWindow.size", new Dimension2D(800, 600));
	        // Falls back to 800 by 600 when no size is stored; componentResized keeps this key
	        // current afterwards.
	        setSize(windowSize);
	        Dimension2D windowLocation = Configuration.getDefault().getDimension2D("AppWindow.location", new Dimension2D(0, 0));
	        // The stored location reuses the width and height fields of Dimension2D for x and y;
	        // the default places the window at the screen origin.
	        setLocation((int) windowLocation.getWidth(), (int) windowLocation.getHeight());
	        setVisible(true);
	        // After the window has been made visible, we can set the divider location of the split pane
	        splitPane_.setDividerLocation(this.getHeight() - MAX_IMAGE_HEIGHT);
	        // This listener fires in addition to the frame's own componentResized, which only
	        // stores the new size; this one rebuilds the drawing to fit.
	        this.addComponentListener(new ComponentListener() {

	            public void componentResized(ComponentEvent evt) {
	                try {
	                    BasicImageStructure is = ImagePanel.get().getImageStructure();
	                    if (is != null) { // must recreate image objects so they fit the new size
	                        // The structure is rebuilt and then set again so the panel picks up
	                        // the new objects.
	                        is.createImageObjects();
	                        ImagePanel.get().setImageStructure(is);
	                    }
	                } catch (ConfigurationException ce) {
	                    String msg = "Error writing Compare image toolbar default value to state configuration";
	                    logger_.error(msg, ce);
	                } catch (ImageException e) {
	                    String msg = "Error Setting image structure for graph image regeneration";
	                    logger_.error(msg, e);
	                } catch (GraphicException e) {
	                    String msg = "Error Setting image structure for graph image regeneration";
	                    logger_.error(msg, e);
	                }
	            }

	            public void componentHidden(ComponentEvent arg0) {
	            }

	            public void componentMoved(ComponentEvent arg0) {
	            }

	            public void componentShown(ComponentEvent arg0) {
	            }
	        });
	    }

	    /**
	     * Save the current image to a file
	     *
	     * @throws ApplicationException, ImageException
	     */
	    @SuppressWarnings("deprecation")
		public void saveImage() throws ApplicationException, ImageException {
	        try {
	            BufferedImage bi = null;
	            saveImageDialog.resetChoosableFileFilters();
	            saveImageDialog.addChoosableFileFilter(new ImageFilter());
	            saveImageDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
	            saveImageDialog.setAcceptAllFileFilterUsed(false);//disables the default all files filter.
	            // Defaults the name so the image is written as PNG unless the user changes the
	            // extension.
	            saveImageDialog.setSelectedFile(new File("Image.png"));
	            int returnVal = saveImageDialog.showSaveDialog(this);
	            if (returnVal == JFileChooser.APPROVE_OPTION) {
	                File outputfile = saveImageDialog.getSelectedFile();
	                logger_.trace("Saving: " + outputfile.getName() + ".");
	                if (ImagePanel.quietget() != null) {
	                    // Tab 0 yields the gene image; any other selected tab yields the protein
	                    // image.
	                    if (ImagePanel.quietget().getSelectedIndex() == 0) {
	                        bi = ImagePanel.quietget().getGeneImage().getImage();
	                    }
	                    else {
	                        bi = ImagePanel.quietget().getProteinImage().getImage();
	                    }

	                    // The format name is the text after the last dot, lower-cased:
	                    // "Figure.JPG" gives "jpg". With no dot, lastIndexOf gives -1, so the
	                    // whole name becomes the format, and ImageIO.write finds no writer for it
	                    // and writes nothing.
	                    int i = outputfile.getName().lastIndexOf('.');
	                    String extension = outputfile.getName().substring(i + 1).toLowerCase();
	                    if (bi != null) {
	                        if (!ImageIO.write(bi, extension, outputfile)) {
	                            JOptionPane.showMessageDialog(this, "The image could not be saved in the format '" + extension + "'.");
	                            logger_.trace("No image writer found for format '" + extension + "'.");
	                        }
	                    }
	                    else {
	                        JOptionPane.showMessageDialog(this, "There is no active image to be saved.");
	                        logger_.trace("There is no active image to be saved.");
	                    }
	                }
	                else {
	                    JOptionPane.showMessageDialog(this, "There is no active image to be saved.");
	                    logger_.trace("There is no active image to be saved.");
	                }
	            }
	            else {
	                logger_.trace("Save command cancelled by user.");
	            }
	        } catch (Exception e) {
	            logger_.error("Error saving image", e);
	            JOptionPane.showMessageDialog(this, "The image could not be saved.");
	        }
	    }

	    /**
	     * Change the view being used, e.g. changing from Graph View to Sample View.
	     *
	     * @param type	View Type to change to
	     * @throws ApplicationException, ImageException
	     */
	    public void changeViewType(ViewType type) throws ApplicationException, ImageException {
	        try {
	            // Stored first, so Refresh reapplies this type even if a later step throws.
	            currentViewType_ = type;
	            // Hides the filter dialog of the current table before that table panel is
	            // replaced.
	            TablePanel.get().getTab().getTableFilterDialog().setVisible(false);
	            // Saved because replacing the split pane components can move the divider; it is
	            // restored after the swap.
	            int pos = splitPane_.getDividerLocation();
	            // The condition lists every constant, so any non-null type is handled.
	            if (type == ViewType.COMPARE || type == ViewType.SAMPLE || type == ViewType.GRAPH || type == ViewType.GROUP || type == ViewType.GROUP_COMPARE || type == ViewType.NONE) {
	                tablePanel_ = TablePanel.createInstance(type);
	                imagePanel_ = ImagePanel.createInstance(type);
	                // Reloads the tool bar's item list for the new view before selecting its first
	                // entry.
	                mainToolBar_.loadTreeItemPick(type);
	                mainToolBar_.validate();

	                // Select the first item of the tree based on type
	                try {
	                    // The first item is selected only when the database connection checks
	                    // valid. Exceptions are printed, and the view switch continues.
	                    if (DB.connectionValid()) {
	                        mainToolBar_.setFirstItem();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	                splitPane_.setBottomComponent(imagePanel_);

	                splitPane_.setTopComponent(tablePanel_);
	                // Disables the image panel's second tab (the one saveImage treats as the
	                // protein image) in graph view only.
	                if (type == ViewType.GRAPH) {
	                    imagePanel_.setEnabledAt(1, false);
	                }
	                else {
	                    imagePanel_.setEnabledAt(1, true);
	                }

	                this.setTitle("Splice Seq - " + type.string());
	                splitPane_.setDividerLocation(pos);
	                // Non-graph table panels open on their SPLICE tab.
	                if (!(TablePanel.get() instanceof GraphTablePanel)) {
	                    TablePanel.get().setSelectedComponent(TablePanel.get().getTab(TableTab.TabKind.SPLICE));
	                }
	            }
	        } catch (TableException te) {
	            String msg = "Error changing application modes: " + te.toString();
	            logger_.error(msg);
	            throw new ApplicationException(msg, te);
	        } catch (ConfigurationException ce) {
	            String msg = "Configuration error changing application modes: " + ce.toString();
	            logger_.error(msg);
	            throw new ApplicationException(msg, ce);
	        }
	    }

	    /**
	     * Activate the application's glass pane (for displaying load status).
	     *
	     * Note: The application runs in two threads, so we make use of
	     * EventQueue.invokeLater() to ensure that the GUI component visibility
	     * evaluation is performed on the event-dispatching thread.
	     *
	     * @param message
	     */
	    public void showGlassPane(String message) throws Exception {
	        final LoadingGlassPane glassPane = (LoadingGlassPane) getGlassPane();
	        // A null or empty message keeps whatever text the pane already shows. The message is
	        // set on the calling thread; only the visibility change is queued.
	        if (message != null && message.length() > 0) {
	            logger_.trace("Setting glass pane message to '" + message + "'");
	            glassPane.setMessage(message);
	        }
	        logger_.trace("Setting glass pane to visible");
	        EventQueue.invokeLater(new Runnable() {

	            public void run() {
	                glassPane.setVisible(true);
	            }
	        });
	    }

	    /**
	     * Set the progress information of the application's glass pane.
	     *
	     * @param detailMessage
	     * @param progress
	     */
	    public void setGlassPaneProgress(String detailMessage, double progress) {
	        ((LoadingGlassPane) getGlassPane()).setProgressMessage(detailMessage, progress);
	    }

	    /**
	     * Hide the application's glass pane.
	     */
	    public void hideGlassPane() {
	        final LoadingGlassPane glassPane = (LoadingGlassPane) getGlassPane();
	        logger_.trace("Hiding glass pane");
	        // Queues the hide on the event-dispatch thread, after any setVisible already queued
	        // by showGlassPane.
	        EventQueue.invokeLater(new Runnable() {

	            public void run() {
	                glassPane.setVisible(false);
	            }
	        });
	    }

	    /**
	     * Check that an image display panel exists
	     *
	     * @throws ApplicationException, ImageException
	     */
	    public void blankImagePanel() throws ApplicationException, ImageException {
	        logger_.trace("Blanking image panel");
	        // Only checks that the panel exists; it throws when called before changeViewType has
	        // created one.
	        if (imagePanel_ == null) {
	            String msg = "Invalid image panel instance while manipulating image (blank)";
	            logger_.error(msg);
	            throw new ApplicationException(msg);
	        }
	    }

	    /**
	     * Set and execute a graph loader worker thread
	     *
	     * @pre	worker != null
	     * @param worker
	     * @throws ApplicationException
	     */
	    public void setGraphLoadWorker(BasicGraphLoadWorker worker) throws ApplicationException {
	        logger_.trace("Setting graph load worker in Application instance");
	        // Rejects null. A non-null worker replaces any earlier one without cancelling it, then
	        // starts through execute().
	        if (worker == null) {
	            String msg = "Invalid graph loader worker object specified";
	            logger_.error(msg);
	            throw new ApplicationException(msg);
	        }
	        logger_.trace("Executing graph load worker...");
	        modelLoader_ = worker;
	        modelLoader_.execute();
	    }

	    /**
	     * Set and execute an image structure worker thread
	     *
	     * @pre	worker != null
	     * @param worker
	     * @throws ApplicationException
	     */
	    public void setImageStructureWorker(BasicImageStructureWorker worker) throws ApplicationException {
	        logger_.trace("Setting image structure worker in Application instance");
	        // Same rule as setGraphLoadWorker: null is rejected, and the new worker replaces the
	        // stored reference and starts.
	        if (worker == null) {
	            String msg = "Invalid image structure worker object specified";
	            logger_.error(msg);
	            throw new ApplicationException(msg);
	        }

	        logger_.trace("Executing image structure worker...");
	        structureBuilder_ = worker;
	        structureBuilder_.execute();
	    }

	    public void enableViewSelector() {
	        mainToolBar_.enableViewSelector();
	    }

	    public void enableTreeItemPick() {
	        mainToolBar_.enableTreeItemPick();
	    }

	    /**
	     * Accessor method to get the main split pane that divides the table panel
	     * from the image panel.
	     *
	     * @return
	     */
	    public JSplitPane getSplitPane() {
	        return (splitPane_);
	    }

	    /**
	     * Set the location of the divider, but only if the current location is
	     * greater (above) the desired location
	     *
	     */
	    public void setSplitPaneDividerPosition() {
	        try {
	            int currentHeight = splitPane_.getDividerLocation();
	            // Only moves the divider up, never down. Current 500 and preferred 350 moves it to
	            // 350; current 300 leaves it unchanged.
	            int height = imagePanel_.getPreferredDividerLocation();
	            if (currentHeight > height) {
	                splitPane_.setDividerLocation(height);
	                splitPane_.revalidate();
	            }
	        } catch (NullPointerException npe) {
	            String msg = "Invalid image panel, divider location unchanged";
	            logger_.error(msg);
	        }
	    }

	    /**
	     * Shows the Sample Annotations Window.
	     *
	     * @param show	Show Window if true
	     */
	    public void toggleSampleAnnotationsWindow(boolean show) {

	        // Passing false does nothing. The window is created once and reused on later calls.
	        if (show) {
	            // Check if window exists, if not create the window
	            if (sampleAnnotations_ == null) {
	                sampleAnnotations_ = new SampleAnnotationsWindow();
	            }

	            sampleAnnotations_.setVisible(true);
	            sampleAnnotations_.toFront();
	        }
	    }

	    /**
	     * Toggle edit properties dialog
	     *
	     * @param show
	     */
	    public void toggleEditProperties(boolean show) {
	        // Passing false does nothing; the window is created with the frame and only raised
	        // here.
	        if (show) {
	            editProperties_.setVisible(true);
	            editProperties_.toFront();
	        }
	    }

	    /**
	     * Toggle text output dialog
	     *
	     * @param show
	     */
	    public void toggleTextOutput(boolean show) {
	        // Same pattern as the other toggles: false leaves the output window as it is.
	        if (show) {
	            textOut_.setVisible(true);
	            textOut_.toFront();
	        }
	    }

	    /**
	     * Write used to write text output
	     *
	     * @param text
	     */
	    public void writeOutput(String text) {
	        // writeOutput appends text as given, while writeOutputLine passes a whole line to
	        // writeLine.
	        textOut_.writeText(text);
	    }

	    public void writeOutputLine(String line) {
	        textOut_.writeLine(line);
	    }

	    /**
	     * Show load dialog
	     *
	     * @param show
	     */
	    public void showLoad(boolean show) {
	        if (show) {
	            // The dialog is created on the calling thread and shown later on the
	            // event-dispatch thread. It is reused on every later call, so its state persists.
	            if (loadPanel_ == null) {
	                loadPanel_ = new LoadDataPannel();
	            }
	            EventQueue.invokeLater(new Runnable() {

	                public void run() {
	                    loadPanel_.setVisible(true);
	                    loadPanel_.toFront();
	                }
	            });
	        }
	    }

	    /**
	     * Show compare dialog
	     *
	     * @param show
	     */
	    public void showCompare(boolean show) {
	        if (show) {
	            // Same lazy creation and queued display as showLoad.
	            if (comparePanel_ == null) {
	                comparePanel_ = new CompareDataPanel();
	            }
	            EventQueue.invokeLater(new Runnable() {

	                public void run() {
	                    comparePanel_.setVisible(true);
	                    comparePanel_.toFront();
	                }
	            });
	        }
	    }

	    /**
	     * Show compare groups dialog
	     *
	     * @param show
	     */
	    public void showCompareGroup(boolean show) {
	        if (show) {
	            // Same lazy creation and queued display as showLoad.
	            if (compareGroupPanel_ == null) {
	                compareGroupPanel_ = new CompareGroupPanel();
	            }
	            EventQueue.invokeLater(new Runnable() {

	                public void run() {
	                    compareGroupPanel_.setVisible(true);
	                    compareGroupPanel_.toFront();
	                }
	            });
	        }
	    }

	    public void showStudyDefinitionBuilder() {
	        // Unlike the show methods above, this takes no flag and always shows the panel; the
	        // panel is given this frame.
	        if (studyDefinitionBuilderPanel_ == null) {
	            studyDefinitionBuilderPanel_ = new StudyDefinitionBuilderPanel(this);
	        }
	        EventQueue.invokeLater(new Runnable() {

	            public void run() {
	                studyDefinitionBuilderPanel_.setVisible(true);
	                studyDefinitionBuilderPanel_.toFront();
	            }
	        });
	    }

	    public void showStudyDefinitionList() {
	        // Same lazy creation as the builder panel; always shown.
	        if (studyDefinitionListPanel_ == null) {
	            studyDefinitionListPanel_ = new StudyDefinitionListPanel(this);
	        }
	        EventQueue.invokeLater(new Runnable() {

	            public void run() {
	                studyDefinitionListPanel_.setVisible(true);
	                studyDefinitionListPanel_.toFront();
	            }
	        });
	    }

	    public void loadStudyDefinitionToStudyDefinitionBuilderEditor(String text, boolean resetAvailableCommandLevelFlag) {
	        // Requires showStudyDefinitionBuilder to have run first, since the builder panel is
	        // created there.
	        studyDefinitionBuilderPanel_.definitionEditor.setText(text);
	        if (resetAvailableCommandLevelFlag) {
	            studyDefinitionBuilderPanel_.definitionEditor.resetAvailableCommandLevel();
	            studyDefinitionBuilderPanel_.definitionEditor.updateAvailableCommandLine();
	        }
	    }

	    public void updateStudyDefinitionListTableUponSaveFromStudyDefinitionBuilderPanel(String basename) {
	        // Requires showStudyDefinitionList to have run first. It adds the basename if missing,
	        // then blanks its status.
	        studyDefinitionListPanel_.addBasenameIfNecessary(basename);
	        studyDefinitionListPanel_.changeBasenameStatusToBlank(basename);
	    }

	    // WindowListener methods
	    public void windowClosing(WindowEvent arg0) {
	        // Saves before EXIT_ON_CLOSE ends the process.
	        saveConfigurations();
	    }

	    public void saveConfigurations() {
	        try {
	            // Saves the default, "DB", "state", "SGAnalyzer" and "SGAnalyzerPrograms"
	            // configurations in that order, skipping any that are absent. A
	            // ConfigurationException stops the remaining saves and the menu update.
	            Configuration config = Configuration.getDefault();
	            if (config != null) {
	                config.save(); // save configuration items to properties file
	            }
	            config = Configuration.get("DB");
	            if (config != null) {
	                config.save(); // save configuration items to properties file
	            }
	            config = Configuration.get("state");
	            if (config != null) {
	                config.save(); // save configuration items to properties file
	            }
	            config = Configuration.get("SGAnalyzer");
	            if (config != null) {
	                config.save(); // save configuration items to properties file
	            }
	            config = Configuration.get("SGAnalyzerPrograms");
	            if (config != null) {
	                config.save(); // save configuration items to properties file
	            }
	            // Runs only after all saves succeed.
	            mainMenu_.UpdateLoadMenu();
	        } catch (ConfigurationException ce) {
	            String msg = "Error saving default application configuration during program exit";
	            logger_.error(msg, ce);
	            ce.printStackTrace();
	        }

	    }

	    public void windowDeactivated(WindowEvent arg0) {
	    }

	    public void windowDeiconified(WindowEvent arg0) {
	    }

	    public void windowIconified(WindowEvent arg0) {
	    }

	    public void windowOpened(WindowEvent arg0) {
	    }

	    public void windowActivated(WindowEvent arg0) {
	    }

	    public void windowClosed(WindowEvent arg0) {
	    }

	    // ComponentListener methods
	    public void componentHidden(ComponentEvent arg0) {
	    }

	    public void componentMoved(ComponentEvent arg0) {
	        // Stores the on-screen location under the key setupApplicationWindow reads at startup;
	        // it reaches the file only when saveConfigurations runs.
	        try {
	            Configuration config = Configuration.getDefault();
	            if (config != null) {
	                java.awt.Component c = (java.awt.Component) arg0.getSource();
	                Point p = c.getLocationOnScreen();
	                config.setDimension2D("AppWindow.location", new Dimension2D(p.x, p.y));
	            }
	        } catch (ConfigurationException ce) {
	            String msg = "Error managing default configuration during window move";
	            logger_.error(msg);
	        }
	    }

	    public void componentResized(ComponentEvent arg0) {
	        try {
	            Configuration config = Configuration.getDefault();
	            if (config != null) {
	                java.awt.Component c = (java.awt.Component) arg0.getSource();
	                Dimension size = c.getSize();
	                // Keeps "AppWindow.size" current for the next startup, as the move handler
	                // does for location.
	                config.setDimension2D("AppWindow.size", new Dimension2D(size));
	            }
	        } catch (ConfigurationException ce) {
	            String msg = "Error managing default configuration during window resize";
	            logger_.error(msg);
	        }
	    }

	    public void componentShown(ComponentEvent arg0) {
	    }

	    /**
	     * Restricts the save dialog to the four image extensions listed below.
	     */
	    public class ImageFilter extends FileFilter {

	        final static String jpeg = "jpeg";
	        final static String jpg = "jpg";
	        final static String gif = "gif";
	        final static String png = "png";

	        //Accept all directories and all gif, jpg, jpeg, or png files.
	        public boolean accept(File f) {
	            // Directories are accepted so the user can still browse into them.
	            if (f.isDirectory()) {
	                return true;
	            }

	            String s = f.getName();
	            int i = s.lastIndexOf('.');

	            // Requires a dot that is neither first nor last. ".png" and "image." are rejected,
	            // while "a.PNG" is accepted after lower-casing.
	            if (i > 0 && i < s.length() - 1) {
	                String extension = s.substring(i + 1).toLowerCase();
	                if (gif.equals(extension)
	                        || jpeg.equals(extension)
	                        || jpg.equals(extension)
	                        || png.equals(extension)) {
	                    return true;
	                }
	                else {
	                    return false;
	                }
	            }

	            return false;
	        }

	        //The description of this filter
	        public String getDescription() {
	            return "*.jpg, *.jpeg, *.gif, *.png";
	        }
	    }

		/**
		 * Reapplies the current view, which recreates the table and image panels; errors are
		 * printed rather than thrown.
		 */
		public void Refresh() {
			try {
				ViewType currentView = currentViewType_;
				changeViewType(currentView);
			} catch (ApplicationException e) {
				e.printStackTrace();
			} catch (ImageException e) {
				e.printStackTrace();
			}
		}

}
