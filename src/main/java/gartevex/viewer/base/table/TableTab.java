package gartevex.viewer.base.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.Summary;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.common.MainToolBar;
import gartevex.viewer.compare.graphic.data.CompareGraphLoadWorker;
import gartevex.viewer.compare.table.CompareTableFilterDialog;
import gartevex.viewer.compare.table.CompareTableModel;
import gartevex.viewer.compare.table.CompareTablePanel;
import gartevex.viewer.graph.graphic.data.GraphLoadWorker;
import gartevex.viewer.graph.table.GraphTableFilterDialog;
import gartevex.viewer.graph.table.GraphTableModel;
import gartevex.viewer.graph.table.GraphTablePanel;
import gartevex.viewer.group.graphic.data.GroupGraphLoadWorker;
import gartevex.viewer.group.graphic.image.GroupPSIWorker;
import gartevex.viewer.group.table.GroupTableFilterDialog;
import gartevex.viewer.group.table.GroupTableModel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.graphic.data.GroupCompareGraphLoadWorker;
import gartevex.viewer.groupcompare.graphic.image.GroupComparePSIWorker;
import gartevex.viewer.groupcompare.table.GroupCompareTableFilterDialog;
import gartevex.viewer.groupcompare.table.GroupCompareTableModel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;
import gartevex.viewer.sample.graphic.data.SampleGraphLoadWorker;
import gartevex.viewer.sample.table.SampleTableFilterDialog;
import gartevex.viewer.sample.table.SampleTableModel;
import gartevex.viewer.sample.table.SampleTablePanel;
import gartevex.viewer.utility.web.GeneCards;
import gartevex.viewer.widgets.TableGeneInfoPanel;

/**
 * This base class provides the table model for displaying table data as well as
 * listener methods for valueChanged(), either from list selection or from mouse
 * clicking (right) on table items.
 */
public class TableTab extends JPanel implements ListSelectionListener, MouseListener, ActionListener, ClipboardOwner
{
	protected static Logger logger_ = Logger.getRootLogger();

	public enum TabKind
	{

		SPLICE("splice", 1), UNIPROT("uniprot", 2), GENE("gene", 0);

		private String kindNname_;

		private int no_;

		private TabKind(String name, int no)
		{
			kindNname_ = name;
			no_ = no;
		}

		public int getNo()
		{
			return no_;
		}

		public String getKindName()
		{
			return kindNname_;
		}

		public static TabKind getNextTabKind(TabKind kind)
		{
			if (kind == TabKind.SPLICE)
			{
				return TabKind.UNIPROT;
			}
			else if (kind == TabKind.UNIPROT)
			{
				return TabKind.GENE;
			}
			else if (kind == TabKind.GENE)
			{
				return null;
			}

			return null;
		}
	};

	public TabKind kind_ = null;

	/**
	 * Parent table panel pane in which this table tab is loaded
	 */
	public TablePanel parent_ = null;

	public JScrollPane scrollPane_ = null;

	protected int viewId_ = -1;

	protected String species_ = "";

	protected JPopupMenu menu_ = null;

	protected Clipboard clipboard_ = null;

	protected GeneCards gc_ = new GeneCards();

	/**
	 * Data model for this table
	 */
	protected TableModel model_ = null;

	protected JTable table_ = null;

	protected JTable rowTable_ = null;

	/**
	 * Tool bar reference for this table
	 */
	protected TableToolBar toolBar_ = null;

	/**
	 * Status bar reference for this table
	 */
	protected TableStatusBar statusBar_ = null;

	protected TableGeneInfoPanel geneInfoPanel_ = null;

	/**
	 * Currently selected view row, -1 when none
	 */
	protected int currentRow_ = -1;

	protected TableFilterDialog tableFilterDialog_ = null;

	protected Float0CellRenderer float0CellRenderer_ = null;

	protected Float1CellRenderer float1CellRenderer_ = null;

	protected Float2CellRenderer float2CellRenderer_ = null;

	protected ScientificCellRenderer scientificCellRenderer_ = null;

	protected ThousandSeparatorCellRenderer thousandSeparatorCellRenderer_ = null;

	protected DefaultTableCellRenderer rightRenderer_ = null;

	protected DefaultTableCellRenderer leftRenderer_ = null;

	// Cell renderers for displaying numbers in a fixed format

	class Float0CellRenderer extends DefaultTableCellRenderer
	{

		private DecimalFormat numberFormat = new DecimalFormat("0");

