/*
 * Builds the graph table panel with one tab, the gene tab from createGeneTab, which is registered
 * in tabs_ under the GENE kind and shown as "Gene Summary".
 */
package gartevex.viewer.graph.table;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;

public class GraphTablePanel extends TablePanel
{
	private static final long serialVersionUID = -8233299346771535858L;
	
	protected static Logger logger_ = Logger.getRootLogger();
	
	public GraphTablePanel() throws TableException, ConfigurationException
	{
			geneTab_ = createGeneTab();
			tabs_.put(TableTab.TabKind.GENE, geneTab_);
			addTab("Gene Summary", geneTab_);		
	}
}
