package gartevex.viewer.group.table;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;

public class GroupTablePanel extends TablePanel {

	private static final long serialVersionUID = 1990772402246642204L;

	protected static Logger logger_ = Logger.getRootLogger();


	/**
	 * Creates a new table panel instance.  Note that this view uses
	 * three separate tabs for holding data within the GUI.
	 * 
	 * @throws TableException
	 * 	If there is an error creating this table panel instance
	 * @throws ConfigurationException
	 * 	If there is an error reading configuration values
	 */
	public GroupTablePanel()
	throws TableException, ConfigurationException
	{
		super();

		/*
		 * Initialize the different tab structure instances.  These
		 * are in place to create the individual tabs, and each of
		 * these objects contains a TableTabStatusBar instance that
		 * can be accessed later.
		 */
		geneTab_   = createGeneTab();
		spliceTab_ = createSpliceTab();
		uniProtTab_ = createUniProtTab();
		tabs_.put(TableTab.TabKind.GENE, geneTab_);
		tabs_.put(TableTab.TabKind.SPLICE, spliceTab_);
		tabs_.put(TableTab.TabKind.UNIPROT, uniProtTab_);
		
		/*
		 * Now dynamically add all the tabs to the panel
		 */
		this.addTab("Gene Summary", geneTab_);
		this.addTab("Splice Event", spliceTab_);
		this.addTab("UniProt Event", uniProtTab_);		
		this.setSelectedComponent(spliceTab_);
	}


}
