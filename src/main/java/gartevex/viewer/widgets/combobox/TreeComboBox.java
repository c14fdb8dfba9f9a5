/*
 * A combo-box-like control made of a read-only text field and an arrow button, whose popup shows a
 * JTree over a TreeComboBoxModel instead of a flat list. The arrow button or any key press in the
 * field opens the popup just below the field. Picking a selectable node in the tree copies its
 * name into the field, stores it as the current value, hides the popup and fires an ActionEvent to
 * each registered listener. Every constructor runs create() before returning, because most public
 * methods use value_, tree_, popup_ or openPopup_.
 */
package gartevex.viewer.widgets.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeComboBox extends Container implements ActionListener, TreeSelectionListener, KeyListener, FocusListener {

	private static final long serialVersionUID = 7589282500889157474L;
	protected Font font11 = new Font("San-Serif",Font.BOLD,11);
	
	/**
	 * Tree node with a display name, an opaque value and a parent value; TreeComboBoxModel.sort
	 * nests an item under the first item that allows children and whose value equals this parent
	 * value, and toString returning the name is what JTree renders.
	 */
	public static abstract class Item extends DefaultMutableTreeNode {
		private static final long serialVersionUID = -4685566672463034864L;
		private String name_ = null;
		private Object value_ = null;
		private Object parentValue_ = null;
		public Item(String name, Object value, Object parentValue) {
			name_ = name;
			value_ = value;
			parentValue_ = parentValue;
		}
		public String toString() {
			return name_;
		}
		public String getName() {
			return name_;
		}
		public Object getValue() {
			return value_;
		}
		public Object getParentValue() {
			return parentValue_;
		}
		/**
		 * Decides whether choosing the node in the tree changes the combo value.
		 */
		abstract public boolean isSelectable();
		/**
		 * Overrides DefaultMutableTreeNode's child-count test, so an empty Folder still shows as a
		 * folder and a Value always shows as a leaf.
		 */
		abstract public boolean isLeaf();		
	}
	/**
	 * Never selectable and accepts children, so clicking it only expands or collapses it.
	 */
	public static class Folder extends Item {
		private static final long serialVersionUID = -78164101908878211L;
		private Folder() {
			super("",null,null);
		}
		public Folder(String name, Object value, Object parentValue) {
			super(name,value,parentValue);
			setAllowsChildren(true);
		}
		public boolean isSelectable() {
			return false;
		}
		public boolean isLeaf() {
			return false;
		}
	}
	/**
	 * Selectable leaf that refuses children, so sort can never nest other items under it.
	 */
	public static class Value extends Item {
		private static final long serialVersionUID = 7455683919919706892L;
		private Value() {
			super("",null,null);
		}
		public Value(String name, Object value, Object parentValue) {
			super(name,value,parentValue);
			setAllowsChildren(false);
		}
		public boolean isSelectable() {
			return true;
		}
		public boolean isLeaf() {
			return true;
		}
	}

	protected TreeComboBoxUI ui_ = new TreeComboBoxUI();
	protected String actionCommand_ = "";
	protected Vector<ActionListener> actionListeners_ = new Vector<ActionListener>();
	
	/**
	 * Null until a selectable node is chosen, and again after dropItems or clearValue.
	 */
	protected Item selectedItem_ = null;
	protected JPanel panel_ = new JPanel();
	protected JTextField value_ = null;
	protected BasicArrowButton openPopup_ = null;
	protected JPopupMenu popup_ = null;
	protected JScrollPane popupScrollPane_ = null;
	
	protected TreeComboBoxModel treeModel_ = null;
	protected JTree tree_ = null;
	/**
	 * Lead path of the latest tree selection event; null after the selection is cleared.
	 */
	protected TreePath treePath_ = null;
	
	public TreeComboBox() {
		super();
		treeModel_ = new TreeComboBoxModel();
		create();
	}
	public TreeComboBox(TreeComboBoxModel model) {
		super();
		treeModel_ = model;
		create();
	}
	public TreeComboBox(Item[] items) {
		super();
		treeModel_ = new TreeComboBoxModel(items);
		create();
	} 
	public TreeComboBox(Vector<Item> items) {
		super();
		treeModel_ = new TreeComboBoxModel(items);
		create();
	} 
	
	/**
	 * Leaves selectedItem_ and the field text as they were, and resizes the field to the new
	 * model's longest name, but to no fewer than 5 columns.
	 */
	public void setModel(TreeComboBoxModel model) {
		treeModel_ = model;
		tree_.setModel(treeModel_);
		value_.setColumns(Math.max(treeModel_.getMaxValueLength(),5));
	}
	
	public void setActionCommand(String command) {
		actionCommand_ = command;
	}
	
	public void addActionListener(ActionListener listener) {
		actionListeners_.add(listener);
	} 
	
	/**
	 * removeElement drops only the first match, so a listener added twice is still notified once
	 * after one removal.
	 */
	public void removeActionListener(ActionListener listener) {
		actionListeners_.removeElement(listener);
	}

	
	public Item getValue() {
		return selectedItem_;
	}
	
	public void setItem(Object item) {
		//Do nothing.
	}
	
	/**
	 * Empties the model as well, unlike clearValue, which keeps the items and clears only the
	 * chosen value.
	 */
	public void dropItems() {
		selectedItem_ = null;
		value_.setText("");
		treeModel_.clear();
	}
	
	public void clearValue() {
		selectedItem_ = null;
		value_.setText("");
		// Clearing the tree selection runs valueChanged with a null lead path, which returns
		// early, so no action event fires.
		tree_.clearSelection();
	}
	
	/**
	 * Only the arrow button registers this class as its ActionListener.
	 */
	public void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();
		if (source.equals(openPopup_)) {
			showPopup();
		}
	}
	
	/**
	 * Every node in the model must be an Item, or the cast below fails; a Folder click changes
	 * nothing and leaves the popup open.
	 */
	public void valueChanged(TreeSelectionEvent arg0){
		treePath_ = arg0.getNewLeadSelectionPath();
		// The selection was cleared; there is nothing to pick.
		if (treePath_ == null) {
			return;
		}
		Object o = treePath_.getLastPathComponent();
		Item i = (Item)o;
		if (i.isSelectable()) {
			value_.setText(i.getName());
			selectedItem_ = i;
			popup_.setVisible(false);			
			// fire any action listeners.
			ActionEvent event = new ActionEvent(this,0,actionCommand_);
			// Listeners are notified from the last one added to the first, each with event id 0
			// and the current action command.
			for (int index = actionListeners_.size() - 1; index >= 0; --index) {
				actionListeners_.elementAt(index).actionPerformed(event);	
			}
		}
	}
	/**
	 * Follows the first child at each level down to a node with no children, e.g. root, Folder A,
	 * Value x ends on x. It does nothing if the root has no children or that node is an empty
	 * Folder.
	 */
	public void setFirstItemSelect() {
		Object o = treeModel_.getRoot();
		while (treeModel_.getChildCount(o) > 0) {
			o = treeModel_.getChild(o, 0);	
		}
		Item i = (Item) o;
		if (i.isSelectable() && !o.equals(treeModel_.getRoot())) {	
				value_.setText(i.getName());
				selectedItem_ = i;    
				TreePath selectedpath = new TreePath(treeModel_.getPathToRoot((TreeNode) o)); 
				tree_.expandPath(selectedpath);
				// The listener is removed while the tree selection is set, so valueChanged does
				// not run and fire the listeners a second time.
				unHookTreeSelectionListener();
				tree_.setSelectionPath(selectedpath);	
				hookTreeSelectionListener();
				popup_.setVisible(false);			
				// fire any action listeners.
				ActionEvent event = new ActionEvent(this,0,actionCommand_);
				for (int index = actionListeners_.size() - 1; index >= 0; --index) {
					actionListeners_.elementAt(index).actionPerformed(event);	
				}
		}			
	} 
	
	public void unHookTreeSelectionListener() {
		tree_.removeTreeSelectionListener(this);
	}
	public void hookTreeSelectionListener() {
		tree_.addTreeSelectionListener(this);
	}
	
	/**
	 * Focus in highlights all of the field's text, and focus out moves the caret to the start with
	 * nothing selected.
	 */
	public void focusGained(FocusEvent arg0) {
		if (arg0.getSource().equals(value_)) {
			value_.selectAll();
		}
	}
	
	public void focusLost(FocusEvent arg0) {
		if (arg0.getSource().equals(value_)) {
			value_.select(0,0);
		}		
	}
	
	/**
	 * The field is not editable, so any key press serves only to open the popup.
	 */
	public void keyPressed(KeyEvent arg0) {
		if (arg0.getSource().equals(value_)) {
			showPopup();
		}
	}
	
	public void keyReleased(KeyEvent arg0) {
	}
	
	public void keyTyped(KeyEvent arg0) {
	}
	
	/**
	 * Only the button is disabled, so a key press in the text field still opens the popup.
	 */
	public void disableOpenPopup(){
		openPopup_.setEnabled(false);
	}
	
	public void enableOpenPopup(){
		openPopup_.setEnabled(true);
	}
	
	private void create() {
		// A horizontal gap of 0 puts the arrow button right against the field.
		FlowLayout layout = new FlowLayout();
		layout.setHgap(0);
		setLayout(layout);
		value_ = new JTextField();
		value_.setEditable(false);
		// Focusable though read-only, so it can receive key presses and focus highlighting.
		value_.setFocusable(true);
		value_.addFocusListener(this);
		value_.addKeyListener(this);
		value_.setFont(font11);
		value_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(135,135,135),1),BorderFactory.createLineBorder(new Color(184,207,229),1)));
		add(value_);
		
		openPopup_ = new BasicArrowButton(BasicArrowButton.SOUTH);
		openPopup_.addActionListener(this);
		openPopup_.setEnabled(true);
		add(openPopup_);
		
		// Set the text field and button sizes.
		value_.setPreferredSize(new Dimension(100,20));
		openPopup_.setPreferredSize(new Dimension(20,20));
		
		// Setup the combobox popup.
		tree_ = new JTree(treeModel_);
		tree_.setFont(font11);
		// The root is hidden, so its children appear as the top level of the popup tree.
		tree_.setRootVisible(false);
		tree_.addTreeSelectionListener(this);
		// Single selection keeps the lead path equal to the one chosen node.
		tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A single click expands or collapses a folder.
		tree_.setToggleClickCount(1);

		popup_ = new JPopupMenu();
		popup_.setLayout(new BorderLayout());
		popupScrollPane_ = new JScrollPane();
		popupScrollPane_.setBorder(new EmptyBorder(3,3,3,3));
		popupScrollPane_.add(tree_);
		popupScrollPane_.setViewportView(tree_);
		popup_.add(popupScrollPane_);
		popup_.setVisible(false);		
		
		// Make sure enough spaces in the text field for the longest value.
		value_.setColumns(Math.max(treeModel_.getMaxValueLength(),5));		
	}
	
	private boolean expanded = false;
	private int popupWidth = 0;
	
	/**
	 * Does nothing while the popup is visible. The popup is first shown at the field's origin and
	 * then moved directly below the field on screen. Its width is the field width plus 20, the
	 * arrow button's preferred width, and its height is fixed at 200, e.g. a 100-pixel field gives
	 * a 120 by 200 popup.
	 */
	private void showPopup(){
		if(!popup_.isVisible()){
			popup_.show(value_, 0, 0);
			
			Point l = value_.getLocationOnScreen();
			Rectangle r = value_.getBounds();
			popup_.setLocation(l.x, l.y + r.height);
			if(!expanded){
				expanded = true;
			}
			popupWidth = value_.getWidth();
			popupWidth += 20;
			popup_.setPopupSize(new Dimension(popupWidth, 200));
		}		
	}

	/**
	 * The same tip goes on the button, the field and the popup, and only once create has built all
	 * three.
	 */
	public void addToolTipText(String text){
		if(openPopup_ != null && value_ != null && popup_ != null){
			openPopup_.setToolTipText(text);
			value_.setToolTipText(text);
			popup_.setToolTipText(text);
		}
	}
}
