/*
 * Offers gene symbol completions from the current table model and searches the table for the
 * chosen symbol. After each released key other than the arrows, the suggestion list is rebuilt
 * from the model's symbolDic_ for queries of two or more characters and shown in a popup. The
 * arrow keys move through that list. Enter, or a selection made outside arrow navigation, runs
 * jumpToGene, which searches the model and records the symbol on the main toolbar.
 */
package gartevex.viewer.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboPopup;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TableModel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.common.MainToolBar;

public class SymbolTextField extends JTextField implements KeyListener, ActionListener, MouseListener
{
	private static final long serialVersionUID = -2192061845930206100L;
	protected static Logger logger_ = Logger.getRootLogger();		
	
	BasicComboPopup symbolComboPopup_ = null;
	JComboBox symbolComboBox_ = null;
	
	/**
	 * keyPressed clears this flag while the arrow keys move the selection, so SymbolComboBox does
	 * not search on every highlighted item. keyPressed sets it again before returning.
	 */
	boolean jumpToGeneFlag_ = false;
	
	public SymbolTextField(int columns)
	{								
		super("", columns);
		
		setColumns(columns);
		
		symbolComboBox_ = new SymbolComboBox();
		symbolComboPopup_ = new BasicComboPopup(symbolComboBox_);		
			
		addActionListener(this);		
		addKeyListener(this);
		addMouseListener(this);
				
		setToolTipText("Locate a gene using its Hugo gene symbol");	
	}
	
	private class SymbolComboBox extends JComboBox
	{
		/**
		 * Every selection change passes through here, so the flag decides whether a change also
		 * triggers a search.
		 */
		public void setSelectedItem(Object obj) 
		{			
			super.setSelectedItem(obj);
			
			if ( jumpToGeneFlag_  )
				jumpToGene();									
        }	
	}
	
	public void keyPressed(KeyEvent e) 
	{
		jumpToGeneFlag_ = false;
		
		int keycode = e.getKeyCode();
		
		
		// Arrow navigation wraps. Moving down from the last item goes to index 0. Moving up from
		// index 0, or from -1 when nothing is selected, goes to the last item.
		if (keycode == KeyEvent.VK_DOWN) 
		{			
			if( symbolComboPopup_.isVisible() ) 
			{
				int selIdx = symbolComboBox_.getSelectedIndex();
				selIdx++;
				
				if ( selIdx >= symbolComboBox_.getItemCount() ) selIdx = 0;				
								
				symbolComboBox_.setSelectedIndex( selIdx );
			}			
		}
		else if ( keycode == KeyEvent.VK_UP  )
		{
			if( symbolComboPopup_.isVisible() ) 
			{
				int selIdx = symbolComboBox_.getSelectedIndex();
				selIdx--;
				
				if ( selIdx < 0 )
					selIdx = symbolComboBox_.getItemCount()-1;
								
				symbolComboBox_.setSelectedIndex( selIdx );
			}			
		}
		jumpToGeneFlag_ = true;
	}
	
	public void showSymbolComboPopup(String querySymbol)
	{		
		// The caller upper-cases the query and ensures it has at least two characters. The first
		// character picks a bucket of symbolDic_, and each candidate is kept when its upper-case
		// form starts with the whole query. So "BR" keeps "BRCA1" from bucket "B".
		String query1stChar = querySymbol.substring(0, 1);
		ArrayList<String> totalSearchSymbols;

		try {
			TableModel model = TablePanel.get().getTab().getTableModel();
			totalSearchSymbols = model.symbolDic_.get(query1stChar);
			if (totalSearchSymbols != null && totalSearchSymbols.size() > 0) {
				for (String searchSymbol : totalSearchSymbols)
					if (searchSymbol.toUpperCase().startsWith(querySymbol))
						symbolComboBox_.addItem(searchSymbol);
			}

		} catch (TableException e1) {

			e1.printStackTrace();
		} catch (ConfigurationException e1) {

			e1.printStackTrace();
		}
		
		// A model lookup failure is printed and leaves the list empty, and then no popup appears.
		if ( symbolComboBox_.getItemCount() > 0 )
		{			
			symbolComboPopup_.show(this, 0, 100);
		}		
	}	

	public void keyReleased(KeyEvent e)
	{
		int keycode = e.getKeyCode();		
		
		// Arrow keys are skipped so that the list the user is moving through is not cleared and
		// rebuilt.
		if ( keycode != KeyEvent.VK_DOWN && keycode != KeyEvent.VK_UP )
		{
			symbolComboPopup_.setVisible(false);
			symbolComboBox_.removeAllItems();
				
			String querySymbol = getText().toUpperCase();
					
			// Enter does not reopen the list, because actionPerformed handles it by running the
			// search.
			if ( keycode != KeyEvent.VK_ENTER && querySymbol.equals("") == false  && querySymbol.length() >= 2 )
			{					
				showSymbolComboPopup( querySymbol );										
			}
			else
			{
				symbolComboPopup_.setVisible(false);
			}			
		}		
	}

	public void keyTyped(KeyEvent arg0) 
	{
	}	
	
	public void jumpToGene()
	{	
		String symbol = null;
		
		// When the list is open, the highlighted suggestion replaces the typed text before the
		// search.
		if ( symbolComboPopup_.isVisible() )
		{
			setText( symbolComboBox_.getSelectedItem().toString() );
		}
		
		symbol = getText();
		
		if ( symbol != null && symbol.length() > 0 )
		{									
			try 
	        {	        				
				TableModel model = TablePanel.get().getTab().getTableModel();
				// The model is searched with the upper-case symbol, while the toolbar records the
				// text as entered. Empty text leaves both untouched.
				model.symbolSearch(symbol.toUpperCase());				
				MainToolBar.get().setLastSelectedSymbol(symbol);
			}
			catch (TableException te)
			{
				String msg = "Exception handling table/model during symbol search";
				logger_.error(msg, te);				
			}
			catch (ConfigurationException ce)
			{
				String msg = "Exception handling table/model during symbol search";
				logger_.error(msg, ce);				
			}				
		}		
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
		
		if ( src == this )
		{
			jumpToGene();			
		}
		else if ( src == symbolComboBox_ )
		{
		}
	}
	
	
	@Override
	public void mouseClicked(MouseEvent event) 
	{
		// A click clears the field so that a new symbol can be typed.
		setText("");
	}

	@Override
	public void mouseEntered(MouseEvent event) 
	{		
	}

	@Override
	public void mouseExited(MouseEvent event) 
	{		
	}

	@Override
	public void mousePressed(MouseEvent event) 
	{		
	}

	@Override
	public void mouseReleased(MouseEvent event) 
	{		
	}	
}
