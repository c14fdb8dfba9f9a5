/*
 * Builds the viewer's menu bar with File, Data and Help menus, and sends every menu selection to
 * one actionPerformed handler that matches the item's action command against the Commands strings
 * and calls the matching Application method. The constructor loads the "state" configuration, adds
 * the three menus, then calls UpdateLoadMenu. UpdateLoadMenu needs studyDefinitionList_, which
 * buildLoadMenu sets, so the build must come first. Whether the study-loading item is enabled
 * depends on the current user's database grants, read through DB and checked with DBGrants.
 */
package gartevex.viewer.common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.util.DB;
import gartevex.common.util.DBGrants;
import gartevex.viewer.Application;
import gartevex.viewer.base.graphic.image.ImageException;

/**
 * Main menu
 */
public class MainMenu extends JMenuBar implements ActionListener
{
	private static final long serialVersionUID = -959695762570919073L;

	/**
	 * Static, so every MainMenu instance logs through the same root logger.
	 */
	protected static Logger logger_ = Logger.getRootLogger();
	/**
	 * Filled by getStateConfig during construction and stays null if that call is never reached.
	 */
	protected Configuration state_ = null;

	/*
	 * Button to load experiment	
	 */
	private JMenuItem studyDefinitionList_ = null;
	
	/**
	 * Created on the first About selection and kept, so later selections show the same window
	 * instead of building a new one.
	 */
	private AboutWindow aboutWin_ = null;
	
	
	/**
	 * Command ids
	 */
	public static class Commands
	{
		/**
		 * Each string is both a menu label and the command matched in actionPerformed, because a
		 * JMenuItem's action command defaults to its text; changing a label here changes both at
		 * once.
		 */
		public static String MENU_FILE			= "File";
		public static String MENU_SAVE_IMAGE	= "Save Image...";
		public static String MENU_FILE_EXIT		= "Exit";
		
		public static String MENU_LOAD 			= "Data";
		public static String MENU_LOAD_SAMPLE		= "Align Sample Reads";
		public static String MENU_COMPARE_SAMPLE 	= "Compare Samples";
		public static String MENU_COMPARE_GROUP 	= "Compare Groups";
		public static String MENU_LOAD_ANNO			= "Annotate Samples";
		public static String MENU_COMP_GROUP		= "Group Samples";
		public static String MENU_STUDY_DEFINITION_LIST = "Load Study Data";

		public static String MENU_VIEW 				= "View";
		public static String MENU_VIEW_GRAPH 		= "Graph View";
		public static String MENU_VIEW_SAMPLE 		= "Sample View";
		public static String MENU_VIEW_COMPARE		= "Sample Comparison View";
		public static String MENU_VIEW_GROUP 		= "Group View";
		public static String MENU_VIEW_GROUP_COMPARE	= "Group Comparison View";
		public static String MENU_VIEW_ANNO 		= "View Sample Annotations";

