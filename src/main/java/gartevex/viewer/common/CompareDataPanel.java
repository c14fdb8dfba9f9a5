/*
 * Shows a window where the user picks two samples and a study, runs the sample comparison as a
 * separate Java process, and streams that process's output into a text area. The constructor fills
 * both tree pickers and the study list from the database, then lays out the form, the buttons and
 * the output area. Pressing Compare builds a command line, starts the process and launches a
 * daemon reader thread that runs run(). That thread shares the process and quit fields with the
 * event handler. When the output reports completion, the application switches to the comparison
 * view, and each showing of the window reloads the sample trees.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.Application;
import gartevex.viewer.widgets.combobox.TreeComboBox;
import gartevex.viewer.widgets.combobox.TreeComboBoxModel;

/**
 * Serves as its own listener for buttons, window-shown events and study selection, and as the
 * Runnable that the reader thread executes.
 */
public class CompareDataPanel extends JFrame implements ActionListener, Runnable, ComponentListener, ItemListener {

	private static final long serialVersionUID = 5588803682004488080L;

	/**
	 * Base width for the layout: each sub-panel gets width minus 50 and the frame gets width by
	 * 500, so 750 gives 700-pixel panels.
	 */
	protected int width = 750;

	protected static Logger logger = Logger.getRootLogger();
	protected JComboBox studyName = null;

	protected JScrollPane scrollPane = null;

	protected JTextArea textArea = null;
	
	protected TreeComboBox treeSamplePick1 = null;
	protected TreeComboBoxModel treeSampleModel1 = null;
	
	protected TreeComboBox treeSamplePick2 = null;
	protected TreeComboBoxModel treeSampleModel2 = null;
	
	protected JButton cancelBtn = null;
	protected JButton compBtn = null;
	/**
	 * The running comparison process, written by actionPerformed on the event thread and read by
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
	 * Action command strings: the buttons are tagged with them and actionPerformed matches the
	 * incoming command against them.
	 */
	protected static class Event {
		public static String CLOSE = "Close";
		public static String COMPARE = "Compare";
		public static String COMPARE_COMPLETE = "Complete";
	}

	public CompareDataPanel() {
		setTitle("Compare Samples Panel");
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

		// Each picker gets its own freshly loaded item list and model, so a selection in one does
		// not change the other.
		Vector<TreeComboBox.Item> items = getSamples();
		treeSampleModel1 = new TreeComboBoxModel(items);
		treeSamplePick1 = new TreeComboBox(treeSampleModel1);
		treeSamplePick1.addToolTipText("Select first sample for comparison.");

		Vector<TreeComboBox.Item> items2 = getSamples();
		treeSampleModel2 = new TreeComboBoxModel(items2);
		treeSamplePick2 = new TreeComboBox(treeSampleModel2);
		treeSamplePick2.addToolTipText("Select second sample for comparison.");

		compBtn = new JButton("Compare");
		compBtn.setActionCommand(Event.COMPARE);
		compBtn.addActionListener(this);

		cancelBtn = new JButton("Close");
		cancelBtn.setActionCommand(Event.CLOSE);
		cancelBtn.addActionListener(this);

		textArea = new JTextArea();
		textArea.setEditable(false);
		Font f = new Font("Courier", Font.PLAIN, 12);
		textArea.setFont(f);
		
		JLabel description = new JLabel("<html>This utility analyzes differences in transcript splice forms between two samples.  " +
				"Select two samples below and run the comparison.  " +
				"When it is complete, the comparison can be displayed by selecting 'Sample Comparison' in the View menu. </html>");
		description.setPreferredSize(new Dimension(width-50, 45));

		topForm.add(description);
		
		topForm.add(new JLabel("First Sample: "));
		topForm.add(treeSamplePick1);
		
		topForm.add(new JLabel("Second Sample: "));
		topForm.add(treeSamplePick2);
		
		
		// The study combo box belongs after this label and is added further down, once loadStudies
		// has filled it.
		topForm.add(new JLabel("Study:"));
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
		
		//////// Load the Study Names //////////
		
		studyName = new JComboBox();
		// The box is filled before the item listener is attached, so the initial adds raise no
		// item events to this panel.
		loadStudies();
		studyName.addItemListener(this);
		topForm.add(studyName);
		
		setSize(width, 500);
	}

