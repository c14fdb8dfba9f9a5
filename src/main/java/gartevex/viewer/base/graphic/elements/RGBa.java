/*
 * Wraps red, green, blue and alpha, each 0 to 255, in a java.awt.Color, which rejects other
 * values.
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Color;

/**
 * Color with an alpha (0 transparent - 255 opaque)
 */
public class RGBa extends RGB
{
	private static final long serialVersionUID = -5819640832651976291L;

	public RGBa(int red, int green, int blue, int alpha)
	{
		super(new Color(red, green, blue, alpha));
	}
}
