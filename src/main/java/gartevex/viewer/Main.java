/*
 * Starts the viewer on the Swing event thread. It installs the Nimbus look and feel, then builds
 * and registers five named configurations before handing control to Application. Each
 * configuration goes through the same steps: it is named, loaded, upgraded when its stored Version
 * is missing or below 20, and registered. Registration must finish before Application.run, because
 * image code later reads the default and "state" configurations. Any failure is logged and
 * printed, and the application is then not started.
 */
package gartevex.viewer;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.DefaultStoringPropertiesConfiguration;

/**
 * Main class for startup and management of top-level Frame/Panel container.
 *
 *
 */
public class Main {

	/**
	 * Root log4j logger used by the static methods here.
	 */
	protected static Logger logger_ = Logger.getRootLogger();

	/**
	 * Creates the GUI display in the event thread and starts processing.
	 */
	private static void createAndShowGUI() {

		try {

			// Create a new look and feel object, in this case Nimbus
			NimbusLookAndFeel laf = new NimbusLookAndFeel();
			// The base "control" color is stored in UIManager before the look and feel is
			// installed.
			UIManager.put("control",new Color(232,232,255));
			UIManager.setLookAndFeel(laf);

			// Initialize SpliceSeq properties before creating main GUI objects
			// load the application configuration after setting the name.  This 
			//   will actually read out the values.  In addition a set of state
			//   values are stored, as well as the DB connection values
			Configuration.setApplicationName("SpliceSeq");


			// Get the default configuration, create, and load
			Configuration config = new DefaultStoringPropertiesConfiguration();
			config.setConfigurationName("SpliceSeq");
			// Loading comes before the Version check so that a previously stored value can be
			// compared.
			config.load(true);
			// Check if the config is out of date
			if (config.getInteger("Version") == null || config.getInteger("Version") < Application.Version) {
                            // A missing or older Version triggers create, then loadFromJar, then
                            // sets Version to 20, so later starts skip this block. For example, a
                            // stored Version of 19 is replaced, while 20 or higher is kept.
                            config.create();
                            config.loadFromJar(true);
                            config.setInteger("Version",Application.Version);
			}
			// Registered as the default, which is what Configuration.getDefault returns to image
			// code for the Image.* sizes.
			Configuration.setDefaultConfiguration(config);

			// Configuration for the database
			config = new DefaultStoringPropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(false);
			// Check if the config is out of date
			if (config.getInteger("Version") == null || config.getInteger("Version") < Application.Version) {
                            config.create();
                            config.loadFromJar(false);
                            config.setInteger("Version",Application.Version);
			}
			Configuration.setConfiguration("DB", config);


			// Configuration for storing the GUI state
			config = new DefaultStoringPropertiesConfiguration(false);
			config.setConfigurationName("SpliceSeq.state");
			config.load(false);
			// Check if the config is out of date
			if (config.getInteger("Version") == null || config.getInteger("Version") < Application.Version) {
                            config.create();
                            config.loadFromJar(false);
                            config.setInteger("Version",Application.Version);
			}
			Configuration.setConfiguration("state", config);

			// Configuration for the SGAnalyzer output
			config = new DefaultStoringPropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			// Check if the config is out of date
			if (config.getInteger("Version") == null || config.getInteger("Version") < Application.Version) {
                            config.create();
                            config.loadFromJar(true);
                            config.setInteger("Version",Application.Version);
			}
			Configuration.setConfiguration("SGAnalyzer", config);

			// Configuration for the programs we call in SGAnalyzer
        	config = new DefaultStoringPropertiesConfiguration();
            config.setConfigurationName("SGAnalyzerPrograms");
        	config.load(true);

        	// Check if the config is out of date
        	if (config.getInteger("Version") == null || config.getInteger("Version") < Application.Version) {
        	   config.create();
        	   config.loadFromJar(true);
        	   config.setInteger("Version",Application.Version);
        	}
        	Configuration.setConfiguration("SGAnalyzerPrograms", config);



			// Reached only when all five configurations loaded without an exception.
			Application app = Application.get();
			app.run();

		} catch (ConfigurationException ce) {
			// Configuration errors are caught before the general handler so they get their own
			// message; in both cases the GUI is not started and the method returns normally.
			String msg = "Error managing configuration caught at top-level container: "+ce.toString();
			logger_.error(msg);
			ce.printStackTrace();
		} catch (Exception e) {
			String msg = "General error caught at top-level container: "+e.toString();
			logger_.error(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Entry-point to the Splice Graph viewer application
	 * @param args N/A
	 */
	public static void main(String[] args) {
		// Schedule a job for the event dispatch thread:
		// creating and showing this application's GUI.

		Runnable mainModule = new Runnable() { 
			public void run() { 
				createAndShowGUI(); 
			} 
		};

		// invokeLater queues the work on the event dispatch thread, so main returns at once and
		// all Swing setup runs on that thread.
		SwingUtilities.invokeLater(mainModule);
	}
}
