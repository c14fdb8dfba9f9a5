/*
 * Table model for the group-comparison viewer that lays out one of three tables (gene summary,
 * splice event or UniProt event) according to the tab kind. setColumnNames picks the visible
 * headers, and setViewSpecificColumnNos then appends hidden column numbers after the last visible
 * one; it relies on columnNos_ already holding positions for the visible columns. setData copies
 * incoming summaries and, on the Swing event thread, appends one row per summary in that same
 * column order. initialSort and getASID read the column numbers back to sort the view and to fetch
 * a splice row's AS id.
 */
package gartevex.viewer.groupcompare.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import gartevex.common.sciobject.GroupCompareSpliceSummary;
import gartevex.common.sciobject.GroupCompareSummary;
import gartevex.common.sciobject.GroupCompareUniProtSummary;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TableTab;

public class GroupCompareTableModel extends TableModel {

	private static final long serialVersionUID = -2357404341591660004L;

	public GroupCompareTableModel(TableTab.TabKind kind, TableTab grandParent) {
		super(kind, grandParent);
	}

	/**
	 * Visible headers per kind: 7 for GENE, 13 for SPLICE and 7 for UNIPROT. Their order must
	 * match the first values that the matching add...Data method puts into each row, or cells land
	 * under the wrong header.
	 */
	protected void setColumnNames() {

		ArrayList<String> columnNames = new ArrayList<String>();

		if (kind_ == TableTab.TabKind.GENE) {

			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_1.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_2.toString());
			columnNames.add(Column.NUM_SAMPLES_GROUP_1.toString());
			columnNames.add(Column.NUM_SAMPLES_GROUP_2.toString());
			columnNames.add(Column.SPLICE_EVENTS.toString());
			columnNames.add(Column.UNIPROT_EVENTS.toString());

		} else if (kind_ == TableTab.TabKind.SPLICE) {

			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_1.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_2.toString());
			columnNames.add(Column.SPLICE_TYPE.toString());
			columnNames.add(Column.EXONS.toString());
			columnNames.add(Column.UPSTREAM_EXON.toString());
			columnNames.add(Column.DOWNSTREAM_EXON.toString());
			columnNames.add(Column.DIRECTION.toString());
			columnNames.add(Column.DELTA_PSI.toString());
			columnNames.add(Column.P_VALUE.toString());
			columnNames.add(Column.MAGNITUDE.toString());
			columnNames.add(Column.PERCENT1.toString());
			columnNames.add(Column.PERCENT2.toString());

		}

		else if (kind_ == TableTab.TabKind.UNIPROT) {

			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_1.toString());
			columnNames.add(Column.AVG_RPKM_GROUP_2.toString());
			columnNames.add(Column.EXONS.toString());
			columnNames.add(Column.FEATURE_TYPE.toString());
			columnNames.add(Column.FEATURE_DESCRIPTION.toString());
			columnNames.add(Column.DELTA_PSI.toString());
		}

		// Names are appended to columnNames_ rather than replacing it.
		for (int i = 0; i < columnNames.size(); i++)
			this.columnNames_.add(columnNames.get(i));

	}

	/**
	 * Each hidden column takes the previous column's number plus one. For example, if PERCENT2
	 * sits at 12 in SPLICE, then NOVEL_SPLICE is 13, GRAPH_ID 14, ABS_DELTA_PSI 15, AS_ID 16 and
	 * MOST_SIGNIFICANT 17, which matches the 18 values addSpliceData writes. The
	 * GRAPH_ID/NOVEL_SPLICE order differs by kind to match each row builder.
	 */
	protected void setViewSpecificColumnNos() {

		if (kind_ == TableTab.TabKind.GENE) {

			this.columnNos_.put(Column.GRAPH_ID,
					this.columnNos_.get(Column.UNIPROT_EVENTS) + 1);
			this.columnNos_.put(Column.NOVEL_SPLICE,
					this.columnNos_.get(Column.GRAPH_ID) + 1);

		} else if (kind_ == TableTab.TabKind.SPLICE) {

			this.columnNos_.put(Column.NOVEL_SPLICE,
					this.columnNos_.get(Column.PERCENT2) + 1);
			this.columnNos_.put(Column.GRAPH_ID,
					this.columnNos_.get(Column.NOVEL_SPLICE) + 1);
			this.columnNos_.put(Column.ABS_DELTA_PSI,
					this.columnNos_.get(Column.GRAPH_ID) + 1);
			this.columnNos_.put(Column.AS_ID,
					this.columnNos_.get(Column.ABS_DELTA_PSI) + 1);
			this.columnNos_.put(Column.MOST_SIGNIFICANT,
					this.columnNos_.get(Column.AS_ID) + 1);

		} else if (kind_ == TableTab.TabKind.UNIPROT) {

			this.columnNos_.put(Column.GRAPH_ID,
					this.columnNos_.get(Column.DELTA_PSI) + 1);
			this.columnNos_.put(Column.NOVEL_SPLICE,
					this.columnNos_.get(Column.GRAPH_ID) + 1);
			this.columnNos_.put(Column.ABS_DELTA_PSI,
					this.columnNos_.get(Column.NOVEL_SPLICE) + 1);
		}

	}

	public void setData(ArrayList<Summary> data) throws TableException {
		// The list is copied so that the rows built later on the event thread come from the
		// contents at call time, not from whatever the caller's list holds by then.
		ArrayList<Summary> tempData = data != null ? new ArrayList<Summary>(data) : null;
		final TableTab.TabKind tabKind = kind_;

		if (data != null) {
			// Each run appends to data_ rather than replacing it, so successive calls accumulate
			// rows.
			class SetData implements Runnable {

				GroupCompareTableModel model_;

				public SetData(GroupCompareTableModel model) {
					this.model_ = model;
				}

				/**
				 * Gene rows hold 9 values: the 7 visible ones, then the graph id and novel-splice
				 * flag in hidden columns.
				 */
				public void addGeneData(GroupCompareSummary summary) {
					Vector<Object> row = new Vector<Object>();
					row.add(summary.geneSymbol);
					row.add(Double.valueOf(summary.RPKM_1));
					row.add(Double.valueOf(summary.RPKM_2));
					row.add(Integer.valueOf(summary.samples_1));
					row.add(Integer.valueOf(summary.samples_2));
					row.add(getEventString(summary.spliceEvents));
					row.add(getEventString(summary.protEvents));
					row.add(Integer.valueOf(summary.id));
					row.add(Integer.valueOf(summary.novelSplice));
					data_.add(row);
				}

				public void addSpliceData(GroupCompareSpliceSummary summary) {
					Vector<Object> row = new Vector<Object>();
					row.add(summary.geneSymbol);
					row.add(Double.valueOf(summary.avgRpkm1));
					row.add(Double.valueOf(summary.avgRpkm2));
					row.add(summary.spliceType);
					row.add(summary.exons);
					row.add(summary.startExonName);
					row.add(summary.endExonName);
					row.add(summary.direction);
					row.add(Double.valueOf(summary.deltaPsi));
					row.add(Double.valueOf(summary.pValue));
					row.add(Double.valueOf(summary.magnitude));
					row.add(Double.valueOf(summary.group1Pct));
					row.add(Double.valueOf(summary.group2Pct));
					row.add(Integer.valueOf(summary.novelSplice));
					row.add(Integer.valueOf(summary.graphId));
					row.add(Double.valueOf(summary.absDeltePsi));
					row.add(Integer.valueOf(summary.asId));
					row.add(Boolean.valueOf(summary.mostSignificant));
					data_.add(row);
				}

				/**
				 * UniProt rows hold 10 values: 7 visible, then graph id, novel splice and absolute
				 * delta PSI.
				 */
				public void addUniProtData(GroupCompareUniProtSummary summary) {
					Vector<Object> row = new Vector<Object>();
					row.add(summary.geneSymbol);
					row.add(Double.valueOf(summary.avgRpkm1));
					row.add(Double.valueOf(summary.avgRpkm2));
					row.add(summary.exonName);
					row.add(summary.featureType);
					row.add(summary.featureDesc);
					row.add(Double.valueOf(summary.deltaPsi));
					row.add(Integer.valueOf(summary.graphId));
					row.add(Integer.valueOf(summary.novelSplice));
					row.add(Double.valueOf(summary.absDeltaPsi));
					data_.add(row);
				}

				public void run() {
					// Appending and the change notification happen under the data_ lock, so other
					// code synchronizing on data_ never sees a half-added batch.
					synchronized (data_) {
						// Every element is cast to the summary type for the tab kind; an element
						// of another type throws ClassCastException here, on the event thread.
						for (Object obj : tempData) {
							if (tabKind == TableTab.TabKind.GENE)
								addGeneData((GroupCompareSummary) obj);
							else if (tabKind == TableTab.TabKind.SPLICE)
								addSpliceData((GroupCompareSpliceSummary) obj);
							else if (tabKind == TableTab.TabKind.UNIPROT)
								addUniProtData((GroupCompareUniProtSummary) obj);
						}
						fireTableDataChanged();
					}
				}
			}

			// The rows are added later on the event thread, so setData returns before they are
			// visible.
			SwingUtilities.invokeLater(new SetData(this));

		} else {
			// A null list discards all existing rows and hides the glass pane, without firing a
			// table change event.
			this.data_ = new ArrayList<Vector<Object>>();
			Application.get().hideGlassPane();
		}

		return;
	}

	/**
	 * Default ordering: GENE by gene symbol ascending, SPLICE by p-value ascending (most
	 * significant first), and UNIPROT by delta PSI descending. Each branch requires the table's
	 * row sorter to be a DefaultRowSorter.
	 */
	public void initialSort() {
		if (kind_ == TableTab.TabKind.GENE) {
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_
					.getRowSorter();
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_
					.get(Column.GENE_SYMBOL), SortOrder.ASCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		} else if (kind_ == TableTab.TabKind.SPLICE) {
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_
					.getRowSorter();
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.P_VALUE),
					SortOrder.ASCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		} else if (kind_ == TableTab.TabKind.UNIPROT) {
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_
					.getRowSorter();
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(
					columnNos_.get(Column.DELTA_PSI), SortOrder.DESCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}

		return;
	}

	/**
	 * The row number is used directly with getValueAt, so it is a model index. Non-splice tabs
	 * have no AS id column and get -1; a null cell would throw on unboxing.
	 */
	public int getASID(int rownumber) {
		if (kind_ == TableTab.TabKind.SPLICE)
			return (Integer) getValueAt(rownumber,
					columnNos_.get(Column.AS_ID));
		else
			return -1;
	}

}
