/*
 * Table model for group-of-samples tables, with one column layout per tab kind: genes, splice
 * events and UniProt features. setColumnNames lists the visible fixed columns, and
 * setViewSpecificColumnNos numbers the extra per-kind columns one after another from the last
 * fixed column. setData builds each row with its values in exactly that combined order, so these
 * three methods must change together. Rows are added on the Swing event thread while holding the
 * data_ lock, and initialSort applies a default sort key per kind through the table's row sorter.
 */
package gartevex.viewer.group.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import gartevex.common.sciobject.GroupSpliceSummary;
import gartevex.common.sciobject.GroupSummary;
import gartevex.common.sciobject.GroupUniProtSummary;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TableTab;

/*******************************************
 * Model class for a table displaying data *
 * in the scope of a group of samples.     *
 *******************************************/

public class GroupTableModel extends TableModel {
    private static final long serialVersionUID = 3441116790557822221L;

    public GroupTableModel(TableTab.TabKind kind, TableTab tab) {
        super(kind, tab);
    }

    // Sets the names of fixed columns based upon the kind of table
    protected void setColumnNames() {
        // The order here is the display order, and the row vectors built in setData begin with
        // values in this same order.
        ArrayList<String>columnNames = new ArrayList<String>();

        // Fixed column data items
        if (kind_ == TableTab.TabKind.GENE) {
            columnNames.add(Column.GENE_SYMBOL.toString());
            columnNames.add(Column.AVG_READS.toString());
            columnNames.add(Column.AVG_RPKM.toString());
            columnNames.add(Column.RPKM_STD_DEV.toString());
            columnNames.add(Column.NUM_SAMPLES.toString());
            columnNames.add(Column.SPLICE_EVENTS.toString());
            columnNames.add(Column.UNIPROT_EVENTS.toString());
        }
        else if (kind_ == TableTab.TabKind.SPLICE) {
            columnNames.add(Column.GENE_SYMBOL.toString());
            columnNames.add(Column.AVG_RPKM.toString());
            columnNames.add(Column.SPLICE_TYPE.toString());
            columnNames.add(Column.EXONS.toString());
            columnNames.add(Column.UPSTREAM_EXON.toString());
            columnNames.add(Column.DOWNSTREAM_EXON.toString());
            columnNames.add(Column.PSI.toString());
            columnNames.add(Column.MAGNITUDE.toString());
            columnNames.add(Column.PERCENT.toString());
        }
        else if (kind_ == TableTab.TabKind.UNIPROT) {
            columnNames.add(Column.GENE_SYMBOL.toString());
            columnNames.add(Column.AVG_RPKM.toString());
            columnNames.add(Column.EXONS.toString());
            columnNames.add(Column.FEATURE_TYPE.toString());
            columnNames.add(Column.FEATURE_DESCRIPTION.toString());
            columnNames.add(Column.PSI.toString());
        }
        // Names are appended to columnNames_; nothing already in it is removed.
        for (int i=0; i < columnNames.size(); i++) {
            columnNames_.add(columnNames.get(i));
        }
    }
    