	/**
	 * Adds one entry per study name; on a database failure the error is logged and the box keeps
	 * whatever was added before the failure.
	 */
	private void loadStudies()
	{
		try
		{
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

	/**
	 * Appends one line to the output area and ignores null text or a missing text area.
	 */
	public void writeLine(String text) {
		if (textArea != null && text != null) {
			textArea.append(text + "\n");
		}
	}

	// Build tree items: studies become folders, samples become values
	private Vector<TreeComboBox.Item> getSamples() {

		Vector<TreeComboBox.Item> items = new Vector<TreeComboBox.Item>();
		try {
			ArrayList<SampleStudyData> samples = new ArrayList<SampleStudyData>();
			samples.addAll(DB.getSamples());
			samples.addAll(DB.getSampleGroups());

			TreeComboBox.Item item = null;
			for (SampleStudyData s : samples) {	
				// Any element whose runtime class name ends in SampleStudyData becomes a folder,
				// and subclass instances returned by getSamples become selectable values. A
				// negative parent id means top level and is passed as null.
				if (s.getClass().getName().endsWith("SampleStudyData")){
					item = new TreeComboBox.Folder(s.name_, s.id_, s.parent_ >= 0 ? Integer
							.valueOf(s.parent_) : null);
				}
				else
				{
					item = new TreeComboBox.Value(s.name_, s.id_, s.parent_ >= 0 ? Integer
							.valueOf(s.parent_) : null);					
				}
				items.add(item);
			}
		} catch (Exception e) {
			// On failure the error is logged and the partial list built so far is returned.
			logger.error("Error loading samples: " + e.getMessage());
		}

		return items;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {

		String cmd = arg0.getActionCommand();
	
		try{
			

			// Close only hides the window and sets quit, so the reader stops at its next pass; the
			// external process is not ended here.
			if (cmd.equals(Event.CLOSE)){
				quit = true;
				setVisible(false);

			}
			else if (cmd.equals(Event.COMPARE)){

				
				// The selected tree values carry the database ids that are passed as the sample
				// arguments.
				Integer samp1 = (Integer) treeSamplePick1.getValue().getValue();
				Integer samp2 = (Integer) treeSamplePick2.getValue().getValue();

				// Decide how to run command
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("java");

				String jvmArgs = Configuration.getDefault().getString("JVM_ARGS", "");

				// Add the argument string to the list
				String []args = jvmArgs.split("\\s+");
				for (String arg : args) {
					if (arg.length() > 0) commandLine.add(arg);
				}

				commandLine.add("-cp");
				// The classpath is the working directory plus the analysis jar, joined with the
				// platform separator, e.g. ".:SpliceSeqAnalyze.jar" on Unix.
				commandLine.add("." + File.pathSeparator + "SpliceSeqAnalyze.jar");
				commandLine.add("gartevex.analyze.CompareSamples");

				// Arguments follow the main class in this order: study name, first sample id,
				// second sample id.
				commandLine.add((String)studyName.getSelectedItem());
				commandLine.add(samp1.toString());	
				commandLine.add(samp2.toString());
								
				ProcessBuilder pb = new ProcessBuilder(commandLine);
				// "." and the jar name resolve against this directory, which is the viewer's own
				// working directory.
				pb.directory(new File(System.getProperty("user.dir")));
				// Merging stderr into stdout lets the single reader thread show error output as
				// well.
				pb.redirectErrorStream(true);
				process = pb.start();
				// Cleared before the new reader starts, so an earlier Close or completion does not
				// stop it at once.
				quit = false;
				reader = new Thread(this);
				// Daemon, so a reader that is still running does not keep the JVM alive after the
				// application exits.
				reader.setDaemon(true);
				reader.start();
			}

		}catch (Exception e) {
			String msg = "Error handling load panel event: " + e.toString();
			logger.error(msg);
		}
	}

	// Polls the comparison process output and echoes it into the text area
	@Override
	public synchronized void run() {	
		// The method is synchronized because wait(250) needs this object's monitor; the wait paces
		// polling to about four passes a second.
		try {		    

			InputStream is = process.getInputStream();
			StringBuffer buffer = new StringBuffer();
			int ch = ' ';

			while (!quit && ch != -1) {
				// Reads only bytes already available, so it never blocks on a live process; once
				// the process has exited, it keeps reading until read returns -1, which drains the
				// last output and ends the outer loop.
				while (ch != -1 && (is.available() > 0 || processEnded())) {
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

					// The completion marker is looked for in each batch of text read during one
					// pass.
					if (line.contains("Completed Compare")) {
						// tell thread to quit						
						quit = true;

						// return to main thread to refresh display while in swing worker						
						class RefreshGUIWorker extends SwingWorker<Integer, Integer> {
							protected Integer doInBackground() throws Exception {
								return 0;
							}

							/**
							 * done runs on the Swing event thread after the empty background task,
							 * so the view change and refresh happen there and not on the reader
							 * thread.
							 */
							protected void done(){
								try {
									Application.get().changeViewType(Application.ViewType.COMPARE);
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
				// A fresh buffer for each pass means only new text is appended and checked.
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
	
	
	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, so a normal
	 * return means it has ended.
	 */
	private boolean processEnded() {
		try {
			process.exitValue();
			return true;
		} catch (IllegalThreadStateException e) {
			return false;
		}
	}

	/**
	 * Rebuilds both pickers from the database: for each one, the tree selection listener is
	 * detached while the model is cleared, refilled and sorted, then reattached.
	 */
	public void updateComboBoxes()
	{
		// unhook combobox updaters
		treeSamplePick1.unHookTreeSelectionListener();

		Vector<TreeComboBox.Item> items = getSamples();
		// clear old model
		treeSampleModel1.clear();
		
		for (TreeComboBox.Item item : items) {
			treeSampleModel1.addItem(item);
		}
		treeSampleModel1.sort();
		
		
		// rehook combobox updaters
		treeSamplePick1.hookTreeSelectionListener();


		treeSamplePick2.unHookTreeSelectionListener();

		Vector<TreeComboBox.Item> items2 = getSamples();
		// clear old model
		treeSampleModel2.clear();
		
		for (TreeComboBox.Item item : items2) {
			treeSampleModel2.addItem(item);
		}
		treeSampleModel2.sort();
		
		treeSamplePick2.hookTreeSelectionListener();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	@Override
	public void componentResized(ComponentEvent e) {
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Each time the frame becomes visible the sample lists are reloaded, so samples added
		// since the last opening appear.
		updateComboBoxes();		
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		
	}
}
