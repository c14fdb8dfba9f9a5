/*
 * Row header for a table in a scroll pane: one column that numbers the rows of the main table as
 * they are shown (1 to n, after sorting and filtering). Its rows follow the main table's row count,
 * read live, and it lays itself out again whenever the main table's model changes.
 */
package gartevex.viewer.base.table;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class RowNumberTable extends JTable
{
	private static final long serialVersionUID = -7465320918765094723L;

	private static final int NUMBER_WIDTH = 50;

	protected JTable main_ = null;

	public RowNumberTable(JTable table)
	{
		main_ = table;
		main_.getModel().addTableModelListener(new TableModelListener()
		{
			// The main table's rows changed: take their new count
			public void tableChanged(TableModelEvent e)
			{
				revalidate();
				repaint();
			}
		});

		setModel(new AbstractTableModel()
		{
			private static final long serialVersionUID = 5306711290498374151L;

			public int getRowCount()
			{
				return main_.getRowCount();
			}

			public int getColumnCount()
			{
				return 1;
			}

			public String getColumnName(int column)
			{
				return " ";
			}

			public Object getValueAt(int row, int column)
			{
				return row + 1;
			}
		});

		setFocusable(false);
		setRowSelectionAllowed(false);
		setRowHeight(main_.getRowHeight());

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		getColumnModel().getColumn(0).setCellRenderer(renderer);
		getColumnModel().getColumn(0).setPreferredWidth(NUMBER_WIDTH);
		setPreferredScrollableViewportSize(new Dimension(NUMBER_WIDTH, 0));
	}
}
