/*
 * Shows the study definition files found in a configured directory, each with a run status, and
 * lets the user edit one or launch it in a separate JVM. It streams that run's stat, log and
 * console output into three tabs. The event thread builds the table, starts runs and registers
 * open .stat and .job.out streams in two maps keyed by full path. Two daemon threads poll those
 * maps every 250 ms under the map's lock, append new bytes for the selected row, and retire
 * streams when a run ends. A run counts as finished when its .stat file ends with byte 4.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.viewer.Application;

/**
 * One object serves as the window, the listener for all four buttons and the listener for the
 * table's selection model, so every handler reads and writes the same fields.
 */
public class StudyDefinitionListPanel extends JFrame implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in createStudyDefinitionListTable; full paths are rebuilt by joining it with the
	 * basename held in table column 0.
	 */
	String studyDir = null;
	String runningStudyDefinitionFilename = null;
	
	int mainWidth = 1000;
	int studyDefinitionListTableWidth = 150;
	int statLogScrollPaneWidth = 650;
	
	int mainHeight = 500;
	int studyDefinitionListTableHeight = 400;
	int statLogScrollPaneHeight = 400;
	
	Application parent;
	
	JButton newStudyButton;
	JButton loadStudyButton;
	JButton runStudyButton;
	JButton cleanAndRunButton;
	JPanel studyDefinitionListPanel;
	JPanel commandPanel;
	JPanel lowerButtonPanel; // new, load, run, clean and run
	JTabbedPane outputTabbedPane;
	JPanel statPanel;
	JPanel logPanel;
	JPanel sysPanel; // standard output and error
	
	JScrollPane statScrollPane;
	JScrollPane logScrollPane;
	JScrollPane sysScrollPane;
	JLabel studyDefinitionFilenameLabel;
	
	JTextArea statTextArea;
	JTextArea logTextArea;
	JTextArea sysTextArea;
	
	JScrollPane studyDefinitionListScrollPane;
	
	JTable studyDefinitionListTable;
	
	Vector<String> studyDefinitionListTableColumnNames;
	/**
	 * One row per study, as [basename, status]; addBasenameIfNecessary and updateJobStatusOnTable
	 * edit these vectors directly and then revalidate and repaint the table instead of going
	 * through the table model.
	 */
	Vector<Vector<Object>> studyDefinitionListTableData;
	/**
	 * Absolute paths collected by the directory scan at construction.
	 */
	Vector<String> studyDefinitionFilenames;
	
	StatReader statReader = null;
	LogReader logReader = null;
	
	protected static Logger logger = Logger.getRootLogger();
	
	/**
	 * Status per full study definition path, written wherever the table's Status cell is set.
	 */
	HashMap<String, String> jobStats = null;
	/**
	 * Streams on .stat files of runs being followed; StatReader closes and removes an entry once
	 * it reads byte 4.
	 */
	HashMap<String, BufferedInputStream> statFs = null;
	/**
	 * Streams on .job.out files; LogReader closes and removes an entry once the matching .stat
	 * file no longer counts as open.
	 */
	HashMap<String, BufferedInputStream> logFs = null;

	/**
	 * Read by both reader threads to decide whether new output goes into the text areas or is
	 * discarded.
	 */
	String selectedStudyDefinitionFilename = null;
	String selectedStudyDefinitionBasename = null;
	
	public StudyDefinitionListPanel(Application parent) {
		this.parent = parent;
		
		setTitle("Study Definition List");
		URL titleLogoURL = this.getClass().getResource("images/spliceseq_logo_16.png");
		try {
			setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		newStudyButton = new JButton("New");
		loadStudyButton = new JButton("Edit");
		runStudyButton = new JButton("Run");
		cleanAndRunButton = new JButton("Clean and Run");
		
		JPanel mainPanel = new JPanel();
		
		JPanel studyListPanel = new JPanel();
		JPanel commandPanel = new JPanel();
		
		lowerButtonPanel = new JPanel();
		
		outputTabbedPane = new JTabbedPane();
		statPanel = new JPanel();
		logPanel = new JPanel();
		sysPanel = new JPanel();

		// A single space rather than empty text gives the label a line's height before any row is
		// selected.
		studyDefinitionFilenameLabel = new JLabel(" ");
		
		statTextArea = new JTextArea();
		logTextArea = new JTextArea();
		sysTextArea = new JTextArea();
		
		statScrollPane = new JScrollPane(statTextArea);
		logScrollPane = new JScrollPane(logTextArea);
		sysScrollPane = new JScrollPane(sysTextArea);
		statScrollPane.setPreferredSize(new Dimension(statLogScrollPaneWidth, statLogScrollPaneHeight));
		logScrollPane.setPreferredSize(new Dimension(statLogScrollPaneWidth, statLogScrollPaneHeight));
		sysScrollPane.setPreferredSize(new Dimension(statLogScrollPaneWidth, statLogScrollPaneHeight));
		
		statPanel.add(statScrollPane);
		
		logPanel.add(logScrollPane);
		
		sysPanel.add(sysScrollPane);
		
		outputTabbedPane.addTab("Stat", statPanel);
		outputTabbedPane.addTab("Log", logPanel);
		outputTabbedPane.addTab("Sys", sysPanel);

		commandPanel.add(outputTabbedPane);
		
		createStudyDefinitionListTable();
		studyDefinitionListTable.setPreferredScrollableViewportSize(new Dimension(studyDefinitionListTableWidth, studyDefinitionListTableHeight));
		studyDefinitionListScrollPane = new JScrollPane(studyDefinitionListTable);
		
		lowerButtonPanel.add(newStudyButton);
		lowerButtonPanel.add(loadStudyButton);
		lowerButtonPanel.add(runStudyButton);
		lowerButtonPanel.add(cleanAndRunButton);
		
		newStudyButton.addActionListener(this);
		loadStudyButton.addActionListener(this);
		runStudyButton.addActionListener(this);
		cleanAndRunButton.addActionListener(this);
		
		// Stay disabled until valueChanged or updateJobStatusOnTable finds a selected row whose
		// status is not Running.
		runStudyButton.setEnabled(false);
		cleanAndRunButton.setEnabled(false);

		studyListPanel.setLayout(new BoxLayout(studyListPanel, BoxLayout.Y_AXIS));
		studyListPanel.add(studyDefinitionListScrollPane);
		studyListPanel.add(lowerButtonPanel);
		
		commandPanel.setLayout(new BorderLayout());
		commandPanel.add(studyDefinitionFilenameLabel, BorderLayout.NORTH);
		commandPanel.add(outputTabbedPane, BorderLayout.CENTER);
		
		mainPanel.setPreferredSize(new Dimension(mainWidth, mainHeight));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(studyListPanel, BorderLayout.WEST);
		mainPanel.add(commandPanel, BorderLayout.CENTER);
		
		add(mainPanel);
		
		setMinimumSize(new Dimension(mainWidth, mainHeight));
		
		// Started only after createStudyDefinitionListTable has created statFs and logFs, which
		// the threads lock on; daemon threads do not keep the JVM alive once other threads end.
		statReader = new StatReader();
		statReader.setDaemon(true);
		statReader.start();

		logReader = new LogReader();
		logReader.setDaemon(true);
		logReader.start();
	} // StudyDefinitionListPanel(Application parent)

	// ActionListener's interface function
	public void actionPerformed(ActionEvent e) {
		e.getActionCommand();
		
		Object source = e.getSource();
		
		if (source == newStudyButton) {
			parent.showStudyDefinitionBuilder();
			// The new editor gets empty text and true; opening an existing file below passes its
			// text and false.
			parent.loadStudyDefinitionToStudyDefinitionBuilderEditor("", true);
		}
		else if (source == loadStudyButton) {
			// getSelectedRow gives -1 when nothing is selected, so the button then does nothing.
			int rowNo = studyDefinitionListTable.getSelectedRow();
			
			if (rowNo >= 0) {
				String studyDefinitionFilename = studyDir + File.separator + (String)studyDefinitionListTable.getValueAt(rowNo, 0);
				String studyDefinitionText = "";
				
				// Lines are joined with '\n' and no newline follows the last one, so a file
				// holding "a\r\nb\n" loads as "a\nb".
				try (BufferedReader reader = new BufferedReader(new FileReader(studyDefinitionFilename))) {
					String line = reader.readLine();
					// no concatenation of '\n' at the beginning
					if (line != null) {
						studyDefinitionText += line;
						line = reader.readLine();
					} 
					while (line != null) {
						studyDefinitionText += '\n' + line;
						line = reader.readLine();
					} // while

				} catch (Exception ex) {
					// On any read failure the builder is not opened.
					ex.printStackTrace();
					return;
				}
				
				parent.showStudyDefinitionBuilder();
				parent.loadStudyDefinitionToStudyDefinitionBuilderEditor(studyDefinitionText, false);
			}
		}
		else if ((source == runStudyButton) || (source == cleanAndRunButton)) {
			int rowNo = studyDefinitionListTable.getSelectedRow();
			
			if (rowNo >= 0) {
				ArrayList<String> commandLine = new ArrayList<String>();
				
				String studyDefinitionFilename = studyDir + File.separator + (String)studyDefinitionListTable.getValueAt(rowNo, 0);
				runningStudyDefinitionFilename = studyDefinitionFilename;
				
				// sysTextArea is not cleared, so console output of successive runs accumulates
				// there.
				statTextArea.setText("");
				logTextArea.setText("");
				
				runStudyButton.setEnabled(false);
				cleanAndRunButton.setEnabled(false);

				try {
					// Removing any leftover semaphore makes the wait loop below wait for the new
					// process to create it. File.delete just returns false when the file is
					// absent.
					new File(studyDefinitionFilename + ".running").delete();
				} catch (Exception ex) {
					// do nothing
				}
				
				try {
					// Builds java, the JVM_ARGS tokens, -cp ./SpliceSeqAnalyze.jar, the controller
					// class and the path, plus reload for Clean and Run. For example, JVM_ARGS "
					// -Xmx4g  -Dx=1" splits into "", "-Xmx4g", "-Dx=1", and the length check drops
					// the empty leading token.
					commandLine.add("java");					
					String jvmArgs = Configuration.getDefault().getString("JVM_ARGS", "");
					String[] args = jvmArgs.split("\\s+");
					for (String arg : args)
					    if (arg.length() > 0)
					        commandLine.add(arg);
					commandLine.add("-cp");
					commandLine.add("." + File.separator + "SpliceSeqAnalyze.jar");
					commandLine.add("gartevex.analyze.AnalysisController");
					commandLine.add(studyDefinitionFilename);
					
					if (source == cleanAndRunButton) {
						commandLine.add("reload");
					}
				} catch (ConfigurationException configEx) {
					configEx.printStackTrace();
				}
				
				ProcessBuilder pb = new ProcessBuilder(commandLine);
				Process process = null;
				
				try {
					// Merging stderr into stdout lets one gobbler drain both into the Sys tab, so
					// the child never stalls on a full, unread pipe.
					pb.redirectErrorStream(true);
					process = pb.start();
					StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());
					outputGobbler.start();
				} catch (Exception ex) {
					// If start fails, process stays null, so the wait loop below ends at once and
					// the row is marked Failed.
					ex.printStackTrace();
				}

				String status = "Running";
				
				jobStats.put(studyDefinitionFilename, status);
				String basename = new File(studyDefinitionFilename).getName();
				updateJobStatusOnTable(basename, status);

				// A study whose stat stream is still registered keeps its existing stream.
				if (statFs.containsKey(studyDefinitionFilename) == false) {
					File run = new File(studyDefinitionFilename + ".running");
					
					// AnalysisController creates the semaphore file first thing, or exits
					while ((run.exists() == false) && (process != null) && process.isAlive()) {
						try {
			    			Thread.sleep(500);
			    		} catch (Exception ex) {
							ex.printStackTrace();
			    		}
					} // while
					
					// Reached when the child ended, or never started, without creating the
					// semaphore.
					if (run.exists() == false) {
						sysTextArea.append("AnalysisController failed to start processing. Semaphore file not found.\n");
						status = "Failed";
						jobStats.put(studyDefinitionFilename, status);
						basename = new File(studyDefinitionFilename).getName();
						updateJobStatusOnTable(basename, status);
						return;
					} // if
					
					try {
						synchronized (statFs) {
							// The stream starts at offset 0, so StatReader reads this run's whole
							// stat file into the area cleared above when this row is selected. If
							// .stat does not exist yet, the run is not followed.
							statFs.put(studyDefinitionFilename, new BufferedInputStream(new FileInputStream(studyDefinitionFilename + ".stat")));
						}
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
				// Opened without waiting; if .job.out does not exist yet, its output is not
				// followed.
				if (logFs.containsKey(studyDefinitionFilename) == false) {
					try {
						synchronized (logFs) {
							logFs.put(studyDefinitionFilename, new BufferedInputStream(new FileInputStream(studyDefinitionFilename + ".job.out")));
						}
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	} // actionPerformed(ActionEvent e)
	
	// Load study definition from outside
	public void addBasenameIfNecessary(String basename) {
		// A linear scan by basename; a new row gets a blank status and is added only to the table,
		// not to jobStats.
		boolean sameBasenameFoundFlag = false;
		
		for (int rowNo = 0; rowNo < studyDefinitionListTableData.size(); rowNo++) {
			if (studyDefinitionListTableData.get(rowNo).get(0).equals(basename)) {
				sameBasenameFoundFlag = true;
				break;
			}
		}
		
		if (sameBasenameFoundFlag == false) {
			// Row data
			Vector<Object> row = new Vector<Object>();
			row.add(basename); // filename
			row.add(""); // status
			
			// Append row to studyDefinitionListTableData
			studyDefinitionListTableData.add(row);
			studyDefinitionListTable.revalidate();
			studyDefinitionListTable.repaint();
		}
	} // addBasenameIfNecessary(String basename)
	
	// Load study definition from outside
	public void changeBasenameStatusToBlank(String basename) {
		// Unlike addBasenameIfNecessary, no repaint is requested here, so the cell shows the
		// change the next time the table paints.
		for (int rowNo = 0; rowNo < studyDefinitionListTableData.size(); rowNo++) {
			if (studyDefinitionListTableData.get(rowNo).get(0).equals(basename)) {
				studyDefinitionListTableData.get(rowNo).set(1, "");
				break;
			}
		}
	} // changeBasenameStatusToBlank(String basename)
	
	/**
	 * Creates the stream and status maps, which the reader threads lock on, then fills one row per
	 * found file. Status is blank without .stat. It is Running while .stat lacks its final byte 4,
	 * Modified when the definition is newer than .stat, and otherwise Completed or Failed by the
	 * success marker.
	 */
	void createStudyDefinitionListTable() {
		jobStats = new HashMap<String, String>();
		statFs = new HashMap<String, BufferedInputStream>();
		logFs = new HashMap<String, BufferedInputStream>();
		
		// Table column names
		studyDefinitionListTableColumnNames = new Vector<String>();
		studyDefinitionListTableColumnNames.add("Filename");
		studyDefinitionListTableColumnNames.add("Status");
		
		// Study definition filenames
		studyDefinitionFilenames = new Vector<String>();
		
		try {
			// Falls back to the working directory when STUDY_DIR is not set.
			studyDir = Configuration.getDefault().getString("STUDY_DIR", ".");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		if (studyDir != null) {
			// listFiles returns null when the path is not a readable directory, leaving the table
			// empty.
			File[] studyDirFiles = new File(studyDir).listFiles();

			if (studyDirFiles != null) {
				for (File studyDirFile : studyDirFiles) {
					String studyDirFilename = studyDirFile.getAbsolutePath();

					// Only the last three characters of the absolute path are checked, so
					// "study1.def" matches.
					if (studyDirFilename.substring(studyDirFilename.length() - 3).equals("def")) {
						studyDefinitionFilenames.add(studyDirFilename);
					}
				} // for
			}
		}
		
		// Table data
		studyDefinitionListTableData = new Vector<Vector<Object>>();
		
		for (String studyDefinitionFilename : studyDefinitionFilenames) {
			try {
				// Row data
				Vector<Object> row = new Vector<Object>();
				
				File studyDefinitionFile = new File(studyDefinitionFilename);
				String basename = studyDefinitionFile.getName(); // study definition filename
				row.add(basename);

				String statFilename = studyDefinitionFilename + ".stat";
				File statFile = new File(statFilename);
				String runStatus = "";

				if (statFile.exists() == true) {
					// Streams open at the start of each file, so the reader threads replay
					// existing output for a run already in progress.
					if (isFileOpen(statFile) == true) {
						runStatus = "Running";
						statFs.put(studyDefinitionFilename, new BufferedInputStream(new FileInputStream(statFilename)));
						try {
							logFs.put(studyDefinitionFilename, new BufferedInputStream(new FileInputStream(studyDefinitionFilename + ".job.out")));
						} catch (FileNotFoundException ex) {
							ex.printStackTrace();
						}
					} else {
						// Editing a definition after its last stat write marks it Modified
						// whatever the earlier outcome was.
						if (studyDefinitionFile.lastModified() > statFile.lastModified()) {
							runStatus = "Modified";
						} else {
							if (isSuccessfullyCompleted(statFilename) == true) {
								runStatus = "Completed";
							} else {
								runStatus = "Failed";
							}
						}
					}
				} else {
					runStatus = "";
				}
				row.add(runStatus);
				
				// Append row to studyDefinitionListTableData
				studyDefinitionListTableData.add(row);
				jobStats.put(studyDefinitionFilename, runStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // for
	
		studyDefinitionListTable = new JTable(studyDefinitionListTableData, studyDefinitionListTableColumnNames);

		// ListSelectionListener
		ListSelectionModel listSelectionModel = studyDefinitionListTable.getSelectionModel();

		listSelectionModel.addListSelectionListener(this);
	} // createStudyDefinitionListTable()

	/**
	 * Reads only the last byte. An empty file seeks to 0, reads -1 and counts as open; any
	 * IOException, such as a missing file, counts as closed.
	 */
	public boolean isFileOpen(File f) {
		// AnalysisController ends the stat file with the EOT character, '^D', when it closes it
		try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
			file.seek(Math.max(file.length() - 1, 0));
			return file.read() != 4;
		} catch (IOException e) {
			return false;
		}
  	} // isFileOpen(File f)

	boolean isSuccessfullyCompleted(String filename) throws Exception {
		boolean successFlag = false;
		
		try (RandomAccessFile file = new RandomAccessFile(filename, "r")) {
		
		long fileLength = file.length();
		
		// Reading starts 26 bytes before the end and runs to the next line break. After trim
		// strips surrounding whitespace and control bytes, including a trailing byte 4, the text
		// must equal the 22-character marker. Files of 26 bytes or fewer count as unsuccessful.
		if (fileLength > 26) {
			file.seek(fileLength - 26);
			String line = file.readLine().trim();
			
			if (line.equals("Successfully Processed"))
				successFlag = true;
			else
				successFlag = false;
		} else {
			successFlag = false;
		}
		}

		return successFlag;
  	} // boolean isSuccessfullyCompleted(String filename)

	/**
	 * Called from the event thread and from StatReader. Only the first row with this basename is
	 * updated, and the table is repainted even if none matches.
	 */
	public void updateJobStatusOnTable(String basename, String status) {
		int rowNo = 0;
		
		while (rowNo < studyDefinitionListTableData.size()) {
			if (studyDefinitionListTableData.get(rowNo).get(0).equals(basename)) {
				studyDefinitionListTableData.get(rowNo).set(1, status);
				
				// A finished run on the selected row re-enables the run buttons that
				// actionPerformed disabled.
				if ((studyDefinitionListTable.getSelectedRow() == rowNo) &&
					(status.equals("Running") == false)) {
					runStudyButton.setEnabled(true);
					cleanAndRunButton.setEnabled(true);
				}
				
				break;
			}
			rowNo++;
		}
		
		studyDefinitionListTable.revalidate();
		studyDefinitionListTable.repaint();
	} // updateJobStatusOnTable(String basename, String status)
	
	// ListSelectionListener's interface function
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are ignored; only the settled selection reloads the
		// areas.
		if (!e.getValueIsAdjusting()) {
			int rowNo = studyDefinitionListTable.getSelectedRow();

			if (rowNo < 0)
				return;

			// Initialize stat, log, sys text areas
			String studyDefinitionBasename = (String)studyDefinitionListTable.getValueAt(rowNo, 0);
			String studyDefinitionFilename = studyDir + File.separator + studyDefinitionBasename;
			// Set before the files are loaded, so the reader threads start appending further
			// output for this row.
			selectedStudyDefinitionFilename = studyDefinitionFilename;
			selectedStudyDefinitionBasename = new File(selectedStudyDefinitionFilename).getName();
			studyDefinitionFilenameLabel.setText(studyDefinitionBasename);
			String statFilename = studyDefinitionFilename + ".stat";
			String logFilename = studyDefinitionFilename + ".job.out";
			// The Status column, not jobStats, decides whether the run buttons are enabled.
			String status = (String)studyDefinitionListTable.getValueAt(rowNo, 1);
			
			statTextArea.setText("");
			try {
				if (new File(statFilename).exists() == true) {
					try (BufferedReader reader = new BufferedReader(new FileReader(statFilename))) {
					
					String line = reader.readLine();
					
					while (line != null) {
						statTextArea.append(line + '\n');
						line = reader.readLine();
					} // while
					
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			logTextArea.setText("");
			try {
				if (new File(logFilename).exists() == true) {
					try (BufferedReader reader = new BufferedReader(new FileReader(logFilename))) {
					
					String line = reader.readLine();
					
					while (line != null) {
						logTextArea.append(line + '\n');
						line = reader.readLine();
					} // while
					
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (status.equals("Running")) {
				runStudyButton.setEnabled(false);
				cleanAndRunButton.setEnabled(false);
			} else {
				runStudyButton.setEnabled(true);
				cleanAndRunButton.setEnabled(true);
			}
		}
	} // valueChanged(ListSelectionEvent e)
	
	/**
	 * Each pass, while holding the statFs lock, drains every registered stream. Bytes go to the
	 * stat area only for the selected study and are otherwise consumed and dropped. Each byte is
	 * appended as one char.
	 */
	class StatReader extends Thread {
		public void run() {
			while (true) {
				try {
					synchronized (statFs) {
					Vector<String> studyDefinitionFilenamesForStatFsToKill = new Vector<String>();
					
					for (String studyDefinitionFilename : statFs.keySet()) {
						String studyDefinitionBasename = new File(studyDefinitionFilename).getName();
						String statFilename = studyDefinitionFilename + ".stat";
						String basename = new File(studyDefinitionFilename).getName();
						String status = "Running";

						BufferedInputStream statF = statFs.get(studyDefinitionFilename);
						boolean completedFlag = false;
						
						while (statF.available() > 0) {
							int readInt = statF.read();
							
							// Byte 4 ends the run; bytes after it in this pass are not read.
							if (readInt == 4) { // EOT (end of transmission) character, '^D'
								completedFlag = true;
								break;
							} else if ((selectedStudyDefinitionBasename != null) &&
									   (selectedStudyDefinitionBasename.equals(studyDefinitionBasename))) {
								char c = (char)readInt;
								statTextArea.append(String.valueOf(c));
							}
						} // while
						
						if (completedFlag == true) {
							// Here a run that failed stays Failed even when its definition is
							// newer. Only a successful run can become Modified, unlike the check
							// order at startup.
							if (isSuccessfullyCompleted(statFilename) == true) {
								if (new File(studyDefinitionFilename).lastModified() > new File(statFilename).lastModified()) {
									status = "Modified";
								} else {
									status = "Completed";
								}
							} else {
								status = "Failed";
							}
														
							jobStats.put(studyDefinitionFilename, status);
							updateJobStatusOnTable(basename, status);
							studyDefinitionFilenamesForStatFsToKill.add(studyDefinitionFilename);
						}
					} // for

					// Streams are removed after the key iteration ends, because removing them
					// inside it would throw ConcurrentModificationException.
					for (String studyDefinitionFilename : studyDefinitionFilenamesForStatFsToKill) {
						statFs.get(studyDefinitionFilename).close();
						statFs.remove(studyDefinitionFilename);
					} // for

					} // synchronized
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					return;
				}
			} // while
		} // run()
	} // StatReader
	
	/**
	 * Streams whose .stat file no longer counts as open are marked first but are still drained in
	 * the same pass, so their final output is read before they close. A missing .stat counts as
	 * closed, so its log stream is dropped on the first pass.
	 */
	class LogReader extends Thread {
		public void run() {
			while (true) {
				try {
					synchronized (logFs) {
					Vector<String> studyDefinitionFilenamesForLogFsToKill = new Vector<String>();

					for (String studyDefinitionFilename : logFs.keySet()) {
						String studyDefinitionBasename = new File(studyDefinitionFilename).getName();
						String statFilename = studyDefinitionFilename + ".stat";

						// fully closed, terminated or interrupted?
						if (isFileOpen(new File(statFilename)) == false) {
							studyDefinitionFilenamesForLogFsToKill.add(studyDefinitionFilename);
						}
						
						if ((selectedStudyDefinitionBasename != null) &&
						    (selectedStudyDefinitionBasename.equals(studyDefinitionBasename))) {
							BufferedInputStream logF = logFs.get(studyDefinitionFilename);
							
							while (logF.available() > 0) {
								int readInt = logF.read();
								char c = (char)readInt;
								logTextArea.append(String.valueOf(c));
							} // while
						} else {
							// Unselected logs are skipped rather than shown; selecting that row
							// later reloads the whole file in valueChanged.
							BufferedInputStream logF = logFs.get(studyDefinitionFilename);
							while (logF.available() > 0) {
								logF.skip(logF.available());
							} // while
						}
					} // for

					for (String studyDefinitionFilename : studyDefinitionFilenamesForLogFsToKill) {
						logFs.get(studyDefinitionFilename).close();
						logFs.remove(studyDefinitionFilename);
					} // for

					} // synchronized
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					return;
				}
			} // while
		} // run()
	} // LogReader

	/**
	 * Copies the child's merged output into the Sys tab line by line. readLine blocks until a line
	 * or end of stream arrives, so this thread lives as long as the child's output pipe stays
	 * open.
	 */
	class StreamGobbler extends Thread {
		InputStream is;

		StreamGobbler(InputStream is) {
			this.is = is;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);

				while (true) {
					BufferedReader br = new BufferedReader(isr);

					String line = null;

					while ((line = br.readLine()) != null) {
						sysTextArea.append(line + '\n');
					}

					if (line == null)
						break; // end of stream, the process has ended

					Thread.sleep(250);
				} // while
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // run()
	} // StreamGobbler
}
