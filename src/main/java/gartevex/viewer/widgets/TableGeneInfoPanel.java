/*
 * Side panel that shows a gene's annotation as wrapped, read-only text under a title naming the
 * symbol, with a button to collapse and expand it. Collapsing hides the scroll pane, narrows the
 * preferred width from 177 to 33 pixels, swaps the line border for a plain inset and relabels the
 * button. Expanding reverses each step. Both paths then revalidate the shared TablePanel so its
 * layout picks up the new preferred size.
 */
package gartevex.viewer.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;

public class TableGeneInfoPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static Logger logger_ = Logger.getRootLogger();
	JTextArea geneInfoTextArea = null;
	JScrollPane geneInfoTextScrollPane = null;
	TitledBorder geneInfoBorder = null;
	JButton geneInfoButton = null;
	/**
	 * True while the panel is collapsed. actionPerformed flips it and applies the matching layout.
	 */
	boolean hideStatus = false;

	/**
	 * Widths applied on each toggle, so a width set through setWidth lasts only until the next
	 * toggle.
	 */
	int preferredWidthExpanded = 177;
	int preferredWidthCollapsed = 33;

	int preferredHeight = 200;
	
	String hideGeneInfoStr = "Hide Gene Info";
	

	public TableGeneInfoPanel() {

		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(preferredWidthExpanded, preferredHeight));
		this.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2,2,2,2), 
				BorderFactory.createLineBorder(Color.black)));
		
		geneInfoButton = new JButton(hideGeneInfoStr);
		geneInfoButton.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		geneInfoButton.addActionListener(this);
		
		geneInfoTextScrollPane = new JScrollPane();
		geneInfoTextScrollPane.setPreferredSize(new Dimension(preferredWidthExpanded, preferredHeight));
		geneInfoTextScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		geneInfoBorder = BorderFactory.createTitledBorder("Gene information");
		geneInfoTextScrollPane.setBorder(geneInfoBorder);

		geneInfoTextArea = new JTextArea();
		geneInfoTextArea.setEditable(false);
		geneInfoTextArea.setLineWrap(true);
		geneInfoTextArea.setWrapStyleWord(true);
		geneInfoTextArea.setText("");

		geneInfoTextScrollPane.getViewport().add(geneInfoTextArea);

		this.add(geneInfoButton, BorderLayout.NORTH);
		this.add(geneInfoTextScrollPane, BorderLayout.CENTER);

	}

	public void setGeneInfoText(String symbol, String annotation) 
	{
		// Changing the title on the existing TitledBorder and then repainting updates the caption
		// without rebuilding the border.
		this.geneInfoBorder.setTitle("Gene: " + symbol);

		this.geneInfoTextArea.setText(annotation);
		// Moving the caret to 0 makes the scroll pane show the start of the new annotation instead
		// of keeping the old scroll position.
		this.geneInfoTextArea.setCaretPosition(0);

		repaint();
		
	}
	
	public void setWidth( int width )
	{
		// Keeps the fixed preferred height. No revalidate is done here, so the new width takes
		// effect at the parent's next layout.
		this.setPreferredSize(new Dimension(width, this.preferredHeight));
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		try {
			if (event.getSource() == geneInfoButton) {

				if (hideStatus == false) { // hide gene info

					hideStatus = true;

					this.geneInfoButton.setText("(+)");
					this.geneInfoTextScrollPane.setVisible(false);
					this.setPreferredSize(new Dimension(this.preferredWidthCollapsed, this.preferredHeight));
					this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

					// TablePanel.get can throw TableException or ConfigurationException. Either
					// one is printed after this panel's state has already changed.
					TablePanel.get().revalidate();
				} else {
					// show gene info
					hideStatus = false;
					this.geneInfoButton.setText(hideGeneInfoStr);
					this.geneInfoTextScrollPane.setVisible(true);
					this.setPreferredSize(new Dimension(this.preferredWidthExpanded, this.preferredHeight));
					this.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(2,2,2,2), 
							BorderFactory.createLineBorder(Color.black)));
					TablePanel.get().revalidate();
				}

			}


		} catch (TableException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

	}
}
