/*
 * Builds the filter dialog for the graph table's gene tab, which offers no filter controls, so the
 * dialog shows an empty, left-aligned 300 by 300 panel and the summary always reads "no filter".
 */
package gartevex.viewer.graph.table;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import gartevex.viewer.base.table.TableFilterDialog;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.widgets.WrapLayout;

public class GraphTableFilterDialog extends TableFilterDialog implements ActionListener
{
	private static final long serialVersionUID = 3542230243549237632L;
	

	public GraphTableFilterDialog(TableTab.TabKind tabKind)
	{
		super(tabKind);
	}

	@Override
	public void buildPanel()
	{
		try
		{
			JPanel mainPanel = new JPanel();
			mainPanel.setPreferredSize(new Dimension(300, 300));
			getStateConfig();
			
			WrapLayout fl = new WrapLayout();
			fl.setAlignment(FlowLayout.LEFT);
			mainPanel.setLayout(fl);
			
			// No filters for the gene tab yet
			if (tabKind_ == TableTab.TabKind.GENE)
			{
			}

			add(mainPanel);
			pack();
		}
		catch (Exception e)
		{
			// Any error while building is logged and swallowed, so the caller carries on and the
			// dialog may be left without its panel.
			String msg = "Error building Sample table toolbar";
			logger_.error(msg, e);
		}
	}

	@Override	
	public String getFilterSummary()
	{
		String filterSummary = "";
		if (tabKind_ == TableTab.TabKind.GENE)
		{
			// No filters yet, but if you add some, this is a good place to put them
		}
		if (filterSummary.equals(""))
		{
			filterSummary = "no filter"; 
		}
		return filterSummary;
	}
}
