/*
 * Frame that hosts a ConfigTabbedPane, sized by pack to the tabs' preferred size, and saves all
 * configurations through the application when the user closes it. Both constructors do the same
 * setup; only the title differs. main registers the application name and loads a default and a
 * "state" PropertiesConfiguration. It then shows a titled window that ends the process on close,
 * all on the Swing event thread.
 */
package gartevex.viewer.common.config;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.viewer.Application;

/**
 * ConfigWindow creates the gui for viewing/editing the application configurations
 */
public class ConfigWindow extends JFrame implements WindowListener {

	private static final long serialVersionUID = 6646030503711222562L;
	private ConfigTabbedPane configTabPane = null;
	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Creates the configuration window
	 */
	public ConfigWindow() {
		super();
	
	    // setup the configuration form		
		super.setLayout(new BorderLayout());
		// The tabbed pane reads every configuration while it is constructed, so configurations
		// must already be registered with Configuration; main does this before creating the
		// window.
		configTabPane = new ConfigTabbedPane();
		this.add(configTabPane);
		this.addWindowListener(this);
		// Packing after the tab pane is added sizes the frame to that pane's preferred size.
		this.pack();
		
		// The icon comes from the classpath by an absolute path. Resolving it through Application
		// here or through getClass below finds the same resource, and an IOException only leaves
		// the frame with its default icon.
		URL titleLogoURL = Application.class.getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {			
			this.setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the configuration window with a particular window title
	 * @param title Window title
	 */
	public ConfigWindow(String title) {
		super( title );
	
	    // setup the configuration form
		super.setLayout(new BorderLayout());
		configTabPane = new ConfigTabbedPane();
		this.add(configTabPane);
		this.addWindowListener(this);
		this.pack();

		// Same absolute resource path as the default constructor, so both windows get the same
		// icon.
		URL titleLogoURL = getClass().getResource("/gartevex/viewer/common/images/spliceseq_logo_16.png");
		try {			
			this.setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowActivated(WindowEvent e) {
		//noop
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowClosed(WindowEvent e) {
		//noop
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowClosing(WindowEvent e) {
		// Only values already in the configuration objects are saved; edits left in a table
		// without Apply sit in the model's working copy and are not written.
		Application.get().saveConfigurations();
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowDeactivated(WindowEvent e) {
		//noop
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowDeiconified(WindowEvent e) {
		//noop
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowIconified(WindowEvent e) {
		//noop
	}

	/**
	 * Implements the {@link WindowListener} interface
	 * @param e A window event 
	 */
	public void windowOpened(WindowEvent e) {
		//noop
	}

	/**
	 * Java standard main method for starting as an executable from the command-line
	 * @param args Runtime arguments
	 */
	public static void main(String[] args) {
	
		//create and show the Swing User Interface components.		
		SwingUtilities.invokeLater(new Runnable() {

	        // invokeLater runs this on the event dispatch thread, where Swing components are to be
	        // created and shown.
	        public void run() {
	            try {
	            		        			
        		// The application name is set before either configuration below is created and
        		// loaded.
        		Configuration.setApplicationName("SpliceSeq");
        			        			
        		// etablish application configuration
    			Configuration config = new PropertiesConfiguration();
    			config.setConfigurationName("SpliceSeq");
    			config.load(true);				
    			// The default configuration must be registered before ConfigWindow is built,
    			// because ConfigTabbedPane reads it while making its tabs.
    			Configuration.setDefaultConfiguration(config);

    			// establish state configuration
    			config = new PropertiesConfiguration();
    			config.setConfigurationName("SpliceSeq.state");					
    			config.load(false);				
    			// The state configuration is loaded with the other flag value and registered under
    			// the key "state" rather than as the default.
    			Configuration.setConfiguration("state", config);
        			
        		ConfigWindow testframe = new ConfigWindow("test ConfigurationPanel");
        		// Window listeners are notified before the default close operation, so
        		// windowClosing saves the configurations before the process exits.
        		testframe.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);	        		
        		testframe.setVisible(true);	        		
        		
	            } catch (ConfigurationException ce) {
	        		// Any failure before setVisible leaves the window unshown; configuration
	        		// errors and other errors are only logged with different messages.
	        		String msg = "Error managing configuration caught at top-level container: " + ce.toString();
	        		logger_.error(msg);
	        		ce.printStackTrace();
	            } catch (Exception e) {
	            	String msg = "General error caught at top-level container: " + e.toString();
	        		logger_.error(msg);
	        		e.printStackTrace();	            	
	            }
	            
	        }
	    });
		
	}
	
}
