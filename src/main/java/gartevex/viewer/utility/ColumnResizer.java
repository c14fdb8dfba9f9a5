/*
 * Sizes the columns of a table to their content. Each column's preferred width becomes the widest
 * of its header and its rendered cells, plus the spacing between cells and a small margin.
 */
package gartevex.viewer.utility;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnResizer
{
	private static final int MARGIN = 4;

	public static void adjustColumnPreferredWidths(JTable table)
	{
		for (int col = 0; col < table.getColumnCount(); col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);

			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null)
			{
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			}
			Component header = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
			int width = header.getPreferredSize().width;

			for (int row = 0; row < table.getRowCount(); row++)
			{
				Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + MARGIN);
		}
	}
}
