/*
 * Builds the editing panel for one Configuration: a read-only text area of the configuration's
 * information lines at the top, a two-column table backed by a ConfigurationTableModel in the
 * centre, and a Dump, Revert and Apply toolbar at the bottom. The panel listens to the model, to
 * the cell editor's text field and to its own buttons. Revert and Apply are enabled only while the
 * model reports edits that differ from the configuration. Apply pushes the edited values into the
 * configuration, saves, drops the database connection and refreshes the application. Dump writes
 * every configuration's settings to the application's text output.
 */
package gartevex.viewer.common.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.util.DB;
import gartevex.viewer.Application;

/**
 * Panel for displaying and editing general configuration information 
 */
public class ConfigPanel extends JPanel implements TableModelListener, ActionListener, FocusListener {

	private static final long serialVersionUID = 4476379387107424517L;
	
	/**
	 * Holds the working copy of the values; both the table and the Revert/Apply state read from
	 * it.
	 */
	private ConfigurationTableModel tablemodel_ = null;
	private JTable cnfTable_ = null;  
	private JButton revertButton_ = null;
	private JButton applyButton_ = null;
	private JButton dumpButton_ = null;
	protected static Logger logger_ = Logger.getRootLogger();

	/**
	 * Creates a panel to display configuration information
	 * @param config {@link Configuration}
	 */
	public ConfigPanel(Configuration config) {

		super();
		setLayout(new BorderLayout());
		
		// the northern segment of the config panel shows information about the config file
		JLabel samplelabel = new JLabel();
		JTextArea confproperties = new JTextArea();
		// Copying a fresh JLabel's background makes the read-only area look like a label rather
		// than an input field.
		confproperties.setBackground( samplelabel.getBackground() );
		confproperties.setEditable(false);
		confproperties.setBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "File Properties"));
		String confpropertiestext = "";
		
		// Each information line gets a trailing newline, so three lines produce three newlines; an
		// empty list leaves the area blank.
		for (String line : config.getConfigurationInformation()) 
			confpropertiestext += (line + "\n");
		confproperties.setText(confpropertiestext);				
		this.add(confproperties, BorderLayout.NORTH);
		

		// the center portion of the config panel shows a table of the parameters and their values				
		tablemodel_ = new ConfigurationTableModel(config);			
		// With the panel registered, every edit, revert, apply or update in the model reaches
		// tableChanged and re-derives the button state.
		tablemodel_.addTableModelListener(this);
		JTable cnfTable = new JTable(tablemodel_);
		cnfTable.setRowHeight(28);
		cnfTable.setFillsViewportHeight(true);		
		JTextField editortextfield = new JTextField();
		// The focus events from the editor field drive focusGained and focusLost below, so the
		// buttons also react when editing starts and ends.
		editortextfield.addFocusListener(this);
		// The model reports the value column's class from its row 0 value, a String, so this
		// text-field editor handles the Value cells.
		cnfTable.setDefaultEditor(String.class, new DefaultCellEditor(editortextfield));
		
		JScrollPane cnfTableScrollPane = new JScrollPane(cnfTable);
		// The same flag decides the model's isCellEditable, so a non-editable configuration shows
		// values that can never change; it is then styled like a label and kept out of focus.
		if (config.isUserEditable()) {		
			cnfTableScrollPane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Double-click a cell to edit its value."));
		} else {
			cnfTableScrollPane.setBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "These settings cannod be edited."));
			cnfTable.setBackground( samplelabel.getBackground() );
			cnfTable.setFocusable(false);
			cnfTable.setRowSelectionAllowed(false);
		}
		cnfTable_ = cnfTable;		
		this.add(cnfTableScrollPane, BorderLayout.CENTER);

				
		// the southern portion of the config panel shows some toolbar buttons		
		JPanel toolbar = new JPanel();
		FlowLayout toolbarLayout = new FlowLayout();
		toolbar.setLayout(toolbarLayout);
		toolbarLayout.setAlignment(FlowLayout.TRAILING);

		// Dump only reads configuration data, so it is always enabled; Revert and Apply wait until
		// the model reports an edit.
		dumpButton_ = new JButton("Dump Active Settings");
		dumpButton_.setEnabled(true);
		dumpButton_.setActionCommand("Dump");
		dumpButton_.addActionListener(this);
		toolbar.add(dumpButton_);
		
		revertButton_ = new JButton("Revert");
		revertButton_.setEnabled(false);
		revertButton_.setActionCommand("Revert");
		revertButton_.addActionListener(this);
		toolbar.add(revertButton_);
		
		applyButton_ = new JButton("Apply");
		applyButton_.setEnabled(false);
		applyButton_.setActionCommand("Apply");
		applyButton_.addActionListener(this);
		toolbar.add(applyButton_);
		
		this.add(toolbar, BorderLayout.SOUTH);		
	}

	/**
	 * Update the table data
	 */
	public void update() {
		// The reload fires a data-changed event, which reaches tableChanged.
		tablemodel_.update();
	}

	/**
	 * Implements the {@link TableModelListener} interface
	 * @param e A table change event 
	 */
	public void tableChanged(TableModelEvent e) {
		//the configuration table has changed
		if (tablemodel_.isChanged()) {
			revertButton_.setEnabled(true);
			applyButton_.setEnabled(true);
		} else {
			revertButton_.setEnabled(false);
			applyButton_.setEnabled(false);
		}
	}

	/**
	 * Implements the {@link ActionListener} interface
	 * @param e An action event 
	 */
	public void actionPerformed(ActionEvent e) {
		// The commands match the strings given to setActionCommand in the constructor.
		if (e.getActionCommand().equals("Revert")) {
			tablemodel_.revertChanges();
			revertButton_.setEnabled(false);
			applyButton_.setEnabled(false);
		} else if (e.getActionCommand().equals("Apply")) {
			// The edited values must reach the configuration before saveConfigurations runs, or
			// the save would write the old values.
			tablemodel_.applyChanges();
			// in order to make the new configuration take effect, we have to shut down the db connection,
			// which will be reinstantiated on the next db query (the grants check of saveConfigurations' menu update)
			try {				
				DB.disconnectDB();
			} catch (Exception ex) {}
			Application.get().saveConfigurations();
			// kick off the gui refresh
			Application.get().Refresh();
			revertButton_.setEnabled(false);
			applyButton_.setEnabled(false);
		//dump config information	
		} else if (e.getActionCommand().equals("Dump")) {			
			logger_.trace("Dumping properties to text output window");
			Application app = Application.get();
			// The output window is opened first so the dump lines are visible as they are written.
			app.toggleTextOutput(true);
			try {
				// The default configuration comes first, then every named configuration.
				// Information lines are indented three spaces and settings six, so key a with
				// value 1 prints as "      a=1".
				Configuration config = Configuration.getDefault();
				app.writeOutputLine("Dumping system properties: " + config.getConfigurationName());
				Iterator<String> itr = config.getRawConfigData().keySet().iterator();
				for (String line : config.getConfigurationInformation()) {
					app.writeOutputLine("   " + line);
				}			
		        while (itr.hasNext()) {
		            String key = itr.next();
					app.writeOutputLine("      " + key + "=" + config.getRawConfigData().get(key));			
		        }
		        itr = Configuration.getAvailableConfigurations().keySet().iterator();
		        while (itr.hasNext()) {
		            String key = itr.next();
					app.writeOutputLine("Dumping properties for configuration: " + key);
					config = Configuration.get(key);		
					for (String line : config.getConfigurationInformation()) {
						app.writeOutputLine("   " + line);
					}			
			        Iterator<String> keyItr = config.getRawConfigData().keySet().iterator();						
			        while (keyItr.hasNext()) {
			            String pkey = keyItr.next();
						app.writeOutputLine("      " + pkey + "=" + config.getRawConfigData().get(pkey));
			        }
		        }
			} catch (ConfigurationException ce) {
				app.writeOutputLine("Error retrieving configuration information:");
				app.writeOutput(ce.toString());
				logger_.error(ce);
			}
		}
	}

	/**
	 * Implements the {@link FocusListener} interface
	 * @param e A focus event 
	 */
	public void focusGained(FocusEvent e) {
		// The buttons stay disabled while the editor field has focus; focusLost re-derives them
		// from the model once editing ends.
		revertButton_.setEnabled(false);
		applyButton_.setEnabled(false);
	}

	/**
	 * Implements the {@link FocusListener} interface
	 * @param e A focus event 
	 */
	public void focusLost(FocusEvent e) {
		//the configuration table has changed
		if (tablemodel_.isChanged()) {
			revertButton_.setEnabled(true);
			applyButton_.setEnabled(true);
		} else {
			revertButton_.setEnabled(false);
			applyButton_.setEnabled(false);
		}
	}
	
}
