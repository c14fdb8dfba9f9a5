package gartevex.viewer.base.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;
import gartevex.viewer.common.ComparisonGroupingPanel;
import gartevex.viewer.common.MainToolBar;
import gartevex.viewer.compare.table.CompareTablePanel;
import gartevex.viewer.graph.table.GraphTablePanel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;
import gartevex.viewer.sample.table.SampleTablePanel;

/**
 * A toolbar under the table panel for exporting table content and changing filters.
 *
 */
public class TableStatusBar extends JToolBar
					  	    implements TableModelListener,
				                       ActionListener {
	private static final long serialVersionUID = 8707416627800481850L;
	protected static Logger logger_ = Logger.getRootLogger();

	protected JLabel rowsText_ = null;
	protected JButton export_ = null;
	protected int rowCount_ = 0;
	protected int visibleRows_ = 0;

	protected JButton filterButton_ = null;
	
	// current Table status bar
	public static TableStatusBar tableStatusBar_ = null;
	
	// 11-font for this toolbar
	protected Font font11 = new Font("San-Serif", Font.BOLD, 11);	
	
	// button background color
	protected Color buttonBkColor = new Color(200, 200, 200);
	protected TableTab   tab_ 	  = null;
	protected TablePanel panel_   = null;
	
	protected JProgressBar progressBar_ = null;
	
	protected ImageIcon playIcon_ = null;
	protected ImageIcon stopIcon_ = null;
	protected ImageIcon reloadIcon_ = null;
	protected JButton playStopButton_ = null;
	
	/**
	 * create the status bar of a tab
	 * @param panel the table panel containing the tab
	 * @param tab   the tab this status bar belongs to
	 */
	
	public TableStatusBar( TablePanel panel, TableTab tab ){
		super();
		panel_ = panel;
		tab_   = tab;
		
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 2));

		Box box1 = Box.createHorizontalBox();
		box1.setPreferredSize(new Dimension(5000, 25));
		
		//number of rows returned by the current query
		rowsText_ = new JLabel("No Data");
		rowsText_.setFont(font11);
		box1.add(rowsText_);
		
		box1.add(Box.createRigidArea(new Dimension(10, 5)));
		
		filterButton_ = new JButton("Change filters");
		filterButton_.setFont(font11);
		if ((panel_ instanceof GraphTablePanel))
			filterButton_.setEnabled(false);

		filterButton_.addActionListener(this);
		box1.add(filterButton_);
		
		this.add(box1, BorderLayout.WEST);
		
		Box box3 = Box.createHorizontalBox();
		box3.setPreferredSize(new Dimension(200, 25));
		
		playIcon_ = new ImageIcon(ComparisonGroupingPanel.class.getResource("images/play_button.png"));
		stopIcon_ = new ImageIcon(ComparisonGroupingPanel.class.getResource("images/stop_button.png"));
		reloadIcon_ = new ImageIcon(ComparisonGroupingPanel.class.getResource("images/reload_button.png"));
		playStopButton_ = new JButton(playIcon_);
		playStopButton_.setPreferredSize(new Dimension(8,8));
		playStopButton_.addActionListener(this);
		
		progressBar_ = new JProgressBar();
		progressBar_.setStringPainted(true);
		
		Box box2 = Box.createHorizontalBox();
		box2.setPreferredSize(new Dimension(110, 25));
		
		// set the export button
		export_  = new JButton("Export Table...");
		export_.setFont(font11);
		export_.setEnabled(false);
		export_.addActionListener(this);
		box2.add(export_);
		
		box3.add(playStopButton_);
		box3.add(progressBar_);
		box3.add(box2);
		
		this.add(box3, BorderLayout.EAST);
	}
	
	/**
	 * return the current table status toolbar
	 * @return tableStatusBar_ current table status bar
	 */
	public static TableStatusBar get() {
		return tableStatusBar_;
	}
	

	/**
	 * set the value and the string for the progress bar
	 * @param value value needed to set
	 * @param text  string needed to set
	 */
	public void setProgressBar(int value, String text) {
		progressBar_.setValue(value);
		progressBar_.setString(text);
	}

	/**
	 * increase the value and the string for the progress bar
	 * @param delta increase amount
	 * @param text  string needed to set
	 */
	public void increaseProgressBar(int delta, String text) {
		progressBar_.setValue(progressBar_.getValue() + delta);
		progressBar_.setString(text);
	}
	
	/**
	 * update the row count text and the export button from the table model
	 * @param event table model data event
	 */
	public void tableChanged(TableModelEvent event) {
		TableModel model = (TableModel) event.getSource();
		rowCount_ = model.getRowCount();
		try {
			visibleRows_ = tab_.getTable().getRowCount();
		} catch (Throwable t) {
			visibleRows_ = 0;
		}
		String statusText = "";
		if(rowCount_ > 0){
			statusText = statusText + visibleRows_ + " rows ";
			try {
				statusText = statusText + "returned by " + tab_.tableFilterDialog_.getFilterSummary();
			} catch (Exception e) {
				logger_.error("error in getting table panel", e);
			}
			rowsText_.setText(statusText);
		} else {
			rowsText_.setText("No Data ");
		}
		revalidate();
		if(rowCount_ > 0){
			export_.setEnabled(true);
		}
		else{
			export_.setEnabled(false);
		}
	}
	
	/**
	 * set play/stop button to play
	 */
	public void setPlayStopButtonToPlay() {
		playStopButton_.setIcon(playIcon_);
	}

	/**
	 * set play/stop button to stop.
	 */
	public void setPlayStopButtonToStop() {
		playStopButton_.setIcon(stopIcon_);
	}

	
	/**
	 * set play/stop button to reload.
	 */
	public void setPlayStopButtonToReload() {
		playStopButton_.setIcon(reloadIcon_);
	}

	
	/**
	 * set play/stop button to be visible in the status bar.
	 */
	public void showPlayStopButton() {
		playStopButton_.setVisible(true);
	}
		
	/**
	 * set play/stop button to be invisible in the status bar.
	 */
	public void hidePlayStopButton() {
		playStopButton_.setVisible(false);
	}
	
	/**
	 * handle the play/stop, filter and export buttons.
	 * @param event action notifying event
	 */
	public void actionPerformed(ActionEvent event) {
		Object o = event.getSource();
		Configuration config = null;
		
		if(o == playStopButton_) {
			try {
				if(tab_.isDataBeingLoaded_ == true) {
					tab_.isDataBeingLoaded_ = false;					
					setPlayStopButtonToReload();
				}
				else {				
					MainToolBar mainToolBar = Application.get().getMainToolBar();
					if (panel_  instanceof GraphTablePanel) mainToolBar.loadGraphs();
					else if(panel_ instanceof SampleTablePanel) mainToolBar.loadSample();
					else if(panel_ instanceof CompareTablePanel) mainToolBar.loadCompare();
					else if(panel_ instanceof GroupTablePanel) mainToolBar.loadGroup();
					else if(panel_ instanceof GroupCompareTablePanel) mainToolBar.loadGroupCompare();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(o == filterButton_) {
			try {
				TableFilterDialog filter = TablePanel.get().getTab().getTableFilterDialog();
				Point p = MouseInfo.getPointerInfo().getLocation(); 
				p.y -= filter.getHeight();
				filter.setLocation(p);
				filter.setVisible(true);
			} catch (Exception e) {
				logger_.error("error in showing table filter dialog");
			}
		}
		
		//
		//Export the table data to a text file
		//
		if (o == export_) {
			Window w = SwingUtilities.windowForComponent(this);
			String path = "";
			try {
				config = Configuration.getDefault();
				path = config.getString("Export.directory");
				logger_.trace("Using default path '" + path + "'");
			} catch (ConfigurationException ce) {
				String msg = "Export.directory not found in configuration";
				logger_.warn(msg);
			}
			JFileChooser chooser = new JFileChooser(path);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
			        "Text (Tab-delimited)", "txt");
			chooser.setFileFilter(filter);
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Export Table Data");
			chooser.setApproveButtonText("Save");

			int result = chooser.showSaveDialog(w);
			if (result == JFileChooser.APPROVE_OPTION) {
				FileOutputStream fos = null;
				File f = chooser.getSelectedFile();
				if (! f.getName().endsWith(".txt")) {
					f = new File(f.getAbsoluteFile() + ".txt");
				}
				try {
					boolean cont = true;
					if (f.exists()) {
						int r = JOptionPane.showConfirmDialog(w, "Overwrite existing file?");
						if (r != JOptionPane.YES_OPTION) {
							cont = false;
						}
					}
					if (cont) {
						path = f.getPath();
						fos = new FileOutputStream(f);
						TablePanel.get().getTab().getTableModel().exportData(fos);
						//
						//Only update the config if it's not null as it's null when
						//the default configuration could not be loaded
						//
						if (config != null) {
						    config.setString("Export.directory", path);
						}
					}
				} catch (TableException te) {
					String msg = "Internal error saving export data";
					logger_.error(msg, te);
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				} catch (ConfigurationException ce) {
					String msg = "Internal error saving export data";
					logger_.error(msg, ce);
				} catch (IOException ioe) {
					String msg = "IO error occured while saving export data";
					logger_.error(msg, ioe);
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					if (fos != null) try { fos.close();} catch (Throwable t) {};
				}
			}
		}
	}
}
