/*
 * Table model for the sample table's three tab kinds (gene, splice and UniProt). For each kind it
 * defines the visible column names, the numbers of extra hidden columns placed after them, and how
 * one summary object becomes one row. setData copies the incoming list and appends its rows on the
 * Swing event thread, then fires one change event per batch. The column numbers set in
 * setViewSpecificColumnNos must match the order in which the add*Data methods append values, or
 * hidden values are read from the wrong slot. initialSort orders gene rows by symbol and splice
 * and UniProt rows by PSI.
 */
package gartevex.viewer.sample.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import gartevex.common.sciobject.SampleSpliceSummary;
import gartevex.common.sciobject.SampleSummary;
import gartevex.common.sciobject.SampleUniProtSummary;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TableTab;

/**********************************************************************************************
 * Implements the table model required to hold internal model data for the 
 * Sample Table View
 *
 * 
 **********************************************************************************************/
public class SampleTableModel extends TableModel
{
	private static final long serialVersionUID = 4549956544060400995L;
	
	/**
	 * Constructor
	 * @param kind - The kind of the current tab
	 * @param tab - The current tab
	 */
	public SampleTableModel(TableTab.TabKind kind, TableTab tab) {
		super(kind, tab);
	}	
		
	// sub class implementation
	@Override
	protected void setViewSpecificColumnNos() {
		if (kind_ == TableTab.TabKind.GENE) {
			// The gene row has six visible values, so the graph id and the novel splice flag come
			// right after UNIPROT_EVENTS, in the same order addGeneData appends them.
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.UNIPROT_EVENTS)+1);
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.GRAPH_ID)+1);
		}
		else if (kind_ == TableTab.TabKind.SPLICE) {
			// Splice rows have ten visible columns ending at MAGNITUDE (slot 9), so NOVEL_SPLICE
			// is 10, GRAPH_ID 11 and ABS_PSI 12, matching addSpliceData.
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.MAGNITUDE) + 1);
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.NOVEL_SPLICE) + 1); // hidden column
			columnNos_.put(Column.ABS_PSI, columnNos_.get(Column.GRAPH_ID) + 1); // hidden column		
			// The +2 skips slot 13, which holds the asId value that has no column number of its
			// own, so MOST_SIGNIFICANT lands on slot 14, the last value addSpliceData appends.
			columnNos_.put(Column.MOST_SIGNIFICANT, columnNos_.get(Column.ABS_PSI) + 2);
		}
		else if (kind_ == TableTab.TabKind.UNIPROT) {
			// UniProt rows end at PSI (slot 5), so ABS_PSI is 6, NOVEL_SPLICE 7 and GRAPH_ID 8,
			// the order addUniProtData appends them after the PSI value.
			columnNos_.put(Column.ABS_PSI, columnNos_.get(Column.PSI) + 1); 
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.ABS_PSI) + 1); // hidden
			columnNos_.put(Column.GRAPH_ID, columnNos_.get(Column.NOVEL_SPLICE) + 1);
		}
	}
	
	// sub class implementation
	@Override
	@SuppressWarnings("unchecked")
	protected void setColumnNames() {
		// assign column names
		ArrayList<String> columnNames = new ArrayList<String>();

		if (kind_ == TableTab.TabKind.GENE) {			
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.TOTAL_READS.toString());
			columnNames.add(Column.GENE_RPKM.toString());		
			columnNames.add(Column.SUM_MINOR_ISO.toString());
			columnNames.add(Column.SPLICE_EVENTS.toString());
			columnNames.add(Column.UNIPROT_EVENTS.toString());
		}
		else if (kind_ == TableTab.TabKind.SPLICE) {
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GENE_RPKM.toString());
			columnNames.add(Column.SPLICE_TYPE.toString());			
			columnNames.add(Column.EXONS.toString());
			columnNames.add(Column.UPSTREAM_EXON.toString());
			columnNames.add(Column.DOWNSTREAM_EXON.toString());
			columnNames.add(Column.INCLUDED_COUNTS.toString());
			columnNames.add(Column.EXCLUDED_COUNTS.toString());
			columnNames.add(Column.PSI.toString());
			columnNames.add(Column.MAGNITUDE.toString());
		}
		else if (kind_ == TableTab.TabKind.UNIPROT) {
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GENE_RPKM.toString());
			columnNames.add(Column.EXONS.toString());
			columnNames.add(Column.FEATURE_TYPE.toString());
			columnNames.add(Column.FEATURE_DESCRIPTION.toString());
			columnNames.add(Column.PSI.toString());
		}
		
		// Names are appended to columnNames_ rather than replacing its contents, and their order
		// gives the visible column positions used by the row builders.
		for (int i = 0; i < columnNames.size(); i++)
			columnNames_.add(columnNames.get(i));
	}

	/**
	 * Sets the data for the model
	 * @param data - ArrayList of Summary data holding information to be added to the model
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public void setData(ArrayList<Summary> data) throws TableException {	
		// The list is copied now so the queued Runnable iterates over the summaries as they were
		// at this call. The tab kind is also copied into a local so the local class can use it.
		ArrayList<Summary> tempData = data != null ? new ArrayList<Summary>(data) : null;
		TableTab.TabKind tabKind = kind_;
		
		if (data != null) {
			// Local Runnable that turns each copied summary into a row on the event thread. Each
			// row is a Vector whose value order must match the column numbers of its tab kind.
			class SetData implements Runnable 
			{
				SampleTableModel model_;
				
				public SetData(SampleTableModel model) {
					model_ = model;
				}
				
				public void addGeneData(SampleSummary summary) {
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(summary.totalReads);
					row.add(summary.rpkm);					
					// The stored value is multiplied by 100 before display, so 0.25 is shown as
					// 25.0.
					row.add(summary.sumMinorIsoformPct * 100.0);					
					row.add(getEventString(summary.spliceEvents));
					row.add(getEventString(summary.uniprotEvents));
					row.add(summary.id);
					row.add(summary.novelSplice); // hidden column

					data_.add(row);					
				}
				
				public void addSpliceData(SampleSpliceSummary summary) {	
					Vector<Object> row = new Vector<Object>();					
	
					row.add(summary.geneSymbol);
					row.add(summary.geneRpkm);
					row.add(summary.spliceType);
					row.add(summary.exons);
					row.add(summary.startExonName);
					row.add(summary.endExonName);
					row.add(summary.includedCounts);
					row.add(summary.excludedCounts);				
					row.add(summary.psi);
					row.add(summary.magnitude);
					row.add(summary.novelSplice);
					row.add(summary.graphId);
					row.add(summary.absPsi); // hidden column
					// asId takes slot 13 with no column number assigned, which is why
					// MOST_SIGNIFICANT sits two slots after ABS_PSI.
					row.add(summary.asId);
					row.add(summary.mostSignificant);			
					data_.add(row);
				}
				
				public void addUniProtData(SampleUniProtSummary summary) {	
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(summary.rpkm);
					row.add(summary.exonName);
					row.add(summary.featureType);
					row.add(summary.featureDesc);				
					row.add(summary.psi);
					row.add(summary.absPsi); // hidden column
					row.add(summary.novelSplice);
					row.add(summary.graphId);
					
					data_.add(row);	
				}
				
				// run inside event dispatch thread
				@Override
				public void run() {
					// Rows are added to data_ rather than replacing it, so repeated calls, such as
					// one per loaded chunk, grow the table. Holding the data_ lock keeps other
					// code that locks data_ from seeing a half-added batch.
					synchronized (data_) {
						// Each summary is cast to the subclass for this tab kind. A summary of
						// another subclass throws a ClassCastException on the event thread, and
						// the batch stops part way.
						for (Summary summary : tempData) {
							if (tabKind == TableTab.TabKind.GENE) {
								addGeneData((SampleSummary) summary);
							}
							else if (tabKind == TableTab.TabKind.SPLICE) {
								addSpliceData((SampleSpliceSummary) summary);
							}
							else if (tabKind == TableTab.TabKind.UNIPROT) {
								addUniProtData((SampleUniProtSummary) summary);
							}
						}
						// One change event is fired after the whole batch rather than per row.
						fireTableDataChanged();
					}
				}
			}
			
			// The work is queued on the event thread, so setData returns before any row is in the
			// model.
			SwingUtilities.invokeLater(new SetData(this));
		}
		else {
			// A null list does not queue anything; it swaps in a new empty list at once on the
			// calling thread, dropping every existing row.
			data_ = new ArrayList<>();
		}
	}
	
	/**
	 * Does the initial table sort for the model
	 */
	@Override
	public void initialSort() {
		if (kind_ == TableTab.TabKind.GENE) {
			
			@SuppressWarnings("rawtypes")
			DefaultRowSorter sorter = ((DefaultRowSorter)table_.getRowSorter());
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.GENE_SYMBOL), SortOrder.ASCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
		else if (kind_ == TableTab.TabKind.SPLICE) {
			
			@SuppressWarnings("rawtypes")
			DefaultRowSorter sorter = ((DefaultRowSorter)table_.getRowSorter()); 
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			// Splice rows are sorted by PSI descending, so the highest PSI values are listed
			// first.
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.PSI), SortOrder.DESCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
		else if (kind_ == TableTab.TabKind.UNIPROT) {
			
			@SuppressWarnings("rawtypes")
			DefaultRowSorter sorter = ((DefaultRowSorter)table_.getRowSorter()); 
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.PSI), SortOrder.DESCENDING));
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
	}
}
