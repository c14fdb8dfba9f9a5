/*
 * Collects the settings for importing a file of sequencing reads and runs the import as a separate
 * Java process. Form fields are built in createScreenItems and filled from DB. Every edit or
 * selection change calls ValidateForm, which colours the fields and enables Import only when all
 * rules pass. Import builds a command line for gartevex.analyze.ImportReads and starts it. A
 * daemon reader thread (run) then polls the merged process output every 250 ms and copies it into
 * the text area. The thread stops when the output contains "Import Complete" or when Close sets
 * the shared quit flag; on completion the application view switches to samples and is refreshed.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.Application;

/**
 * Acts as its own listener for buttons, text documents and combo items, and as the Runnable for
 * the output reader thread.
 */
public class LoadDataPannel extends JFrame implements ActionListener, Runnable, DocumentListener, ItemListener
{
	private static final long serialVersionUID = -2257834124433349128L;

	/**
	 * Used as the frame width and, minus 50, as the preferred width of the form, button row and
	 * output area.
	 */
	protected int width = 750;

	protected static Logger logger = Logger.getRootLogger();
	
	protected JScrollPane scrollPane = null;
	protected JTextArea textArea = null;
	
	protected JComboBox speciesPick = null;
	protected JTextField sampleName = null;
	protected JComboBox studyName = null;
	protected JButton addStudy = null;
	protected JTextField readLen = null;
	protected JCheckBox colorSpace = null;
	
	protected JTextField dataFile = null;
	protected JButton fileFind = null;
	
    protected JTextField dataFile2 = null;
    protected JButton fileFind2 = null;
    
    protected JFileChooser fc = null;
    
	// Buttons
	protected JButton cancelBtn = null;
	protected JButton importBtn = null;
	
	protected Color originalbg = null;
	protected Color requiredbg = Color.yellow;

	protected ArrayList<SampleData> samplelist = null;
	/**
	 * Names of samples already in the database, loaded once in the constructor. ValidateForm
	 * blocks any sample name found here.
	 */
	protected Set<String> samplenames = new HashSet<String>();
	
	/**
	 * Child import process started by the Import action; run reads its output.
	 */
	protected Process process = null;
	private Thread reader;
	
	//
	// Named events
	//
	protected static class Event 
	{
		/**
		 * Action command strings that route button clicks to the branches of actionPerformed.
		 */
		public static String FILE_FIND = "FileFind";
		public static String FILE_FIND2 = "FileFind2";
		public static String ADD_STUDY = "AddStudy";
        public static String CLOSE = "Close";
        public static String IMPORT = "Import";
        public static String IMPORT_COMPLETE = "Complete";
	}
	
