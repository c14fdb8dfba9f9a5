/*
 * Builds the application's single tool bar, which holds the passed-in menu bar, a combo box for
 * choosing the overall view, a tree combo box of datasets for the current view, and a gene symbol
 * field with a next-occurrence button. Picking a view goes through itemStateChanged to
 * Application.changeViewType. Picking a dataset fires the tree box's action command, which
 * actionPerformed routes to one of the load methods. Each load method reads the selected tree
 * item, disables both selectors and hands a table worker to the active tab of TablePanel. Tree
 * items come from the DB helper; a database failure shows a dialog and yields an empty or partial
 * list. The constructor stores itself in a static field that get() returns.
 */
package gartevex.viewer.common;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.sciobject.querydata.CompareData;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.sciobject.querydata.GroupData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.compare.table.CompareTableWorker;
import gartevex.viewer.graph.table.GraphTableWorker;
import gartevex.viewer.group.table.GroupTableWorker;
import gartevex.viewer.groupcompare.table.GroupCompareTableWorker;
import gartevex.viewer.sample.table.SampleTableWorker;
import gartevex.viewer.widgets.ComboBoxIntegerItem;
import gartevex.viewer.widgets.SymbolTextField;
import gartevex.viewer.widgets.WrapLayout;
import gartevex.viewer.widgets.combobox.TreeComboBox;

/**
 * Toolbar static class to hold static data and rendering and logic for the
 * application, used to switch between different views of the data.
 */
public class MainToolBar extends JToolBar implements ActionListener, ItemListener {

    private static final long serialVersionUID = -959695762570919010L;

    // Static instance to point to
    public static MainToolBar mainToolBar_ = null;

    /**
     * The root logger is shared by every instance, so these messages use the root logger's
     * configured level and appenders.
     */
    protected static Logger logger_ = Logger.getRootLogger();

    /**
     * Filled by getStateConfig at the start of the constructor, before any component exists. The
     * load methods write the chosen dataset id and rpkm_ into it after a worker has started.
     */
    protected Configuration state_ = null;

    // Combo box used to select application view
    protected JComboBox viewComboBox_ = null;

    // Tree Combo Box for current view
    protected TreeComboBox treeItemPick_ = null;

    // Font for the view combo box
    protected Font font11 = new Font("San-Serif", Font.BOLD, 11);

    // SymbolTextField for choosing gene symbol
    protected SymbolTextField symbol_ = null;

    /*
     * Used to remember the last symbol selected
     */
    private String lastSelectedSymbol_ = null;

    /* Boxes to hold views and subviews */
    protected Box viewChoicesBox_ = null; // holds combo box to pick views
    /**
     * loadTreeItemPick swaps the tree combo box inside this box, so the selector keeps the same
     * place in the tool bar each time the view changes.
     */
    protected Box subViewChoicesBox_ = null; // holds sub view selectors

    /* For buttons: */
    protected ImageIcon playIcon_ = null;
    protected ImageIcon stopIcon_ = null;
    protected JButton playStopButton_ = null;
    protected JProgressBar progressBar_ = null;

    /* for the data */
    protected ComboBoxIntegerItem item_ = null;
    /**
     * Each load method resets this to 0 before passing it to its worker and saving it to state, so
     * the value in use is always 0 at that point.
     */
    protected Integer rpkm_ = null;

    /**
     * Static inner class, used for managing application events from toolbar
     */
    static class Event {

        // View events
        public static String GRAPH_VIEW = "setGraphView";
        public static String SAMPLE_VIEW = "setSampleView";
        public static String GROUP_VIEW = "setGroupView";
        public static String COMPARISON_VIEW = "setCompareView";
        public static String GROUP_COMPARISON_VIEW = "setGroupCompareView";

        // Data change selection events
        public static String SET_SPECIES = "setGraphSpecies";
        /**
         * These commands are set on the tree combo box by loadTreeItemPick, and actionPerformed
         * compares against them with equals. Each one must therefore be distinct and match
         * exactly, or its load method is never reached.
         */
        public static String SET_SAMPLE = "setSampleRPKM";
        public static String SET_COMPARISON = "setCompareRPKM";
        public static String SET_GROUP = "setGroupRPKM";
        public static String SET_GROUP_COMPARISON = "setGroupCompareRPKM";

