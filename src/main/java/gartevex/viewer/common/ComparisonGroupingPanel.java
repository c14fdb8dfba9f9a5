/*
 * Builds a Swing panel for sorting samples into named comparison groups stored through DB, and for
 * launching a separate JVM that computes statistics for one group. The tree pulldown groupPick_
 * lists studies as folders and groups as values, and comboEntryToGroup_ maps each group id back to
 * its GroupData. Button and pulldown events go through actionPerformed, which reads the picked
 * group, changes the database and then reloads the pulldown or the samples list. Generating
 * statistics starts a child process whose output is read by run() on a daemon thread and posted to
 * the text area on the Swing event thread. The quit flag, process and reader fields link the event
 * handler that starts the process to the thread that watches it.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.sciobject.querydata.GroupData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.widgets.ComboBoxIntegerItem;
import gartevex.viewer.widgets.combobox.TreeComboBox;
import gartevex.viewer.widgets.combobox.TreeComboBox.Folder;
import gartevex.viewer.widgets.combobox.TreeComboBox.Item;
import gartevex.viewer.widgets.combobox.TreeComboBox.Value;
import gartevex.viewer.widgets.combobox.TreeComboBoxModel;

/**
 * ComparisonGroupingPanel is the GUI for putting samples into bucketed groups. 
 */
public class ComparisonGroupingPanel extends JPanel implements ListSelectionListener,ActionListener, Runnable {
	
	private static final long serialVersionUID = 3244803381228501764L;

	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Supplies the samples chosen elsewhere in the viewer; only ADD_SAMPLES reads it.
	 */
	protected SampleAnnotationsPanel SampAnnotPanel_ = null;
	
	/**
	 * maps Item in pulldown for groups to a GroupData
	 */
	protected Hashtable<Integer, GroupData> comboEntryToGroup_ = null;
	
	protected JPanel CenterPanel_ = null;
	protected JPanel CenterInstructionPanel_ = null;
	
	
	/**
	 * Studies appear here as folders and groups as values; every command other than ADD_GROUP acts
	 * on the value picked here.
	 */
	protected TreeComboBox groupPick_ = null;
	protected TreeComboBoxModel groupModel_ = null;
	
	protected JPanel CompGroupsPanel_ = null;
	protected JPanel CompGroupsButtonsPanel_ = null;
	/**
	 * Single selection; each selection change is handled by valueChanged, which loads that group's
	 * samples just as SET_GROUP does.
	 */
	protected JList CompGroupsList_ = null;
	protected DefaultListModel CompGroupsModel_ = null;
	protected JButton CompGroupsAdd_ = null;
	protected JButton CompGroupsRename_ = null;
	protected JButton CompGroupsDelete_ = null;
	protected JScrollPane CompGroupsSP_ = null;

	protected JPanel SamplesPanel_ = null;
	protected JPanel SamplesButtonsPanel_ = null;
	/**
	 * Shows the sample names of the current group; its selected rows are what REMOVE_SAMPLES takes
	 * out of the group.
	 */
	protected JList SamplesList_ = null;
	protected DefaultListModel SamplesModel_ = null;
	protected JButton SamplesAdd_ = null;
	protected JButton SamplesRemove_ = null;
	protected JScrollPane SamplesSP_ = null;
	
	protected JPanel StatusPanel_ = null;
	protected JPanel StatusTextPanel_ = null;
	protected JTextField StatusText_ = null;
	/**
	 * Enabled only while the shown group's status is something other than GENERATED, and disabled
	 * again while a generation runs.
	 */
	protected JButton StatusGenerate_ = null;
	/**
	 * Receives the merged stdout and stderr of the statistics process, appended in chunks by
	 * run().
	 */
	protected JTextArea StatusTextArea_ = null;
	protected JScrollPane StatusScrollPane_ = null;
	
	/**
	 * Action command strings; actionPerformed matches them with equals, so each one must stay
	 * distinct.
	 */
	protected static class Event {
		public static String SET_GROUP = "SetGroup";
		public static String ADD_GROUP = "NewGroup";
		public static String RENAME_GROUP = "RenameGroup";
		public static String DELETE_GROUP = "DeleteGroup";
		public static String ADD_SAMPLES = "AddSamples";
		public static String REMOVE_SAMPLES = "RemoveSamples";
		public static String GENERATE_STATS = "GenerateStats";
	}
	
