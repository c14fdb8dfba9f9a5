/*
 * Shows a double value in a read-only text field and edits it through a JSlider held in a popup
 * menu. The slider works in integers: values going in are multiplied by multiplier_ and truncated,
 * and values coming out are divided by it. Clicking the field toggles the popup below it. Each
 * slider change calls stateChanged, which reformats the text with decimalFormat_. Moving, resizing
 * or hiding the field, or leaving the slider, closes the popup.
 */
package gartevex.viewer.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extension of JTextField that accesses a slider menu-arrangement for interactively editing textField.
 *
 */
public class SliderBox extends JTextField implements MouseListener, ChangeListener, ComponentListener, WindowListener
{	
	private static final long serialVersionUID = -3203897710117285063L;

	public JPopupMenu popup_ = null;
	protected SliderMenuItem slider_ = null;
	protected DecimalFormat decimalFormat_ = null;
	protected DecimalFormat shortDecimalFormat_ = null;
	protected Color activeColor_ = Color.red;
	protected Color inactiveColor_ = Color.black;	
	/**
	 * Scale between field values and slider integers. With 100, the value 2.5 is slider position
	 * 250, which gives two decimal places of resolution.
	 */
	protected double multiplier_;
	protected int mousecount_ = 0;
	
	public SliderBox(int sliderorientation, double start, double stop, double pos, double multiplier, String decimalformatstring, String shortdecimalformatstring)
	{
		super();
		
		multiplier_ = multiplier;
		decimalFormat_ = new DecimalFormat(decimalformatstring);
		shortDecimalFormat_ = new DecimalFormat(shortdecimalformatstring);
		popup_ = new JPopupMenu();
		slider_ = new SliderMenuItem(sliderorientation,toInt(start),toInt(stop),toInt(pos));
		slider_.addChangeListener(this);
		popup_.add(slider_);
		
		slider_.addMouseListener(this);
		addMouseListener(this);
		addComponentListener(this);
		
		setEditable(false);
		// Building the slider fires no change event, so the text for the start position is filled
		// in here.
		update();
	}
	
	/**
	 * External listeners are attached to the slider itself, so the event source is the slider.
	 * They should read getValue on this box to get the scaled double.
	 */
	public void addChangeListener(ChangeListener externallistener)
	{
		slider_.addChangeListener(externallistener);
	}
	
	/**
	 * Each label is keyed by its scaled integer position and captioned with the short format. At
	 * least two values are needed, because tick spacing comes from the gap between the last two.
	 * With labels 0 to 5 and multiplier 100, the major spacing is 100 and the minor spacing is 20.
	 */
	public void setSliderLabels(double values[])
	{
		Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer,JLabel>();
		for(double value: values)
		{
			labelTable.put(new Integer(toInt(value)),new JLabel(shortDecimalFormat_.format(value)));
		}
		slider_.setLabelTable(labelTable);
		slider_.setPaintLabels(true);
		
		double spacing = (values[values.length-1] - values[values.length-2]) * multiplier_;
		slider_.setMajorTickSpacing((int)spacing);
		slider_.setMinorTickSpacing((int)(spacing/5));
		slider_.setPaintTicks(true);
	}
	
	private int toInt(double value)
	{
		// Truncates toward zero, so 0.999 with multiplier 100 becomes 99, not 100.
		return (int)(value*multiplier_);
	}
	
	private double toDouble(int value)
	{
		return value/multiplier_;
	}
	
	public double getValue()
	{
		return toDouble(slider_.getValue());
	}
	
	public void update()
	{
		setText(decimalFormat_.format(getValue()));
	}
	
	public void setValue(double value)
	{
		// The text comes from getValue rather than from the argument, so it shows the truncated
		// value the slider actually holds.
		slider_.setValue(toInt(value));
		setText(decimalFormat_.format(getValue()));
	}
	
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Test Slider Box");
		SliderBox box = new SliderBox(SwingConstants.HORIZONTAL,0,5,.95,100,"0.00","#.##");
		double[] labels = {0,1,2,3,4,5};
		box.setSliderLabels(labels);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(box);
		frame.setSize(300, 300);
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		// Places the popup at the field's left edge, overlapping the field's bottom by 2 pixels.
		// The red foreground marks the field while the popup is open.
		popup_.setLocation(getLocationOnScreen().x,getLocationOnScreen().y + getHeight() -2);
		if(popup_.isVisible())
		{
			setForeground(inactiveColor_);
			popup_.setVisible(false);
		}
		else
		{
			setForeground(activeColor_);
			popup_.setVisible(true);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
		Object source = event.getSource();
		// Only leaving the slider closes the popup. Leaving the text field keeps it open, so the
		// pointer can move down into the slider.
		if(source == slider_ )
		{
			setForeground(inactiveColor_);
			popup_.setVisible(false);			
		}	
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		update();		
	}
	
	/**
	 * Implementing MenuElement lets a JSlider be added to the JPopupMenu. The empty key and mouse
	 * hooks leave input handling to the slider's own listeners.
	 */
	class SliderMenuItem extends JSlider implements MenuElement
	{
		private static final long serialVersionUID = 7289079994268227128L;

		/**
		 * Creates a SliderMenuItem with the specified parameters.
		 */
		public SliderMenuItem(int orientation, int start, int stop, int pos)
		{
			super(orientation, start, stop, pos);
		}
		
		/**
		 * Required by MenuElement interface, but not needed here.
		 */
		public void menuSelectionChanged(boolean isIncluded) {}
		
		/**
		 * Required by MenuElement interface, but not needed here.
		 */
		public MenuElement[] getSubElements() { return new MenuElement[0]; }
		
		
		/**
		 * Required by MenuElement interface. Returns "this" so we can be added to menus.
		 * 
		 * @return Component   the component doing the painting (this).
		 */
		public Component getComponent() { return this; }
		
		public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {}

		
		public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {}
	}

	/**
	 * Hiding, moving or resizing the field closes the popup, because the popup's screen position
	 * was fixed when it opened.
	 */
	@Override
	public void componentHidden(ComponentEvent event)
	{		
		popup_.setVisible(false);
	}

	@Override
	public void componentMoved(ComponentEvent event)
	{
		popup_.setVisible(false);
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
		popup_.setVisible(false);
	}

	@Override
	public void componentShown(ComponentEvent event)
	{
	}

	@Override
	public void windowActivated(WindowEvent event)
	{
	}

	@Override
	public void windowClosed(WindowEvent event)
	{
	}

	@Override
	public void windowClosing(WindowEvent event)
	{

	}

	@Override
	public void windowDeactivated(WindowEvent event)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent event)
	{
	}

	@Override
	public void windowIconified(WindowEvent event)
	{
	}

	@Override
	public void windowOpened(WindowEvent event)
	{
	}
}