		public static String MENU_HELP			= "Help";
		public static String MENU_ONLINEHELP 	= "Open Online Documentation";
		public static String MENU_HELP_OUTPUTWIN= "Toggle Output Window";
		public static String MENU_DUMPPROPERTIES= "Dump application properties...";
		public static String MENU_EDITPROPERTIES = "Configuration Panel...";
		public static String MENU_ABOUT 		= "About SpliceSeq";
	}

	
	/**
	 * Constructor
	 */
	public MainMenu() throws Exception
	{
		super();
		
	    this.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0,255),1));	    
		
		// Create the application's menu
		logger_.trace("Creating main menu instance");
		// This call replaces the line border set above, since the last setBorder call wins, so the
		// bar ends up with an empty border.
		this.setBorder(BorderFactory.createEmptyBorder());
		// A ConfigurationException from here propagates out of the constructor, so no menus are
		// built when the state configuration cannot be loaded.
		this.getStateConfig();
		
		logger_.trace("Adding menu items to main menu bar");
		this.add(this.buildFileMenu());
		this.add(this.buildLoadMenu());
		this.add(this.buildHelpMenu());
		
		// Must run after buildLoadMenu, because UpdateLoadMenu dereferences studyDefinitionList_;
		// calling it earlier would throw a NullPointerException.
		UpdateLoadMenu();
		
	}
	
	
	/**
	 * @return the 'file' menu to be added to the application's main menu.
	 */
	protected JMenu buildFileMenu()
	{
		logger_.trace("Building file menu");
		
		JMenu fileMenu = new JMenu(Commands.MENU_FILE);

		// The item registers this menu as its listener, so choosing it reaches actionPerformed,
		// which opens the edit-properties window.
		JMenuItem editprop = new JMenuItem(Commands.MENU_EDITPROPERTIES);
		editprop.setToolTipText("Configure SpliceSeq's internal properties");
		editprop.addActionListener(this);
		fileMenu.add(editprop);

		JMenuItem exit = new JMenuItem(Commands.MENU_FILE_EXIT);
		exit.addActionListener(this);
		exit.setToolTipText("Exit the application");

		fileMenu.add(exit);
		
		return fileMenu;
		
	}
	
	
	/**
	 * @return the 'view' menu to be added to the application's main menu.
	 */
	protected JMenu buildViewMenu()
	{
		// Each of the five items below is handled in actionPerformed by switching the Application
		// to the matching ViewType.
		JMenu viewMenu = new JMenu(Commands.MENU_VIEW);
		
		JMenuItem gene = new JMenuItem(Commands.MENU_VIEW_GRAPH);
		gene.setToolTipText("View the raw splice graphs associated with each gene by species.");
		JMenuItem sample = new JMenuItem(Commands.MENU_VIEW_SAMPLE);
		sample.setToolTipText("Examine the splicing for a given sample.");
		JMenuItem compare = new JMenuItem(Commands.MENU_VIEW_COMPARE);
		compare.setToolTipText("Compare splicing differences between two samples.");
		JMenuItem group = new JMenuItem(Commands.MENU_VIEW_GROUP);
		group.setToolTipText("Examine aggregate splicing for a group of samples");
		JMenuItem groupCompare = new JMenuItem(Commands.MENU_VIEW_GROUP_COMPARE);
		groupCompare.setToolTipText("Compare splicing for two groups of samples");
				
		// Hook listeners
		gene.addActionListener(this);
		sample.addActionListener(this);
		compare.addActionListener(this);
		group.addActionListener(this);
		groupCompare.addActionListener(this);
		
		
		viewMenu.add(gene);
		viewMenu.add(sample);
		viewMenu.add(compare);
		viewMenu.add(group);
		viewMenu.add(groupCompare);

		return viewMenu;
	}

	
	// Study loading is enabled only with full database permissions; with partial (table level) permissions or none it stays disabled
	public void UpdateLoadMenu() {
		
		// Disables the item first, so any path that does not reach the full-permission branch
		// leaves it disabled.
		studyDefinitionList_.setEnabled(false);

		// Each check queries the database again. hasPartialPermissions runs only when the full
		// check returns false. Both checks return false on any exception, so a lost connection
		// leaves the item disabled.
		if (hasFullPermissions()) {
		
			studyDefinitionList_.setEnabled(true);
			
		} else if (hasPartialPermissions()) {
			
			// Writes the same false as the reset above; only the full-permission branch ever
			// enables the item.
			studyDefinitionList_.setEnabled(false);	// Upload
			
		}
			
	}
	
		
	// Admin
	protected boolean hasFullPermissions() {
		// Builds a DBGrants object from the schema name and table list, then feeds it every grant
		// line returned for the current user before asking any question of it.
		try {
			// build grants
			DBGrants dbgrantobj = new DBGrants(DB.getSGName(), DB.showTables());

			// set current user grants
			ArrayList<String> permissions = DB.showGrantsForCurrentUser();
			for (String cmd : permissions) {
				dbgrantobj.loadGrantString(cmd);
			}
			
			boolean hasFullPermissions = false;
			// When DB.usingRatway is set, the grant test is skipped and the result stays false
			// whatever grants were loaded.
			if (!DB.usingRatway) {

				// All three keywords must be granted for the table name "*". If DELETE and INSERT
				// are present but UPDATE is not, the result is false.
				if (dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.DELETE, "*") && dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.INSERT, "*") && dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.UPDATE, "*")) {
										
					hasFullPermissions = true;
					
				} 
							
			}
			
			return hasFullPermissions;
			
		} catch(Exception e) { e.printStackTrace(); }
		// Reached only after an exception, whose stack trace has already been printed; failure
		// counts as no permission.
		return false;
		
	}
	
	// Standard privilege
	protected boolean hasPartialPermissions() {

		try {
			// build grants
			DBGrants dbgrantobj = new DBGrants(DB.getSGName(), DB.showTables());

			// The fixed set of tables on which the user needs DELETE, INSERT and UPDATE for the
			// partial check to pass.
			String[] tables = { "anno", "anno_cat", "attrib_cmp", "comparison",
		            "exon_cmp", "gene_cmp", "group_attrib_cmp", "group_attrib_counts",
		            "group_comparison", "group_exon_cmp", "group_exon_counts", "group_gene_cmp", "group_gene_counts",
		            "group_isoform_cmp", "group_isoform_counts", "group_memb", "group_splice_cmp", "group_splice_counts",
		            "groups", "isoform_cmp", "sample_anno", "splice_cmp" };
			
			
			// set current user grants
			ArrayList<String> permissions = DB.showGrantsForCurrentUser();
			for (String cmd : permissions) {
				dbgrantobj.loadGrantString(cmd);
			}
			
			// Starts true and turns false at the first table lacking any of the three grants. For
			// example, if "anno" has DELETE and INSERT but not UPDATE, the loop stops at that
			// first table with false.
			boolean hasPartialPermissions = true;

			if (!DB.usingRatway) {
			
				for (String table : tables) {
					
					if (!dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.DELETE, table)) {
						
						hasPartialPermissions = false;
						// Stops scanning at the first missing grant, since one gap already decides
						// the result.
						break;
						
					}
					
					if (!dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.INSERT, table)) {
						
						hasPartialPermissions = false;
						break;
						
					}
					
					if (!dbgrantobj.hasGrantForTable(DBGrants.GrantKeyWord.UPDATE, table)) {
						
						hasPartialPermissions = false;
						break;
						
					}
					
				}
				
			} else {
				
				// With DB.usingRatway set, partial permission is always false, matching the full
				// check.
				hasPartialPermissions = false;
				
			}
			
			// When the loop finishes without a break, every listed table has all three grants and
			// the method returns true.
			return hasPartialPermissions;
			
		} catch(Exception e) { e.printStackTrace(); }
		return false;
		
	}
	
	
	/**
	 * @return the 'data' menu to be added to the application's main menu.
	 */
	protected JMenu buildLoadMenu()
	{
		JMenu loadMenu = new JMenu(Commands.MENU_LOAD);

		JMenuItem studyDefinitionList = new JMenuItem(Commands.MENU_STUDY_DEFINITION_LIST);
		studyDefinitionList.setToolTipText("Define and load study data");
		// Its command is MENU_VIEW_ANNO, which actionPerformed handles by opening the sample
		// annotations window.
		JMenuItem sampleAnno = new JMenuItem(Commands.MENU_VIEW_ANNO);
		sampleAnno.setToolTipText("View annotations for individual samples");

		// Keeps a reference so UpdateLoadMenu can enable or disable this item after the menu is
		// built.
		studyDefinitionList_ = studyDefinitionList;
		
		// Hook listeners
		studyDefinitionList.addActionListener(this);
		sampleAnno.addActionListener(this);
		
		loadMenu.add(studyDefinitionList);
		loadMenu.add(sampleAnno);
		
		return loadMenu;
		
	}
	

	
	/**
	 * @return the 'help' menu to be added to the application's main menu.
	 */
	protected JMenu buildHelpMenu()
	{
		logger_.trace("Building help menu");
		JMenu helpMenu = new JMenu(Commands.MENU_HELP);

		// Handled in actionPerformed by opening a fixed help page through Help.OpenHelpPage.
		JMenuItem onlinehelp = new JMenuItem(Commands.MENU_ONLINEHELP);
		onlinehelp.setToolTipText("View online documentation for Splice Seq in your default web browser");
		onlinehelp.addActionListener(this);
		helpMenu.add(onlinehelp);
		
		JMenuItem about = new JMenuItem(Commands.MENU_ABOUT);
		about.setToolTipText("About SpliceSeq");
		about.addActionListener(this);
		about.setEnabled(true);
		helpMenu.add(about);

		return helpMenu;
		
	}

	
	/**
	 * Retrieves the state configuration from the configuration manager
	 */
	protected void getStateConfig() throws ConfigurationException
	{
		try
		{
			this.state_ = Configuration.get("state");
		}
		catch (ConfigurationException ce)
		{
			// Logs a fixed message and rethrows with the original exception as the cause, so the
			// constructor fails with the underlying reason attached.
			String msg = "Internal application error loading state configuration";
			logger_.error(msg);
			throw new ConfigurationException(msg, ce);		
		}
		
	}
	
	
	/**
	 * Action event handler for this class.
	 */
	public void actionPerformed(ActionEvent event)
	{
		logger_.trace("Handling action event in main menu");
		// The command is the selected item's label, so it is compared against the Commands
		// strings.
		String s = event.getActionCommand();

		try
		{
			// Distinct command strings mean at most one branch matches, and the order of the tests
			// does not change which action runs.
			if (s.equals(Commands.MENU_FILE_EXIT)) {
				
				/*
				 * Saves the configurations and exits the application.
				 */
				logger_.trace("Exit selected from main menu");
				(Application.get()).saveConfigurations();
				// Configurations are saved before the window is disposed and the JVM exits;
				// System.exit ends the process, so nothing after it runs.
				Application.get().dispose();
				System.exit(0);
				
			} else if (s.equals(Commands.MENU_SAVE_IMAGE)) {
				logger_.trace("Save Image option selected");
				// May throw ImageException, which is caught at the end of this method and logged.
				Application.get().saveImage();
				
			} else if (s.equals(Commands.MENU_VIEW_GRAPH)) {
				logger_.trace("Switching application mode to graph view");
				Application.get().changeViewType(Application.ViewType.GRAPH);
				
			} else if (s.equals(Commands.MENU_VIEW_SAMPLE)) {
				logger_.trace("Switching application mode to sample view");
				Application.get().changeViewType(Application.ViewType.SAMPLE);
				
			} else if (s.equals(Commands.MENU_VIEW_COMPARE)) {
				logger_.trace("Switching application mode to compare view");
				Application.get().changeViewType(Application.ViewType.COMPARE);
				
			} else if (s.equals(Commands.MENU_VIEW_GROUP)) {
				logger_.trace("Switching application mode to group view");
				Application.get().changeViewType(Application.ViewType.GROUP);
				
			} else if (s.equals(Commands.MENU_VIEW_GROUP_COMPARE)) {
				logger_.trace("Switching application mode to group compare view");
				Application.get().changeViewType(Application.ViewType.GROUP_COMPARE);
				
			} else if (s.equals(Commands.MENU_VIEW_ANNO)) {
				logger_.trace("Displaying the edit properties window");
				Application.get().toggleSampleAnnotationsWindow(true);
				
			} else if (s.equals(Commands.MENU_HELP_OUTPUTWIN)) {
				Application.get().toggleTextOutput(true);
				
			} else if (s.equals(Commands.MENU_LOAD_SAMPLE)) {
				Application.get().showLoad(true);
				
			} else if (s.equals(Commands.MENU_COMPARE_SAMPLE)) {
				Application.get().showCompare(true);
				
			} else if (s.equals(Commands.MENU_COMPARE_GROUP)) {
				Application.get().showCompareGroup(true);
				
			} else if (s.equals(Commands.MENU_STUDY_DEFINITION_LIST)) {
				Application.get().showStudyDefinitionList();
				
			}  else if (s.equals(Commands.MENU_ABOUT)) {
				
				// Builds the About window lazily the first time and reuses it afterwards.
				if(aboutWin_ == null) {
					
					aboutWin_ = new AboutWindow();
					
				}
				
				aboutWin_.setVisible(true);
				
		
			} else if (s.equals(Commands.MENU_DUMPPROPERTIES)) {
				/*
				 * Collects all of the configuration information in GarteVex's configuration
				 * and dumps it to GarteVex's user output window.
				 */
				logger_.trace("Dumping properties to text output window");
				// Writes the default configuration first, then every available configuration by
				// name. Information lines are indented three spaces and raw pairs six, so key "a"
				// with value "1" prints as "      a=1".
				Application app = Application.get();
				
				// Make the window visible
				app.toggleTextOutput(true);
				
				try
				{
					// Start with the base
					Configuration config = Configuration.getDefault();
					Iterator<String> itr;
					
					app.writeOutputLine("Dumping system properties: " + config.getConfigurationName());		
	
					for (String line : config.getConfigurationInformation())
					{
						app.writeOutputLine("   " + line);
					}
					
					// Each value is looked up again in the raw map by its key while iterating that
					// map's key set.
					itr = config.getRawConfigData().keySet().iterator();
					while (itr.hasNext())
					{
						String key = itr.next();
						app.writeOutputLine("      " + key + "=" 
								+ config.getRawConfigData().get(key));
					}
	
					// Now dump all of the rest of them
					itr = Configuration.getAvailableConfigurations().keySet().iterator();
					while (itr.hasNext())
					{
						String key = itr.next();
						
						app.writeOutputLine("Dumping properties for configuration: " + key);
						// Reassigns config, so from here on it refers to the named configuration
						// rather than the default.
						config = Configuration.get(key);
						
						// Dump the information about the configuration
						for (String line : config.getConfigurationInformation())
						{
							app.writeOutputLine("   " + line);
						}
						
						// Dump the raw properties
						Iterator<String> keyItr = config.getRawConfigData().keySet().iterator();
						while (keyItr.hasNext())
						{
							String pkey = keyItr.next();
							app.writeOutputLine("      " + pkey + "=" 
										+ config.getRawConfigData().get(pkey));
						}
					}
				}
				catch (ConfigurationException ce)
				{
					// Caught here so the error shows in the output window; lines already written
					// before the failure remain there.
					app.writeOutputLine("Error retrieving configuration information:");
					app.writeOutput(ce.toString());
					
					logger_.error(ce);
				}
			} else if (s.equals(Commands.MENU_EDITPROPERTIES)) {
				/*
				 * Displays the configuration panel that allows choosing between 
				 * specific configuration files and editing the properties that 
				 * are in the current configuration. 
				 */
				logger_.trace("Displaying the edit properties window");
				Application app = Application.get();

				// Make the window visible
				app.toggleEditProperties(true);
			}  else if (s.equals(Commands.MENU_ONLINEHELP)) {
				/*
				 * Opens online help with the given help ID.
				 */
				logger_.trace("Opening online help...");
				// Always opens the same fixed help page identifier, whichever help item context
				// the user is in.
				Help.OpenHelpPage("SpliceSeq:Overview");
				
			} else {
				// Unmatched commands are only logged as a warning, so a label that matches no
				// constant does nothing visible.
				String msg = "Unknown event received by menu action handler: " + event.toString();
	
				logger_.warn(msg);
			}
		}
		catch (ApplicationException we)
		{
			// Errors from Application calls are logged with their stack trace and the event is
			// dropped, so the menu stays usable.
			String msg = "Visual widget error while handling main menu event: " + we.toString();
			
			logger_.error(msg, we);
		}
		catch (ImageException ie)
		{
			// Write out the error
			String msg = "Image exception caught while changing table types: " + ie.toString();
			// ImageException, for example from saveImage, is logged with its stack trace and the
			// event is dropped.
			logger_.error(msg, ie);
		}
		
	}
	
}
