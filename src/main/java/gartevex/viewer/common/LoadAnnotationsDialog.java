/*
 * Shows a window where the user picks a study and an ARFF file of sample annotations, then stores
 * the annotations that Parser.Parse reads from it for the chosen study, as a study definition's
 * ANNOTATE line does. The constructor builds the layout, fills the study combo box from
 * DB.getSampleGroups through loadStudiesIntoJList, and makes the window visible, so callers can
 * use setChosenStudy right after construction. All button clicks arrive at actionPerformed and are
 * told apart by their action command strings. A successful load asks the owning
 * SampleAnnotationsPanel to reload and then hides the window.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.file.arff.AttributeException;
import gartevex.common.file.arff.Parser;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;

public class LoadAnnotationsDialog extends JFrame implements ActionListener
{

	private static final long serialVersionUID = 5064488225849785229L;
	
	/**
	 * Holds the studies in the same order their names were added to defModel_, so combo index i
	 * and list index i name the same study; setChosenStudy depends on this.
	 */
	protected ArrayList<SampleStudyData> sampleGroups_ = null;
	/**
	 * Panel that is told to reload after a successful parse.
	 */
	protected SampleAnnotationsPanel thisparent_ = null;
	
	protected JComboBox jlistGroups_ = null;
	protected DefaultComboBoxModel defModel_ = null;

	protected JPanel contentPanel_ = null;
	protected JScrollPane jlistScroll_ = null;
	protected JToolBar fileLocationBar_ = null;
	protected JTextField fileLocationBox_ = null;
	protected JButton openDialogButton_ = null;
	 
	/**
	 * Added as a choosable filter, so the chooser still offers its all-files option as well.
	 */
	protected FileFilter arfffilter = new FileNameExtensionFilter("ARFF file", "arff");
	protected JFileChooser loadArffDialog_ = new JFileChooser();
	
	protected JToolBar bottomBar_ = null;
	protected JButton okButton_ = null, cancelButton_ = null;
	
	protected JToolBar sampleGroupBar_ = null;

	/**
	 * Create a frame that holds a dialog box for loading annotations from an arff file.
	 * @throws HeadlessException
	 */
	public LoadAnnotationsDialog(SampleAnnotationsPanel sap) throws HeadlessException
	{
		thisparent_ = sap;
		
		//initialize components
		contentPanel_ = new JPanel(new BorderLayout());
		
		loadArffDialog_.addChoosableFileFilter(arfffilter);		
		
		fileLocationBar_ = new JToolBar();
		fileLocationBox_ = new JTextField();
		// Read-only, so the path can only come from the Browse chooser.
		fileLocationBox_.setEditable(false);
		JLabel label3 =new JLabel("Pick ARFF File:");
		openDialogButton_ = new JButton("Browse");
		openDialogButton_.setActionCommand("Choose_File_Button");
		openDialogButton_.addActionListener(this);
		
		fileLocationBar_.add(label3);
		fileLocationBar_.add(fileLocationBox_);
		fileLocationBar_.add(openDialogButton_);
		
		contentPanel_.add(fileLocationBar_,BorderLayout.CENTER);
		
		bottomBar_ = new JToolBar();
		okButton_ = new JButton("Load Annotations");
		okButton_.setActionCommand("OK_Button");
		okButton_.addActionListener(this);
		cancelButton_ = new JButton("Cancel");
		cancelButton_.setActionCommand("Cancel_Button");
		cancelButton_.addActionListener(this);
		
		bottomBar_.add(okButton_);
		bottomBar_.add(cancelButton_);
		
		contentPanel_.add(bottomBar_,BorderLayout.SOUTH);
				
		sampleGroupBar_ =  new JToolBar();
		jlistGroups_ = new JComboBox();
		defModel_ = new DefaultComboBoxModel();
		jlistGroups_.setModel(defModel_);
		JLabel label2 =new JLabel("Pick study: ");
		sampleGroupBar_.add(label2);
		sampleGroupBar_.add(jlistGroups_);
		
		contentPanel_.add(sampleGroupBar_,BorderLayout.NORTH);

		// Runs after defModel_ is attached to jlistGroups_, so the names it adds appear in the
		// combo box.
		loadStudiesIntoJList();
		this.setTitle("Load sample annotations from ARFF file");
		JLabel label = new JLabel("<html>Add Annotations to samples in a study group by loading the values from an <b>arff file</b>."+
		"<br>Annotations can be added from a single ARFF file at a time. Any previously loaded annotations for that study will be wiped out."+
		"<br>Each attribute in the arff file corresponds to an annotation. Like ARFF Attributes, Annotations can be numeric, categorical or a string."+
		"<br>Missing annotation values are denoted as \"?\" in the arff file. Currently, only regular (not sparse) arff files are supported."+
		"<br></html>");
		label.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Note"));
		
		this.getContentPane().setLayout(new BorderLayout());
		this.add(contentPanel_,BorderLayout.CENTER);
		this.add(label,BorderLayout.NORTH);
		this.pack();
		
		// The window shows itself during construction. Cancel and a successful load only call
		// setVisible(false), so the same frame can be shown again.
		this.setVisible(true);
	}
	
	public void loadStudiesIntoJList()
	{
		try 
		{
			// On a database failure the trace is printed and the window still opens, possibly with
			// an empty study list.
			sampleGroups_ = DB.getSampleGroups();
			for(SampleStudyData spd : sampleGroups_)
			{
				defModel_.addElement(spd.name_);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(sampleGroups_ == null)
			{
				sampleGroups_ = new ArrayList<SampleStudyData>();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		String cmd = event.getActionCommand();
		
		// loadArffDialog_ is one chooser for the dialog's whole life, so it keeps the last
		// directory between Browse clicks.
		if(cmd.equals("Choose_File_Button"))
		{
		    loadArffDialog_.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    int returnVal = loadArffDialog_.showOpenDialog(this);
		    if(returnVal == JFileChooser.APPROVE_OPTION) 
		    {
		    	fileLocationBox_.setText(loadArffDialog_.getSelectedFile().getAbsolutePath());
		    }
		}
		else if(cmd.equals("OK_Button"))
		{
			
			try {
				// The path is empty if no file was browsed. reload and hiding happen only after
				// the annotations are stored without throwing; any failure (also no study to pick)
				// leaves the dialog open and shows the error text in a message box.
				SampleStudyData study = sampleGroups_.get(jlistGroups_.getSelectedIndex());
				AnalyzeDB.loadSampleAnnotationsForGroup(Parser.Parse(fileLocationBox_.getText()), study.id_);
				AnalyzeDB.createStudyAnnot(study.name_);
				thisparent_.reload();
				this.setVisible(false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString());
			} catch (AttributeException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString());
			}
		}
		else if(cmd.equals("Cancel_Button"))
		{
			this.setVisible(false);
		}
		
	}
	
	/**
	 * Walks sampleGroups_ in step with the combo indices and selects the entry whose id matches
	 * studyid. If no id matches, the selection is left unchanged.
	 */
	public void setChosenStudy(int studyid)
	{
		for(int i = 0; i < sampleGroups_.size(); i++)
		{
			if(sampleGroups_.get(i).id_ == studyid)
			{
				jlistGroups_.setSelectedIndex(i);
				break;
			}
		}
	}
	
}