        /* To fetch next selected gene in combo box */
        public static String NEXT_GENE = "nextGene";

    }

    /**
     * Builds the tool bar around the given menu bar, with the view selector,
     * the sub view selector and the gene selector
     *
     */
    public MainToolBar(JMenuBar menuBar) throws Exception {
        // getStateConfig runs first, so a missing "state" configuration aborts construction before
        // any component is added.
        logger_.trace("Creating main tool bar instance");

        // Pull state information
        getStateConfig();

        // FlowLayout's left alignment makes the components pack from the left edge instead of
        // centering.
        WrapLayout fl = new WrapLayout();
        fl.setAlignment(FlowLayout.LEFT);
        setLayout(fl);

        // A tool bar that is not floatable cannot be dragged out of the window, and the zero
        // margin removes the default padding around its contents.
        setFloatable(false);
        setMargin(new Insets(0, 0, 0, 0));

        // Add the menu bar
        add(menuBar);
        // The separator divides the embedded menu bar from the view and dataset selectors.
        add(new Separator());

        // Add box to hold the overall view choice
        viewChoicesBox_ = Box.createHorizontalBox();
        // The fixed preferred size of 190 by 23 pixels keeps the view box from resizing to the
        // width of its longest entry.
        viewChoicesBox_.setPreferredSize(new Dimension(190, 23));

        // Add box to hold the view specific choices
        subViewChoicesBox_ = Box.createHorizontalBox();

        // Add combo box to pick application/overall view
        Vector<String> viewChoices = new Vector<String>();
        // The placeholder at index 0 matches none of the MainMenu commands, so selecting it passes
        // through itemStateChanged without changing the view.
        viewChoices.add("Choose view");
        viewChoices.add(MainMenu.Commands.MENU_VIEW_GRAPH);
        viewChoices.add(MainMenu.Commands.MENU_VIEW_SAMPLE);
        viewChoices.add(MainMenu.Commands.MENU_VIEW_COMPARE);
        viewChoices.add(MainMenu.Commands.MENU_VIEW_GROUP);
        viewChoices.add(MainMenu.Commands.MENU_VIEW_GROUP_COMPARE);

        // The same MainMenu command strings are compared in itemStateChanged. Adding a view
        // therefore needs an entry here, a case in the switch below and a branch there.
        viewComboBox_ = new JComboBox<String>(viewChoices);
        viewComboBox_.setFont(font11);
        viewChoicesBox_.add(viewComboBox_);
        add(viewChoicesBox_);

        // Add combo box to pick sub views
        Application.ViewType viewType = Application.get().currentViewType_;
        // The view type is read from the Application singleton, so Application.get() must already
        // return an initialized instance. subViewChoicesBox_ is created above because
        // loadTreeItemPick adds the tree box to it.
        loadTreeItemPick(viewType);
        add(subViewChoicesBox_);

        addGeneSelector();

        progressBar_ = new JProgressBar();
        progressBar_.setStringPainted(true);

        // The selection is set before this object is registered as the item listener. Setting the
        // initial item therefore does not call changeViewType again for the view that is already
        // active.
        switch (viewType) {
            case GRAPH:
                viewComboBox_.setSelectedItem(MainMenu.Commands.MENU_VIEW_GRAPH);
                break;
            case SAMPLE:
                viewComboBox_.setSelectedItem(MainMenu.Commands.MENU_VIEW_SAMPLE);
                break;
            case COMPARE:
                viewComboBox_.setSelectedItem(MainMenu.Commands.MENU_VIEW_COMPARE);
                break;
            case GROUP:
                viewComboBox_.setSelectedItem(MainMenu.Commands.MENU_VIEW_GROUP);
                break;
            case GROUP_COMPARE:
                viewComboBox_.setSelectedItem(MainMenu.Commands.MENU_VIEW_GROUP_COMPARE);
                break;
            // Any other view type leaves "Choose view" selected.
            default:
                break;
        }

        // Add listeners for events
        viewComboBox_.addItemListener(this);

        // Assign the single instance of this object
        mainToolBar_ = this;
    }

