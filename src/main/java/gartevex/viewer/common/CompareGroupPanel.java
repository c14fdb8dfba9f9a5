/*
 * Shows a window for choosing two comparison groups and a study, runs the group comparison as a
 * separate Java process, and shows that process's output live. The constructor loads generated
 * groups into two tree pickers and study names into a combo box, and starts with the Compare
 * button disabled. A selection in either picker re-checks whether the two picks differ and enables
 * or disables Compare to match. Compare builds the command line, starts the process and launches a
 * daemon reader thread running run(), which shares the process and quit fields with the event
 * handler. On completion the application switches to the group comparison view, and each showing
 * of the window reloads both group trees.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.sciobject.querydata.GroupData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.widgets.ComboBoxIntegerItem;
import gartevex.viewer.widgets.combobox.TreeComboBox;
import gartevex.viewer.widgets.combobox.TreeComboBoxModel;

public class CompareGroupPanel extends JFrame implements ActionListener, Runnable, ComponentListener 
{	
	private static final long serialVersionUID = 5588803682004488080L;
	/**
	 * Base width for the layout: sub-panels get width minus 50 and the frame gets width by 500, so
	 * 750 gives 700-pixel panels.
	 */
	protected int width = 750;
	protected static Logger logger = Logger.getRootLogger();	
	
	protected JScrollPane scrollPane = null;
	protected JTextArea textArea = null;
	
	protected DefaultComboBoxModel dcbm1;
	protected DefaultComboBoxModel dcbm2;
	
	protected TreeComboBox groupPick1 = null;
	protected TreeComboBoxModel groupModel1 = null;
	
	protected TreeComboBox groupPick2 = null;
	protected TreeComboBoxModel groupModel2 = null;
	
	protected JComboBox studyName = null;
	protected JButton cancelBtn = null;
	protected JButton compBtn = null;
	/**
	 * The running comparison process, written on the event thread by actionPerformed and read by
	 * the reader thread in run().
	 */
	protected Process process = null;
	
	private Thread reader;
	/**
	 * Stop flag for the reader loop; Close and the completion message set it, and each new Compare
	 * clears it before a reader starts.
	 */
	boolean quit = false;

	/**
	 * Action command strings that the pickers and buttons are tagged with and that actionPerformed
	 * dispatches on.
	 */
	protected static class Event 
	{
		public static String CLOSE = "Close";
		public static String COMPARE = "Compare";
		public static String COMPARE_COMPLETE = "Complete";
		public static String SET_GROUP = "Set Group";
	}
	
	public CompareGroupPanel()
	{
		setTitle("Compare Groups Panel");
		setLayout(new BorderLayout());
				
			///// Top Form Panel //////
	
		JPanel topForm = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		topForm.setLayout(flowLayout);
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setHgap(10);
		flowLayout.setVgap(10);

			////// Action button panel /////
	    
		JPanel btnForm = new JPanel();
		FlowLayout flowLayout2 = new FlowLayout();
		btnForm.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.CENTER);
		flowLayout2.setHgap(10);
		flowLayout2.setVgap(10);
		
		Vector<TreeComboBox.Item> groups1 = getGroups(); 
		
		// Each picker has its own model built from a separate getGroups call, so the two
		// selections are independent.
		groupModel1 = new TreeComboBoxModel(groups1);
		groupPick1 = new TreeComboBox(groupModel1);
		// Both pickers share SET_GROUP, so a change in either one re-runs the same Compare-button
		// check.
		groupPick1.setActionCommand(Event.SET_GROUP);
		groupPick1.addToolTipText("Pick the first comparison group");
		groupPick1.addActionListener(this);
		
		Vector<TreeComboBox.Item> groups2 = getGroups(); 
		
		groupModel2 = new TreeComboBoxModel(groups2);
		groupPick2 = new TreeComboBox(groupModel2);
		
		groupPick2.setActionCommand(Event.SET_GROUP);
		groupPick2.addToolTipText("Pick the second comparison group");
		groupPick2.addActionListener(this);
		compBtn = new JButton("Compare");
		compBtn.setActionCommand(Event.COMPARE);
		compBtn.addActionListener(this);
		// Disabled at start; only the SET_GROUP branch of actionPerformed turns it on.
		compBtn.setEnabled(false);
		cancelBtn = new JButton("Close");
		cancelBtn.setActionCommand(Event.CLOSE);
		cancelBtn.addActionListener(this);

		textArea = new JTextArea();
		textArea.setEditable(false);
		Font f = new Font("Courier", Font.PLAIN, 12);
		textArea.setFont(f);
		
		JLabel description = new JLabel("<html>This utility analyzes differences in transcript splice forms between two Comparison Groups.  " +
				"Select two groups below and run the comparison.  " +
				"When it is complete, the comparison can be displayed by selecting 'Group Comparison' in the View menu. </html>");
		description.setPreferredSize(new Dimension(width-50, 45));

		topForm.add(description);
		
		topForm.add(new JLabel("First Group: "));
		topForm.add(groupPick1);
		
		topForm.add(new JLabel("Second Group: "));
		topForm.add(groupPick2);
		topForm.add(new JLabel("Study:"));
		
		studyName = new JComboBox();
		// Filled before being added to the form; a load failure leaves it empty or partly filled
		// and is only logged.
		loadStudies();
		
		topForm.add(studyName);
		
		topForm.setPreferredSize(new Dimension(width-50, 130));

		add(topForm, BorderLayout.NORTH);
       
		btnForm.add(compBtn);
		btnForm.add(cancelBtn);
		btnForm.setPreferredSize(new Dimension(width-50, 40));
		add(btnForm, BorderLayout.CENTER);
	    
		scrollPane = new JScrollPane(textArea);
		scrollPane.setViewportView(textArea);
		scrollPane.setPreferredSize (new Dimension (width-50, 280));
		add(scrollPane, BorderLayout.SOUTH);
		addComponentListener(this);
		setSize(width, 500);
	}
	
	public void writeLine(String text) {
		if (textArea != null && text != null) {
			textArea.append(text + "\n");
		}
	}
	
	// Build tree items: studies become folders, generated groups become values
	protected Vector<TreeComboBox.Item> getGroups() {
	    
		// Only groups with GENERATED status are offered, each placed under its study folder
		// through its parent_ id, and a negative parent means top level.
		Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();
	    try {
	    	ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
			samples.addAll(DB.getGroups(GroupStatus.GENERATED));
			samples.addAll(DB.getSampleGroups());

			TreeComboBox.Item item = null;
			for (SampleStudyData s : samples) {	
				if (s.getClass().getName().endsWith("SampleStudyData")){
					item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? Integer.valueOf(s.parent_) : null);
				}
				else
				{
					// The cast expects every element that is not a folder to be a GroupData, and
					// the value takes that group's own name and id fields. A ClassCastException
					// here lands in the catch block below.
					item = new TreeComboBox.Value(((GroupData)s).name, ((GroupData)s).id, s.parent_ >= 0 ? Integer.valueOf(s.parent_) : null);					
				}
				items.add(item);
			}
	    } catch (Exception e) {
	    	// On any load failure a stack trace is printed and a dialog names the database and URL
	    	// taken from the DB configuration. If that configuration cannot be read, only its
	    	// stack trace is printed; in both cases the error is logged and the items built so far
	    	// are returned.
	    	try {
	    		e.printStackTrace();
				Configuration config = Configuration.get("DB");
				String dburl = config.getRawConfigData().get("DBURL");
				String dbname = config.getRawConfigData().get("SGDatabase");
				JOptionPane.showMessageDialog(this, "Unable to connect to " + dbname + " at " + dburl, "Database Connection Error", JOptionPane.ERROR_MESSAGE);
	    	} catch(ConfigurationException ce) {
	    		ce.printStackTrace();
	    	}
	        logger.error("Error loading samples: " + e.getMessage());
	    }
	    return items;
	}
	

	private void loadStudies()
	{
		try
		{
			// Adds one combo entry per study name; this panel attaches no item listener to the
			// box.
			ArrayList<SampleStudyData> samples = DB.getSampleGroups();
			for (SampleStudyData s : samples)
			{
				studyName.addItem(s.name_);
			}
		}
		catch (Exception e)
		{
			logger.error("Error loading studies: " + e.getMessage());
		}
	
	}
	
	public void actionPerformed(ActionEvent arg0) {
                
        String cmd = arg0.getActionCommand();
        
        try{
        	
        	// Compare is enabled only when the two picks hold different ids. Objects.equals treats
        	// two nulls as equal, so 3 and 7 enable it, while 5 and 5, or two empty picks, disable
        	// it.
        	if(cmd.equals(Event.SET_GROUP)){
        		TreeComboBox.Item value1 = groupPick1.getValue();
				TreeComboBox.Item value2 = groupPick2.getValue();
             	if(!Objects.equals((Integer)value1.getValue(), (Integer)value2.getValue())){
            		compBtn.setEnabled(true);
            	}
            	else{
            		compBtn.setEnabled(false);
            	}
        	}
        	else if(cmd.equals(Event.CLOSE)){
        		// Close also clears the output so the next opening starts empty; the process
        		// itself is not ended, only the reader is told to stop.
        		textArea.setText("");
        		quit = true;
        		setVisible(false);
        	}
        	else if(cmd.equals(Event.COMPARE)){

				// Decide how to run command
				String runCmd = "java";
				
				TreeComboBox.Item value1 = groupPick1.getValue();
				ComboBoxIntegerItem item1 = new ComboBoxIntegerItem(value1.getName(), (Integer)value1.getValue());
				TreeComboBox.Item value2 = groupPick2.getValue();
				ComboBoxIntegerItem item2 = new ComboBoxIntegerItem(value2.getName(), (Integer)value2.getValue());
	
				// Both ids must be non-negative before anything is launched; otherwise Compare
				// does nothing.
				if(item1 != null && item2 != null && item1.getValue()>=0 && item2.getValue()>=0){
					ArrayList<String> commandLine = new ArrayList<String>();
					commandLine.add("java");
					
		 			String jvmArgs = Configuration.getDefault().getString("JVM_ARGS", "");
					
					// Add the argument string to the list
					String []args = jvmArgs.split("\\s+");
					for (String arg : args) {
						if (!arg.isEmpty()) {
							commandLine.add(arg);
						}
					}
					
					commandLine.add("-cp");
					// The classpath is the working directory plus the analysis jar, joined with
					// the platform separator, e.g. ".:SpliceSeqAnalyze.jar" on Unix.
					commandLine.add("."+File.pathSeparator+"SpliceSeqAnalyze.jar");
					commandLine.add("gartevex.analyze.CompareGroups");
					
					// Arguments after the main class, in order: study name, first group id, second
					// group id.
					commandLine.add(""+studyName.getSelectedItem());
					commandLine.add(""+item1.getValue());
					commandLine.add(""+item2.getValue());

					ProcessBuilder pb = new ProcessBuilder(commandLine);
					// "." and the jar name resolve against the viewer's working directory.
					pb.directory(new File(System.getProperty("user.dir")));
					// Merging stderr into stdout lets the one reader thread show error output as
					// well.
					pb.redirectErrorStream(true);
					process = pb.start();
					
					// Cleared before the reader starts, so an earlier Close or completion does not
					// stop the new one immediately.
					quit = false;
					reader = new Thread(this);
					// Daemon, so a reader that is still running does not keep the JVM alive at
					// application exit.
					reader.setDaemon(true);
					reader.start();
			}
        }
        
       } catch (Exception e) {
            String msg = "Error handling load panel event: " + e.toString();
            logger.error(msg);
       }
	}
	
	@Override
	public synchronized void run() {	
	// Synchronized because wait(250) needs this object's monitor; the wait spaces polling passes
	// about a quarter second apart.
	try {		    

		InputStream is = process.getInputStream();
		StringBuffer buffer = new StringBuffer();
		int ch = ' ';
		while (!quit && ch != -1) {
			// While the process is alive, only bytes already available are read, so the loop never
			// blocks. After exit, reads continue until -1, which drains the remaining output and
			// ends the outer loop too.
			while (ch != -1 && (is.available() > 0 || !process.isAlive())) {
				ch = is.read();
				if (ch != -1) {
					buffer.append((char) ch);
				}
			}
			
			if (buffer.length() > 0) {
				String line = buffer.toString();
				textArea.append(line);
				// Moving the caret to the end keeps the newest output scrolled into view.
				textArea.setCaretPosition(textArea.getDocument().getLength()); 

				// The completion marker is looked for in the text gathered during this one pass.
				if (line.contains("Completed Compare")) {
					// tell thread to quit					
					quit = true;
					
					// return to main thread to refresh display while in swing worker					
					class RefreshGUIWorker extends SwingWorker<Integer, Integer> {
						protected Integer doInBackground() throws Exception {
							return 0;
						}

						/**
						 * done runs on the Swing event thread after the empty background task, so
						 * switching to the group comparison view and refreshing happen there and
						 * not on the reader thread.
						 */
						protected void done(){
							try {
								Application.get().changeViewType(Application.ViewType.GROUP_COMPARE);
								Application.get().Refresh();
							} catch (Exception e) {
								e.printStackTrace();
							}								
						}
					}

					RefreshGUIWorker worker = new RefreshGUIWorker();
					worker.execute();
				}

			}
			// A fresh buffer each pass means only new text is appended and checked.
			buffer = new StringBuffer();
			try {
				wait(250);
			}
			catch (InterruptedException ie) {
			}
		}
		System.out.println("Thread exit");
	} catch (Exception e) {
		textArea.append("\nInternal error: " + e);
	}
	}
	
	public void updateComboBoxes()
	{
		// unhook combobox updaters 
		groupPick1.removeActionListener(this);
		// Both this panel's action listener and the tree selection listener are detached while the
		// model is rebuilt, so SET_GROUP handling does not run mid-refresh. They are reattached in
		// reverse order once the sorted items are back.
		groupPick1.unHookTreeSelectionListener();

		// add updated groups back into model
		Vector<TreeComboBox.Item> items = getGroups();
		// clear old model
		groupModel1.clear();
		
		for (TreeComboBox.Item item : items) {
			groupModel1.addItem(item);
		}
		// Sorting after all items are added fixes the order shown in the tree.
		groupModel1.sort();
		
		// rehook combobox updaters
		groupPick1.hookTreeSelectionListener();
		groupPick1.addActionListener(this);
		
		groupPick2.removeActionListener(this);
		groupPick2.unHookTreeSelectionListener();

		// add updated groups back into model
		groupModel2.clear();
		Vector<TreeComboBox.Item> items2 = getGroups();
		// clear old model
		groupModel2.clear();
		
		for (TreeComboBox.Item item : items2) {
			groupModel2.addItem(item);
		}
		groupModel2.sort();
		
		// rehook combobox updaters
		groupPick2.hookTreeSelectionListener();
		groupPick2.addActionListener(this);
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
		
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		// Each time the frame becomes visible the group lists are reloaded, so groups generated
		// since the last opening appear.
		updateComboBoxes();
		
	}
}
