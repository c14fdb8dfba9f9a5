package gartevex.viewer.base.table;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;
import gartevex.viewer.Application.ViewType;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TableTab.TabKind;
import gartevex.viewer.compare.table.CompareTablePanel;
import gartevex.viewer.graph.table.GraphTablePanel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;
import gartevex.viewer.sample.table.SampleTablePanel;
import gartevex.viewer.utility.web.GeneCards;
import gartevex.viewer.widgets.TableGeneInfoPanel;

/**
 * A table of biological data for viewing, ordering, and searching.
 *
 */
public abstract class TablePanel extends JTabbedPane
									 implements ClipboardOwner,
											    MouseListener,
											    ActionListener,
											    ChangeListener {

	private static final long serialVersionUID = -7930496114254198373L;

	private static Logger       logger_	  = Logger.getRootLogger();
	private static Configuration state_   = null;	
	private static TablePanel   dataTable_ = null;
	
	//
	//This is the toolbar to the table
	//
	protected TableToolBar      toolBar_	      = null;
	protected TableModel        model_        = null;
	protected HashMap<TableTab.TabKind, TableModel> models_
										      = null;
										      
	protected JTable            rowTable_     = null;
	protected JScrollPane       scrollPane_   = null;
	protected TableStatusBar    statusBar_    = null;
	protected JPopupMenu        menu_		  = null;         
	protected Clipboard         clipboard_    = null;
	protected GeneCards         gc_           = new GeneCards();
	
	protected TableGeneInfoPanel geneInfoPanel_ = null;
	
	protected TableTab geneTab_   = null;
	protected TableTab spliceTab_ = null;
	protected TableTab uniProtTab_ = null;
	
	protected HashMap<TableTab.TabKind, TableTab> tabs_ = new HashMap<TableTab.TabKind, TableTab>();
	
	protected int       viewId_       = -1;
	protected String    species_      = "";
	
	public String  subViewName_ = "";
	
	protected int currentRow_       = -1;
	protected TableTab prevTab_		= null;
	
	protected TableTab.TabKind setDataTabKind_;
	
	protected int tabProgressBarValue_ = 0;
	
	public boolean isDataBeingLoaded_  = false; // true when background worker is loading data
	//
	//When true, a selected tab that has no data
	//and is not loading gets loaded individually
	//
	public boolean readyToLoadIndividualTab_ = false;
	
	protected static void getStateConfig()
		throws ConfigurationException {
		try {
			state_ = Configuration.get("state");
		} catch (ConfigurationException ce) {
			String msg = "Internal application error loading state configuration";
			logger_.error(msg);
			throw new ConfigurationException(msg, ce);
		}
	}
	
	
	/**
	 * Factory method to create a table panel instance
	 * @param type one of GRAPH, SAMPLE, COMPARE, GROUP, GROUP_COMPARE (see Application.ViewType)
	 * @return a table panel instance of the proper view type 
	 * @throws TableException
	 * @throws ConfigurationException
	 */
	public static TablePanel createInstance(ViewType type)
			throws TableException, ConfigurationException {
		if (state_ == null) getStateConfig();

		switch (type) {
		case GRAPH:
			dataTable_ = new GraphTablePanel();
			break;
		case SAMPLE:
			dataTable_ = new SampleTablePanel();
			break;
		case COMPARE:
			dataTable_ = new CompareTablePanel();
			break;
		case GROUP:
			dataTable_ = new GroupTablePanel();
			break;
		case GROUP_COMPARE:
			dataTable_ = new GroupCompareTablePanel();
			break;
		default:
			String msg = "Invalid table type specification: " + type;
			logger_.error(msg);
			throw new TableException(msg);
		}
		state_.setInteger("View.type", new Integer(type.value()));
		return dataTable_;
	}
	
	/**
	 * 
	 * @returns a table panel instance according to the state.config View.type property
	 * if the table is null, initialize it 
	 */
	public static TablePanel get()
		throws TableException, ConfigurationException {
		
		if (state_ == null) getStateConfig();
			
		if (dataTable_ == null) {
			ViewType type = null;
			type = ViewType.forValue(state_.getInteger("View.type", new Integer(ViewType.SAMPLE.value())));
			if (type == null) {
				type = ViewType.SAMPLE;
			}
			createInstance(type);
		}
		return dataTable_;
	}
		
	/**
	 * Instances are created through createInstance().
	 * @throws ConfigurationException 
	 */
	protected TablePanel() 
			throws TableException, ConfigurationException {
		this.setTabPlacement(JTabbedPane.TOP);
		this.addChangeListener(this);	
	}
	
	/* Return a tab with specified kind
	 * @param kind the specified kind of the tab
	 * @return specified tab, or null if there is none
	 */
	public TableTab getTab(TableTab.TabKind kind) {
		return tabs_.get(kind);
	}
	
	
	/**
	 * @return a tab of gene table
	**/
	protected TableTab createGeneTab() {
		TableTab geneTab = null;
		try {
			geneTab = new TableTab(this, TabKind.GENE);
		}
		catch (TableException te) {
			logger_.error("error in creating the gene tab");
		}
		
		return geneTab;
	}
	
	
	/**
	 * @return a tab of splice table
	**/
	protected TableTab createSpliceTab() {
		TableTab spliceTab = null;
		try {
			spliceTab = new TableTab(this, TabKind.SPLICE);
		}
		catch (TableException te) {
			logger_.error("error in creating the splice tab");
		}
		
		return spliceTab;				
	}
	
	/**
	 * @return a tab of UniProt table
	**/
	protected TableTab createUniProtTab () {
		TableTab uniProtTab = null;
		try {
			uniProtTab = new TableTab(this, TabKind.UNIPROT);
		} catch (TableException te) {
			logger_.error("error in creating the UniProt tab");
		}
		return uniProtTab;
		
	}

	public void revalidate() {
		super.revalidate();
	}
	
	/**
	 * 
	 * @return scrollPane of a table
	 */
	public JScrollPane getTableScrollPane() {
		return scrollPane_;
	}
	
	public void setSubViewName(String subViewName) {
		subViewName_ = subViewName;
	}
	
	public String getSubViewName() {
		return subViewName_;
	}
	
	/**
	 * Retrieve the data in a table and load them into the table.
	 * The details of data retrieval depend on subclasses.
	 * @param worker a background thread for data loading
	 * @param subViewName specified name representing the type of data loaded into the table
	 * @throws TableException
	 */
	public void startDataLoader(SwingWorker<ArrayList<Object>, Object> worker, String subViewName) 
		throws TableException {
		try {
			if (worker == null) {
				String msg = "Invalid worker instance passed to data loader in table panel";
				logger_.error(msg);
				throw new TableException(msg);
			}
			logger_.trace("Clearing current selection, blanking the image panel, and showing the glass pane");
			
			ImagePanel.get().getGeneImage().setBlank(true); 
			ImagePanel.get().getProteinImage().setBlank(true);
			clearAllTabTables();
			setAllTabProgressBars(0, "0%");
			isDataBeingLoaded_ = true;
			setAllTabStatusBarPlayStopButtonToStop();
			
			setSubViewName(subViewName);
			worker.execute();
		} catch (ImageException ie) {
			String msg = "Image exception caught while attempting to load table data";
			logger_.error(msg, ie);
			throw new TableException(msg, ie);
		} catch (Exception e) {
			String msg = "General exception caught while attempting to load table data";
			logger_.error(msg, e);
			throw new TableException(msg, e);
		}
	}
	
	/**
	 * @return the selected tab
	 */
	public TableTab getTab() {
		return (TableTab)this.getSelectedComponent();
	}

	public void clearAllTabTables() {
		for(TableTab tab : tabs_.values()) {
			tab.clearTable();
		}
	}
	
	public void disableAllTabs() {
		for(TableTab.TabKind kind : tabs_.keySet()) {
			this.setEnabledAt(kind.getNo(), false);
		}
	}
	
	public void enableTab(TableTab.TabKind kind) {
		this.setEnabledAt(kind.getNo(), true);
	}
	
	public void setAllTabProgressBars(int value, String text) {
		for(TableTab tab : tabs_.values()) {
			tab.setProgressBar(value, text);
		}
	}
	
	public void increaseAllTabProgressBars(int delta, String text) {
		for(TableTab tab : tabs_.values()) {
			tab.increaseProgressBar(delta, text);
		}
	}
	
	
	
	
	/**
	 * Sets the data of the default (splice) tab on the event dispatch thread.
	 * @param data is HashMap matching each TabKind with the corresponding Object(data) for the tab.
	 * @param args arguments passed on to the tab; the first one is the species
	 *             for graph views and the view id otherwise.
	 * @throws TableException
	 * 
	**/
	public void setData(HashMap<TableTab.TabKind, Object> data, Vector<Object> args) 
		throws TableException {
		
		logger_.trace("Setting table data");
		
		final HashMap<TableTab.TabKind, Object> runnableData;
		final Vector<Object> passArgs; // arguments to pass to the tab
		final int viewId;
		final String species;
		TabKind tabKind = null;
		
		//the  default tab to show data in the table panel is splice tab
		tabKind = TabKind.SPLICE; 
		setDataTabKind_ = tabKind;
		
		runnableData = new HashMap<TabKind, Object>();
		runnableData.put(tabKind, data.get(tabKind));

		
		if (this instanceof GraphTablePanel) {
			viewId  = -1;
			species = (String)args.elementAt(0);
		} else {
			viewId  = (Integer)args.elementAt(0);
			species = "";
		}
		
		passArgs = new Vector<Object>();
		passArgs.addAll(args);


		if (runnableData.size() != 0) {
			logger_.trace("Creating runnable inner class to update model data from primary dispatch thread");
			//
			// The runnable takes the HashMap of data specified
			// above and posts that information to the tab
			// of kind setDataTabKind_
			//
			final class SetTableData implements Runnable {
				
				public void run() {
					try {	
						viewId_ = viewId;
						species_ = species;
						TableTab tab = getTab(setDataTabKind_); 
						Object data = runnableData.get(setDataTabKind_);
						if (data != null) {
							tab.setData(data, passArgs);
						}		
					} catch (TableException te) {
						String msg = "Table error retrieving table model from within runnable class";
						logger_.error(msg, te);
					}
				}
			}
			
			logger_.trace("Executing table model data update");
			SetTableData runnable = new SetTableData();
			SwingUtilities.invokeLater(runnable);
		}
	}
		
	
	/**
	 * The following listener methods do nothing here;
	 * subclasses may override them.
	 * 
	 * @param actionEvent is the event by actions.
	 */
	public void actionPerformed(ActionEvent actionEvent) {};
	public void lostOwnership (Clipboard clipboard, Transferable contents) {};
	public void mouseClicked(MouseEvent e) {};
	public void mouseEntered(MouseEvent e) {};
	public void mouseExited(MouseEvent e) {};              
	public void mousePressed(MouseEvent e) {};
	public void mouseReleased(MouseEvent e) {};

	/** When a tab is selected, hide the previous tab's filter dialog
	 * and load the selected tab if it has no data and is not loading.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if(prevTab_ == null) {
			prevTab_ = tabs_.get(TableTab.TabKind.GENE);
		}
		
		//hide the previous tab's filter dialog
		prevTab_.getTableFilterDialog().setVisible(false);
		
		prevTab_ = getTab();
		TableTab tab = getTab();
		
		if (readyToLoadIndividualTab_ == true) {
			//
			//Check if the tab is loading before reloading the tab
			//
			if (tab.isDataBeingLoaded_ == false) {
				//
				//Check the tab has no data as well before going ahead
				//to reload it because it might already
				//have been loaded via the over-arching reload process
				//
				if (tab.getTableModel().data_.size() == 0) {
					if (this instanceof SampleTablePanel) 
						Application.get().getMainToolBar().loadSample();
					else if (this instanceof CompareTablePanel)
						Application.get().getMainToolBar().loadCompare();
					else if (this instanceof GroupTablePanel)
						Application.get().getMainToolBar().loadGroup();
					else if (this instanceof GroupCompareTablePanel)
						Application.get().getMainToolBar().loadGroupCompare();
					else if (this instanceof GraphTablePanel) 
						Application.get().getMainToolBar().loadGraphs();
				}
			}
		}
	}
	
	/**
	 * 
	 * @return false if all tab data load has been finished,
	 * 		   true  otherwise
	 */
	public boolean updateDataBeingLoaded() {

		if (this instanceof GraphTablePanel) {

			this.isDataBeingLoaded_ = this.tabs_.get(TableTab.TabKind.GENE).isDataBeingLoaded_;
		} else {

			this.isDataBeingLoaded_ = false;
			for(TableTab tab : tabs_.values()) {

				this.isDataBeingLoaded_ = this.isDataBeingLoaded_ || tab.isDataBeingLoaded_;					
			}
		}
		return this.isDataBeingLoaded_;
	}
	
	
	/**
	 * set all the play/stop buttons in the status bars to play
	 */
	public void setAllTabStatusBarPlayStopButtonToPlay() {
		for(TableTab tab : tabs_.values()) {
			tab.getStatusBar().setPlayStopButtonToPlay();
		}
	}

	/**
	 * set all the play/stop buttons in the status bars to stop
	 */
	public void setAllTabStatusBarPlayStopButtonToStop() {
		for(TableTab tab : tabs_.values()) {
			tab.getStatusBar().setPlayStopButtonToStop();			
		}
	}
	/**
	 * calculate the column widths in all the tables
	 */
	public void calcColumnWidthsInAllTabs() {
		for(TableTab tab : tabs_.values()) {
			tab.calcColumnWidths();
		}
	}
	
	/**
	 * set local filters on all tables
	 */
	public void setFiltersOnAllTabs() {
		for(TableTab tab : tabs_.values()) {
			try {
				tab.getTableModel().setFilters(tab.getTable());
			} catch(Exception error) {
				logger_.error("Error setting local filters on the " + tab.getName() + " tab", error);
			}
		}
	}
	
	
	/**
	 * set the first gene to be a current gene
	 */
	public void setFirstItem() {
		toolBar_.setFirstItem();
	}
	
	/*
	 * return id in a specific view
	 */
	public int getID() {
		return viewId_;
	}
}