	public LoadDataPannel()
	{
		setTitle("Sample Load Panel");
		setLayout(new BorderLayout(0,0));
		
		// Set window size
		setSize(width, 550);
		
		// The icon is looked up relative to this class's package. An IOException is only printed,
		// and the window is still built without the icon.
		URL titleLogoURL = getClass().getResource("images/spliceseq_logo_16.png");
		try {
			setIconImage(ImageIO.read(titleLogoURL));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		// Create items on the screen
		createScreenItems();
		
		// Add listeners
		addStudy.addActionListener(this);
		// Listeners are attached only after createScreenItems has created the components. Document
		// and item listeners all lead to ValidateForm.
		fileFind.addActionListener(this);
		fileFind2.addActionListener(this);
		importBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		sampleName.getDocument().addDocumentListener(this);
		dataFile.getDocument().addDocumentListener(this);
		dataFile2.getDocument().addDocumentListener(this);
		readLen.getDocument().addDocumentListener(this);
		speciesPick.addItemListener(this);
		studyName.addItemListener(this);
		
		//
		// Build panel layout - NORTH for form data/description, buttons in the CENTER, output textarea in the SOUTH
		//
		
		// Top panel
		JPanel topForm = new JPanel ();
		topForm.setLayout(new BorderLayout(30,0));
		add(topForm,BorderLayout.NORTH);
		
		JPanel formData = new JPanel(); 
		formData.setLayout(new BorderLayout(0,0));
		formData.setPreferredSize(new Dimension(width-50,120));
		topForm.add(formData,BorderLayout.CENTER);

        FlowLayout fl1 = new FlowLayout();
		JPanel line1Form = new JPanel(fl1); 
		fl1.setAlignment(FlowLayout.LEFT);
		formData.add(line1Form,BorderLayout.NORTH);
		

        FlowLayout fl2 = new FlowLayout();
		JPanel line2Form = new JPanel(fl2); 
		fl2.setAlignment(FlowLayout.LEFT);
		formData.add(line2Form,BorderLayout.CENTER);
		
        FlowLayout fl3 = new FlowLayout();
		JPanel line3Form = new JPanel(fl3); 
		fl3.setAlignment(FlowLayout.LEFT);
		formData.add(line3Form,BorderLayout.SOUTH);

        FlowLayout btnLayout = new FlowLayout();
		JPanel btnForm = new JPanel(btnLayout); 
		// Alignment value 1 is FlowLayout.CENTER, which centres the Import and Close buttons.
		btnLayout.setAlignment(1);
		btnLayout.setHgap(10);
		btnForm.setPreferredSize(new Dimension(width-50,40));
		add(btnForm,BorderLayout.CENTER);
		
		// Text area Form
		scrollPane = new JScrollPane (textArea);
		// textArea already exists here because createScreenItems created it earlier in the
		// constructor.
		scrollPane.setViewportView(textArea);
		scrollPane.setPreferredSize (new Dimension(width-50,290));
		add(scrollPane,BorderLayout.SOUTH);

		JLabel description = new JLabel ("<html>Align and load a file of mRNASeq reads by selecting the file below " +
				"and clicking Import.  Samples are grouped by originating study "+
				" so select or add a study to contain the samples. "+ 
				" It is important to accurately identify the read length.  If read length varies, specify the maximum. " +
				" Input file may be FASTA or FASTQ format. " +
				" If study has paired reads in a second file, specifie it in 'Paired Reads', otherwise leave this field blank"+
				"</html>");
	    description.setPreferredSize (new Dimension(width-50,65));
		topForm.add(description,BorderLayout.NORTH);

		// Add forms input items
		line1Form.add (new JLabel("Species: "));
	    line1Form.add(speciesPick);
		line1Form.add(new JLabel("Study: "));
		line1Form.add (studyName);
		line1Form.add(addStudy);
		line1Form.add(new JLabel("Sample Name: "));
		line1Form.add (sampleName);
		
		// Reads file, read length and color space form items
		line2Form.add (new JLabel("Reads File: "));
		line2Form.add(dataFile);
		line2Form.add(fileFind);
		line2Form.add (new JLabel("Read Length: "));
		line2Form.add (readLen);
		line2Form.add (new JLabel("ColorSpace Reads: "));
		line2Form.add (colorSpace);

		// Paired file form items
		line3Form.add (new JLabel("Paired File: "));
		line3Form.add(dataFile2);
		line3Form.add(fileFind2);
	
		// Buttons form items
		btnForm.add(importBtn);
		btnForm.add(cancelBtn);
	
		// Preloaed sample names
		try 
		{
			// If the database call fails, samplenames stays empty, so no sample name is ever
			// flagged as a duplicate.
			samplelist = DB.getSamples();
			for (SampleData sampleitem : samplelist)
			{
				samplenames.add(sampleitem.name_);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createScreenItems()
	{		
	    // Both combo boxes start with a blank entry at index 0. ValidateForm treats index 0 or
	    // less as no choice.
	    speciesPick = new JComboBox<String>();
	    speciesPick.addItem("");
		loadSpecies();
		
		// One chooser, fc, serves both Find File buttons, so the second dialog opens where the
		// first one left off.
		fc = new JFileChooser();	
		
		sampleName = new JTextField();
		sampleName.setColumns(15);
		
		studyName = new JComboBox<String>();
		studyName.addItem("");
		loadStudies();
	
		addStudy = new JButton("New Study");
		addStudy.setActionCommand(Event.ADD_STUDY);

		readLen = new JTextField();
		readLen.setColumns(4);
		
		colorSpace = new JCheckBox();
		
		dataFile = new JTextField();
		dataFile.setColumns(25);
		
		fileFind = new JButton("Find File");
		fileFind.setActionCommand(Event.FILE_FIND);
		
	    fc = new JFileChooser();
	    
		dataFile2 = new JTextField();
		dataFile2.setColumns(25);
		
		fileFind2 = new JButton("Find File");
		fileFind2.setActionCommand(Event.FILE_FIND2);
		
		importBtn = new JButton("Import");
		importBtn.setActionCommand(Event.IMPORT);
		cancelBtn = new JButton("Close");
		cancelBtn.setActionCommand(Event.CLOSE);

		// Output area
		textArea = new JTextArea ();
		textArea.setEditable (false);
		Font f = new Font("Courier", Font.PLAIN, 12);
		textArea.setFont(f);
		
		// Highlight required fields
		originalbg = sampleName.getBackground();
		speciesPick.setBackground (requiredbg);
		studyName.setBackground (requiredbg);
		sampleName.setBackground (requiredbg);
		dataFile.setBackground (requiredbg);
		readLen.setBackground (requiredbg);
		// 	colorSpace field is not required
		importBtn.setEnabled (false);

	}

	 /**
     * Write a line to the output window
     */
    public void writeLine (String text)
    {
        // Ignores null text and calls made before the text area exists.
        if ((textArea != null) &&
            (text != null))
        {
        	 textArea.append (text+"\n");
        }
    }
	
	public void loadSpecies ()
	{
		try
		{
			ArrayList<String> species = DB.getSpecies();	
			// Species are appended after the blank entry. On failure only the blank remains, so
			// the form cannot validate.
			for(String s : species) speciesPick.addItem(s);
		}
		catch (Exception e)
		{
			logger.error("Error loading species: "+e.getMessage());
		}
	}
	
	public void loadStudies ()
	{
		try
		{
		     ArrayList<SampleStudyData> samples = DB.getSampleGroups(); 
		     for(SampleStudyData s : samples) studyName.addItem(s.name_);
		}
		catch (Exception e)
		{
			logger.error("Error loading studies: "+e.getMessage());
		}			
		
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		String cmd = event.getActionCommand();
		
		try
		{

            if (cmd.equals(Event.FILE_FIND))
            {
                int returnVal = fc.showOpenDialog(this);
                
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    dataFile.setText (file.getPath());                
                } 
            }
            else if (cmd.equals(Event.FILE_FIND2))
            {
                int returnVal = fc.showOpenDialog(this);
                
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    dataFile2.setText (file.getPath());                
                } 
            }
            else if (cmd.equals(Event.ADD_STUDY)) {
            	// The new name is put only into the study combo box and selected. Selecting it
            	// fires itemStateChanged, which revalidates the form.
            	String sample = (String) JOptionPane.showInputDialog(
            	                    this,
            	                    "New study name:\n",
            	                    "Add Study",
            	                    JOptionPane.PLAIN_MESSAGE,
            	                    null,
            	                    null,
            	                    "");
            	
            	studyName.addItem(sample);
            	studyName.setSelectedItem(sample);
            }
			else if (cmd.equals (Event.CLOSE))
			{
				// Clears the file path and sample name, which also revalidates and disables
				// Import. Setting quit makes the reader loop end on its next pass; the child
				// process itself is not touched here.
				dataFile.setText ("");
				sampleName.setText ("");
				quit = true;
				setVisible (false);
			}
			else if (cmd.equals (Event.IMPORT))
			{
				// Builds a command of the form: java, the JVM_ARGS tokens, -cp, the current
				// directory plus SpliceSeqAnalyze.jar, gartevex.analyze.ImportReads, then study,
				// species, sample name, read length, Y or N, reads file and paired file. For
				// example, JVM_ARGS " -Xmx4g -Dx=1" splits into an empty token, "-Xmx4g" and
				// "-Dx=1"; the empty token is skipped.
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("java");
			    // Add JVM args
				String jvmArgs = Configuration.getDefault().getString("JVM_ARGS", "");
			    String[] args = jvmArgs.split("\\s+");
				for (String arg : args) if (!arg.isEmpty()) commandLine.add(arg);		    
				commandLine.add("-cp");
				// The relative classpath resolves against the working directory, which is set to
				// user.dir below.
				commandLine.add("."+File.pathSeparator+"SpliceSeqAnalyze.jar");
				commandLine.add("gartevex.analyze.ImportReads");
				commandLine.add((String)studyName.getSelectedItem());
				commandLine.add((String)speciesPick.getSelectedItem());
				commandLine.add(sampleName.getText());
				commandLine.add(readLen.getText());
				if (colorSpace.isSelected()) commandLine.add("Y");
				else commandLine.add("N");
				commandLine.add(dataFile.getText());
				// dataFile2 is always created in createScreenItems, so its text is passed even
				// when empty, that is, when there are no paired reads.
				if (dataFile2 != null)
					commandLine.add(dataFile2.getText());
				ProcessBuilder pb = new ProcessBuilder(commandLine);
				pb.directory(new File(System.getProperty("user.dir"))); 
				// Error output is merged into standard output, so the single stream read by run
				// carries both.
				pb.redirectErrorStream (true);
				process = pb.start();
				// quit is cleared before the reader starts, so an earlier Close or completion does
				// not stop the new reader at once. As a daemon, the reader never keeps the JVM
				// alive.
				quit = false;
		        reader = new Thread(this);
	            reader.setDaemon(true);
	            reader.start();
			}
		}
		catch (Exception e)
		{
			// A failure in any branch, including a process that fails to start, is logged and shown in the output area.
			String msg = "Error handling load panel event: "+e.toString();
			logger.error(msg);
			writeLine(msg);
		}
		
	}

	/**
	 * Stop flag shared by the event thread, through Close and Import, and the reader thread.
	 */
	boolean quit = false;
	
	/**
	 * Synchronized because wait(250) needs this object's monitor. The loop reads only as many
	 * bytes as available() reports while the process runs, then reads on to end of stream. Each byte becomes one char, and each
	 * poll's chunk is shown and then discarded.
	 */
	@Override
	public synchronized  void run() 
	{
		try 
		{
			InputStream is = process.getInputStream();
			StringBuffer buffer = new StringBuffer();
			int ch = ' ';
			
			while (! quit)
			{
				if (ch == -1) break;
				
				while (ch != -1)
				{
					if (is.available() > 0 || processEnded())
					{
						ch = is.read();
						if (ch == -1) break;
						buffer.append ((char) ch);
					}
					else
						break;
				}
					
				// Appends the chunk as it came and moves the caret to the end, so the area scrolls
				// to the newest output.
				if (buffer.length () > 0)
				{
	    			String line = buffer.toString();
	    			textArea.append (line);
	    			textArea.setCaretPosition(textArea.getDocument().getLength());
	    			
	    			// Completion is recognised by this marker text appearing within one poll's
	    			// chunk. It stops the loop and starts the GUI refresh.
	    			if (line.contains ("Import Complete"))
	    			{
	    				quit = true;
	    				
	    				//
	    				// Silently refresh the sample pulldown panel
	    				//
		    			
	    				 class RefreshGUIWorker extends SwingWorker<Integer, Integer> 
	    				 {
	    				 	@Override
	    				 	protected Integer doInBackground() throws Exception 
	    				 	{
	    				 		// do nothing for now
	    				 		return 0;
	    				 	}
	    				 
	    				 	/**
	    				 	 * done runs on the event dispatch thread after the empty
	    				 	 * doInBackground returns 0, so the view change and refresh happen on
	    				 	 * the Swing thread rather than the reader thread.
	    				 	 */
	    				 	@Override
	    				    protected void done() 
	    				    {
								try 
								{
					    			Application.get().changeViewType(Application.ViewType.SAMPLE);
									Application.get().Refresh();
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
	    				    }
	
	    			   }
	    			      
	    			   RefreshGUIWorker worker = new RefreshGUIWorker();
	    			   worker.execute();						
	    			}
				}

				// A fresh buffer each pass keeps output from being appended twice.
				buffer = new StringBuffer ();
				// Waits about 250 ms between polls and releases the monitor meanwhile. An
				// interruption just ends the wait early.
				try { wait (250); } catch (InterruptedException ie) {}
				continue;
			}
				
			is.close();
			System.out.println ("Thread exit");

		}
		catch (Exception e)
		{
			// Any reader failure is reported in the output area, and the thread ends.
			textArea.append ("\nInternal error: "+e);
		}
	}

	
	private boolean processEnded()
	{
		try { process.exitValue(); return true; }
		catch (IllegalThreadStateException e) { return false; }
	}

	/**
	 * Checks every field on each change. A yellow background marks a missing value, and a red
	 * foreground marks a value that is present but rejected. Import is enabled only when all
	 * checks pass.
	 */
	public void ValidateForm()
	{
		boolean formProperlyFilledUp = true;
		
		if (speciesPick.getSelectedIndex() <= 0)
		{
			formProperlyFilledUp = false;
			speciesPick.setBackground(requiredbg);
		}
		else
		{
			speciesPick.setBackground (originalbg);
		}
		
		if (studyName.getSelectedIndex() <= 0)
		{
			formProperlyFilledUp = false;
			studyName.setBackground(requiredbg);
		}
		else
		{
			studyName.setBackground (originalbg);
		}
		
		if (sampleName.getText().trim().equals(""))
		{
			formProperlyFilledUp = false;
			sampleName.setBackground (requiredbg);
		}
		else
		{
			sampleName.setBackground (originalbg);
			// The duplicate check uses the untrimmed text, so "s1 " is not matched against an
			// existing "s1".
			if(samplenames.contains(sampleName.getText()))
			{
				formProperlyFilledUp = false;
				sampleName.setForeground(Color.red);
			}
			else
			{
				sampleName.setForeground(Color.black);
			}
		}
		
		if (dataFile.getText().trim().equals(""))
		{
			formProperlyFilledUp = false;
			dataFile.setBackground (requiredbg);
		}
		else
		{
			dataFile.setBackground (originalbg);
			File file = new File(dataFile.getText());
			if(!file.exists())
			{
				formProperlyFilledUp = false;
				dataFile.setForeground(Color.red);
			}
			else
			{
				dataFile.setForeground(Color.black);
			}
		}

		if (readLen.getText().trim().equals(""))
		{
			formProperlyFilledUp = false;
			readLen.setBackground (requiredbg);
		}
		else
		{
			readLen.setBackground (originalbg);
			try
			{
			 // Integer.parseInt does not trim, so " 25" fails and is marked red. "19" is rejected
			 // as under 20, and "20" passes.
			 if(Integer.parseInt(readLen.getText()) < 20) 
			 {
				    formProperlyFilledUp = false;
			      	readLen.setForeground(Color.red);
			 }
			 else
			 {
			   readLen.setForeground(Color.black);
			 }
			}
			catch (NumberFormatException e)
			{
				formProperlyFilledUp = false;
				readLen.setForeground(Color.red);
			}
			 
		}
		
		//
		// Second file only exists with paired end reads, it not required
		//
		if (! dataFile2.getText().trim().equals(""))
		{
			File file = new File(dataFile2.getText());
			if(!file.exists())
			{
				formProperlyFilledUp = false;
				dataFile2.setForeground(Color.red);
			}
			else
			{
				dataFile2.setForeground(Color.black);
			}
			
		}
		else
		{
			dataFile2.setForeground(Color.black);
		}

		if(formProperlyFilledUp)
		{
			importBtn.setEnabled(true);
		}else
		{
			importBtn.setEnabled(false);
		}
	}

	/**
	 * All document and item events funnel into ValidateForm, so Import's enabled state always
	 * follows the current form contents.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) 
	{
		ValidateForm();
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		ValidateForm();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		ValidateForm();
	}

	@Override
	public void itemStateChanged(ItemEvent event) 
	{
		ValidateForm();
	}
	
}
