/*
 * Builds the filter dialog for the sample table and the text summary of its active filters,
 * choosing which controls and summary pieces to use from the tab kind given to the constructor
 * (gene, splice or UniProt). The controls and summary pieces come from the base dialog; this class
 * only picks them and sets their order. buildPanel and getFilterSummary branch on the same tab
 * kind, so a control added to one kind's panel usually needs its summary piece added to the same
 * kind in getFilterSummary.
 */
package gartevex.viewer.sample.table;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import gartevex.viewer.base.table.TableFilterDialog;
import gartevex.viewer.base.table.TableTab;

/**********************************************************************************************
 * Implements the control panel for the Sample Table View
 *
 * 
 **********************************************************************************************/
public class SampleTableFilterDialog extends TableFilterDialog
{
	private static final long serialVersionUID = 3542230243549237632L;

	/**
	 * Constructor
	 * @param tabKind - The kind of the current table tab
	 */
	public SampleTableFilterDialog(TableTab.TabKind tabKind)
	{
		super(tabKind);
	}
	
	/**
	 * Builds the SampleTableControl panel
	 */
	@Override
	public void buildPanel() {
		try {
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			
			getStateConfig();
			
			// Controls are stacked top to bottom in the order added, with apply and close always
			// last. A tab kind not matched here still gets the empty main panel added and packed.
			if (tabKind_ == TableTab.TabKind.GENE) {
				mainPanel.add(getGeneRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getUniProtFilterControl());
				mainPanel.add(getApplyCloseControl());
			}
			else if (tabKind_ == TableTab.TabKind.SPLICE) {
				mainPanel.add(getGeneRpkmFilterControl());
				mainPanel.add(getNovelFilterControl());
				mainPanel.add(getSpliceFilterControl());
				mainPanel.add(getMostSignificantFilterControl());
				// The most-significant checkbox is cleared right after its control is built, so
				// the splice dialog opens with that filter unchecked.
				mostSigCheckBox_.setSelected(false);
				mainPanel.add(getIncludedCountsFilterControl());
				mainPanel.add(getexcludedCountsFilterControl());
				mainPanel.add(getPsiFilterControl());
				mainPanel.add(getMagnitudeFilterControl());
				mainPanel.add(getApplyCloseControl());				
			}
			else if (tabKind_ == TableTab.TabKind.UNIPROT) {
				mainPanel.add(getGeneRpkmFilterControl());
				mainPanel.add(getFeatureTypeFilterControl());
				mainPanel.add(getPsiFilterControl());
				mainPanel.add(getApplyCloseControl());				
			}
			
			add(mainPanel);
			pack();
		}
		catch (Exception e) {
			String msg = "Error building Sample table toolbar";
			logger_.error(msg, e);
		}
	}	
	
	/**
	 * Gets the filter summary string for the current view
	 * @return String containing all filter values
	 */
	@Override
	public String getFilterSummary() {
		// Each add*FilterSummary call takes the summary built so far and returns it extended.
		// Starting from an empty string lets the check below tell that no piece added any text.
		String filterSummary = "";
		
		if (tabKind_ == TableTab.TabKind.GENE) {
			filterSummary = addGeneRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addUniProtFilterSummary(filterSummary);
		}
		else if (tabKind_ == TableTab.TabKind.SPLICE) {
			filterSummary = addGeneRpkmFilterSummary(filterSummary);
			filterSummary = addNovelSpliceFilterSummary(filterSummary);
			filterSummary = addSpliceTypeFilterSummary(filterSummary);
			filterSummary = addMostSignificantFilterSummary(filterSummary);
			filterSummary = addIncludedCountsFilterSummary(filterSummary);
			filterSummary = addExcludedCountsFilterSummary(filterSummary);
			filterSummary = addAbsPsiFilterSummary(filterSummary);
		}
		else if (tabKind_ == TableTab.TabKind.UNIPROT) {
			filterSummary = addGeneRpkmFilterSummary(filterSummary);
			filterSummary = addFeatureTypeFilterSummary(filterSummary);
			filterSummary = addAbsPsiFilterSummary(filterSummary);
		}
		
		// An empty result means no filter piece contributed text, and the user sees "no filter"
		// instead of a blank.
		if (filterSummary.equals(""))
			filterSummary = "no filter";
		
		return filterSummary;
	}
	
}