    /**
     * Rebuilds the dataset selector for a view type: the old tree box is detached, a new one is
     * filled from the matching DB query, and the new box is given that view's action command and
     * tooltip. It is then added to subViewChoicesBox_ with this tool bar as its listener.
     */
    public void loadTreeItemPick(Application.ViewType type) {
        // The old box is detached as a listener target and removed, so it can no longer trigger
        // loads and only one tree box sits in the sub view box.
        if (treeItemPick_ != null) {
            treeItemPick_.removeActionListener(this);
            subViewChoicesBox_.remove(treeItemPick_);
        }

        // Each getX helper returns an empty vector rather than throwing when the database is
        // unavailable, so the tree box is still built and shown.
        Vector<TreeComboBox.Item> items = null;
        switch (type) {
            case GRAPH:
                items = getSpecies();
                treeItemPick_ = new TreeComboBox(items);
                // The action command picks which load method actionPerformed runs when an item is
                // chosen, so it must match the data that this view's items carry.
                treeItemPick_.setActionCommand(Event.SET_SPECIES);
                treeItemPick_.addToolTipText("Pick a species to populate the table below");
                break;
            case SAMPLE:
                items = getSamples();
                treeItemPick_ = new TreeComboBox(items);
                treeItemPick_.setActionCommand(Event.SET_SAMPLE);
                treeItemPick_.addToolTipText("Pick a sample dataset to populate the table below");
                break;
            case COMPARE:
                items = getComparisons();
                treeItemPick_ = new TreeComboBox(items);
                treeItemPick_.setActionCommand(Event.SET_COMPARISON);
                treeItemPick_.addToolTipText("Pick a comparison dataset to populate the table below");
                break;
            case GROUP:
                items = getGroups();
                treeItemPick_ = new TreeComboBox(items);
                treeItemPick_.setActionCommand(Event.SET_GROUP);
                treeItemPick_.addToolTipText("Pick a group dataset to populate the table below");
                break;
            case GROUP_COMPARE:
                items = getGroupComps();
                treeItemPick_ = new TreeComboBox(items);
                treeItemPick_.setActionCommand(Event.SET_GROUP_COMPARISON);
                treeItemPick_.addToolTipText("Pick a group comparison dataset to populate the table below");
                break;
            default:
                break;
        }
        treeItemPick_.setEnabled(true);
        subViewChoicesBox_.add(treeItemPick_);

        // Exactly one listener is added to each new box, matching the single removal from the old
        // box above, so one selection produces one load.
        treeItemPick_.addActionListener(this);
    }

    /**
     * Accessor for the singleton instance of this class
     */
    public static MainToolBar get() {
        // Returns null until the constructor has reached its final assignment.
        return mainToolBar_;
    }

    /**
     * Adds a "Gene: " label with the symbol text field, then a forward button whose NEXT_GENE
     * command is handled in actionPerformed.
     */
    protected void addGeneSelector() {

        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder());

        // Text field for entering a gene symbol
        symbol_ = new SymbolTextField(10);

        JLabel text = new JLabel("Gene: ");
        box.add(text);
        box.add(symbol_);
        add(box);

