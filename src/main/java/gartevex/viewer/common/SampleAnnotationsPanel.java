/*
 * Shows sample annotations for a chosen study and group in three parts: a toolbar with two combo
 * boxes, a sortable read-only table in the center and a tree of annotation attributes on the east
 * side. reload fills the study combo from DB, fills the group combo for the first study, then
 * calls update. update turns the two combo selections into ids, fetches an AttributeRelation,
 * swaps it into the table model and rebuilds the tree. Item events from either combo run the same
 * path. Listeners are detached while a combo model is refilled, so the refill itself triggers no
 * reload.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

import gartevex.common.file.arff.Attribute;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.sciobject.querydata.GroupData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import gartevex.common.util.DB;
import gartevex.viewer.utility.ColumnResizer;

public class SampleAnnotationsPanel extends JPanel implements ActionListener,ItemListener {
	
	private static final long serialVersionUID = -5293826088496081084L;

	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Kept in the same order as the study combo entries, so combo index i maps to
	 * studiesList_.get(i).
	 */
	protected ArrayList<SampleStudyData> studiesList_ = null;
	/**
	 * Offset by one from the group combo, because index 0 there is "All": combo index k greater
	 * than 0 maps to compGroupList_.get(k-1).
	 */
	protected ArrayList<GroupData> compGroupList_ = null;
	
	/**
	 * Mirrors the relation the table model currently shows; update replaces both together.
	 */
	protected AttributeRelation attributeRelation_ = null;
	
	//Right hand side -- jtree for properties
	protected JTree propertyJTree_ = null;
	protected JScrollPane propertyScrollPane_ = null;
	protected DefaultMutableTreeNode propertyJTreeRoot_ = null;
	protected DefaultTreeModel propertyJTreeModel_ = null;
	
	//Center -- property data table
	protected AttributeRelationTableModel propertyJTableModel_ = null;
	
	protected JTable propertyJTable_ = null;
	protected TableRowSorter<TableModel> propertyJTableRowSorter_ = null;
	protected JScrollPane propertyJTableScrollPane_ = null;
	
	//Panel that holds groups and studies in a toolbar
	protected JToolBar studyGroupJToolbar_ = null;
	protected JComboBox studiesJComboBox_ = null;
	protected JComboBox groupsJComboBox_ = null;
	
	//Models for the toolbars and jcombos
	protected DefaultComboBoxModel studiesJComboModel_ = null;
	protected DefaultComboBoxModel groupsJComboModel_ = null;
	
	
	
	//Constructor
    public SampleAnnotationsPanel() {
		setLayout(new BorderLayout());

		try {
			
			this.studyGroupJToolbar_ = new JToolBar();
	        this.studiesJComboBox_ = new JComboBox();
	        this.studiesJComboModel_ = new DefaultComboBoxModel();
	        
	        this.studiesJComboBox_.setModel(studiesJComboModel_);
	        this.studiesJComboBox_.addItemListener(this);
	        
        	studyGroupJToolbar_.add(new JLabel("Pick study: "));
	        studyGroupJToolbar_.add(this.studiesJComboBox_);
        	
	        
	        //Creation of the group selection panel
	        studyGroupJToolbar_.add(new JToolBar.Separator());
	        
        	studyGroupJToolbar_.add(new JLabel("Pick group: "));
        	
        	this.groupsJComboModel_ = new DefaultComboBoxModel();
	        this.groupsJComboBox_ = new JComboBox();
	        this.groupsJComboBox_.setModel(groupsJComboModel_);
	        this.groupsJComboBox_.addItemListener(this);
	        
        	studyGroupJToolbar_.add(this.groupsJComboBox_);
        	
	        /*Creation of the right hand side (EAST) - JTree for properties */
	        
	        propertyJTreeRoot_ = new DefaultMutableTreeNode("Annotations");
	        propertyJTreeModel_ = new DefaultTreeModel(propertyJTreeRoot_);
	        propertyJTree_ = new JTree(propertyJTreeModel_);
	        
	        propertyJTree_.setEditable(false);
	        propertyJTree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	        propertyJTree_.setShowsRootHandles(false);
	        propertyJTree_.setRootVisible(false);
	        
	        propertyScrollPane_ = new JScrollPane(propertyJTree_);
	        
	        this.add(propertyScrollPane_, BorderLayout.EAST);
	        
			
			/*Creation of the table - CENTER */
	        attributeRelation_ = new AttributeRelation();
	        // The model starts on an empty relation, so the table can be built before any database
	        // read.
	        propertyJTableModel_ = new AttributeRelationTableModel(attributeRelation_);
	       
	        propertyJTable_ = new JTable(propertyJTableModel_);
	        propertyJTable_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	        propertyJTable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        
	        // The sorter wraps the model, so table selections are view indices and must be
	        // converted before the model is read, as getSelectedSamples does.
	        propertyJTableRowSorter_ = new TableRowSorter<TableModel>(propertyJTable_.getModel());
	        propertyJTable_.setRowSorter(propertyJTableRowSorter_);
	        
	        propertyJTableScrollPane_ = new JScrollPane(propertyJTable_, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	        
	        this.add(propertyJTableScrollPane_, BorderLayout.CENTER);
	        
	        /* Add the toolbar to this JPanel */
	        
	        this.add(studyGroupJToolbar_, BorderLayout.NORTH);
	        
	        ColumnResizer.adjustColumnPreferredWidths(propertyJTable_);
	        
	        this.propertyScrollPane_.setVisible(true);
	      
			// Called last so that every component exists before the combos are filled and fire
			// events.
			reload();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	//Methods
    public void reload() {
    	try {
    		//populate study list
			
			this.loadStudiesIntoJList();
			
			//populate group list for the first study by default
			
			this.loadGroupsIntoJList(this.studiesList_.get(0).id_);
			
			// DefaultComboBoxModel selects the first element added to an emptied model, so after a
			// refill this reads study index 0 and group "All".
			update();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    
   // **************************
   /**
    * Method to update the jtable of attributes/rows
    * Uses the selected study and group to get proper attributes
    */
    public void update() {
		try {
		try {
			int studyid = 0;
			// Index -1 means nothing is selected, so it falls back to the first study.
			if(this.studiesJComboBox_.getSelectedIndex()==-1)
				studyid = this.studiesList_.get(0).id_;
			else
				studyid = this.studiesList_.get(this.studiesJComboBox_.getSelectedIndex()).id_;
			
			int groupid = 0;
			// Both "All" at index 0 and no selection send -1 to DB. For example, combo index 2
			// reads compGroupList_.get(1), the second group of the study.
			if(this.groupsJComboBox_.getSelectedIndex()==-1 || this.groupsJComboBox_.getSelectedIndex()==0)
				groupid = -1;
			else 
				groupid = this.compGroupList_.get(this.groupsJComboBox_.getSelectedIndex()-1).id;  //-1 because of the ALL label in index 0
			
			AttributeRelation atr = DB.getSampleAnnotationsForGroup(studyid, groupid);
				
			
			this.propertyJTableModel_.setAttributeRelation(atr);
			
			this.attributeRelation_=atr;
			
			// Run again because the structure change rebuilds the columns for the new relation.
			ColumnResizer.adjustColumnPreferredWidths(propertyJTable_);
			
			// Receives the study id, not groupid, so the tree depends only on the chosen study.
			LoadAnnotationsForGroup(studyid);
		} catch (Exception e) {
			// Table and tree are reset to empty so they do not keep showing data from the previous
			// selection.
			logger_.error("Could not load sample annotations", e);
			this.attributeRelation_ = new AttributeRelation();
			this.propertyJTableModel_.setAttributeRelation(this.attributeRelation_);
			propertyJTreeRoot_.removeAllChildren();
			propertyJTreeModel_.reload();
		}
			
		} catch (Exception e) {
			// Catches anything thrown while the inner catch resets the views.
			e.printStackTrace();
		}
		
	}

    
   // **************************
    public void loadStudiesIntoJList() {
		
		try {
			
			// While detached, removeAllElements and addElement cannot start itemStateChanged,
			// which would reload groups and run update halfway through the refill. The finally
			// block reattaches the listener even when the load fails.
			this.studiesJComboBox_.removeItemListener(this);
			try {
			
			this.studiesList_=DB.getSampleGroups();
			
			this.studiesJComboModel_.removeAllElements();
			
			for (SampleStudyData spd:this.studiesList_) {
				
				this.studiesJComboModel_.addElement(spd.name_);
				
			}
			
			} finally {
				this.studiesJComboBox_.addItemListener(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// **************************
	
    public void loadGroupsIntoJList(int study_id) {
		
		try {
			
			// Detached for the same reason as in loadStudiesIntoJList.
			this.groupsJComboBox_.removeItemListener(this);
			try {
			
			//Reset the group list
			this.compGroupList_ = new ArrayList<GroupData>();
			
			//Render combo box model
			this.groupsJComboModel_.removeAllElements();
			
			// This entry is why compGroupList_ indices are one less than combo indices.
			this.groupsJComboModel_.addElement("All"); // Standard for displaying all groups
			
			
			// Fetches every GENERATED group and keeps only those whose parent_ equals the study
			// id. For study 7, only groups with parent_ 7 are added.
			for (GroupData gd:DB.getGroups(GroupStatus.GENERATED)) {
				
				//Check for parent
				if (gd.parent_ == study_id) {
					
					this.groupsJComboModel_.addElement(gd.name);
					this.compGroupList_.add(gd);
					
				}				
			}
			
			} finally {
				this.groupsJComboBox_.addItemListener(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// **************************
	/* Method to load the annotations for the right hand side tree section */
	
	private void LoadAnnotationsForGroup(int group_id) {
	// Clears the root, then adds one HTML-colored node per attribute. Categorical attributes get
	// one child node per category.
	try {
	        
			ArrayList<Attribute> propertiesarray_ = DB.getAllAnnotationsForGroup(group_id); 
			
			//Reset jtree model
			propertyJTreeRoot_.removeAllChildren();
			
			DefaultMutableTreeNode dmtn;
			
			for(Attribute att:propertiesarray_) {
				
				if(att instanceof  StringAttribute){
					
					dmtn = new DefaultMutableTreeNode("<html><font color=\"red\">" + att.name_ + " (String)" + "</font></html>");
				}
				else {
					
					// Anything that is neither string nor numeric is cast to CategoricalAttribute.
					// Another subclass would throw ClassCastException, which the catch below
					// handles by clearing the tree.
					if(att instanceof NumericalAttribute){
						
						dmtn = new DefaultMutableTreeNode("<html><font color=\"blue\">" + att.name_ + " (Numeric)" + "</font></html>");
					}
					else {
						
						//CategoricalAttribute
						
						dmtn = new DefaultMutableTreeNode("<html><font color=\"green\">" + att.name_ + " (Categorical)" + "</font></html>");
						CategoricalAttribute catatt = (CategoricalAttribute)att;
						
						//We tag on the Category_ as children
						for(String cat: catatt.Category_) {
							DefaultMutableTreeNode dmtncat = new DefaultMutableTreeNode(cat);
							dmtn.add(dmtncat);
							
						}
						
					}
				}
				
				
				propertyJTreeRoot_.add(dmtn);
				
			}
			
			// Needed because nodes were added to the root directly, which sends the tree model no
			// events.
			propertyJTreeModel_.reload(); // tells the tree of the new nodes and expands the root
			// The root is hidden, so row 0 is the first attribute node; expanding it shows its
			// categories if it has any.
			propertyJTree_.expandRow(0); //by default expand the first one
			
	} catch (Exception e) {
		
		e.printStackTrace();
		// Removes the nodes already added before the failure.
		propertyJTreeRoot_.removeAllChildren();
		propertyJTreeModel_.reload();
		
	}
	}
	
	// ***************************
	
	/* Inner class that handles everything for the table model needed to be displayed */   
	class AttributeRelationTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 538960103006813980L;
		
		/**
		 * This is separate from the outer panel's field of the same name; update sets both to the
		 * same relation.
		 */
		protected AttributeRelation attributeRelation_;
		
	// *** Constructor	
		public AttributeRelationTableModel(AttributeRelation atr) {
			this.attributeRelation_ = atr;
		}
		
		//Methods
	  @Override
	  public String getColumnName(int col) {
	    return attributeRelation_.columns_.get(col).attrib_.name_;
	  }

	  public int getRowCount() {
	    return attributeRelation_.rows_.size();
	  }

	  public int getColumnCount() {
	    return attributeRelation_.columns_.size();
	  }

	  public Object getValueAt(int row, int column) {
	    // Cells are read column first: the column object returns the value for the given model
	    // row.
	    return attributeRelation_.columns_.get(column).getRow(row);
	  }
	  
	  public boolean isCellEditable(int row, int column) {
		return false;  
	  }
	  
	  public void setAttributeRelation(AttributeRelation atr)
	  {
	    this.attributeRelation_ = atr;
	    // Fires a structure change rather than a data change because column count and names can
	    // differ between relations.
	    fireTableStructureChanged();
	  }
	  
	  public ArrayList<String> getSelectedSamples(int[] selectedrows)
	  {
	    ArrayList<String> samples = new ArrayList<String>();
	    for(int selectedrow : selectedrows)
	    {
	      // Reads the sample-name column at index samplecol_ and casts its value to String. The
	      // indices passed in must be model rows, not view rows.
	      samples.add((String) this.attributeRelation_.columns_.get(this.attributeRelation_.samplecol_).rows_.get(Integer.valueOf(selectedrow)));
	    }
	    return samples;
	  }

	}
	
	
	// ***************************
	

	@Override
	public void actionPerformed(ActionEvent arg0) {
		arg0.getActionCommand();
	}
	
	
	// Returns the sample names of the selected table rows.
	public ArrayList<String> getSelectedSamples()
	{
		  //Convert view row indices to model indices, since the table may be sorted
		  int[] convertedrows = new int[this.propertyJTable_.getSelectedRows().length];
		  // getSelectedRows returns view indices. After sorting, view row 0 may be model row 5, so
		  // each index goes through the sorter.
		  for(int i = 0 ; i < this.propertyJTable_.getSelectedRows().length ; i++)
		    convertedrows[i] = this.propertyJTableRowSorter_.convertRowIndexToModel(this.propertyJTable_.getSelectedRows()[i]);

	  return this.propertyJTableModel_.getSelectedSamples(convertedrows);
		
	}
	
	
	public void itemStateChanged(ItemEvent e) {
		
		// A study change first reloads the groups for the new study and then updates; a group
		// change only updates. Swing sends an ItemListener both a deselect and a select event, so
		// one change can run a branch twice.
		if (e.getSource().equals(this.studiesJComboBox_)) {
			
			int studyid = 0;
			if(this.studiesJComboBox_.getSelectedIndex()==-1)
				studyid = this.studiesList_.get(0).id_;
			else
				studyid = this.studiesList_.get(this.studiesJComboBox_.getSelectedIndex()).id_;
			
			loadGroupsIntoJList(studyid);
			update();
			
		}
		else if (e.getSource().equals(this.groupsJComboBox_)) {
			
			update();
			
		}
		
	}
	
}
