/*
 * Defines the columns and rows of the graph table's gene tab, where each GraphSummary becomes one
 * row of gene symbol, graph id, exon count, chromosome, strand, start, stop and novel splice
 * count. setColumnNames and setViewSpecificColumnNos fix the column layout, setData appends rows
 * on the Swing event thread, and initialSort orders the rows by gene symbol.
 */
package gartevex.viewer.graph.table;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import gartevex.common.sciobject.GraphSummary;
import gartevex.common.sciobject.Summary;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TableTab;

public class GraphTableModel extends TableModel
{
	private static final long serialVersionUID = 4549956544060400995L;

	public GraphTableModel(TableTab.TabKind kind, TableTab tab)
	{
		super(kind, tab);
	}

	@Override
	protected void setColumnNames()
	{
		ArrayList<String> columnNames = new ArrayList<String>(); 

		if (kind_ == TableTab.TabKind.GENE)
		{
			columnNames.add(Column.GENE_SYMBOL.toString());
			columnNames.add(Column.GRAPH_ID.toString());
			columnNames.add(Column.NUM_EXONS.toString());
			columnNames.add(Column.CHROMOSOME.toString());
			columnNames.add(Column.STRAND.toString());
			columnNames.add(Column.CHROMOSOME_START.toString());
			columnNames.add(Column.CHROMOSOME_STOP.toString());
		}
			
		for (int i = 0; i < columnNames.size(); i++)
		{
			// Names are appended after whatever columnNames_ already holds, and their order must
			// match the order of values built in addGeneData.
			columnNames_.add(columnNames.get(i));
		}
	}
	
	// Set the index into the columns.  Note that the standard columns are already set as part of TableModel.
	// but set these specific to the graph tables.
	@Override
	protected void setViewSpecificColumnNos()
	{
		if (kind_ == TableTab.TabKind.GENE)
		{
			// NOVEL_SPLICE is not added in setColumnNames, so its index is set to the slot right
			// after CHROMOSOME_STOP, which matches the eighth value in each row.
			columnNos_.put(Column.NOVEL_SPLICE, columnNos_.get(Column.CHROMOSOME_STOP) + 1);
		}	
	}

	@Override
	public void setData(ArrayList<Summary> data) throws TableException
	{
		// The list is copied because rows are added later on the event thread, so changes the
		// caller makes after returning do not reach the queued task.
		final ArrayList<Summary> tempData = data != null ? new ArrayList<Summary>(data) : null;
		final TableTab.TabKind tabKind = kind_;

		if (data != null)
		{
			class SetData implements Runnable
			{
				public void run()
				{
					// Rows are appended rather than replacing data_, so successive chunk loads add
					// up, and the lock covers both the appends and the change notification.
					synchronized (data_)
					{
						for (Summary summary : tempData)
						{
							// For the GENE kind every summary must be a GraphSummary or the cast
							// throws ClassCastException; for other kinds no row is added, but
							// listeners are still notified.
							if (tabKind == TableTab.TabKind.GENE)
								addGeneData((GraphSummary)summary);
						}
						
						fireTableDataChanged();
					}
				}

				// Add a row for one gene summary
				public void addGeneData(GraphSummary summary)
				{
					Vector<Object> row = new Vector<Object>();
					
					row.add(summary.geneSymbol);
					row.add(Integer.valueOf(summary.id));
					row.add(Integer.valueOf(summary.numExons));
					row.add(summary.chr);
					row.add(Character.valueOf(summary.strand));
					row.add(Integer.valueOf(summary.geneStartPos));
					row.add(Integer.valueOf(summary.geneStopPos));
					row.add(Integer.valueOf(summary.novelSplice));
					
					data_.add(row);
				}
			}
			
			SwingUtilities.invokeLater(new SetData());
		}
		else
		{
			// A null list just replaces data_ with an empty list, without queuing any work or
			// firing a change event.
			data_ = new ArrayList<Vector<Object>>();
		}
	}
	
	// The initial sort applied when new data is added to the table model
	@Override
	public void initialSort()
	{
		if (kind_ == TableTab.TabKind.GENE)
		{
			DefaultRowSorter<Object, Object> sorter = (DefaultRowSorter)table_.getRowSorter();
			ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>(); 
			
			sortList.add(new RowSorter.SortKey(columnNos_.get(Column.GENE_SYMBOL), SortOrder.ASCENDING));
			
			sorter.setSortKeys(sortList);
			sorter.sort();
		}
	}
}
