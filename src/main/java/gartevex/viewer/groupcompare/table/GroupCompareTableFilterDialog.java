/*
 * Builds the table filter dialog for group comparisons, picking controls by tab kind: gene, splice
 * or UniProt. buildPanel stacks the chosen controls vertically and checks a set of filters by
 * default. getFilterSummary branches on the same tab kind to join the matching filter descriptions
 * into one string. Each add...Summary call takes the summary so far and returns it extended. When
 * nothing is added, the summary is "no filter". Tab kinds other than these three get an empty
 * panel and the "no filter" summary.
 */
package gartevex.viewer.groupcompare.table;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import gartevex.viewer.base.table.TableFilterDialog;
import gartevex.viewer.base.table.TableTab;

public class GroupCompareTableFilterDialog extends TableFilterDialog
		implements ActionListener {

	// serial version
	private static final long serialVersionUID = -666281194580001153L;

	public GroupCompareTableFilterDialog(TableTab.TabKind tabKind) {
		super(tabKind);
	}

	// =========================================================================
	
	public void buildPanel() {
		try {
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

			// State configuration is read before any control is created.
			getStateConfig();

			if (tabKind_ == TableTab.TabKind.GENE) {
				mainPanel.add(getMinRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getUniProtFilterControl());
				mainPanel.add(getApplyCloseControl());

				// default value
				minRpkmFilterCheckBox_.setSelected(true);

			} else if (tabKind_ == TableTab.TabKind.SPLICE) {

				mainPanel.add(getMinRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getMostSignificantFilterControl());
				mainPanel.add(getPValueFilterControl());
				mainPanel.add(getDeltaPsiFilterControl());
				mainPanel.add(getMagnitudeFilterControl());
				mainPanel.add(getMinGroupPctFilterControl());
				mainPanel.add(getApplyCloseControl());

				// default value
				minRpkmFilterCheckBox_.setSelected(true);
				// On the splice tab, five filters start checked; novel, splice type and minimum
				// group percentage do not.
				absDeltaPsiFilterCheckBox_.setSelected(true);
				pValueFilterCheckBox_.setSelected(true);
				magnitudeFilterCheckBox_.setSelected(true);
				mostSigCheckBox_.setSelected(true);

			} else if (tabKind_ == TableTab.TabKind.UNIPROT) {
				mainPanel.add(getMinRpkmFilterControl());

				mainPanel.add(getFeatureTypeFilterControl());
				mainPanel.add(getDeltaPsiFilterControl());
				mainPanel.add(getApplyCloseControl());

				// default value
				minRpkmFilterCheckBox_.setSelected(true);
				absDeltaPsiFilterCheckBox_.setSelected(true);

			}
			add(mainPanel);
			pack();
		} catch (Exception exception) {
			String msg = "Error building Compare table toolbar";
			logger_.error(msg, exception);
		}
	}

	public String getFilterSummary() {
		String filterSummary = "";

		// add applicable filter summary info

		// gene tab
		if (tabKind_ == TableTab.TabKind.GENE) {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addUniProtFilterSummary(filterSummary);

			// splice tab
		} else if (tabKind_ == TableTab.TabKind.SPLICE) {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addMostSignificantFilterSummary(filterSummary);
			filterSummary = addAbsDeltaPsiFilterSummary(filterSummary);
			filterSummary = addPValueFilterSummary(filterSummary);
			filterSummary = addMinGroupPctFilterSummary(filterSummary);

			// uniprot
		} else if (tabKind_ == TableTab.TabKind.UNIPROT) {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addFeatureTypeFilterSummary(filterSummary);
			filterSummary = addAbsDeltaPsiFilterSummary(filterSummary);
		}

		// no filter?
		if (filterSummary.equals("")) {
			filterSummary = "no filter";
		}
		return filterSummary;
	}

	// =========================================================================
}
