/*
 * Filter dialog for group tables that chooses which filter controls appear and how the active
 * filters are summarised, depending on whether the tab shows genes, splice events or UniProt
 * features. buildPanel stacks controls supplied by the TableFilterDialog base class in a vertical
 * panel. getFilterSummary builds the summary text from per-filter summary helpers for the same tab
 * kind.
 */
package gartevex.viewer.group.table;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import gartevex.viewer.base.table.TableFilterDialog;
import gartevex.viewer.base.table.TableTab;

public class GroupTableFilterDialog extends TableFilterDialog
                                    implements ActionListener
{
    private static final long serialVersionUID = 3542230243549237632L;

    public GroupTableFilterDialog(TableTab.TabKind tabKind) {
        super(tabKind);
    }

    public void buildPanel() {
        try {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

            // Get state configuration
            getStateConfig();

            // Build filter panels
            if (tabKind_ == TableTab.TabKind.GENE) {
                // Each branch ends with the apply/close control so it sits at the bottom of the
                // dialog.
                mainPanel.add(getAvgRpkmFilterControl());
                mainPanel.add(getNovelFilterControl());
                mainPanel.add(getSpliceFilterControl());
                mainPanel.add(getUniProtFilterControl());
                mainPanel.add(getApplyCloseControl());

                // The average RPKM filter starts checked for each of the three tab kinds.
                avgRpkmFilterCheckBox_.setSelected(true);
            }
            else if (tabKind_ == TableTab.TabKind.SPLICE) {
                mainPanel.add(getAvgRpkmFilterControl());
                mainPanel.add(getNovelFilterControl());
                mainPanel.add(getSpliceFilterControl());
                mainPanel.add(getMostSignificantFilterControl());
                // For splice tables the most-significant filter starts unchecked.
                mostSigCheckBox_.setSelected(false);
                mainPanel.add(getPsiFilterControl());
                mainPanel.add(getMagnitudeFilterControl());
                mainPanel.add(getApplyCloseControl());

                avgRpkmFilterCheckBox_.setSelected(true);
            }
            else if (tabKind_ == TableTab.TabKind.UNIPROT) {
                mainPanel.add(getAvgRpkmFilterControl());
                mainPanel.add(getFeatureTypeFilterControl());
                mainPanel.add(getPsiFilterControl());
                mainPanel.add(getApplyCloseControl());

                avgRpkmFilterCheckBox_.setSelected(true); 
            }

            add(mainPanel);
            pack();
        }
        catch (Exception e) {
            // The main panel is only added and packed at the end, so a failure part-way leaves the
            // dialog without it.
            String msg = "Error building Sample table toolbar";
            logger_.error(msg,e);
        }
    }

    // Get filter summary and make it available for display
    public String getFilterSummary() {
        // Each add...Summary call receives the text built so far and returns it extended; the
        // calls follow the order in which buildPanel adds the controls.
        String filterSummary = "";

        if (tabKind_ == TableTab.TabKind.GENE) {
            filterSummary = addAvgRpkmFilterSummary(filterSummary);
            filterSummary = addNovelSpliceFilterSummary(filterSummary);
            filterSummary = addSpliceTypeFilterSummary(filterSummary);
            filterSummary = addUniProtFilterSummary(filterSummary);
        }
        else if (tabKind_ == TableTab.TabKind.SPLICE) {
            filterSummary = addAvgRpkmFilterSummary(filterSummary);
            filterSummary = addNovelSpliceFilterSummary(filterSummary);
            filterSummary = addSpliceTypeFilterSummary(filterSummary);
            filterSummary = addMostSignificantFilterSummary(filterSummary);
            filterSummary = addAbsPsiFilterSummary(filterSummary);
        }
        else if (tabKind_ == TableTab.TabKind.UNIPROT) {
            filterSummary = addAvgRpkmFilterSummary(filterSummary);
            filterSummary = addFeatureTypeFilterSummary(filterSummary);
            filterSummary = addAbsPsiFilterSummary(filterSummary);
        }
        // An empty result means no helper added text, e.g. no filter is active, or the tab kind is
        // not one of the three handled.
        if (filterSummary.equals("")) {
            filterSummary = "no filter";
        }

        return filterSummary;
    }
}
