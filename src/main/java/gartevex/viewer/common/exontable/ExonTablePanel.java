/*
 * A Swing panel that shows one splice graph's exons in a read-only table, with a status bar below
 * it, and lets the user copy a single cell through a right-click menu. setSG hands the graph's
 * exons, chromosome and strand to the model. The model's change event then reaches this panel,
 * which resizes the columns and schedules a revalidate, and the status bar, which decides whether
 * export is enabled. A right-click shows the popup only while a cell is selected, and its item
 * puts that cell's text on the system clipboard with this panel as owner.
 */
package gartevex.viewer.common.exontable;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SpliceGraph;
import gartevex.viewer.utility.ColumnResizer;
import gartevex.viewer.utility.TextAreaRenderer;

public class ExonTablePanel extends JPanel implements TableModelListener, 
		ActionListener, ClipboardOwner, MouseListener
{
	private static final long serialVersionUID = 80926526769509612L;
	/**
	 * Fetched once at the end of the constructor and reused for every copy.
	 */
	private Clipboard clipboard_ = null;
	protected static Logger logger_ = Logger.getRootLogger();	
	protected SpliceGraph sg_ = null;
	protected JTable table_ = null;
	protected ExonTableModel tablemodel_ = null;
	protected JPopupMenu menu_ = null;
	protected ExonTableStatusBar statusbar_ = null;	
	protected JScrollPane scrollPane_ = null;
	
	public ExonTablePanel() 
	{
		super(new BorderLayout());
		
		menu_ = new JPopupMenu();
		JMenuItem anItem = new JMenuItem("Copy Selection");
		anItem.addActionListener(this);
		menu_.add(anItem);
		
		tablemodel_ = new ExonTableModel();
		table_ = new JTable(tablemodel_);
		tablemodel_.addTableModelListener(this);
		table_.setFillsViewportHeight(true);
		
		statusbar_ = new ExonTableStatusBar();
		tablemodel_.addTableModelListener(statusbar_);
		add(statusbar_, BorderLayout.SOUTH);
		
		scrollPane_ = new JScrollPane(table_);
		add(scrollPane_, BorderLayout.CENTER);
		
		// Manually configured column sizes
		table_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// One centred renderer instance is shared by columns 0 to 6, while column 7, the model's
		// sequence column, gets its own renderer below.
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);
		table_.getColumnModel().getColumn(0).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(1).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(2).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(3).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(4).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(5).setCellRenderer(dtcr);
		table_.getColumnModel().getColumn(6).setCellRenderer(dtcr);
		
		TextAreaRenderer tar = new TextAreaRenderer();
		table_.getColumnModel().getColumn(7).setCellRenderer(tar);
		// Cell selection plus single selection means exactly one cell can be selected, which is
		// what actionPerformed reads through the selected row and column.
		table_.setCellSelectionEnabled(true);
		table_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_.addMouseListener(this);
		
		clipboard_ = getToolkit().getSystemClipboard();
	}
	
	public void setSG(SpliceGraph sg)
	{
		// The model turns the strand character into "+", "-" or "?" and fires a data-changed
		// event, which triggers tableChanged here and in the status bar.
		tablemodel_.setSGExons(sg.exons, sg.chr, sg.strand);
	}

	public void tableChanged(TableModelEvent e) 
	{
		// Auto-resize is off, so widths must be recomputed from the new content on every model
		// change.
		ColumnResizer.adjustColumnPreferredWidths(table_);
		
		// Invoke a later revalidate so the text areas are correctly resized
		SwingUtilities.invokeLater(new Runnable(){
		    public void run(){
		        table_.revalidate();
		    }
		});
	}

	public void actionPerformed(ActionEvent ae) 
	{
		// The popup is only shown when both the selected row and column are not -1, so these
		// indices point at a real cell when the menu item fires.
		StringSelection cellContent = new StringSelection(table_.getValueAt(
				table_.getSelectedRow(), table_.getSelectedColumn()).toString());
		clipboard_.setContents(cellContent, this);
	}

	/**
	 * Nothing to clean up when another owner takes the clipboard.
	 */
	public void lostOwnership(Clipboard cb, Transferable t){}

	public void mouseClicked(MouseEvent me) 
	{
		// Display pop-up menu if right-mouse button was clicked
		if (me.getButton() == MouseEvent.BUTTON3 && table_.getSelectedRow() != -1
				&& table_.getSelectedColumn() != -1)
		{
			// Coordinates are relative to the clicked component, so the menu opens at the pointer.
			menu_.show(me.getComponent(), me.getX(), me.getY());
		}
		
	}

	/**
	 * Only clicks matter, and the remaining listener methods are required by MouseListener.
	 */
	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mousePressed(MouseEvent me) {}

	public void mouseReleased(MouseEvent me) {}
}