    // Sets the column numbers for view-specific columns
    protected void setViewSpecificColumnNos() {
        // Expects columnNos_ to hold the fixed columns already, since each entry is the previous
        // column plus one; a missing key would make get return null and the unboxing throw.
        if (kind_ == TableTab.TabKind.GENE) {
            columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.UNIPROT_EVENTS)+1);
            columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.GRAPH_ID)+1);
        }
        else if (kind_ == TableTab.TabKind.SPLICE) {
            // Example: if PERCENT is column 8, NOVEL_SPLICE becomes 9, GRAPH_ID 10, ABS_PSI 11,
            // AS_ID 12 and MOST_SIGNIFICANT 13, the same order addSpliceData uses.
            columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.PERCENT)+1);
            columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.NOVEL_SPLICE)+1);
            columnNos_.put(Column.ABS_PSI, columnNos_.get(Column.GRAPH_ID)+1);
            columnNos_.put(Column.AS_ID, columnNos_.get(Column.ABS_PSI)+1);
            columnNos_.put(Column.MOST_SIGNIFICANT, columnNos_.get(Column.AS_ID)+1);
        }
        else if (kind_ == TableTab.TabKind.UNIPROT) {
            columnNos_.put(Column.ABS_PSI, columnNos_.get(Column.PSI)+1);
            columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.ABS_PSI)+1);
            columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.NOVEL_SPLICE)+1);
        }
    }

    // Copies the provided dataset into the table's data storage
    public void setData(ArrayList<Summary> data) throws TableException {
        // The list is copied now because the rows are built later on the event thread, so changes
        // the caller makes to its own list afterwards do not reach the table; kind_ is captured in
        // a final local for the inner class.
        final ArrayList<Summary> tempData = data != null ? new ArrayList<Summary>(data) : null;
        final TableTab.TabKind tabKind = kind_;

        if (data != null) {
            // Runnable that populates the table on the Swing event thread
            class SetData implements Runnable {
                GroupTableModel model_;     // Pointer to the table model
                public SetData(GroupTableModel model) {
                    model_ = model;
                }
                /**
                 * Nine values: the seven fixed gene columns, then the graph id and the
                 * novel-splice flag, matching GRAPH_ID and NOVEL_SPLICE in
                 * setViewSpecificColumnNos.
                 */
                public void addGeneData(GroupSummary summary) {
                    Vector<Object>row = new Vector<Object>();
                    row.add(summary.geneSymbol);
                    row.add(summary.avgReads);
                    row.add(summary.avgRPKM);
                    row.add(summary.RPKMStd);
                    row.add(summary.numSamples);
                    row.add(getEventString(summary.altSpliceEvents));
                    row.add(getEventString(summary.altProtEvents));
                    row.add(summary.id);
                    row.add(summary.novelSplice);
                    data_.add(row);
                }
                /**
                 * Fourteen values: nine fixed splice columns, then novel splice, graph id, abs
                 * PSI, AS id and most significant.
                 */
                public void addSpliceData(GroupSpliceSummary summary) {
                    Vector<Object>row = new Vector<Object>();
                    row.add(summary.geneSymbol);
                    row.add(summary.avgRpkm);
                    row.add(summary.spliceType);
                    row.add(summary.exons);
                    row.add(summary.startExonName);
                    row.add(summary.endExonName);
                    row.add(summary.psi);
                    row.add(summary.magnitude);
                    row.add(summary.getPct());
                    row.add(summary.novelSplice);
                    row.add(summary.graphId);
                    row.add(summary.absPsi);
                    row.add(summary.asId);
                    row.add(summary.mostSignificant);
                    data_.add(row);
                }
                /**
                 * Nine values: six fixed UniProt columns, then abs PSI, novel splice and graph id.
                 */
                public void addUniProtData(GroupUniProtSummary summary) {
                    Vector<Object>row = new Vector<Object>();
                    row.add(summary.geneSymbol);
                    row.add(summary.avgRpkm);
                    row.add(summary.exonName);
                    row.add(summary.featureType);
                    row.add(summary.featureDesc);
                    row.add(summary.psi);
                    row.add(summary.absPsi);
                    row.add(summary.novelSplice);
                    row.add(summary.graphId);
                    data_.add(row);
                }
                public void run() {
                    // Hold the data synchronize and fire the table update
                    synchronized (data_) {
                        for (Summary summary:tempData) {
                            if (tabKind == TableTab.TabKind.GENE) {
                                addGeneData((GroupSummary)summary);
                            }
                            else if (tabKind == TableTab.TabKind.SPLICE) {
                                addSpliceData((GroupSpliceSummary)summary);
                            }
                            else if (tabKind == TableTab.TabKind.UNIPROT) {
                                addUniProtData((GroupUniProtSummary)summary);
                            }
                        }
                        fireTableDataChanged();
                    }
                }
            }

            // Populate the table
            SwingUtilities.invokeLater(new SetData(this));
        }
        else {
            // A null dataset replaces the storage with an empty list straight away on the calling
            // thread, and no change event is fired.
            data_ = new ArrayList<Vector<Object>>();
        }
    }

    // Sets initial sort of the table contents
    public void initialSort() {
        // Each branch casts the table's row sorter to DefaultRowSorter. Gene tables sort
        // alphabetically by symbol; splice and UniProt tables sort by PSI with the highest first.
        if (kind_ == TableTab.TabKind.GENE) {
            // Mark the sort mechanism in which to sort
            @SuppressWarnings("unchecked")
            DefaultRowSorter<Object,Object> sorter = (DefaultRowSorter)
                                                    table_.getRowSorter();
            ArrayList <RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey> ();
            sortList.add(new RowSorter.SortKey(
                    columnNos_.get(Column.GENE_SYMBOL), SortOrder.ASCENDING));
            sorter.setSortKeys(sortList);
            sorter.sort();
        }
        else if (kind_ == TableTab.TabKind.SPLICE) {
            // Mark the sort mechanism in which to sort
            @SuppressWarnings("unchecked")
            DefaultRowSorter<Object,Object> sorter = (DefaultRowSorter)
                                                    table_.getRowSorter();
            ArrayList <RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey> ();
            sortList.add(new RowSorter.SortKey(
                    columnNos_.get(Column.PSI), SortOrder.DESCENDING));
            sorter.setSortKeys(sortList);
            sorter.sort();
        }
        else if (kind_ == TableTab.TabKind.UNIPROT) {
            // Mark the sort mechanism in which to sort
            @SuppressWarnings("unchecked")
            DefaultRowSorter<Object,Object> sorter = (DefaultRowSorter)
                                                    table_.getRowSorter();
            ArrayList <RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey> ();
            sortList.add(new RowSorter.SortKey(
                    columnNos_.get(Column.PSI), SortOrder.DESCENDING));
            sorter.setSortKeys(sortList);
            sorter.sort();
        }
    }
	
	/**
	 * Returns the value in the hidden AS_ID column. Only splice tables have that column, so other
	 * kinds return -1. rownumber goes straight to getValueAt, so it is a model row, not a sorted
	 * view row.
	 */
	public int getASID(int rownumber) {
		if (kind_==TableTab.TabKind.SPLICE) {
				return (Integer)getValueAt(rownumber,columnNos_.get(Column.AS_ID));
		} 
		
		return -1;
		
	}
}
