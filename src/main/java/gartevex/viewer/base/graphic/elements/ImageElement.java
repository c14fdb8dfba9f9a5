package gartevex.viewer.base.graphic.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.Serializable;

import org.apache.log4j.Logger;

import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Range;
import gartevex.viewer.base.graphic.GraphicException;

/**
 * Abstract class ImageElement
 * Description:  
 * All graphical image elements must be descendants of
 * this class; Java's Abstract Window Toolkit provides
 * most of the drawing functionality, through the
 * method draw(Graphics2D)
 */

public abstract class ImageElement implements Serializable
{
	private static final long serialVersionUID = 427844740115162742L;

	// Hold the default logger for this class
	protected static Logger logger_ = Logger.getRootLogger();

	/**
	 * Line Factors:
	 * solid,no-reads,novel
	 */
	public static enum LineType
	{
		SOLID, NOREADS, NOVEL
	}

	// Final values for this image
	protected Rectangle bounds_ = null;
	protected RGB fillRGB_ = null;
	protected RGB lineRGB_ = null;
	protected int lineWeight_ = 1;
	protected LineType lineType_ = LineType.SOLID;

	/**
	 * Temporary Grapic Values
	 * temporary color
	 * temporary stroke(line)
	 * temporary font
	 */
	private Color saveColor_;
	private Stroke saveLineStroke_;
	private Font saveFont_;
	
	// Graphical highlighting default values
	protected static int highlightWidthExon_ = 3;
	protected static int highlightWidthSplice_ = 5;
	protected static BasicStroke highlightStrokeExon_ = new BasicStroke(ImageElement.highlightWidthExon_ * 2);
	protected static BasicStroke highlightStrokeSplice_ = new BasicStroke(ImageElement.highlightWidthSplice_ * 2);
	// Semi-transparent yellow highlight colors
	public static Color highlightColorPale_ = new Color(250, 250, 0, 125);
	public static Color highlightColorStrong_ = new Color(250, 250, 0, 200);

	/**
	 * Specifies the bounds of the graphical object
	 */
	public void setBounds(Rectangle bounds) throws GraphicException
	{
		bounds_ = validateBounds(bounds);
	}

	/**
	 * Retrieves the bounds of the graphical object
	 */
	public Rectangle getBounds() throws GraphicException
	{
		return validateBounds(bounds_);
	}

	/**
	 * Retrieves Range representative of the absolute X offsets
	 * of this image element, accounts for thickness
	 */
	public Range getRange() throws GraphicException
	{
		int start = 0;
		int stop = 0;
		Range range = null;

		if (bounds_ == null)
		{
			String msg = "Invalid bounds for image element while retrieving range, using 0-0";
			logger_.warn(msg);
		}

		try
		{
			if (bounds_ != null)
			{
				start = ((int) bounds_.getX());
				stop = Math.max((int) bounds_.getWidth(), 1) + start - 1;
			}
			range = new Range(start, stop);
			return range;
		}
		catch (ConfigurationException ce)
		{
			String msg = "Invalid range values specified (" + start + "-" + stop + ")";
			logger_.error(msg, ce);
			throw new GraphicException(msg, ce);
		}
	}

	/**
	 * Specifies the fill color of this graphical object
	 */
	public void setFillRGB(RGB color) throws GraphicException
	{
		fillRGB_ = color;
	}

	/**
	 * Specifies the line color of this graphical object
	 */
	public void setLineRGB(RGB color) throws GraphicException
	{
		lineRGB_ = color;
	}

	/**
	 * Specifies the line width (in pixels) of this graphical object
	 */
	public void setLineWeight(int width) throws GraphicException
	{
		if (width < 1)
		{
			String msg = "Invalid line width specified for splice element: " + width;
			logger_.error(msg);
			throw new GraphicException(msg);
		}

		lineWeight_ = width;
	}

	/**
	 * Specifies the type of line for this image element, if no-reads line type
	 * will be dotted
	 */
	public void setLineType(LineType type)
	{
		lineType_ = type;
	}

	/**
	 * Draws this graphical object on the graphical object described
	 * by the specified graphics context; error thrown if graphics context
	 * is null
	 * 
	 * All image elements must implement a unique draw routine
	 */
	public abstract void draw(Graphics2D graphics) throws GraphicException;

	/**
	 * Saves current graphics params of specified graphics object
	 * 
	 * This method stores the current Stroke (line), Color, and Font
	 * of the specified graphics context in temporary fields, to be
	 * called back with restoreGraphicParams
	 */
	protected void saveGraphicParams(Graphics2D graphics) throws GraphicException
	{
		saveLineStroke_ = graphics.getStroke();
		saveColor_ = graphics.getColor();
		saveFont_ = graphics.getFont();
	}

	/**
	 * Builds a Stroke of width lineWeight_ for the current line type:
	 * LineType.NOREADS gives a dotted line, all other types a solid line
	 */
	protected Stroke buildStroke(Graphics2D graphics) throws GraphicException
	{
		Stroke stroke = null;

		// Assign Line Width using Stroke Class
		switch (lineType_)
		{
			case NOREADS:
			{	
				// Gap line between intron and splice sides
				float[] dash = {1.0f, 3.0f};
				stroke = new BasicStroke(lineWeight_, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0.0f);
				break;
			}

			case NOVEL:
			default:
			{
				// Regular line
				stroke = new BasicStroke(lineWeight_);
				break;
			}
		}
		return stroke;
	}

	/**
	 * Restores current graphics parameters of specified graphics object
	 * after reseting Strokes (line), Colors, and Fonts to original values
	 */
	protected void restoreGraphicParams(Graphics2D graphics) throws GraphicException
	{
		if (saveLineStroke_ != null)
		{
			// Set all prior graphics parameters
			graphics.setStroke(saveLineStroke_);
			graphics.setColor(saveColor_);
			graphics.setFont(saveFont_);

			// Clear and release
			saveLineStroke_ = null;
			saveColor_ = null;
			saveFont_ = null;
		}
	}

	/**
	 * Ensures that the graphical representation bounds are valid;
	 * if not, error is thrown
	 */
	protected Rectangle validateBounds(Rectangle bounds) throws GraphicException
	{
		if (bounds != null)
		{
			if (bounds.getX() >= 0)
			{
				return bounds;
			}
			else
			{
				String msg = "Invalid X location coordinate specified (" + bounds.getX() + ")";
				logger_.error(msg);
				throw new GraphicException(msg);
			}
		}
		else
		{
			String msg = "Invalid bounds specified. Argument cannot be null";
			logger_.error(msg);
			throw new GraphicException(msg);
		}
	}

	/**
	 * Returns the bounds for this graphical element in open
	 * area of graphical surface that is available to be
	 * interacted with through the mouse; by default, this
	 * is the defined bounds but can be overridden in child
	 * classes
	 */
	public Rectangle getEffectiveBounds() throws Exception
	{
		return this.getBounds();
	}
}
