/*
 * Builds the sample details panel with three tabs, gene summary, splice event and UniProt event,
 * each created by the base panel. Each tab is stored in tabs_ under its kind so it can be found by
 * kind, and the splice tab is the one shown first.
 */
package gartevex.viewer.sample.table;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;

/**********************************************************************************************
 * Implements the Sample Details JPanel
 *
 * 
 **********************************************************************************************/
public class SampleTablePanel extends TablePanel
{
	private static final long serialVersionUID = -8233299346771535858L;
	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Constructor. Builds main details panel
	 * Adds all components
	 */
	public SampleTablePanel() throws TableException, ConfigurationException
	{	
		geneTab_ = createGeneTab();
		spliceTab_ = createSpliceTab();
		uniProtTab_ = createUniProtTab();
		
		// tabs_ maps each tab kind to its tab, so lookups by kind find the tabs created above.
		tabs_.put(TableTab.TabKind.GENE, geneTab_);
		tabs_.put(TableTab.TabKind.SPLICE, spliceTab_);
		tabs_.put(TableTab.TabKind.UNIPROT, uniProtTab_);
		
        addTab("Gene Summary", geneTab_);
        addTab("Splice Event", spliceTab_);
        addTab("UniProt Event", uniProtTab_);
		// The splice tab is selected at start even though it is the second tab added.
		setSelectedComponent(spliceTab_);
	}
	
}
