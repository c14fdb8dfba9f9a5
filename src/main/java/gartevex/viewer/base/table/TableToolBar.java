package gartevex.viewer.base.table;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboPopup;

import org.apache.log4j.Logger;

import gartevex.viewer.widgets.SymbolTextField;
import gartevex.viewer.widgets.combobox.TreeComboBox;

/**
 * a toolbar above any table for input filtering
 *
 */
public abstract class TableToolBar extends JToolBar
		                          implements ActionListener,
		                                     KeyListener {
	private static final long serialVersionUID = 1458005565521161735L;

	
	/**
	 * Root logger
	 */
	protected static Logger logger_ = Logger.getRootLogger();
	
	protected SymbolTextField   symbol_              = null;
	protected JButton           saveDefaultHandler_  = null;
	protected BasicComboPopup   symbolComboPopup_    = null;
	protected JComboBox         symbolComboBox_      = null;
	protected TreeComboBox		treeSamplePick_		 = null;
	
	private static final Border emptyBorder = BorderFactory.createEmptyBorder();
	
	
	public TableToolBar () throws TableException {
		
	}

	/**
	 * initialize toolbar for filtering gene symbols
	 * @param layout not used
	 */
	public void addCommonComponents(int layout) {
		
		Container container = new Container();
		FlowLayout containerLayout = new FlowLayout();
		containerLayout.setHgap(0);		
		container.setLayout(containerLayout);
		// for gene symbols
		symbolComboBox_  = new JComboBox();
		symbolComboPopup_ = new BasicComboPopup(symbolComboBox_);
		symbol_ = new SymbolTextField(10);
		container.add(new JLabel("Find by Gene Symbol: "));
		container.add(symbol_);
		
		add(container);
	}
	
	/**
	 * there's nothing to do for actionListener for this toolbar
	 * @param  e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
	
	}
	
	/**
	 * key typed events are not used
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * key pressed events are not used
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {}
	
	
	/**
	 * key released events are not used
 	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e) {}
	
	
	/**
	 *  set the first row to be the gene
	 */
	public abstract void setFirstItem();
	

}
