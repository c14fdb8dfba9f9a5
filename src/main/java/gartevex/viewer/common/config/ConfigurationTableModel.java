/*
 * Presents one configuration as a two-column Parameter/Value table and keeps a working copy of the
 * values apart from the configuration's raw data. update fills the copy in the order of the
 * configuration's ordered keys. setValueAt edits only the copy and recomputes the changed flag by
 * comparing every row with the raw data. applyChanges writes the trimmed copy back and
 * revertChanges reloads it, each firing a data-changed event for listeners such as ConfigPanel.
 * exportData writes the current rows as tab-separated text.
 */
package gartevex.viewer.common.config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.PropertiesConfiguration;

/**
 * Table model listing the parameters of a configuration and their values
 */
public class ConfigurationTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 8478342730254382908L;
	private String[] columnNames_ = { "Parameter", "Value" };
	/**
	 * Parallel lists: index i holds a key and its working value.
	 */
	private ArrayList<String> varNames_ = null;
	private ArrayList<String> varValues_ = null;
	private Configuration config_ = null;
	private boolean changed_ = false;
	protected static Logger logger_ = Logger.getRootLogger();
		
	/**
	 * Creates a table model for the given configuration
	 * @param config {@link Configuration}
	 */
	public ConfigurationTableModel(Configuration config) {
		// update casts the configuration to PropertiesConfiguration, so any other Configuration
		// type raises a ClassCastException here.
		this.config_ = config;
		varNames_ = new ArrayList<String>();
		varValues_ = new ArrayList<String>();			
		this.update();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {		
		return columnNames_.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return varNames_.size();
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return columnNames_[col];
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
	
		// Column 0 is the key and column 1 the value; any other column yields an empty string.
		if (col == 0) {
			return varNames_.get(row);
		} else if (col == 1) {
			return varValues_.get(row);
		}
		return "";

	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		// Only the value column is editable, and only for a user-editable configuration.
		if (this.config_.isUserEditable()) {
			if (col == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		try {
			if (col == 1) {
				varValues_.set(row, value.toString());
				 
				// check to see if changed
				boolean changed = false;
				for (int i=0; i<varValues_.size(); i++) {
					if (!varValues_.get(i).equals(config_.getRawConfigData().get(varNames_.get(i)))) {					
						changed = true;
						break;
					} 
				}
				changed_ = changed;
				// changed_ is set before the event fires because ConfigPanel.tableChanged reads it
				// while handling the event.
				fireTableCellUpdated(row, col);
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
			logger_.error(e);
		}
	}

	/**
	 * Flag to indicate that data in this table has been manually edited
	 * @return Boolean value
	 */
	public boolean isChanged() {
		return this.changed_;
	}
	
	/**
	 * Populates the table with raw config data from the respective config object
	 */
	public void update() {
		// Both lists are cleared together so their indexes stay aligned when they are refilled.
		varNames_.clear();
		varValues_.clear();
		try {
	        Iterator<String> keyItr = ((PropertiesConfiguration)config_).getOrderedKeys().iterator();						
	        while (keyItr.hasNext()) {
	            String pkey = keyItr.next();
	            varNames_.add(pkey);
				varValues_.add(config_.getRawConfigData().get(pkey));
	        }	        		
		} catch (ConfigurationException e) {
			e.printStackTrace();
			logger_.error( config_.getConfigurationName() );
			logger_.error( e.toString() );
		}
		changed_ = false;
		fireTableDataChanged();
	}

	/**
	 * Reverts all pending changes back to their original values
	 */
	public void revertChanges() {
	
		try {
			for (int i=0; i<this.varNames_.size(); i++) {
				// Each row is reloaded by its key from the raw data, so row order stays the same.
				varValues_.set(i, config_.getRawConfigData().get(this.varNames_.get(i)));
			}
			changed_ = false;
			fireTableDataChanged();
		} catch (ConfigurationException e) {
			e.printStackTrace();
			logger_.error(e);
		}

	}
	
	/**
	 * Applies all pending changes to the raw data in the config object
	 */
	public void applyChanges() {

		try {				
			for (int i=0; i<this.varNames_.size(); i++) {
				// Values are trimmed as they are written, so " 12 " is stored as "12"; only keys
				// already listed are written with put.
				varValues_.set(i, varValues_.get(i).toString().trim());
				config_.getRawConfigData().put( this.varNames_.get(i), varValues_.get(i));
			}
			changed_ = false;
			fireTableDataChanged();
		} catch (ConfigurationException e) {
			e.printStackTrace();
			logger_.error(e);
		}

	}

	/**
	 * Exports the current table data out to a file
	 * @param fos Output stream at which data is to be exported
	 * @throws IOException Error encountered during export
	 */
	public void exportData( FileOutputStream fos ) throws IOException {
		
		// first get the column names				
		int numColumns = columnNames_.length;
		
		if (numColumns > 0) {
			
			// write the header info
			boolean first = true;
			for (String name : columnNames_ ) {
				if (!first) {
					fos.write("\t".getBytes());
				} else {
					first = false;				
				}
				fos.write(name.getBytes());
			}			
			fos.write("\n".getBytes());

			
			// now write the data
			String rowString = "";
			int row = 0;			
			try {
				// The loop has no row-count test: after the last row, getValueAt throws
				// IndexOutOfBoundsException, which is caught below. With two rows, rows 0 and 1
				// are written and row 2 throws.
				while (true) {
					
					rowString = "";
					int col = 0;
					first = true;
					do  {
						if (!first) {
							rowString += "\t";
						} else {
							first = false;
						}
						Object o = getValueAt(row, col++);
						if (o != null) {
							rowString += o.toString();
						}
						
					} while (col < numColumns && rowString.length() > 0);				
					if (rowString.length() > 0) fos.write( (rowString + "\n").getBytes() );
		
					row++;
					
					// catch the ending condition
					if (rowString.length() <= 0) break;
		
				}
			
			} catch (IndexOutOfBoundsException ioobe) {
				//silently exiting since exception means that all table rows have been processed
				logger_.trace("Export completed");
			}

		} else {
			// With no column names nothing is written and the error is only logged.
			String msg = "Invalid column header information, unable to export table data";
			logger_.error(msg);
		}
		
	}

}
