/*
 * Builds a vertical filter dialog for a comparison table whose controls depend on the tab kind,
 * and renders a text summary of the active filters for that same kind. buildPanel first calls
 * getStateConfig, then stacks the kind's filter controls with the apply/close control last, and
 * only then ticks that kind's default checkboxes. getFilterSummary passes one string through the
 * inherited add...FilterSummary helpers, each taking the text so far and returning it extended,
 * and falls back to "no filter" when none of them added anything.
 */
package gartevex.viewer.compare.table;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import gartevex.viewer.base.table.TableFilterDialog;
import gartevex.viewer.base.table.TableTab;

public class CompareTableFilterDialog extends TableFilterDialog implements ActionListener {

	private static final long serialVersionUID = -666281194580001153L;
	
	public CompareTableFilterDialog(TableTab.TabKind tabKind) {
		super(tabKind);
	}
	
	@Override
	public void buildPanel() {
		try {
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			
			/*
			 *   Filter Controls
			 */
			getStateConfig();

			// Each setSelected call below comes after the get...Control call for the same filter
			// in its branch, so a checkbox is only ticked once its control has been added to the
			// panel.
			if (tabKind_ == TableTab.TabKind.GENE) {
				mainPanel.add(getMinRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getUniProtFilterControl());
				mainPanel.add(getApplyCloseControl());

				// The gene tab opens with only the minimum RPKM filter ticked.
				minRpkmFilterCheckBox_.setSelected(true);
			}
			else if (tabKind_ == TableTab.TabKind.SPLICE) {
				mainPanel.add(getMinRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getMostSignificantFilterControl());
				mostSigCheckBox_.setSelected(true);
				mainPanel.add(getDeltaPsiFilterControl());
				mainPanel.add(getPValueFilterControl());
				mainPanel.add(getMagnitudeFilterControl());
				mainPanel.add(getApplyCloseControl());
				// The splice tab also opens with the RPKM, absolute delta PSI, p-value and
				// magnitude filters ticked; the novel and splice type controls keep whatever state
				// they were built with.
				minRpkmFilterCheckBox_.setSelected(true);
				absDeltaPsiFilterCheckBox_.setSelected(true);
				pValueFilterCheckBox_.setSelected(true);
				magnitudeFilterCheckBox_.setSelected(true);
			} else if (tabKind_ == TableTab.TabKind.UNIPROT) {
				mainPanel.add(getMinRpkmFilterControl());
				mainPanel.add(getFeatureTypeFilterControl());
				mainPanel.add(getDeltaPsiFilterControl());
				mainPanel.add(getApplyCloseControl());

				// The UniProt tab opens with the RPKM and absolute delta PSI filters ticked.
				minRpkmFilterCheckBox_.setSelected(true);
				absDeltaPsiFilterCheckBox_.setSelected(true);

			}

			// Assemble
			add(mainPanel);
			// Sizes the dialog to the preferred size of the assembled panel.
			pack();
		}
		catch(Exception e) {
			// Any exception is logged and not rethrown, so the caller gets no sign that building
			// failed and the dialog may hold only the controls added before the failure.
			String msg = "Error building Compare table toolbar";
			logger_.error(msg, e);
		}
	}

	@Override
	public String getFilterSummary() {
		String filterSummary = "";

		if (tabKind_ == TableTab.TabKind.GENE)  {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addUniProtFilterSummary(filterSummary);
		}
		else if (tabKind_ == TableTab.TabKind.SPLICE)  {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addMostSignificantFilterSummary(filterSummary);
			filterSummary = addAbsDeltaPsiFilterSummary(filterSummary);
			filterSummary = addPValueFilterSummary(filterSummary);
		} else if (tabKind_ == TableTab.TabKind.UNIPROT)  {
			filterSummary = addMinRpkmFilterSummary(filterSummary);
			filterSummary = addFeatureTypeFilterSummary(filterSummary);
			filterSummary = addAbsDeltaPsiFilterSummary(filterSummary);
		}

		// An empty string means no helper appended text for this kind.
		if(filterSummary.equals("")) {
			filterSummary = "no filter";
		}
		
		return filterSummary;
	}
}