	/**
	 * Set on the event thread when generation starts and read by the reader thread in run(); a new
	 * start replaces both process and reader.
	 */
	protected Process process = null;
	private Thread reader;
	/**
	 * Reset to false just before a reader thread starts; run() sets it to true when it sees the
	 * completion text, and this ends its loop.
	 */
	boolean quit = false;
	
	/**
	 * this creates the GUI for the ComparisonGroupingPanel
	 * 
	 * @param samp SampleAnnotationsPanel - gives
	 * access to the list of selected samples
	 */
	public ComparisonGroupingPanel(SampleAnnotationsPanel samp)
	{
		this.setLayout(new BorderLayout());
		// The map must exist before getGroups is called below, because getGroups clears it and
		// refills it while it builds the pulldown items.
		comboEntryToGroup_ = new Hashtable<Integer, GroupData>();
		
		CenterInstructionPanel_ = new JPanel();
		CenterInstructionPanel_.setLayout(new BoxLayout(CenterInstructionPanel_, BoxLayout.Y_AXIS));
		
		FlowLayout centerpanellayout = new FlowLayout();
		CenterPanel_ = new JPanel(centerpanellayout);
		
		SampAnnotPanel_ = samp;
		
		JLabel description = new JLabel("<html>"+
				"Enter a name for a group with 'New'. Add samples by selecting " +
				"below with click and shift-click followed by 'Add to Group' button.  " +
				"Click on column headers to sort samples. "+
				"Generate statistics to view / compare the group. "+
				"Group status must be 'Generated' to use it.</html>"
				);
		description.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		CompGroupsPanel_ = new JPanel(new BorderLayout());
		
		FlowLayout compbuttonslayout = new FlowLayout();
		CompGroupsButtonsPanel_ = new JPanel(compbuttonslayout);
		
		CompGroupsButtonsPanel_.add(new JLabel("Pick Group:"));
		Vector<Item> items = getGroups();
		groupModel_ = new TreeComboBoxModel(items);
		groupPick_ = new TreeComboBox(groupModel_);
		groupPick_.setActionCommand(Event.SET_GROUP);
		groupPick_.setEnabled(true);
		groupPick_.addToolTipText("Pick a group dataset to populate the table below");		
		groupPick_.addActionListener(this);
		CompGroupsButtonsPanel_.add(groupPick_);
		
		ImageIcon newicon = null;
		// getResource returns null when the image is not on the classpath; the button is then
		// built with a null icon and shows no image.
		java.net.URL imgURL1 = ComparisonGroupingPanel.class.getResource("images/Actions-document-new-icon.png");
		if (imgURL1 != null) {
			newicon = new ImageIcon(imgURL1);
		}
		
		CompGroupsAdd_ = new JButton(newicon);
		CompGroupsAdd_.setActionCommand(Event.ADD_GROUP);
		CompGroupsAdd_.addActionListener(this);
		CompGroupsAdd_.setToolTipText("Add Comparison Group");
		CompGroupsAdd_.setPreferredSize(new Dimension(26,26));
		CompGroupsButtonsPanel_.add(CompGroupsAdd_);

		ImageIcon renameicon = null;
		java.net.URL imgURL2 = ComparisonGroupingPanel.class.getResource("images/Actions-edit-rename-icon.png");
		if (imgURL2 != null) {
			renameicon = new ImageIcon(imgURL2);
		}
		
		CompGroupsRename_ = new JButton(renameicon);
		CompGroupsRename_.setActionCommand(Event.RENAME_GROUP);
		CompGroupsRename_.addActionListener(this);
		CompGroupsRename_.setToolTipText("Rename Comparison Group");
		CompGroupsRename_.setPreferredSize(new Dimension(26,26));
		CompGroupsButtonsPanel_.add(CompGroupsRename_);

		ImageIcon deleteicon = null;
		java.net.URL imgURL3 = ComparisonGroupingPanel.class.getResource("images/Actions-edit-delete-icon.png");
		if (imgURL3 != null) {
			deleteicon = new ImageIcon(imgURL3);
		}
		
		CompGroupsDelete_ = new JButton(deleteicon);
		CompGroupsDelete_.setActionCommand(Event.DELETE_GROUP);
		CompGroupsDelete_.setToolTipText("Delete Comparison Group");
		CompGroupsDelete_.addActionListener(this);
		CompGroupsDelete_.setPreferredSize(new Dimension(26,26));
		CompGroupsButtonsPanel_.add(CompGroupsDelete_);
		
		CompGroupsModel_ = new DefaultListModel();
		CompGroupsList_ = new JList(CompGroupsModel_);
		CompGroupsList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		CompGroupsList_.addListSelectionListener(this);
		
		CompGroupsList_.setVisibleRowCount(9);
		CompGroupsSP_ = new JScrollPane(CompGroupsList_, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		CompGroupsPanel_.add(CompGroupsSP_, BorderLayout.CENTER);
				
		CompGroupsPanel_.setBorder(
				BorderFactory.createTitledBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        "Groups"
						));
		
		SamplesPanel_ = new JPanel(new BorderLayout());

		FlowLayout samplesbuttonslayout = new FlowLayout();
		SamplesButtonsPanel_ = new JPanel(samplesbuttonslayout);

	    SamplesAdd_ = new JButton("Add to Group");
	    SamplesAdd_.setActionCommand(Event.ADD_SAMPLES);
		SamplesAdd_.addActionListener(this);
	    
		SamplesRemove_ = new JButton("Remove from Group");
		SamplesRemove_.setActionCommand(Event.REMOVE_SAMPLES);
		SamplesRemove_.addActionListener(this);

		SamplesButtonsPanel_.add(SamplesAdd_);
		SamplesButtonsPanel_.add(SamplesRemove_);
						
		SamplesModel_ = new DefaultListModel();
		SamplesList_ = new JList(SamplesModel_);
		SamplesList_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		SamplesList_.setVisibleRowCount(8);
		SamplesSP_ = new JScrollPane(SamplesList_,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				
		// The group pulldown and its New, Rename and Delete buttons sit above the member list, so
		// one panel holds the picking and the editing of a group.
		SamplesPanel_.add(CompGroupsButtonsPanel_, BorderLayout.NORTH);
		SamplesPanel_.add(SamplesSP_, BorderLayout.CENTER);
		SamplesPanel_.add(SamplesButtonsPanel_, BorderLayout.SOUTH);
		SamplesPanel_.setBorder(
				BorderFactory.createTitledBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        "Group Samples"
						));
		
		StatusPanel_ = new JPanel(new BorderLayout());
		
		FlowLayout statusarea = new FlowLayout();
		StatusTextPanel_ = new JPanel(statusarea);
		
		StatusText_ = new JTextField();
		StatusText_.setColumns(11);
		StatusText_.setEditable(false);
		
		StatusGenerate_ = new JButton("Generate Group Stats");
		StatusGenerate_.setActionCommand(Event.GENERATE_STATS);
		StatusGenerate_.addActionListener(this);
		// Stays disabled until a group is picked and its status is known.
		StatusGenerate_.setEnabled(false);
		
		StatusTextPanel_.add(new JLabel("Group Status: "));
		StatusTextPanel_.add(StatusText_);
		StatusTextPanel_.add(StatusGenerate_);
		
		StatusTextArea_ = new JTextArea();
		StatusTextArea_.setEditable(false);
		
		// Fixed-width font for the child process output.
		Font f = new Font("Courier", Font.PLAIN, 12);
		StatusTextArea_.setFont(f);
		
	    StatusScrollPane_ = new JScrollPane(StatusTextArea_);
	    StatusScrollPane_.setViewportView(StatusTextArea_);
	    StatusScrollPane_.setPreferredSize(new Dimension(50,163));
				
		StatusPanel_.add(StatusTextPanel_, BorderLayout.CENTER);
		StatusPanel_.add(StatusScrollPane_, BorderLayout.SOUTH);
		StatusPanel_.setBorder(
			BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    "Group Status"
					));
		
