/*
 * Table cell renderer that shows long text wrapped over several lines. The text area takes the
 * width of its column and the row grows to the height the wrapped text needs (never below the
 * table's row height).
 */
package gartevex.viewer.utility;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class TextAreaRenderer extends JTextArea implements TableCellRenderer
{
	private static final long serialVersionUID = -3419507620683814254L;

	public TextAreaRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setText(value == null ? "" : value.toString());

		// Wrap to the column width, then fit the row to the wrapped text
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = Math.max(getPreferredSize().height, table.getRowHeight());
		if (table.getRowHeight(row) != height)
		{
			table.setRowHeight(row, height);
		}
		return this;
	}
}
