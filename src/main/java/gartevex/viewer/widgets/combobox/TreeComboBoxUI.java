/*
 * Exposes BasicComboBoxUI's protected arrow-button factory as a public method, unchanged.
 */
package gartevex.viewer.widgets.combobox;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class TreeComboBoxUI extends BasicComboBoxUI {
	public JButton createArrowButton(){
		return super.createArrowButton();
	}
}
