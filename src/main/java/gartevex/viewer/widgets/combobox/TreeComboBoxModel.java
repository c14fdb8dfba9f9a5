/*
 * Holds the items in a flat vector and serves them both as a tree model for the popup JTree and as
 * a ComboBoxModel list. sort() builds the tree from that vector: each item ends up under the first
 * item that allows children and whose value equals the item's parent value, or under the hidden
 * root when it has no parent value or no such item exists, and JTree is then told the structure
 * changed. addItem only appends to the flat vector, so the item appears in the tree only after the
 * next sort(). selectedIndex_ is the list selection and is kept apart from the JTree selection.
 */
package gartevex.viewer.widgets.combobox;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class TreeComboBoxModel extends DefaultTreeModel implements ComboBoxModel {

	private static final long serialVersionUID = 7925444285808292778L;
	protected Vector<TreeComboBox.Item> items_ = new Vector<TreeComboBox.Item>();
	/**
	 * Index into items_; -1 means no list selection.
	 */
	protected int selectedIndex_ = -1;
	private TreeComboBox.Folder root_ = null;
	private Vector<ListDataListener> listeners_ = new Vector<ListDataListener>();
	
	public TreeComboBoxModel() {
		super(new TreeComboBox.Folder("<root>", null, null));
		root_ = (TreeComboBox.Folder)getRoot();
	}
	
	public TreeComboBoxModel(TreeComboBox.Item[] items) {
		super(new TreeComboBox.Folder("<root>", null, null));
		root_ = (TreeComboBox.Folder)getRoot();
		for (TreeComboBox.Item item:items) 
		items_.add(item);		
		sort();
	}	
		
	public TreeComboBoxModel(Vector<TreeComboBox.Item> items) {
		super(new TreeComboBox.Folder("<root>", null, null));
		root_ = (TreeComboBox.Folder)getRoot();
		for (TreeComboBox.Item item : items)
			items_.add(item);	
		sort();
	}
	
	public void clear() {
		items_.clear();
		selectedIndex_ = -1;
		// The tree is emptied together with the flat list, and nodeStructureChanged makes the
		// JTree redraw the empty root.
		root_.removeAllChildren();
		nodeStructureChanged(root_);
	}
	
	public void addItem(TreeComboBox.Item item) {
		items_.add(item);
	}
	
	public void addListDataListener(ListDataListener l) {
		listeners_.add(l);
	}
	
	public void removeListDataListener(ListDataListener l) {
		// Scans from the end and removes only the last matching listener.
		for (int i = listeners_.size() - 1; i >= 0; --i) {
			if (listeners_.get(i).equals(l)) {
				listeners_.remove(i);
				return;
			}				
		} 
	}
	
	public Object getElementAt(int index) {
		// Returns null for any index past the end of the list.
		if (index >= items_.size()) {return null;}
		return items_.elementAt(index);
	}
	
	public int getSize() {
		return items_.size();
	}
	
	public Object getSelectedItem() {
		if (selectedIndex_ >= 0) {
			return items_.elementAt(selectedIndex_);
		}		
		return null;
	}
	
	/**
	 * Selects the first item that is equal to the argument; when none matches, the previous
	 * selection stays.
	 */
	public void setSelectedItem(Object arg0) {
		for (int index = 0; index < items_.size(); index++) {
			if (items_.elementAt(index).equals(arg0)) {
				selectedIndex_ = index;
				return;
			}			
		}		
	}
	
	/**
	 * Longest item name in characters, 0 for an empty model, e.g. names "ab" and "abcd" give 4.
	 */
	public int getMaxValueLength() {
		int max = 0;
		for (TreeComboBox.Item item : items_) {
			max = item.getName().length() > max ? item.getName().length() : max;
		}
		return max;
	}
	
	public void sort() {
		for (TreeComboBox.Item item : items_) {
			// Each item is detached first, so calling sort again rebuilds the tree instead of
			// adding the item twice.
			item.removeFromParent();
			Object parentValue = item.getParentValue();
			if (parentValue != null) {
				for (TreeComboBox.Item nextItem : items_) {
					if (nextItem.getAllowsChildren()) {
						if (nextItem.getValue().equals(parentValue)) {
							nextItem.add(item);
							break;
						}
					}
					root_.add(item);
				}			
			} else {
				root_.add(item);
			}
		}
		nodeStructureChanged(root_);	
	}
	
	/**
	 * Runs sort() first, so the printed outline matches items_ even after addItem calls.
	 */
	public String toString() {
		sort();
		String result = "";
		result += itemToString(root_,0);		
		return result;
	}
	
	/**
	 * Indents three spaces per level below the root line "<root>", e.g. a folder at depth 1 gets
	 * three spaces and its children six.
	 */
	private String itemToString(TreeComboBox.Item item, int indent) {
		String space = "";
		for (int i = 0; i < indent; i++) {
			space += " ";
		}
		String string = space + item.getName() + "\n";
		Enumeration<TreeNode> e = item.children();
		while (e.hasMoreElements()) {
			TreeComboBox.Item nextItem = (TreeComboBox.Item) e.nextElement();
		    string += itemToString(nextItem,indent + 3);
		}	
		return string;
	}
}
