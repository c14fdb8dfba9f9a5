/*
 * Shows one ConfigPanel tab per available configuration, all built once when the pane is
 * constructed. The alphabetically first named configuration comes first, then the default
 * configuration, then the remaining named ones in sorted order. confpanels keeps the panels in tab
 * order so update can refresh each one by index.
 */
package gartevex.viewer.common.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;

/**
 * Tabbed pane to manage different available configuration profiles
 */
public class ConfigTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 5798197016626403190L;
	protected static Logger logger_ = Logger.getRootLogger();
	/**
	 * Index i matches tab i, because AddConfigurationTab adds to the tabs and to this list in the
	 * same call.
	 */
	ArrayList<ConfigPanel> confpanels = new ArrayList<ConfigPanel>();
		
	/**
	 * Creates a tabbed pane interface for displaying all available configurations
	 */
	public ConfigTabbedPane() {
		super();	
		LoadConfigurations();
	}
	
	/**
	 * Adds configuration information to a new tab of this pane
	 * @param config {@link Configuration}
	 */
	public void AddConfigurationTab(Configuration config) {
		ConfigPanel configpanel = new ConfigPanel(config);
		this.addTab(config.getConfigurationName(), configpanel);
		confpanels.add(configpanel);
	}

	/**
	 * Loads all available configurations into their respective tabs
	 */
	public void LoadConfigurations() {
				
		try {
			
			// the first configuration in sorted order comes first
			Vector<String> v = new Vector<String>(Configuration.getAvailableConfigurations().keySet());
			Collections.sort(v);
			Iterator<String> itr = v.iterator();
	        if (itr.hasNext()) {
	            String key = itr.next();
	            AddConfigurationTab(Configuration.get(key));        	
	        } 
	        
	        // now let the application config initialize
	        AddConfigurationTab(Configuration.getDefault());        	

	        // now initialize any additional configurations that have been defined
	        while (itr.hasNext()) {
	            String key = itr.next();
	            AddConfigurationTab(Configuration.get(key));        	
	        }
	        		
		} catch (ConfigurationException ce) {
			logger_.error(ce);
		}
		
	}

	/**
	 * Update the table data
	 */
	public void update() {
		
		// update all of the tab panels
		int totalTabs = this.getTabCount();
		// Each panel reloads its table from its own configuration.
		for (int i=0; i<totalTabs; i++) {
			ConfigPanel c = this.confpanels.get(i);
			c.update();
		}

	}

}
