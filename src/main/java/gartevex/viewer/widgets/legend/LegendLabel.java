/*
 * Builds a collapsible Swing legend: a toggle button above a scrolling column of rows, each
 * pairing a colour swatch or a 20x20 icon with HTML text. The two add methods record each key and
 * its text in a sorted map and append a row to the inner panel while holding this object's lock,
 * and ClearLegend empties both under the same lock. The panel listens to its own button, hiding or
 * showing the scroller and swapping the frame's border, opacity, button text and tooltip to match.
 */
package gartevex.viewer.widgets.legend;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class LegendLabel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1793620047395877851L;
	
	protected static Logger logger_ = Logger.getRootLogger();
	
	/**
	 * Maps each key (hex colour string or image path) to its text; a repeated key replaces the map
	 * entry while the panel still gains another row.
	 */
	protected TreeMap<String,String> dictionary_;
	protected JScrollPane scroller_;
	/**
	 * Column of legend rows stacked top to bottom by a vertical BoxLayout; it is the scroller's
	 * view.
	 */
	protected JPanel internalPanel_;
	protected JButton toggleLegend_;
	
	/**
	 * Button text and tooltip pairs for the two states; the legend starts expanded, so the
	 * expanded pair is applied first.
	 */
	protected String collapsedlegendtext_ = "<html><b>(+)</b></html>";
	protected String expandedlegendtext_ = "<html><b>Hide Legend</b></html>";
	
	protected String collapsedlegendtooltip_ = "Click to show legend";
	protected String expandedlegendtooltip_ = "Click to hide legend";
	
	public LegendLabel()
	{
		dictionary_ = new TreeMap<String,String>();				
		
		this.setLayout(new BorderLayout());
			
		// The action command set here is the one actionPerformed checks before toggling.
		toggleLegend_ = new JButton(expandedlegendtext_);
		toggleLegend_.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		toggleLegend_.setToolTipText(expandedlegendtooltip_);
		toggleLegend_.setActionCommand("togglelegend");
		toggleLegend_.setAlignmentX(Component.RIGHT_ALIGNMENT);
		toggleLegend_.addActionListener(this);
		this.add(toggleLegend_,BorderLayout.NORTH);
		
		internalPanel_ = new JPanel();
		internalPanel_.setAlignmentX(Component.RIGHT_ALIGNMENT);
		internalPanel_.setLayout(new BoxLayout(internalPanel_, BoxLayout.Y_AXIS));
		
		scroller_ = new JScrollPane(internalPanel_,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(scroller_,BorderLayout.CENTER);
		
		// This opaque white frame with a black line border is the expanded look, and
		// actionPerformed restores exactly these settings on each expand.
		this.setOpaque(true);
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,2,2,2),BorderFactory.createLineBorder(Color.black)));
		this.setBackground(Color.white);
		this.setVisible(true);
		logger_.trace("LegendLabel initialized");
	}
	
	public void addColorKeyValuePair(String color, String text)
	{
		synchronized(this)
		{
			// The key is stored before the colour is parsed, so a string that fails to parse still
			// leaves a map entry but adds no row.
			dictionary_.put(color, text);

			// create internal panel
			JPanel row= new JPanel();
			row.setLayout(new BorderLayout());
			row.setBackground(Color.white);

			// create color panel
			JLabel square = new JLabel();
			square.setOpaque(true);
			square.setPreferredSize(new Dimension(32,20));
			// The key is read as a base-16 RGB number, e.g. "FF0000" gives 16711680, which is pure
			// red; a non-hex string or a value above the int range such as "80ff0000" throws
			// NumberFormatException.
			square.setBackground(new Color(Integer.parseInt(color.toLowerCase(),16)));

			// create text panel
			JLabel t = new JLabel("<html>"+text+"</html>");
			t.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

			// add color panel and text panel to internal panel
			row.add(square,BorderLayout.WEST);
			row.add(t,BorderLayout.CENTER);

			// add internal panel to overall panel
			internalPanel_.add(row);
		}
		logger_.trace("LegendLabel addColorKeyValuePair() executed");
	}
	
	public void addImageKeyValuePair(String image, String text)
	{
		ImageIcon icon = null;
		// A path without a leading slash resolves against this class's package, so "images/x.gif"
		// is looked up under gartevex/viewer/widgets/legend/images.
		URL imgURL = LegendLabel.class.getResource(image);
		if(imgURL!=null)
		{
			ImageIcon tempicon = new ImageIcon(imgURL,"");
			Image img = tempicon.getImage();
			// Each icon is scaled to 20x20 so every row has the same height whatever the source
			// image size.
			Image newimg = img.getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
			icon  = new ImageIcon(newimg);
		}
		// Loading and scaling happen before taking the lock, so only the map and panel updates are
		// serialized with the other add methods and ClearLegend.
		synchronized(this)
		{
			dictionary_.put(image, text);

			// create internal panel
			JPanel row= new JPanel();
			row.setLayout(new BorderLayout());
			row.setBackground(Color.white);

			// create image panel
			JLabel square = null;
			if(icon!=null)
			{
				square = new JLabel(icon);
			}
			else
			{
				square = new JLabel();
			}
			square.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

			// create text panel
			JLabel t = null;
			// When the resource is missing, the row still appears with an empty label and fixed
			// fallback text in place of the caller's text, and an error is logged.
			if(icon!=null)
			{
				t = new JLabel("<html>"+text+"</html>");
			}
			else
			{
				t = new JLabel("Image failed to load");
				logger_.error("Image "+image+" failed to load.");
			}
			t.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

			// add image panel and text panel to internal panel
			row.add(square,BorderLayout.WEST);
			row.add(t,BorderLayout.CENTER);

			// add internal panel to overall panel
			internalPanel_.add(row);
		}
		logger_.trace("LegendLabel addImageKeyValuePair() executed");
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("togglelegend"))
		{
			// Toggling is driven by the scroller's current visibility rather than a separate flag.
			if(scroller_.isVisible())
			{
				scroller_.setVisible(false);
				toggleLegend_.setText(collapsedlegendtext_);
				toggleLegend_.setToolTipText(collapsedlegendtooltip_);
				this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
				// Once collapsed, the frame turns transparent with no line, leaving only the small
				// "(+)" button visible over whatever lies behind it.
				this.setOpaque(false);
			}
			else
			{
				scroller_.setVisible(true);
				toggleLegend_.setText(expandedlegendtext_);
				toggleLegend_.setToolTipText(expandedlegendtooltip_);
				this.setOpaque(true);
				this.setBackground(Color.white);
				this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,2,2,2),BorderFactory.createLineBorder(Color.black)));
			}
		}
	}
	
	public void ClearLegend()
	{
		synchronized(this)
		{
			dictionary_.clear();
			internalPanel_.removeAll();
		}
		// The repaint runs after the lock is released so the emptied panel is redrawn.
		this.repaint();
		logger_.trace("LegendLabel ClearLegend() executed");
	}
	
}
