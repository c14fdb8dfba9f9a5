package gartevex.viewer.base.graphic.elements;

import java.awt.Color;
import java.io.Serializable;

/**
 * Color of an image element's fill or line
 */
public class RGB implements Serializable
{
	private static final long serialVersionUID = 3364107924470158512L;

	private final Color color_;

	protected RGB(Color color)
	{
		color_ = color;
	}

	/**
	 * Retrieves the color, alpha included
	 */
	public Color getColor()
	{
		return color_;
	}
}
