package gartevex.common.config;

import java.awt.Dimension;

/**
 * Width and height pair, stored in a configuration as "width,height"
 *
 */
public class Dimension2D extends Dimension {

	private static final long serialVersionUID = -5213981406250437381L;

	public Dimension2D(int width, int height) {
		super(width, height);
	}

	public Dimension2D(Dimension d) {
		super(d);
	}

	@Override
	public String toString() {
		return width + "," + height;
	}
}
