/*
 * Table model for the three comparison tabs: it sets the visible column names for each kind,
 * places hidden trailing columns after them, turns summary objects into row vectors and sets each
 * kind's first sort. setColumnNames lists the visible columns and setViewSpecificColumnNos numbers
 * the extra ones from those. The add...Data builders in setData must put values in exactly that
 * order, position by position. setData copies its input and adds the rows later on the Swing event
 * thread while holding a lock on data_, then tells listeners the data changed.
 */
package gartevex.viewer.compare.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import gartevex.common.sciobject.CompareSpliceSummary;
import gartevex.common.sciobject.CompareSummary;
import gartevex.common.sciobject.CompareUniProtSummary;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.Application;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TableTab;

public class CompareTableModel extends TableModel {
	
	private static final long serialVersionUID = 4549956544060400995L;

	public CompareTableModel(TableTab.TabKind kind, TableTab tab) {
		super(kind, tab);
	}

	@Override
	protected void setViewSpecificColumnNos() {
		// Each put reads a number set by an earlier line, so the order of the puts matters. Gene
		// example: if UNIPROT_EVENTS is index 4, the fifth visible name, then GRAPH_ID is 5 and
		// NOVEL_SPLICE is 6. This matches addGeneData, which puts id at index 5 and novelSplice at
		// index 6.
		if(kind_ == TableTab.TabKind.GENE) {
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.UNIPROT_EVENTS) + 1);
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.GRAPH_ID) + 1);
			
		}
		else if(kind_ == TableTab.TabKind.SPLICE) {
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.MAGNITUDE) + 1);
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.NOVEL_SPLICE) + 1);
			// The +2 skips one index. For example, if MAGNITUDE is index 10, then NOVEL_SPLICE is
			// 11, GRAPH_ID is 12, ABS_DELTA_PSI is 14 and MOST_SIGNIFICANT is 15. Index 13 holds
			// asId in addSpliceData, which gets no column number here.
			columnNos_.put(Column.ABS_DELTA_PSI, columnNos_.get(Column.GRAPH_ID) + 2);
			columnNos_.put(Column.MOST_SIGNIFICANT, columnNos_.get(Column.ABS_DELTA_PSI) + 1);
		} else if(kind_ == TableTab.TabKind.UNIPROT) {
			// UniProt example: if DELTA_PSI is index 6, then GRAPH_ID is 7, NOVEL_SPLICE is 8 and
			// ABS_DELTA_PSI is 9, as in addUniProtData.
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.DELTA_PSI) + 1);
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.GRAPH_ID) + 1);

			columnNos_.put(Column.ABS_DELTA_PSI, columnNos_.get(Column.NOVEL_SPLICE) + 1);
		}
	}
	
	@Override
	protected void setColumnNames() {
		ArrayList<String> columnNames = new ArrayList<String>();

		if(kind_ == TableTab.TabKind.GENE) {
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_1.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_2.toString());
			columnNames.add(Column.SPLICE_EVENTS.toString());
			columnNames.add(Column.UNIPROT_EVENTS.toString());
		}
		else if(kind_ == TableTab.TabKind.SPLICE) {
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_1.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_2.toString());
			columnNames.add(Column.SPLICE_TYPE.toString());
			columnNames.add(Column.EXONS.toString());
			columnNames.add(Column.UPSTREAM_EXON.toString());
			columnNames.add(Column.DOWNSTREAM_EXON.toString());
			columnNames.add(Column.DIRECTION.toString());
			columnNames.add(Column.DELTA_PSI.toString());
			columnNames.add(Column.P_VALUE.toString());
			columnNames.add(Column.MAGNITUDE.toString());
		} else if (kind_ == TableTab.TabKind.UNIPROT) {
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_1.toString());
			columnNames.add(Column.GENE_RPKM_SAMPLE_2.toString());
			columnNames.add(Column.EXONS.toString());

			columnNames.add(Column.FEATURE_TYPE.toString());
			columnNames.add(Column.FEATURE_DESCRIPTION.toString());
			columnNames.add(Column.DELTA_PSI.toString());
		}

		// The names are appended to the inherited list rather than replacing it.
		for(int i = 0; i < columnNames.size(); i++) {
			columnNames_.add(columnNames.get(i));
		}
	}

	@Override
	public void setData(ArrayList<Summary> data) throws TableException {

		// The list is copied now because the rows are read later on the event thread, so later
		// changes to the caller's list do not reach the table.
		final ArrayList <Summary> tempData = data != null ? new ArrayList<Summary>(data) : null;
		// The kind is copied into a final local so the local class below can read it.
		final TableTab.TabKind tabKind = kind_;
		if(data != null) {
			/**
			 * Loads compare data into the table
			 */
			class SetData implements Runnable {
				CompareTableModel model_ = null;

				public SetData(CompareTableModel model) {
					model_ = model;
				}

				/**
				 * Visible values come first, in setColumnNames order, then the hidden ones, in the
				 * order set by setViewSpecificColumnNos.
				 */
				public void addGeneData(CompareSummary summary) {
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(new Double(summary.RPKM_1));
					row.add(new Double(summary.RPKM_2));
					row.add(getEventString(summary.spliceEvents));
					row.add(getEventString(summary.uniprotEvents));
					row.add(new Integer(summary.id));
					row.add(new Integer(summary.novelSplice));

					data_.add(row);
				}
				
				public void addSpliceData(CompareSpliceSummary summary) {
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(new Double(summary.geneRpkm1));
					row.add(new Double(summary.geneRpkm2));
					row.add(summary.spliceType);
					row.add(summary.exons);
					row.add(summary.startExonName);
					row.add(summary.endExonName);
					row.add(summary.direction);
					row.add(summary.deltaPsi);
					row.add(summary.pValue);
					row.add(summary.magnitude);

					row.add(summary.novelSplice);
					row.add(summary.graphId);
					// asId fills the index that setViewSpecificColumnNos skips with its +2.
					row.add(new Integer(summary.asId));
					row.add(summary.absDeltePsi);
					
					row.add(summary.mostSignificant);
					
					data_.add(row);
				}
				
				public void addUniProtData(CompareUniProtSummary summary) {
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(new Double(summary.rpkm1));
					row.add(new Double(summary.rpkm2));
					row.add(summary.exonName);

					row.add(summary.featureType);
					row.add(summary.featureDesc);
					row.add(summary.deltaPsi);
					row.add(new Integer(summary.graphId));
					row.add(summary.novelSplice);
					row.add(summary.absDeltaPsi);
					
					data_.add(row);
				}

				@Override
				public void run() {
					// Other code that locks on data_ cannot see a chunk half added. The casts need
					// every summary to match the tab kind; a summary of another type throws
					// ClassCastException on the event thread.
					synchronized(data_) {
						for(Summary summary : tempData) {
							if(tabKind == TableTab.TabKind.GENE) {
								addGeneData((CompareSummary)summary);
							}
							else if(tabKind == TableTab.TabKind.SPLICE) {
								addSpliceData((CompareSpliceSummary)summary);
							} else if(tabKind == TableTab.TabKind.UNIPROT) {
								addUniProtData((CompareUniProtSummary)summary);
							}
						}
						// One change event is fired per call, after all its rows are added.
						fireTableDataChanged();
					}
				}
			}	

			// setData returns before any row is added; the rows appear later, on the event thread.
			SwingUtilities.invokeLater(new SetData(this));
		}
		else {
			// A null list empties the data and hides the glass pane right away, on the calling
			// thread.
			data_ = new ArrayList<>();
			Application.get().hideGlassPane();
		}
	}
	
	@Override
	public void initialSort() {
		if(kind_ == TableTab.TabKind.GENE) {
			// The cast needs the table's row sorter to be a DefaultRowSorter. Gene rows sort by
			// symbol A to Z, splice rows by smallest p-value first, and UniProt rows by largest
			// delta PSI first.
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_.getRowSorter();
			
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.GENE_SYMBOL), SortOrder.ASCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
		else if(kind_ == TableTab.TabKind.SPLICE) {
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_.getRowSorter();
			
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.P_VALUE), SortOrder.ASCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		} else if(kind_ == TableTab.TabKind.UNIPROT) {
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter) table_.getRowSorter();
			
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.DELTA_PSI), SortOrder.DESCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
	}
}
