package gartevex.viewer.groupcompare.table;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;

/**
 * Group compare table panel. This class contains 3 table tabs: Gene summary,
 * Splice event and UniProt event.
 */
public class GroupCompareTablePanel extends TablePanel {
	private static final long serialVersionUID = -96859652433393360L;

	protected static Logger logger_ = Logger.getRootLogger();

	/**
	 * The default Constructor of the group compare table panel class
	 * 
	 * @throws TableException
	 * @throws ConfigurationException
	 */
	public GroupCompareTablePanel() throws TableException,
			ConfigurationException {
		this.geneTab_ = createGeneTab();
		this.spliceTab_ = createSpliceTab();
		this.uniProtTab_ = createUniProtTab();
		this.tabs_.put(TableTab.TabKind.GENE, this.geneTab_);
		this.tabs_.put(TableTab.TabKind.SPLICE, this.spliceTab_);
		this.tabs_.put(TableTab.TabKind.UNIPROT, this.uniProtTab_);
		this.addTab("Gene Summary", this.geneTab_);
		this.addTab("Splice Event", this.spliceTab_);
		this.addTab("UniProt Event", this.uniProtTab_);
		this.setSelectedComponent(this.spliceTab_);
	}

}