		CenterPanel_.add(SamplesPanel_);
		CenterPanel_.add(StatusPanel_);
		
		description.setMaximumSize(new Dimension(920,100));
		CenterPanel_.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		CenterInstructionPanel_.add(description);
		CenterInstructionPanel_.add(CenterPanel_);
				
		this.add(CenterInstructionPanel_, BorderLayout.CENTER);
		
		// Fills the group list once the whole layout exists.
		LoadComparisonGroups();
		
	}
	
	/**
	 * Clears the list and refills it with the GroupData returned by DB.getGroups(null); on failure
	 * the stack trace is printed and the list is left empty or partly filled.
	 */
	public void LoadComparisonGroups() {
		CompGroupsModel_.clear();
		try {
			
			ArrayList<GroupData> groups = DB.getGroups(null);
			for (GroupData group : groups) {
					CompGroupsModel_.addElement(group);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * this reloads the groups and selects the one
	 * whose name equals defaultvalue
	 */
	public void LoadComparisonGroups(String defaultvalue) {
		CompGroupsModel_.clear();
		try {
			
			ArrayList<GroupData> groups = DB.getGroups(null);
			// defaultindex falls back to 0, so the first group is selected when no name matches.
			// For groups A, B, C and defaultvalue "B" the index becomes 1; for "Z" it stays 0; if
			// two groups share the name, the later one wins.
			int index=0;
			int defaultindex = 0;
			for (GroupData group : groups) {
				CompGroupsModel_.addElement(group);
				if (group.name.equals(defaultvalue))
					defaultindex = index;
				index++;
			}
			
			CompGroupsList_.setSelectedIndex(defaultindex);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the study list, or null after logging when the database call throws; callers must
	 * check for null.
	 */
	private ArrayList<SampleStudyData> getStudies() {
		
		ArrayList<SampleStudyData> output = null;
		
		try {
	
			output = DB.getSampleGroups();
		
		} catch (Exception e){
			logger_.error("Error loading studies: "+e.getMessage());
			return null;
		}
		
		return output;
	}
	
	/**
	 * Clears the member list first, so a failed lookup leaves it empty rather than showing the
	 * previous group's samples.
	 */
	public void LoadSamplesForSelectedGroup(int compgp_id) {
		SamplesModel_.clear();
		try {
			
			ArrayList<String> samples = DB.getCompGroupSamples(compgp_id);
			for (String sample : samples) {
					SamplesModel_.addElement(sample);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the pulldown items from groups of every listed status (NEW, MODIFIED, INPROGRESS,
	 * GENERATED) followed by the studies, and rebuilds comboEntryToGroup_ as a side effect. Order
	 * does not matter to callers, since updateGroups sorts the model.
	 */
	protected Vector<Item> getGroups() {
		Vector<Item> items = new Vector<Item>();
		try {
			
			// Cleared first so ids of groups deleted since the last load cannot still resolve to a
			// GroupData.
			comboEntryToGroup_.clear();
			
			ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
			samples.addAll(DB.getGroups(GroupStatus.NEW));
			samples.addAll(DB.getGroups(GroupStatus.MODIFIED));
			samples.addAll(DB.getGroups(GroupStatus.INPROGRESS));
			samples.addAll(DB.getGroups(GroupStatus.GENERATED));
			samples.addAll(DB.getSampleGroups());
			
			Item item = null;
			
			
			for (SampleStudyData s : samples) {
				// GroupData objects fit in this list, so they are SampleStudyData subtypes. The
				// class name check tells them apart: plain studies become Folders and anything
				// else is cast to GroupData and becomes a selectable Value.
				if (s.getClass().getName().endsWith("SampleStudyData")) {
					// A negative parent_ gives a null parent, which puts the item at the top
					// level; otherwise the parent id is boxed as an Object.
					item = new Folder(s.name_,s.id_,(s.parent_>=0)?(Object)(s.parent_):null);
				} else { 
					item = new Value(((GroupData)s).name,((GroupData)s).id,(s.parent_>=0)?(Object)(s.parent_):null);
					// The key is the group id taken back from the Value, so actionPerformed can
					// turn the pulldown's value into a GroupData.
					comboEntryToGroup_.put((Integer)item.getValue(), (GroupData) s);
				}
				items.add(item);
			}
		} catch (Exception e){
			// Any database failure reports the DBURL and SGDatabase entries of the "DB"
			// configuration in a dialog; a failure reading that configuration is only printed.
			try {
				e.printStackTrace();
				Configuration config = Configuration.get("DB");
				String dburl = config.getRawConfigData().get("DBURL");
				String dbname = config.getRawConfigData().get("SGDatabase");
				JOptionPane.showMessageDialog(getTopLevelAncestor(), "Unable to connect to "+dbname+" at "+dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
			}
			catch ( ConfigurationException e2 ) {
				e2.printStackTrace();
			}
			logger_.error("Error loading samples: "+e.getMessage());
		}
		// On failure this holds whatever items were built before the exception, which may be none.
		return items;
	}
	
	/**
	 * Rebuilds the pulldown after a group is added, renamed or deleted.
	 */
	public void updateGroups() {

		// Listeners are detached while the model is refilled and reselected, so the rebuild does
		// not send SET_GROUP to actionPerformed.
		groupPick_.removeActionListener(this);
		groupPick_.unHookTreeSelectionListener();
		Vector<Item> items = getGroups();
		groupModel_.clear();
		for (Item item : items) 
			groupModel_.addItem(item);
		// Sorting here makes the order in getGroups irrelevant to what the user sees.
		groupModel_.sort();
		if (!items.isEmpty())
			groupModel_.setSelectedItem(items.get(0));
		groupPick_.hookTreeSelectionListener();
		groupPick_.addActionListener(this);
		// Runs after the listeners are reattached, so the user starts from an empty pick after
		// each rebuild.
		groupPick_.clearValue();
	}


	public void actionPerformed(ActionEvent event)
	{
		
		String cmd = event.getActionCommand();
		// Only ADD_GROUP can run with nothing picked; every other command needs a pulldown value.
		if (groupPick_.getValue() == null && !cmd.equals(Event.ADD_GROUP))
			return;
		
		if (cmd.equals(Event.SET_GROUP)){
			
			Item value = groupPick_.getValue(); 
			
			try {
			
				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
				
				// Only values found in comboEntryToGroup_ pass, so a picked study folder or a
				// negative id does nothing here and in the branches below.
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());
					// Generate is offered only when the group is not already GENERATED.
					StatusText_.setText(group.status.getValue());
					if (group.status==GroupStatus.GENERATED){
						StatusGenerate_.setEnabled(false);
					} else {
						StatusGenerate_.setEnabled(true);
					}
					
					LoadSamplesForSelectedGroup(group.id);
					
				}
				
			} catch (TableException e){
				e.printStackTrace();
			}
			
		} else if (cmd.equals(Event.ADD_GROUP))
		{
			
			// Asks for a study and a name in one dialog; the combo entries are added in the same
			// order as studies, so a combo index is also a list index.
			JTextField GroupName = new JTextField();
			JComboBox Study = new JComboBox();
			ArrayList<SampleStudyData> studies = getStudies();
			if (studies!=null) {
				for (int i=0; i<studies.size(); i++) {
					Study.addItem(studies.get(i).name_);
				}
			}
			
			final JComponent[] inputs = new JComponent[] {
				    new JLabel("Study"),
				    Study,
				    new JLabel("Group Name"),
				    GroupName
			};
			// A plain message dialog has only OK, so the fields are read however the dialog is
			// closed.
			JOptionPane.showMessageDialog(null, inputs, "Create New Comparison Group", JOptionPane.PLAIN_MESSAGE);
			
			String compgp_name = GroupName.getText();
			// Stops when the studies could not be loaded or none is selected.
			if (studies == null || Study.getSelectedIndex() < 0)
				return;
			int studyid = studies.get(Study.getSelectedIndex()).id_;
			
			// An empty name creates nothing and leaves the pulldown as it is.
			if ((compgp_name!=null)&&(!(compgp_name.equals("")))) {
				
				try{
					DB.addGroup(compgp_name, studyid);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.toString());
				}
				
				// Runs even when addGroup threw, so the pulldown always matches the database
				// afterwards.
				updateGroups();
				
			}
			
		} else if (cmd.equals(Event.RENAME_GROUP))
		{
			
			Item value = groupPick_.getValue(); 
			
			try {
				

				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
			
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());

					// showInputDialog returns null on Cancel, and then nothing is renamed.
					String new_compgp_name=JOptionPane.showInputDialog( "Rename Group as", value.getName());
					if (new_compgp_name!=null) {
						
						try{
							
							DB.renameGroup(group.id, new_compgp_name);
						
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.toString());
						}
						
						updateGroups();
					}
					
				}
				
			
			} catch (TableException e){
				e.printStackTrace();
			}
			
		} else if (cmd.equals(Event.DELETE_GROUP))
		{
			
			Item value = groupPick_.getValue(); 
			
			try {
				

				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
			
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());
				    
				    int response = 
				    	JOptionPane.showConfirmDialog(this,
				    			"Do you want to delete group "+value.getName()+"?",
				    			"Delete Group?",
				    			JOptionPane.YES_NO_OPTION);
				    
				    // Only an explicit Yes deletes; No or closing the dialog leaves the group.
				    if (response == JOptionPane.YES_OPTION) {
	
						try{
							
							DB.deleteGroup(group.id);
						
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.toString());
						}

						updateGroups();
						
				    }
					
				}

			} catch (TableException e){
				e.printStackTrace();
			}
			

			
		} else if (cmd.equals(Event.ADD_SAMPLES))
		{
			
			// The samples to add come from the annotations panel, not from this panel's member
			// list.
			ArrayList<String> selectedsamples = SampAnnotPanel_.getSelectedSamples();
			
			Item value = groupPick_.getValue(); 
			
			try{

				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
			
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());
					
					// Each sample is added separately; one failure shows a dialog and the loop
					// carries on with the rest.
					for (String sample : selectedsamples) {
					
						try{
							DB.addSampleToGroup(sample, group.id);
							// Only the first successful add changes anything: groupModified sets
							// the shared GroupData to MODIFIED, so later calls skip the database
							// update.
							this.groupModified(group);
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.toString());
						}
						
					}
					
					LoadSamplesForSelectedGroup(group.id);
					
				}
			
			} catch (TableException e){
				e.printStackTrace();
			}
			
			
			
		} else if (cmd.equals(Event.REMOVE_SAMPLES))
		{
			
			Item value = groupPick_.getValue(); 
			
			try{

				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
			
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());
					
					// Removes the rows selected in this panel's own member list.
					for (Object sample : SamplesList_.getSelectedValues()) {
					
						try{
							DB.removeSampleFromGroup((String)sample, group.id);
							this.groupModified(group);
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.toString());
						}
						
					}
					
					// Reloads from the database so the list shows what really remains after any
					// failed removals.
					LoadSamplesForSelectedGroup(group.id);
					
				}
			
			} catch (TableException e){
				e.printStackTrace();
			}
			
			
		} else if (cmd.equals(Event.GENERATE_STATS)) {
			
			try{
				
				Item value = groupPick_.getValue(); 
				ComboBoxIntegerItem item = new ComboBoxIntegerItem(value.getName(), (Integer)value.getValue());
			
				if (item!= null && item.getValue()>=0 && comboEntryToGroup_.containsKey(item.getValue())) {
					
					GroupData group = comboEntryToGroup_.get(item.getValue());
					
					// Disabled at once so the same group cannot be started twice from this panel
					// while a run is going.
					StatusGenerate_.setEnabled(false);
					StatusTextArea_.setText("");
					
					// The status becomes INPROGRESS in the database before the process starts.
					DB.updateGroupStatus(group.id, GroupStatus.INPROGRESS);
					
					String runCmd = "java";
					ArrayList<String> commandLine = new ArrayList<String>();
					commandLine.add("java");
					
					String jvmArgs = Configuration.getDefault().getString("JVM_ARGS","");
					
					// Splitting on runs of whitespace: "-Xmx2g  -Dx=1" gives two arguments, but "
					// -Xmx2g" gives an empty first token, which the length check below drops.
					String[] args = jvmArgs.split("\\s+");
					
					for (String arg : args)
						if (arg.length() > 0)
							commandLine.add(arg);
					
					commandLine.add("-cp");
					// The classpath is relative, ".:SpliceSeqAnalyze.jar" on Unix or
					// ".;SpliceSeqAnalyze.jar" on Windows, so it resolves against the working
					// directory set below.
					commandLine.add("."+File.pathSeparator+"SpliceSeqAnalyze.jar");
					commandLine.add("gartevex.analyze.GenerateGroupStats");
					commandLine.add("?");
					commandLine.add(Integer.toString(group.id));
					
					ProcessBuilder pb = new ProcessBuilder(commandLine);
					
					// The child runs in this JVM's current directory, so the relative classpath
					// finds the same jar.
					pb.directory(new File( System.getProperty("user.dir")));
					
					// Merging stderr into stdout lets run() read a single stream and show errors
					// in the text area too.
					pb.redirectErrorStream(true);
					
					process = pb.start();
					
					// the output of the process is shown by run()
					quit = false;
					// quit must be false before the thread starts, or run() would exit at once;
					// the thread is a daemon so it does not keep the application alive.
					reader = new Thread(this);
					reader.setDaemon(true);
					reader.start();
	
				}
				
			} catch (Exception e){
				// Covers failures in the status update, configuration or process start; the
				// Generate button stays disabled in that case.
				StatusTextArea_.append("Error running Group Stats Generation " + e.getMessage());
				e.printStackTrace();
			}
		}

	}


	/**
	 * Same effect as SET_GROUP, but driven by CompGroupsList_; a null selection, as happens while
	 * the list is cleared, is ignored.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		if (CompGroupsList_.getSelectedValue()!=null){
			
			GroupData group = (GroupData) CompGroupsList_.getSelectedValue();
			
			StatusText_.setText(group.status.getValue());
			if (group.status==GroupStatus.GENERATED){
				StatusGenerate_.setEnabled(false);
			} else {
				StatusGenerate_.setEnabled(true);
			}
			
			LoadSamplesForSelectedGroup(group.id);

		}
	}

	/**
	 * if the group was generated, set its status to modified
	 * and enable the Generate button
	 * @param group
	 */
	public void groupModified(GroupData group) throws Exception {
		
		// Only a GENERATED group changes; the passed object is updated in place, so the instance
		// held in comboEntryToGroup_ shows MODIFIED at once.
		if (group.status==GroupStatus.GENERATED) {
			DB.updateGroupStatus(group.id, GroupStatus.MODIFIED);
			group.status=GroupStatus.MODIFIED;
			StatusText_.setText(group.status.getValue());
			StatusGenerate_.setEnabled(true);
		}
		
	}

	/**
	 * Runs on the reader thread started by GENERATE_STATS and ends at end of stream or when the
	 * completion text appears.
	 */
	public synchronized void run()
    {
        try
        {
            InputStream is = process.getInputStream();
            StringBuffer buffer = new StringBuffer();
            // Any value other than -1 lets both loops start.
            int ch = 32;
            while (!quit && ch != -1)
            {
            	// With an empty buffer the first read blocks until output arrives; after that it
            	// drains only bytes already available, so each pass posts one chunk. Bytes are
            	// cast straight to char.
            	while (ch != -1 && (buffer.length() == 0 || is.available() > 0))
                {
                	ch = is.read();
                	if (ch!=-1) {
                		buffer.append((char)ch);
                	}
                }//while
            	if (buffer.length() > 0) {
            		final String bufString = buffer.toString();
            		// Text area changes are posted to the Swing event thread; the chunk is copied
            		// into a final String for the inner class.
            		SwingUtilities.invokeLater(new Runnable() {
            			public void run() {
            				StatusTextArea_.append(bufString);
            				StatusTextArea_.setCaretPosition(StatusTextArea_.getDocument().getLength());
            			}
            		});
            		// Seeing this text ends the loop and marks the run as completed.
            		if (bufString.contains("Completed generation")) {
            			quit = true;
            		}
            	}
            	// A fresh buffer makes the inner loop block again on the next read.
            	buffer = new StringBuffer();
            	try
                {
                    // wait needs the object's monitor, which the synchronized run holds; it pauses
                    // a quarter second between reads.
                    wait(250L);
                }
                catch (InterruptedException ie) {}
                    
            }//while
            
            is.close();
            // completed is true only when the text was seen, not when the stream simply ended.
            final boolean completed = quit;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Reloads the group list so it shows the status written by the child; the
                    // status field is set to GENERATED only when completion was seen.
                    LoadComparisonGroups();
                    if (completed)
                        StatusText_.setText(GroupStatus.GENERATED.getValue());
                }
            });
            System.out.println("Thread exit");
            
        }//try
        catch (Exception e)
        {
            // Reports read or close failures in the text area.
            StatusTextArea_.append("\nInternal error: " + e);
            e.printStackTrace();
        }//catch
    }//run



	public static void main(String args[]) {

	}


}