		public Float0CellRenderer()
		{
			super();
			setHorizontalAlignment(JLabel.LEFT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			value = numberFormat.format((Number) value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class Float1CellRenderer extends DefaultTableCellRenderer
	{

		private DecimalFormat numberFormat = new DecimalFormat("0.0");

		public Float1CellRenderer()
		{
			super();
			setHorizontalAlignment(JLabel.LEFT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			value = numberFormat.format((Number) value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class Float2CellRenderer extends DefaultTableCellRenderer
	{

		private DecimalFormat numberFormat = new DecimalFormat("0.00");

		public Float2CellRenderer()
		{
			super();
			setHorizontalAlignment(JLabel.LEFT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			value = numberFormat.format((Number) value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class ScientificCellRenderer extends DefaultTableCellRenderer
	{

		private DecimalFormat numberFormat = new DecimalFormat("0E0");

		public ScientificCellRenderer()
		{
			super();
			setHorizontalAlignment(JLabel.LEFT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			value = numberFormat.format((Number) value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class ThousandSeparatorCellRenderer extends DefaultTableCellRenderer
	{

		private DecimalFormat numberFormat = new DecimalFormat("###,###,###,###,###");

		public ThousandSeparatorCellRenderer()
		{
			super();
			setHorizontalAlignment(JLabel.LEFT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{

			value = numberFormat.format((Number) value);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/*
	 * click at gene from group splicegraph, the highlight region on exons
	 */
	public class SpliceEventDrawInfo
	{
		public ArrayList<String> highlightExonNames = null;

		public String mutualExFirstGroupFirstExonName = null;

		public String mutualExFirstGroupLastExonName = null;

		public String mutualExSecondGroupFirstExonName = null;

		public String mutualExSecondGroupLastExonName = null;

		public String upstreamExonName = null;

		public String downstreamExonName = null;

		public String spliceType = null;

		public SpliceEventDrawInfo()
		{
			highlightExonNames = new ArrayList<String>();
		}
	}

	/**
	 * Creates a table tab in the given parent panel. A table model is created for the specific panel type to display in the table GUI.
	 * 
	 * @param parent
	 *            The parent table panel
	 * @param kind
	 *            The kind of this tab
	 * @throws TableException
	 *             If the table cannot be created
	 */
	public TableTab(TablePanel parent, TabKind kind) throws TableException
	{
		parent_ = parent;
		kind_ = kind;
		tableFilterDialog_ = createTableFilterDialog();
		model_ = createTableModel();
		if (model_ == null)
		{
			throw new TableException("Error creating table model");
		}
		statusBar_ = createStatusBar();
		geneInfoPanel_ = createGeneInfoPanel();
		menu_ = new JPopupMenu();
		JMenuItem anItem = new JMenuItem("Copy Selection");
		anItem.setActionCommand("Copy");
		anItem.addActionListener(this);
		menu_.add(anItem);

		// menu to open links to GeneCards site.
		JMenuItem geneCard = new JMenuItem("Search GeneCards");
		geneCard.setActionCommand("GeneCards");
		geneCard.addActionListener(this);
		menu_.add(geneCard);

		// group, psi graph menu
		if (parent instanceof GroupTablePanel && kind.equals(TabKind.SPLICE))
		{
			JMenuItem psiChart = new JMenuItem("Show PSI ScatterPlot");
			psiChart.setActionCommand("groupPSIScatterPlot");
			psiChart.addActionListener(this);
			menu_.add(psiChart);
		}
		else if (parent instanceof GroupCompareTablePanel && kind.equals(TabKind.SPLICE))
		{
			JMenuItem psiChart = new JMenuItem("Show PSI ScatterPlot");
			psiChart.setActionCommand("groupComparePSIScatterPlot");
			psiChart.addActionListener(this);
			menu_.add(psiChart);
		}

		model_.addTableModelListener(statusBar_);
		createDataTable();
		model_.table_ = table_;
		clipboard_ = getToolkit().getSystemClipboard();

		try
		{
			tableFilterDialog_.updateFilters(model_);
			model_.applyFilters(table_);
		}
		catch (ConfigurationException e)
		{
			e.printStackTrace();
		}

		model_.initialSort();
	}

	public int getViewId()
	{
		return viewId_;
	}

	/**
	 * @return The reference to the table created.
	 */
	public JTable getTable()
	{
		return table_;
	}

	protected void createDataTable() throws TableException
	{
		/*
		 * A subclass can update these parts
		 */
		try
		{
			setLayout(new BorderLayout());
			table_ = new JTable(model_)
			{

				public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
				{

					final Component c = super.prepareRenderer(renderer, row, column);

					if (c instanceof JComponent)
					{

						JComponent jc = (JComponent) c;

						// don't try to wrap null
						Object val = getValueAt(row, column);
						if (val == null)
						{
							return null;
						}

						jc.setToolTipText(wrapText(getValueAt(row, column).toString(), 50));
					}

					return c;
				}

				/**
				 * Simple soft-wrapping routine. Relies on the use of html/jlabel and weak attempt to break the text at spaces between words. Just wraps
				 * if length exceeds len characters, does not consider pixel width or average character width. Assumes word length is always less than
				 * len.
				 * 
				 * @param text
				 *            text to wrap
				 * @param len
				 *            soft limit beyond which to wrap text
				 */
				private String wrapText(String text, int len)
				{

					// return empty html string if null input
					if ((text == null) || (len <= 0))
					{
						return "<html></html>";
					}

					// return <html> + text if we don't really
					// need to wrap
					if (text.length() <= len)
					{
						return "<html>" + text + "</html>";
					}

					char lines[] = text.toCharArray();
					StringBuilder lines2 = new StringBuilder();
					StringBuffer word = new StringBuffer();
					StringBuffer line = new StringBuffer();

					final String HTML_CR = "<br>";

					lines2.append("<html>");

					for (int i = 0; i < lines.length; i++)
					{

						word.append(lines[i]);

						if (lines[i] == ' ')
						{
							if ((line.length() + word.length()) > len)
							{
								lines2.append(line.toString() + HTML_CR);
								line.delete(0, line.length());
							}

							line.append(word);
							word.delete(0, word.length());
						}
					}

					// handle any extra chars in current word
					if (word.length() > 0)
					{
						if ((line.length() + word.length()) > len)
						{
							lines2.append(line.toString() + HTML_CR);
							line.delete(0, line.length());
						}

						line.append(word);
					}

					// handle extra line
					if (line.length() > 0)
					{
						lines2.append(line.toString() + HTML_CR);
					}

					lines2.append("</html>");
					return lines2.toString();
				}
			};

			// row numbers in column
			rowTable_ = new RowNumberTable(table_);

			table_.setFillsViewportHeight(true);
			table_.setAutoCreateRowSorter(true); // able to click to sort

			table_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table_.getSelectionModel().addListSelectionListener(this);

			// set alignment on some columns
			rightRenderer_ = new DefaultTableCellRenderer();
			rightRenderer_.setHorizontalAlignment(SwingConstants.RIGHT);
			leftRenderer_ = new DefaultTableCellRenderer();
			leftRenderer_.setHorizontalAlignment(SwingConstants.LEFT);

			float0CellRenderer_ = new Float0CellRenderer();
			float1CellRenderer_ = new Float1CellRenderer();
			float2CellRenderer_ = new Float2CellRenderer();
			scientificCellRenderer_ = new ScientificCellRenderer();
			thousandSeparatorCellRenderer_ = new ThousandSeparatorCellRenderer();

			// customize renderer for a few columns
			javax.swing.table.TableColumnModel columnModel = table_.getColumnModel();
			for (int columnNo = 0; columnNo < columnModel.getColumnCount(); columnNo++)
			{
				javax.swing.table.TableColumn column = columnModel.getColumn(columnNo);
				column.setCellRenderer(leftRenderer_);
				String columnName = table_.getModel().getColumnName(columnNo);
				if (columnName.equals(TableModel.Column.GENE_RPKM.toString()) || columnName.equals(TableModel.Column.GENE_RPKM_SAMPLE_1.toString())
						|| columnName.equals(TableModel.Column.GENE_RPKM_SAMPLE_2.toString())
						|| columnName.equals(TableModel.Column.AVG_RPKM.toString())
						|| columnName.equals(TableModel.Column.AVG_RPKM_GROUP_1.toString())
						|| columnName.equals(TableModel.Column.AVG_RPKM_GROUP_2.toString()))
				{
					column.setCellRenderer(float0CellRenderer_);
				}
				else if (columnName.equals(TableModel.Column.SUM_MINOR_ISO.toString()))
				{
					column.setCellRenderer(float1CellRenderer_);
				}
				else if (columnName.equals(TableModel.Column.PSI.toString()) || columnName.equals(TableModel.Column.DELTA_PSI.toString())
						|| columnName.equals(TableModel.Column.MAGNITUDE.toString()) || columnName.equals(TableModel.Column.PERCENT1.toString())
						|| columnName.equals(TableModel.Column.PERCENT2.toString()))
				{
					column.setCellRenderer(float2CellRenderer_);
				}
				else if (columnName.equals(TableModel.Column.P_VALUE.toString()))
				{
					column.setCellRenderer(scientificCellRenderer_);
				}
				else if (columnName.equals(TableModel.Column.CHROMOSOME_START.toString()))
				{
					column.setCellRenderer(thousandSeparatorCellRenderer_);
				}
			}

			scrollPane_ = new JScrollPane(table_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// row numbers in column
			scrollPane_.setRowHeaderView(rowTable_);
			scrollPane_.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowTable_.getTableHeader());
			add(scrollPane_, BorderLayout.CENTER);

			if (geneInfoPanel_ != null)
			{
				add(geneInfoPanel_, BorderLayout.EAST);
			}

			if (statusBar_ != null)
			{
				statusBar_.setFloatable(false);
				add(statusBar_, BorderLayout.SOUTH);
			}

			table_.addMouseListener(this);
		}
		catch (Exception ex)
		{
			String msg = "Error creating table model or other table panel element";
			logger_.error(msg);
			throw new TableException(msg, ex);
		}
	}

	/**
	 * Creates the appropriate filter dialog for this table type
	 */
	protected TableFilterDialog createTableFilterDialog()
	{
		TableFilterDialog tableFilterDialog = null;

		if (parent_ instanceof GraphTablePanel)
		{
			tableFilterDialog = new GraphTableFilterDialog(kind_);
		}
		else if (parent_ instanceof SampleTablePanel)
		{
			tableFilterDialog = new SampleTableFilterDialog(kind_);
		}
		else if (parent_ instanceof CompareTablePanel)
		{
			tableFilterDialog = new CompareTableFilterDialog(kind_);
		}
		else if (parent_ instanceof GroupTablePanel)
		{
			tableFilterDialog = new GroupTableFilterDialog(kind_);
		}
		else if (parent_ instanceof GroupCompareTablePanel)
		{
			tableFilterDialog = new GroupCompareTableFilterDialog(kind_);
		}

		if (tableFilterDialog != null)
		{
			tableFilterDialog.setVisible(false);
		}

		return tableFilterDialog;
	}

	/**
	 * Creates the table model for this table, since there are different models for different tabs, subclass will overide.
	 */
	protected TableModel createTableModel()
	{
		try
		{
			if (parent_ instanceof GraphTablePanel)
			{
				return new GraphTableModel(kind_, this);
			}
			else if (parent_ instanceof SampleTablePanel)
			{
				return new SampleTableModel(kind_, this);
			}
			else if (parent_ instanceof CompareTablePanel)
			{
				return new CompareTableModel(kind_, this);
			}
			else if (parent_ instanceof GroupTablePanel)
			{
				return new GroupTableModel(kind_, this);
			}
			else if (parent_ instanceof GroupCompareTablePanel)
			{
				return new GroupCompareTableModel(kind_, this);
			}

			return null;
		}
		catch (Exception e)
		{
			logger_.error("error in creating a tool model in TableTab");
			return null;
		}
	}

	/**
	 * Creates the table status bar for this table, since there are different bars for different tabs, subclass will overide.
	 */
	protected TableStatusBar createStatusBar()
	{
		return new TableStatusBar(parent_, this);
	}

	protected TableGeneInfoPanel createGeneInfoPanel()
	{
		return new TableGeneInfoPanel();
	}

	/**
	 * @return The reference to the table model associated with this table tab.
	 */
	public TableModel getTableModel()
	{
		return model_;
	}

	/**
	 * @return The reference to the filter dialog associated with this table tab.
	 */
	public TableFilterDialog getTableFilterDialog()
	{
		return tableFilterDialog_;
	}

	/*
	 * Clears the selection.
	 */
	public void clearSelection()
	{

		if (table_ != null)
		{
			table_.clearSelection();
		}
	}

	/**
	 * Executes the given data loader worker thread in a saftey way.
	 */
	public void startDataLoader(SwingWorker<ArrayList<Object>, Object> worker) throws TableException
	{
		if (worker != null)
		{
			clearTable();
			setProgressBar(0, "0%");
			isDataBeingLoaded_ = true;
			this.getStatusBar().setPlayStopButtonToStop();
			worker.execute();
		}
		else
		{
			String msg = "Invalid worker instance passed to data loader in table panel";
			logger_.error(msg);
			throw new TableException(msg);
		}
	}

	/**
	 * Ends the load of a data loader worker thread; one that failed offers the reload, and gives the
	 * view and tree item selection back once no tab loads any more.
	 */
	public void endDataLoader(SwingWorker<?, ?> worker)
	{
		try {
			worker.get();
		} catch (Exception e) {
			logger_.error("Table data load failed", e);
			isDataBeingLoaded_ = false;
			if (!parent_.updateDataBeingLoaded()) {
				Application.get().enableViewSelector();
				Application.get().enableTreeItemPick();
			}
			this.getStatusBar().setPlayStopButtonToReload();
			this.getStatusBar().showPlayStopButton();
		}
	}

	/*
	 * Get the splice event info to be drawn in the splice graph graphic
	 */
	public SpliceEventDrawInfo getSpliceEventDrawInfo(Vector<Object> data)
	{
		TableTab.SpliceEventDrawInfo sedi = new TableTab.SpliceEventDrawInfo();
		if (kind_ == TabKind.SPLICE)
		{
			String exonsStr = (String) data.elementAt(model_.getColumnNoByColumn(TableModel.Column.EXONS));
			if (exonsStr.indexOf("|") >= 0)
			{
				// mutually exclusives
				String[] mutualExGroups = exonsStr.split("\\|");
				String[] mutualExFirstGroupExonNames = mutualExGroups[0].split(":");
				String[] mutualExSecondGroupExonNames = mutualExGroups[1].split(":");
				sedi.mutualExFirstGroupFirstExonName = mutualExFirstGroupExonNames[0];
				sedi.mutualExFirstGroupLastExonName = mutualExFirstGroupExonNames[mutualExFirstGroupExonNames.length - 1];
				sedi.mutualExSecondGroupFirstExonName = mutualExSecondGroupExonNames[0];
				sedi.mutualExSecondGroupLastExonName = mutualExSecondGroupExonNames[mutualExSecondGroupExonNames.length - 1];
			}

			String[] exonsArray = exonsStr.replace('|', ':').split(":");
			for (String exonName : exonsArray)
			{
				sedi.highlightExonNames.add(exonName);
			}
			sedi.upstreamExonName = (String) data.elementAt(model_.getColumnNoByColumn(TableModel.Column.UPSTREAM_EXON));
			sedi.downstreamExonName = (String) data.elementAt(model_.getColumnNoByColumn(TableModel.Column.DOWNSTREAM_EXON));
			sedi.spliceType = (String) data.elementAt(model_.getColumnNoByColumn(TableModel.Column.SPLICE_TYPE));
	
		}
		
		return sedi;
	}

	/**
	 * Retrieves the parent status bar.
	 */
	public TableStatusBar getStatusBar()
	{
		return statusBar_;
	}

	/**
	 * Sets the status bar progress bar.
	 * 
	 * @param n
	 *            The progress amount (0-100).
	 * @param s
	 *            The text to use for the progress bar label.
	 */
	public void setProgressBar(int n, String s)
	{
		statusBar_.setProgressBar(n, s);
	}

	/**
	 * Increases the status bar progress bar by the given amount.
	 * 
	 * @param d
	 *            The amount of progress to increase.
	 * @param s
	 *            The text to use for the progress bar label.
	 */
	public void increaseProgressBar(int d, String s)
	{
		statusBar_.increaseProgressBar(d, s);
	}

	/**
	 * The local reference which indicates whether data is being loaded or not.
	 */
	public boolean isDataBeingLoaded_ = false;

	/**
	 * Whether data is being loaded; the workers load while this is true.
	 */
	public boolean isDataBeingLoaded()
	{
		return isDataBeingLoaded_;
	}

	/**
	 * Whether the asynchronous data fetch was successful.
	 */
	public boolean dataLoadSuccessful = false;

	protected int asid_ = -1;

	public boolean scrollToHighlight_ = false;

	/**
	 * This is called when table row get selected.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		Integer graphId = -1;
		try
		{
			Application.get().blankImagePanel();
			ListSelectionModel lsm = (ListSelectionModel) event.getSource();

			if (lsm.isSelectionEmpty() || event.getValueIsAdjusting())
			{
				return;
			}
			else
			{
				logger_.trace("Table selection changed, processing image update");
				int index = event.getLastIndex();

				if (index == currentRow_)
				{
					currentRow_ = index = event.getFirstIndex();
				}
				else
				{
					currentRow_ = index;
				}

				// convert table index to model index
				int modelIndex = table_.convertRowIndexToModel(currentRow_);
				
				// Obtain the graph ID
				Vector<Object> data = getTableModel().getDataAt(modelIndex);
				graphId = (Integer) data.elementAt(getTableModel().getGraphIdIndex());
				logger_.trace("Row " + index + " selected from data, model ID is " + graphId);

				// For validating symbol text inputs against the table
				MainToolBar.get().setLastSelectedSymbol((String) table_.getValueAt(currentRow_, model_.getGeneSymbolColumnNo()));
				MainToolBar.get().getSymbolTextField().setText((String) data.elementAt(getTableModel().getGeneSymbolColumnNo()));

				setGeneInfo(graphId);

				// all events are coming from row selection at the table, same as gene click at graphic window, need to get the spliceType
				TableTab.SpliceEventDrawInfo sedi = this.getSpliceEventDrawInfo(data);
				
				scrollToHighlight_ = true;
				
				if (parent_ instanceof GraphTablePanel)
				{
					GraphLoadWorker graphLoadWorker = new GraphLoadWorker(graphId, sedi);
					Application.get().setGraphLoadWorker(graphLoadWorker);
				}
				else if (parent_ instanceof SampleTablePanel)
				{
					SampleGraphLoadWorker graphLoadWorker = new SampleGraphLoadWorker(graphId, viewId_, sedi);
					Application.get().setGraphLoadWorker(graphLoadWorker);
				
				}
				else if (parent_ instanceof CompareTablePanel)
				{
					CompareGraphLoadWorker graphLoadWorker = new CompareGraphLoadWorker(graphId, viewId_, sedi);
					Application.get().setGraphLoadWorker(graphLoadWorker);
				}
				else if (parent_ instanceof GroupTablePanel)
				{
					GroupGraphLoadWorker graphLoadWorker = new GroupGraphLoadWorker(graphId, viewId_, sedi);
					Application.get().setGraphLoadWorker(graphLoadWorker);
				}
				else if (parent_ instanceof GroupCompareTablePanel)
				{
					GroupCompareGraphLoadWorker graphLoadWorker = new GroupCompareGraphLoadWorker(graphId, viewId_, sedi);
					Application.get().setGraphLoadWorker(graphLoadWorker);
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Error retrieving table data or loading model for model ID " + graphId;
			logger_.error(msg);
		}
	}

	/**
	 * Clears all the data model and therefore table entries in this table.
	 */
	public void clearTable()
	{
		model_.clearData();
	}

	public TabKind getKind()
	{
		return kind_;
	}

	public boolean getScrollToHighlight()
	{
		return scrollToHighlight_;
	}

	public void setScrollToHighlight(boolean scrollToHighlight)
	{
		scrollToHighlight_ = scrollToHighlight;
	}

	public TableGeneInfoPanel getTableGeneInfoPanel()
	{
		return geneInfoPanel_;
	}

	/**
	 * Sets the table data; the model is updated on the event dispatch thread.
	 */
	public void setData(Object data, Vector<Object> args) throws TableException
	{
		logger_.trace("Setting table data");

		final ArrayList<Summary> runnableData = new ArrayList<Summary>();
		runnableData.addAll((ArrayList<Summary>) data);

		// update species regardless
		String species = "";
		int viewId = -1;
		if (parent_ instanceof GraphTablePanel)
		{
			species = (String) args.elementAt(0);
		}
		else
		{
			viewId = (Integer) args.elementAt(0);
		}

		// runnable class does not allow non-final local values to be used
		final String fspecies = species;
		viewId_ = viewId;

		if (runnableData != null)
			{
			logger_.trace("Creating runnable inner class to update model data from primary dispatch thread");
			logger_.trace("Executing table model data update");

			class SetTableData implements Runnable
			{
				public void run()
				{
					try
					{
						species_ = fspecies;
						model_.setData(runnableData);
						calcColumnWidths();
						scrollPane_.revalidate();
					}
					catch (TableException te)
					{
						String msg = "Table error retrieving table model from within runnable class";
						logger_.error(msg, te);
					}
				}
			};

			// call runnable via SwingUtilities so that final updates to models and graphs are done on primary event dispatch thread
			SetTableData runnable = new SetTableData();
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Class to describe desired column widths.
	 */
	protected static class ColumnWidthHint {
		/**
		 * Hint type. One of {CONTENTS, PERCENT, FIXED}.
		 *
		 * CONTENTS: size columns to the maximum width needed to display all their elements
		 * FIXED: size columns to a fixed size in pixels
		 * PERCENT: size columns to a percent size relative to the panel width
		 */
		public enum Type { CONTENTS, PERCENT, FIXED };
		/**
		 * Hint type of the column.
		 */
		protected Type type_ = Type.CONTENTS;

		/**
		 * Column width in percent or pixels depending on the type. Widths below 10px are raised to 10px.
		 */
		protected int value_ = 0;

		public ColumnWidthHint() {}

		public ColumnWidthHint(Type type)
		{
			type_ = type;
		}

		public ColumnWidthHint(Type type, int value)
		{
			type_ = type;
			value_ = value;
		}
	};

	/**
	 * Retrieves the column width hint type for this column.
	 * If no type hint is found, a sensible default will be used.
	 * @param col index of the desired column
	 */
	protected ColumnWidthHint hintForColumn(int col) {
		// default column size
		ColumnWidthHint hint = new ColumnWidthHint(ColumnWidthHint.Type.PERCENT, 10);

		if ((col == model_.columnNos_.get(TableModel.Column.GENE_SYMBOL)) || 
				(col == model_.columnNos_.get(TableModel.Column.P_VALUE)) ||
				(col == model_.columnNos_.get(TableModel.Column.PSI)) || 
				(col == model_.columnNos_.get(TableModel.Column.DELTA_PSI)) ||
				(col == model_.columnNos_.get(TableModel.Column.MAGNITUDE)) ||
				(col == model_.columnNos_.get(TableModel.Column.PERCENT1)) ||
				(col == model_.columnNos_.get(TableModel.Column.PERCENT2))) {
			hint = new ColumnWidthHint(ColumnWidthHint.Type.PERCENT, 10);
		} else if ((col == model_.columnNos_.get(TableModel.Column.SPLICE_TYPE)) || 
				(col == model_.columnNos_.get(TableModel.Column.SPLICE_EVENTS)) ||
				(col == model_.columnNos_.get(TableModel.Column.UNIPROT_EVENTS)) || 
				(col == model_.columnNos_.get(TableModel.Column.FEATURE_DESCRIPTION))) {
			hint = new ColumnWidthHint(ColumnWidthHint.Type.PERCENT, 30);
		} else if ((col == model_.columnNos_.get(TableModel.Column.EXONS)) || 
				(col == model_.columnNos_.get(TableModel.Column.INCLUDED_COUNTS)) ||
				(col == model_.columnNos_.get(TableModel.Column.EXCLUDED_COUNTS)) || 
				(col == model_.columnNos_.get(TableModel.Column.NOVEL_SPLICE))  ||
				(col == model_.columnNos_.get(TableModel.Column.FEATURE_TYPE))) {
			hint = new ColumnWidthHint(ColumnWidthHint.Type.PERCENT, 20);
		} else if ((col == model_.columnNos_.get(TableModel.Column.UPSTREAM_EXON)) ||
				(col == model_.columnNos_.get(TableModel.Column.DOWNSTREAM_EXON)) || 
				(col == model_.columnNos_.get(TableModel.Column.GENE_RPKM)) || 
				(col == model_.columnNos_.get(TableModel.Column.GENE_RPKM_SAMPLE_1)) ||
				(col == model_.columnNos_.get(TableModel.Column.GENE_RPKM_SAMPLE_2)) || 
				(col == model_.columnNos_.get(TableModel.Column.AVG_RPKM)) ||
				(col == model_.columnNos_.get(TableModel.Column.AVG_RPKM_GROUP_1)) || 
				(col == model_.columnNos_.get(TableModel.Column.AVG_RPKM_GROUP_2))) {
			hint = new ColumnWidthHint(ColumnWidthHint.Type.FIXED, 150);
		}
		
		return hint;
	}

	/*
	 * Sets the preferred width of each column according to its width hint.
	 */
	public void calcColumnWidths() {
		JTableHeader header = table_.getTableHeader();
		TableColumnModel columns = table_.getColumnModel();
		TableModel model = (TableModel) table_.getModel();
		Component c = null;
		int margin = columns.getColumnMargin();
		int rowCount = model.getRowCount();
		TableCellRenderer defaultHeaderRenderer = null;
		if (header != null) {
			defaultHeaderRenderer = header.getDefaultRenderer();
		}
		for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
			TableColumn column = columns.getColumn(i);
			int columnIndex = column.getModelIndex();
			int width = -1;
			TableCellRenderer h = column.getHeaderRenderer();
			ColumnWidthHint hint = hintForColumn(i);
			switch (hint.type_) {
				case CONTENTS: {
					Object value = column.getHeaderValue();
					if (h == null) {
						h = defaultHeaderRenderer;
					}
					if (h != null) {
						c = h.getTableCellRendererComponent(table_,value,false,false,-1,i);
						width = c.getPreferredSize().width;
					}
					for (int row = rowCount - 1; row >= 0; row--) {
						TableCellRenderer r = table_.getCellRenderer(row, i);
						value = model.getValueAt(row, columnIndex);
						c = r.getTableCellRendererComponent(table_,value,false,false,row,i);
						width = Math.max(width, c.getPreferredSize().width);
					}
				   if (width >= 0) column.setPreferredWidth(width + margin);
				} break;
				case PERCENT: {
					int tableWidth = this.getWidth();
					int percent = (int)(tableWidth  * ((double)hint.value_ / 100.0d)); 
					column.setPreferredWidth(percent < 10 ? 10 : percent);
				} break;
				case FIXED: {
					column.setPreferredWidth(hint.value_ < 10 ? 10 : hint.value_);
				} break;
				default:
					break;
			}
		}
	}
	
 	public void setGeneInfo(int graphId)
	{
		String[] ret = DB.getGeneInfo(graphId);
		String symbol = ret[0];
		String annotation = ret[1];
		geneInfoPanel_.setGeneInfoText(symbol, annotation);
	}

	public void selectNextOccurrenceOfGene(String searchSymbol)
	{
		// catch any gene serch requested from the gene search text field in the toolbar
		if (searchSymbol == null)
		{
			searchSymbol = MainToolBar.get().getLastSelectedSymbol();
		}

		// save the current selected row
		int curViewRow = table_.getSelectedRow();

		// get the total number of rows
		int totalViewRow = table_.getRowCount();

		boolean found = false;

		// search for the seach symbol till the last of the table
		int viewRow = curViewRow + 1;
		while (viewRow < totalViewRow)
		{
			// Obtain and set the symbol
			int modelRow = table_.convertRowIndexToModel(viewRow);
			String symbol = (String) model_.getValueAt(modelRow, model_.getGeneSymbolColumnNo());

			if (symbol.equals(searchSymbol))
			{
				// we found the search symbol
				table_.getSelectionModel().setSelectionInterval(viewRow, viewRow);
				found = true;

				// center the search symbol
				// this is a hack, not sure if this trick will keep functioning
				Rectangle vr = table_.getVisibleRect();
				int firstRow = table_.rowAtPoint(vr.getLocation());
				vr.translate(0, vr.height);
				int noVisibleRows = table_.rowAtPoint(vr.getLocation()) - firstRow;
				int topRow = viewRow + noVisibleRows;

				// try to ensure that we don't go too far
				if (topRow < 0)
				{
					topRow = 0;
				}
				table_.scrollRectToVisible(new Rectangle(table_.getCellRect(topRow, 0, true)));
				table_.changeSelection(viewRow, 0, false, false);

				// now bale out of here.
				break;
			}

			viewRow++;
		}

		// we could search the whole table from beginning
		if (found == false)
		{
			// search for the seach symbol till the last of the table
			viewRow = 0;
			while (viewRow < totalViewRow)
			{
				// Obtain and set the symbol
				int modelRow = table_.convertRowIndexToModel(viewRow);
				String symbol = (String) model_.getValueAt(modelRow, model_.getGeneSymbolColumnNo());
				if (symbol.equals(searchSymbol))
				{
					// we found the search symbol
					table_.getSelectionModel().setSelectionInterval(viewRow, viewRow);
					found = true;

					// center the search symbol
					// this is a hack, not sure if this trick will keep functioning
					Rectangle vr = table_.getVisibleRect();
					int firstRow = table_.rowAtPoint(vr.getLocation());
					vr.translate(0, vr.height);
					int noVisibleRows = table_.rowAtPoint(vr.getLocation()) - firstRow;
					int topRow = viewRow + noVisibleRows;

					// try to ensure that we don't go too far
					if (topRow < 0)
					{
						topRow = 0;
					}
					table_.scrollRectToVisible(new Rectangle(table_.getCellRect(topRow, 0, true)));
					table_.changeSelection(viewRow, 0, false, false);

					// now bale out of here.
					break;
				}

				viewRow++;
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// right mouse click
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			Point p = e.getPoint();
			int rowNumber = table_.rowAtPoint(p);
			if (rowNumber >= 0)
			{
				ListSelectionModel model = table_.getSelectionModel();
				model.setSelectionInterval(rowNumber, rowNumber);
				int columnNumber = table_.columnAtPoint(p);
				if (columnNumber >= 0)
				{
					table_.getColumnModel().getSelectionModel().setSelectionInterval(columnNumber, columnNumber);
				}

				try
				{
					if (TablePanel.get() instanceof GroupTablePanel)
					{
						asid_ = ((GroupTableModel) model_).getASID(table_.convertRowIndexToModel(table_.getSelectedRow()));
					}
					else if (TablePanel.get() instanceof GroupCompareTablePanel)
					{
						asid_ = ((GroupCompareTableModel) model_).getASID(table_.convertRowIndexToModel(table_.getSelectedRow()));
					}

				}
				catch (TableException e1)
				{
					e1.printStackTrace();
				}
				catch (ConfigurationException e1)
				{
					e1.printStackTrace();
				}
				menu_.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	public void actionPerformed(ActionEvent e)
	{

		String cmd = e.getActionCommand();

		if (cmd == "Copy")
		{
			StringSelection cellContent = new StringSelection(table_.getValueAt(table_.getSelectedRow(), table_.getSelectedColumn()).toString());
			clipboard_.setContents(cellContent, this);
		}
		else if (cmd == "GeneCards")
		{

			gc_.lookUp(table_.getValueAt(table_.getSelectedRow(), 0).toString());
		}
		else if (cmd == "groupPSIScatterPlot")
		{

			int asid = asid_;
			int groupid = viewId_;
			GroupPSIWorker worker = new GroupPSIWorker(groupid, asid);
			worker.execute();
		}
		else if (cmd == "groupComparePSIScatterPlot")
		{
			int asid = asid_;
			int gpcompid = viewId_;
			GroupComparePSIWorker worker = new GroupComparePSIWorker(gpcompid, asid);
			worker.execute();
		}
	}
}
