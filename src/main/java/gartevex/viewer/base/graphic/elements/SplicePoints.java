/*
 * Stores six named anchor points for a splice graphic, keyed by integer constants that run
 * clockwise from upper-left through the right side to middle-left. One constructor derives them
 * from a rectangle's corners and side midpoints; the other maps the three left keys to one point
 * and the three right keys to another. getSplicePoint returns a single anchor after a range check,
 * and getPoints returns them all in key order.
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

import gartevex.viewer.base.graphic.GraphicException;

/**
 * Class to manage and compute splice-relevant points.
 */
public class SplicePoints {

	/*
	 * System logger
	 */
	protected Logger logger_ = Logger.getRootLogger();

	/**
	 * Keys 0 to 5 follow the rectangle clockwise; getPoints relies on this numeric order.
	 */
	public static final Integer UPPER_LEFT = new Integer(0);

	public static final Integer UPPER_RIGHT = new Integer(1);

	public static final Integer MIDDLE_RIGHT = new Integer(2);

	public static final Integer LOWER_RIGHT = new Integer(3);

	public static final Integer LOWER_LEFT = new Integer(4);

	public static final Integer MIDDLE_LEFT = new Integer(5);

	protected final Integer MIN_LOCATION = UPPER_LEFT;

	protected final Integer MAX_LOCATION = MIDDLE_LEFT;

	protected HashMap<Integer, Point> locations_ = new HashMap<Integer, Point>();

	protected SplicePoints() {
	}

	public SplicePoints(Rectangle rect) throws GraphicException {
		// Zero width or height is accepted and yields coincident points.
		if (rect == null || rect.getWidth() < 0 || rect.getHeight() < 0) {
			String msg = "Invalid rectangle specification";
			logger_.error(msg);
			throw new GraphicException(msg);
		}

		int left = (int) rect.getX();
		int right = left + (int) rect.getWidth();
		int top = (int) rect.getY();
		int bottom = top + (int) rect.getHeight();

		locations_.put(UPPER_LEFT, new Point(left, top));
		// Middle points use integer division, e.g. top 20 and bottom 29 give y 24.
		locations_.put(MIDDLE_LEFT, new Point(left, top + (bottom - top) / 2));
		locations_.put(LOWER_LEFT, new Point(left, bottom));
		locations_.put(UPPER_RIGHT, new Point(right, top));
		locations_.put(MIDDLE_RIGHT, new Point(right, top + (bottom - top) / 2));
		locations_.put(LOWER_RIGHT, new Point(right, bottom));
	}

	public SplicePoints(Point left, Point right) throws GraphicException {
		if (left == null || right == null) {
			String msg = "Invalid point specification";
			logger_.error(msg);
			throw new GraphicException(msg);

		}

		// The same Point object is stored under all three left keys, and likewise for the right,
		// so a change to it shows through every key and through the caller's reference.
		locations_.put(UPPER_LEFT, left);
		locations_.put(MIDDLE_LEFT, left);
		locations_.put(LOWER_LEFT, left);
		locations_.put(UPPER_RIGHT, right);
		locations_.put(MIDDLE_RIGHT, right);
		locations_.put(LOWER_RIGHT, right);
	}

	/**
	 * Retrieve the point for the specified location.
	 * 
	 * @param location
	 * 
	 * @return Point representing splice location.
	 * 
	 * @throws GraphicException
	 * 
	 * @see #getPoints()
	 */
	public Point getSplicePoint(Integer location) throws GraphicException {
		Point result = null;
		// The comparisons unbox location, so a null argument throws NullPointerException instead
		// of reaching the range check.
		if (location >= MIN_LOCATION && location <= MAX_LOCATION) {
			if ((result = locations_.get(location)) == null) {
				String msg = "Unable to locate splice location";
				logger_.error(msg);
				throw new GraphicException(msg);
			} else {
				return result;
			}
		} else {
			String msg = "Invalid splice location specification";
			logger_.error(msg);
			throw new GraphicException(msg);
		}
	}

	/**
	 * Retrieves all points defined for a given signal.
	 * 
	 * @return A vector of points defining a given splice
	 * 
	 * @throws GraphicException
	 * 
	 * @see #getSplicePoint(Integer)
	 */
	public Vector<Point> getPoints() throws GraphicException {
		Vector<Point> points = new Vector<Point>();
		try {
			// A TreeSet orders the keys 0 to 5, so the vector follows the clockwise key order;
			// after the protected no-argument constructor the map is empty and so is the vector.
			TreeSet<Integer> keys = new TreeSet<Integer>(locations_.keySet());
			for (Integer i : keys) {
				points.add(locations_.get(i));
			}
		} catch (Exception e) {
			String msg = "Invalid object state while processing splice points: "
					+ e.toString();
			logger_.error(msg);
			throw new GraphicException(msg, e);
		}

		return points;
	}
}