        // Add the button to jump to the next occurrence of the gene
        String urlString = "images/forward16.gif";
        // getResource resolves a relative name against this class's package, so the icon is looked
        // up under gartevex/viewer/common/images on the classpath.
        URL imageUrl = MainToolBar.class.getResource(urlString);
        ImageIcon forwardIcon = new ImageIcon(imageUrl);
        JButton nextGeneButton = new JButton(forwardIcon);
        // A preferred size of 20 by 20 pixels keeps the button close to the 16-pixel icon instead
        // of the default button padding.
        nextGeneButton.setPreferredSize(new Dimension(20, 20));
        nextGeneButton.addActionListener(this);
        nextGeneButton.setActionCommand(Event.NEXT_GENE);
        add(nextGeneButton);
    }

    /**
     * Builds a flat list in which each species string is both the label and the value and has no
     * parent. loadGraphs later reads that value back through toString.
     */
    protected Vector<TreeComboBox.Item> getSpecies() {

        // Populate the vector with items
        Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();

        TreeComboBox.Item item = null;
        try {
            // Items are added one by one, so if the query fails partway through, the species
            // already added are still returned after the error dialog.
            ArrayList<String> speciess = DB.getSpecies();
            for (String species : speciess) {
                item = new TreeComboBox.Value(species, species, null);
                items.add(item);
            }

        } catch (Exception e) {
            // On any failure, the database URL and name are read from the "DB" configuration for
            // the dialog text. If that lookup also fails, only its stack trace is printed, and the
            // original error is still logged below.
            try {
                Configuration config = Configuration.get("DB");
                String dburl = config.getRawConfigData().get("DBURL");
                String dbname = config.getRawConfigData().get("SGDatabase");

                JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "
                        + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
            } catch (ConfigurationException e2) {
                e2.printStackTrace();
            }

            logger_.error("Error loading species: " + e.getMessage());
        }

        return items;
    }

    /**
     * Merges the samples with the sample groups into one tree. Entries whose runtime class is the
     * base SampleStudyData become folders, and all other entries become selectable values keyed by
     * id_.
     */
    protected Vector<TreeComboBox.Item> getSamples() {
        // Populate the vector with items
        Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();

        try {
            // When the sample table is missing, only the dialog is shown, and the empty vector
            // still goes on to build an empty tree box.
            if (DB.sampleTableExist()) {

                ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
                // Samples are added before groups, and the vector keeps that order when it is
                // passed to TreeComboBox.
                samples.addAll(DB.getSamples());
                samples.addAll(DB.getSampleGroups());

                TreeComboBox.Item item = null;
                for (SampleStudyData s : samples) {

                    // The check uses the runtime class name, so a base SampleStudyData instance
                    // becomes a folder. An instance of a subclass whose name does not end with
                    // "SampleStudyData" becomes a value.
                    if (s.getClass().getName().endsWith("SampleStudyData")) {
                        // A negative parent_ is passed as null, so the item has no parent. For
                        // example, parent_ -1 gives null, while parent_ 3 passes Integer 3.
                        item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? s.parent_ : null);
                    } else {
                        item = new TreeComboBox.Value(s.name_, s.id_, s.parent_ >= 0 ? s.parent_ : null);
                    }

                    items.add(item);
                }

            } else {
                JOptionPane.showMessageDialog(getTopLevelAncestor(),
                        "No samples have been loaded yet. You can do so via loading and running Study Definition files.",
                        "Database Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            try {
                Configuration config = Configuration.get("DB");
                String dburl = config.getRawConfigData().get("DBURL");
                String dbname = config.getRawConfigData().get("SGDatabase");

                JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "
                        + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
            } catch (ConfigurationException e2) {
                e2.printStackTrace();
            }
            logger_.error("Error loading samples: " + e.getMessage());
        }

        return items;
    }

    /**
     * enableViewSelector and disableViewSelector toggle the overall view combo box. The load
     * methods disable it while a worker is being started.
     */
    public void enableViewSelector() {
        viewComboBox_.setEnabled(true);
    }

    public void disableViewSelector() {
        viewComboBox_.setEnabled(false);
    }

    /**
     * enableTreeItemPick and disableTreeItemPick toggle only whether the tree box can open its
     * popup. The setEnabled(true) applied in loadTreeItemPick is left unchanged.
     */
    public void enableTreeItemPick() {
        treeItemPick_.enableOpenPopup();
    }

    public void disableTreeItemPick() {
        treeItemPick_.disableOpenPopup();
    }

    /**
     * Like getSamples, but both the sample and the comparison tables must exist, and comparison
     * records are merged with the sample groups used as folders.
     */
    protected Vector<TreeComboBox.Item> getComparisons() {

        // Populate the vector with items
        Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();

        try {
            if (DB.sampleTableExist() && DB.comparisonTableExist()) {

                ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
                samples.addAll(DB.getCompares());
                samples.addAll(DB.getSampleGroups());

                TreeComboBox.Item item = null;

                for (SampleStudyData s : samples) {
                    if (s.getClass().getName().endsWith("SampleStudyData")) {
                        item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? s.parent_ : null);
                    } else {
                        // Each non-folder entry is cast to CompareData, labeled by description_
                        // and keyed by compId_ instead of the inherited name_ and id_. loadCompare
                        // therefore receives compId_ as the selected value.
                        item = new TreeComboBox.Value(((CompareData) s).description_, ((CompareData) s).compId_, s.parent_ >= 0 ? s.parent_ : null);
                    }
                    items.add(item);
                }
            } else {
                JOptionPane.showMessageDialog(getTopLevelAncestor(),
                        "No sample comparsions have been defined yet. You can do so via loading Study Definition files.",
                        "Database Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            try {
                // The full stack trace is printed before the dialog is shown, in addition to the
                // one-line error logged afterwards.
                e.printStackTrace();
                Configuration config = Configuration.get("DB");
                String dburl = config.getRawConfigData().get("DBURL");
                String dbname = config.getRawConfigData().get("SGDatabase");

                JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "
                        + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
            } catch (ConfigurationException e2) {
                e2.printStackTrace();
            }
            logger_.error("Error loading samples: " + e.getMessage());
        }

        return items;
    }

    /**
     * Lists only groups with status GENERATED, placed under the sample groups as folders. The
     * group table must exist for any query to run.
     */
    protected Vector<TreeComboBox.Item> getGroups() {

        // Populate the vector with items
        Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();

        try {
            if (DB.groupsTableExist()) {

                ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
                samples.addAll(DB.getGroups(GroupStatus.GENERATED));
                samples.addAll(DB.getSampleGroups());

                TreeComboBox.Item item = null;

                for (SampleStudyData s : samples) {
                    if (s.getClass().getName().endsWith("SampleStudyData")) {
                        item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? s.parent_ : null);
                    } else {
                        // Non-folder entries are cast to GroupData and use its own name and id
                        // fields, so the id given to loadGroup comes from GroupData.id.
                        item = new TreeComboBox.Value(((GroupData) s).name, ((GroupData) s).id, s.parent_ >= 0 ? s.parent_ : null);
                    }
                    items.add(item);
                }
            } else {
                JOptionPane.showMessageDialog(getTopLevelAncestor(),
                        "No groups have been created yet. You can do so via loading Study Definition files.",
                        "Database Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Configuration config = Configuration.get("DB");
                String dburl = config.getRawConfigData().get("DBURL");
                String dbname = config.getRawConfigData().get("SGDatabase");

                JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "
                        + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
            } catch (ConfigurationException e2) {
                e2.printStackTrace();
            }
            logger_.error("Error loading samples: " + e.getMessage());
        }

        return items;
    }

    /**
     * Requires both the groups table and the group comparison table, then merges the group
     * comparisons with the sample groups used as folders.
     */
    protected Vector<TreeComboBox.Item> getGroupComps() {

        // Populate the vector with items
        Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();

        try {
            if (DB.groupsTableExist() && DB.groupComparisonTableExist()) {
                ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
                samples.addAll(DB.getGroupCompares());
                samples.addAll(DB.getSampleGroups());

                TreeComboBox.Item item = null;

                for (SampleStudyData s : samples) {
                    if (s.getClass().getName().endsWith("SampleStudyData")) {
                        item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? s.parent_ : null);
                    } else {
                        // Non-folder entries are cast to GroupCompareData, and the id passed to
                        // loadGroupCompare comes from its id field.
                        item = new TreeComboBox.Value(((GroupCompareData) s).name, ((GroupCompareData) s).id, s.parent_ >= 0 ? s.parent_ : null);
                    }
                    items.add(item);
                }
            } else {
                JOptionPane.showMessageDialog(getTopLevelAncestor(),
                        "No Group comparisons have not been defined yet. You can do so via loading Study Definition files.",
                        "Database Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Configuration config = Configuration.get("DB");
                String dburl = config.getRawConfigData().get("DBURL");
                String dbname = config.getRawConfigData().get("SGDatabase");

                JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "
                        + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
            } catch (ConfigurationException e2) {
                e2.printStackTrace();
            }
            logger_.error("Error loading samples: " + e.getMessage());
        }

        return items;
    }

    /**
     * Returns the field created in addGeneSelector, which is null if the constructor has not yet
     * reached that call.
     */
    public SymbolTextField getSymbolTextField() {
        return symbol_;
    }

    // Grab the configuration for this panel
    protected void getStateConfig() throws ConfigurationException {
        // The failure is logged and rethrown wrapped with a fixed message, so the constructor's
        // throws clause carries it to whoever builds the tool bar.
        try {
            state_ = Configuration.get("state");

        } catch (ConfigurationException ce) {
            String msg = "Internal application error loading state configuration";
            logger_.error(msg);
            throw new ConfigurationException(msg, ce);
        }

    }

    /**
     * NEXT_GENE searches for this stored symbol, not for whatever text is currently typed in
     * symbol_, so it stays null until setLastSelectedSymbol is called.
     */
    public String getLastSelectedSymbol() {
        return lastSelectedSymbol_;
    }

    public void setLastSelectedSymbol(String symbol) {
        lastSelectedSymbol_ = symbol;
    }

    /**
     * Delegates to the tree box, which selects its first item through its own logic.
     */
    public void setFirstItem() {
        treeItemPick_.setFirstItemSelect();
    }

    /**
     * Starts a SampleTableWorker for the selected tree item on the active tab. It then saves the
     * chosen id and rpkm_ under the Experiment.sample keys.
     */
    public void loadSample() {
        try {
            TreeComboBox.Item value = treeItemPick_.getValue();
            Integer itemValue = null;
            String subViewName = null;
            // The item's value is cast to Integer, matching the ids given to TreeComboBox.Value in
            // getSamples.
            item_ = new ComboBoxIntegerItem(value.getName(), (Integer) value.getValue());
            rpkm_ = 0;
            itemValue = item_.getValue();
            subViewName = value.getName();

            // Only a non-negative id starts a load. For example, a value of 5 goes on to the
            // worker, while -1 leaves the method having done nothing beyond resetting item_ and
            // rpkm_.
            if (item_ != null && rpkm_ != null && itemValue >= 0) {

                // Disable user interactions until task completes
                disableViewSelector();
                // Both selectors are disabled before the worker starts, so the user cannot begin a
                // second load or switch views during this one.
                disableTreeItemPick();
                // Grab current active tab table model
                TablePanel tablePanel = TablePanel.get();
                TableTab tab = tablePanel.getTab();

                // Mark the panel as loading the chosen sub view
                tablePanel.setSubViewName(subViewName);
                // The sub view name and the loading flag are set on the panel before the worker
                // starts, so the panel already shows the new dataset as loading when the worker
                // begins.
                tablePanel.isDataBeingLoaded_ = true;

                // If creating or starting the worker throws, the flag is cleared and both
                // selectors are re-enabled before the exception is rethrown. This keeps the user
                // from being locked out after a failed start.
                try {
                    SampleTableWorker worker = new SampleTableWorker(itemValue,
                            rpkm_, tab);
                    tab.startDataLoader(worker);
                } catch (Exception e) {
                    // Restore user interactions if the load could not start
                    tablePanel.isDataBeingLoaded_ = false;
                    enableViewSelector();
                    enableTreeItemPick();
                    throw e;
                }

                // State is written only after the worker has started. A failure to save is logged
                // but does not undo the load.
                try {
                    state_.setInteger("Experiment.sample", item_.getValue());
                    state_.setInteger("Experiment.sampleRPKM", rpkm_);
                } catch (ConfigurationException ce) {
                    String msg = "Unable to save state information for Experiment toolbar: " + ce.toString();
                    logger_.error(msg);
                }
            }
        } catch (TableException e) {
            e.printStackTrace();
        } catch (WorkerException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as loadSample, using CompareTableWorker with the compId_ value from
     * getComparisons. It saves under the Experiment.compareSample and Experiment.compareRPKM keys.
     */
    public void loadCompare() {
        try {
            TreeComboBox.Item value = treeItemPick_.getValue();
            Integer itemValue = null;
            String subViewName = null;
            item_ = new ComboBoxIntegerItem(value.getName(), (Integer) value.getValue());
            rpkm_ = 0;
            itemValue = item_.getValue();
            subViewName = value.getName();
            // Only a non-negative comparison id starts a load. For example, 7 proceeds and -1
            // returns without touching the panel.
            if (item_ != null && item_.getValue() >= 0) {

                // Disable user interactions until task completes
                disableViewSelector();
                disableTreeItemPick();

                // Grab current active tab table model
                TablePanel tablePanel = TablePanel.get();
                TableTab tab = tablePanel.getTab();

                // Mark the panel as loading the chosen sub view
                tablePanel.setSubViewName(subViewName);
                tablePanel.isDataBeingLoaded_ = true;

                CompareTableWorker worker = new CompareTableWorker(itemValue, rpkm_, tab);
                tab.startDataLoader(worker);

                try {
                    state_.setInteger("Experiment.compareSample", item_.getValue());
                    state_.setInteger("Experiment.compareRPKM", rpkm_);
                } catch (ConfigurationException ce) {
                    String msg = "Unable to save state information for Experiment toolbar: " + ce.toString();
                    logger_.error(msg);
                }
            }
        } catch (TableException e) {
            e.printStackTrace();
        } catch (WorkerException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as loadSample, using GroupTableWorker. It writes the same Experiment.sample
     * and Experiment.sampleRPKM keys that loadSample uses.
     */
    public void loadGroup() {
        try {
            TreeComboBox.Item value = treeItemPick_.getValue();
            Integer itemValue = null;
            String subViewName = null;
            item_ = new ComboBoxIntegerItem(value.getName(), (Integer) value.getValue());
            rpkm_ = 0;
            itemValue = item_.getValue();
            subViewName = value.getName();
            if (item_ != null && rpkm_ != null && itemValue >= 0) {

                // Disable user interactions until task completes
                disableViewSelector();
                disableTreeItemPick();

                // Grab current active tab table model
                TablePanel tablePanel = TablePanel.get();
                TableTab tab = tablePanel.getTab();

                // Mark the panel as loading the chosen sub view
                tablePanel.setSubViewName(subViewName);
                tablePanel.isDataBeingLoaded_ = true;

                GroupTableWorker worker = new GroupTableWorker(item_.getValue(), rpkm_, tab);
                tab.startDataLoader(worker);

                try {
                    state_.setInteger("Experiment.sample", item_.getValue());
                    state_.setInteger("Experiment.sampleRPKM", rpkm_);
                } catch (ConfigurationException ce) {
                    String msg = "Unable to save state information for Experiment toolbar: " + ce.toString();
                    logger_.error(msg);
                }
            }
        } catch (TableException e) {
            e.printStackTrace();
        } catch (WorkerException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as loadGroup, using GroupCompareTableWorker. It also writes the
     * Experiment.sample and Experiment.sampleRPKM keys.
     */
    public void loadGroupCompare() {
        try {
            TreeComboBox.Item value = treeItemPick_.getValue();
            Integer itemValue = null;
            String subViewName = null;
            item_ = new ComboBoxIntegerItem(value.getName(), (Integer) value.getValue());
            rpkm_ = 0;
            itemValue = item_.getValue();
            subViewName = value.getName();
            if (item_ != null && rpkm_ != null && itemValue >= 0) {

                // Disable user interactions until task completes
                disableViewSelector();
                disableTreeItemPick();

                // Grab current active tab table model
                TablePanel tablePanel = TablePanel.get();
                TableTab tab = tablePanel.getTab();

                // Mark the panel as loading the chosen sub view
                tablePanel.setSubViewName(subViewName);
                tablePanel.isDataBeingLoaded_ = true;

                GroupCompareTableWorker worker = new GroupCompareTableWorker(item_.getValue(), rpkm_,
                        tab);
                tab.startDataLoader(worker);

                try {
                    state_.setInteger("Experiment.sample", item_.getValue());
                    state_.setInteger("Experiment.sampleRPKM", rpkm_);
                } catch (ConfigurationException ce) {
                    String msg = "Unable to save state information for Experiment toolbar: " + ce.toString();
                    logger_.error(msg);
                }
            }
        } catch (TableException e) {
            e.printStackTrace();
        } catch (WorkerException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the selected species string itself to GraphTableWorker, because getSpecies used each
     * species name as its value. An empty string starts nothing.
     */
    public void loadGraphs() {
        try {
            String species = treeItemPick_.getValue().toString();
            if (species.length() > 0) {
                // Disable user interactions until task completes
                disableViewSelector();
                disableTreeItemPick();

                // Grab current active tab table model
                TablePanel tablePanel = TablePanel.get();
                TableTab tab = tablePanel.getTab();

                GraphTableWorker worker = new GraphTableWorker(species, tab);
                tab.startDataLoader(worker);
            }
        } catch (TableException e) {
            e.printStackTrace();
        } catch (WorkerException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the tree box's data commands and the next-gene button. Each data command clears all
     * tab tables and then calls the matching load method.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        logger_.trace("Handling action event in main tool bar");

        // The command string comes from setActionCommand on the tree box or the forward button, so
        // an unlisted command is ignored.
        String cmd = event.getActionCommand();

        try {

            // The search uses the last symbol recorded with setLastSelectedSymbol on the active
            // tab only.
            if (cmd.equals(Event.NEXT_GENE)) {
                TablePanel.get().getTab().selectNextOccurrenceOfGene(getLastSelectedSymbol());
            } else if (cmd.equals(Event.SET_SPECIES)) {
                // The tables are cleared before the load is attempted. A selection that the load
                // method skips, such as a negative id, therefore still leaves the tables empty.
                TablePanel.get().clearAllTabTables();
                loadGraphs();
            } else if (cmd.equals(Event.SET_SAMPLE)) {
                TablePanel.get().clearAllTabTables();
                loadSample();
            } else if (cmd.equals(Event.SET_COMPARISON)) {
                TablePanel.get().clearAllTabTables();
                loadCompare();
            } else if (cmd.equals(Event.SET_GROUP)) {
                TablePanel.get().clearAllTabTables();
                loadGroup();
            } else if (cmd.equals(Event.SET_GROUP_COMPARISON)) {
                TablePanel.get().clearAllTabTables();
                loadGroupCompare();
            }

        } catch (Exception we) {
            // Any exception from the panel or the load methods is logged with its stack trace, so
            // a bad event does not propagate out of the Swing listener.
            String msg = "Error while handling main tool bar event: " + we.toString();
            logger_.error(msg, we);
        }

    }

    /**
     * Reacts to the view combo box by mapping the selected command string to an
     * Application.ViewType and asking Application to switch to it.
     */
    @Override
    public void itemStateChanged(ItemEvent ev) {

        // This ensures that deselection isn't handled twice
        if (ev.getStateChange() == ItemEvent.DESELECTED) {
            // Ignore
            return;
        }

        // Grab object's text value for selection event
        String s = (String) ev.getItem();

        // A string that matches no branch, such as the "Choose view" placeholder, falls through
        // with no view change.
        try {

            // Branch switching control to wherever changes are handled
            if (s.equals(MainMenu.Commands.MENU_VIEW_GRAPH)) {
                logger_.trace("Switching application mode to graph view");
                Application.get().changeViewType(Application.ViewType.GRAPH);
            } else if (s.equals(MainMenu.Commands.MENU_VIEW_SAMPLE)) {
                logger_.trace("Switching application mode to sample view");
                Application.get().changeViewType(Application.ViewType.SAMPLE);
            } else if (s.equals(MainMenu.Commands.MENU_VIEW_COMPARE)) {
                logger_.trace("Switching application mode to compare view");
                Application.get().changeViewType(Application.ViewType.COMPARE);
            } else if (s.equals(MainMenu.Commands.MENU_VIEW_GROUP)) {
                logger_.trace("Switching application mode to group view");
                Application.get().changeViewType(Application.ViewType.GROUP);
            } else if (s.equals(MainMenu.Commands.MENU_VIEW_GROUP_COMPARE)) {
                logger_.trace("Switching application mode to group compare view");
                Application.get().changeViewType(Application.ViewType.GROUP_COMPARE);
            }
        } catch (Exception e) {
            // Exceptions from changeViewType are logged here with their stack trace instead of
            // propagating out of the Swing listener.
            String msg = "Error while handling view selection: " + e.toString();
            logger_.error(msg, e);
        }
    }
}
