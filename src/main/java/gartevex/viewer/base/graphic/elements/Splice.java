/*
 * Draws one splice as a half-ellipse arc between a left and a right point, with an optional text
 * label and a diamond marker when the splice is flagged novel. The constructor passes both points
 * to SpliceElement, stores the straight-line distance between them and calls createElement.
 * createElement derives the arc height from that distance and builds the drawn arc, a shorter
 * highlight arc and the element bounds. setArcAdjust and setArcHeight call createElement again.
 * draw paints the arc and then the label through drawText, while highlight paints only the
 * highlight arc, coloured by the kind of TablePanel currently active.
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SGSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.compare.table.CompareTablePanel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;
import gartevex.viewer.sample.table.SampleTablePanel;

public class Splice extends SpliceElement {

	private static final long serialVersionUID = -1105346530051927736L;

	/**
	 * Static, so one value is shared by every Splice; it starts at 10, and setArcHeight accepts
	 * nothing lower.
	 */
	protected static int arcHeight_ = 10;

	protected Point left_ = null;

	protected Point right_ = null;

	protected double spliceDistance_ = 0;

	private Arc2D arc_ = new Arc2D.Double();

	private Arc2D highlight_ = new Arc2D.Double();

	/**
	 * Pixel offset added to the log-based height in createElement; it may be negative, since the
	 * result is floored at 1.
	 */
	protected int arcAdjust_ = 0;

	protected SGSplice spliceinfo_ = null;

	protected boolean novel_ = false;

	protected int novelSymbolX_[] = { -5, 0, 5, 0 };

	protected int novelSymbolY_[] = { 0, 7, 0, -7 };

	protected Polygon novelPolygon_ = new Polygon(novelSymbolX_, novelSymbolY_,
			novelSymbolX_.length);

	private boolean highlighted_ = false;

	/**
	 * Runs from the SpliceElement constructor before this class's field initialisers, so it must
	 * not rely on fields such as arc_ or highlight_.
	 */
	@Override
	protected void loadProperties() throws GraphicException {

	}

	protected Splice() throws GraphicException {

	}

	public Splice(SGSplice splice, Point left, Point right)
			throws GraphicException {
		super(left, right);
		left_ = left;
		right_ = right;
		spliceinfo_ = splice;
		try {
			// Computed once here and reused by every later createElement call as the arc width.
			spliceDistance_ = Point.distance(left_.getX(), left_.getY(), right_
					.getX(), right_.getY());

			createElement();
		} catch (GraphicException ge) {
			String msg = "Unable to create Splice image object";
			logger_.error(msg);
			throw new GraphicException(msg, ge);
		}
	}

	public double getSpliceDistance() {
		return spliceDistance_;
	}

	public boolean isHighlighted() {
		return highlighted_;
	}

	public SGSplice getSGSplice() {
		return spliceinfo_;
	}

	public void setNovel(boolean novel) {
		novel_ = novel;
	}

	public void setHighlighted(boolean highlighted) {
		highlighted_ = highlighted;
	}

	public boolean novel() {
		return novel_;
	}

	public void setArcHeight(int pixels) throws GraphicException {
		if (pixels < 10) {
			String msg = "Invalid arc height, must be at least 10 pixels";
			logger_.error(msg);
			throw new GraphicException(msg);
		}
		arcHeight_ = pixels;
		createElement();
	}

	public int getArcHeight() {
		return arcHeight_;
	}

	public void setArcAdjust(int pixels) throws GraphicException {
		arcAdjust_ = pixels;
		createElement();
	}

	public int getArcAdjust() {
		return arcAdjust_;
	}

	/**
	 * Integer base 2 logarithm computed by successive bit masking.
	 */
	private int log2(int value) {
		int[] mask = { 0x2, 0xC, 0xF0, 0xFF00, 0xFFFF0000 };
		int[] sh = { 1, 2, 4, 8, 16 };

		int i;
		int r = 0;

		// Tests the widest mask first, shifts matched bits away and accumulates the shift counts;
		// e.g. 100 matches 0xF0 (shift 4, value 6), then 0xC (shift 2, value 1), giving 6, the
		// floor of log2(100); zero gives 0.
		for (i = 4; i >= 0; i--) {
			if ((value & mask[i]) != 0) {
				value >>= sh[i];
				r |= sh[i];
			}
		}
		return (r);
	}

	@Override
	public void draw(Graphics2D graphics) throws GraphicException {
		saveGraphicParams(graphics);
		graphics.setColor(lineRGB_.getColor());
		graphics.setStroke(buildStroke(graphics));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.draw(arc_);

		drawText(graphics);

		restoreGraphicParams(graphics);
	}

	public void highlight(Graphics2D graphics) throws GraphicException,
			TableException, ConfigurationException {
		saveGraphicParams(graphics);

		// Only these four panel types set a colour; with any other panel the highlight keeps
		// whatever colour graphics already held.
		TablePanel panel = TablePanel.get();
		if (panel instanceof SampleTablePanel || panel instanceof GroupTablePanel) {
			graphics.setColor(highlightColorStrong_);

		} else if (panel instanceof CompareTablePanel || panel instanceof GroupCompareTablePanel) {

			graphics.setColor(highlightColorPale_);
		}

		graphics.setStroke(highlightStrokeSplice_);

		graphics.draw(highlight_);

		restoreGraphicParams(graphics);
	}

	protected void drawText(Graphics2D graphics) throws GraphicException {

		String value = getFormattedVisibleValue();
		int novelX = 0;
		int novelY = 0;

		if (value != null) {
			Font newFont = new Font("Arial", Font.BOLD, 9);
			graphics.setFont(newFont);
			FontMetrics newFontMetrics = graphics.getFontMetrics();
			Rectangle2D sb = newFontMetrics.getStringBounds(value, graphics);

			// Centres the label horizontally on the bounds and puts its baseline half a text
			// height below the top edge, so the text sits across the arc's peak.
			int x = (int) getBounds().getX()
					+ ((int) (getBounds().getWidth() / 2.0))
					- ((int) (sb.getWidth() / 2.0));
			int y = (int) getBounds().getY() + ((int) (sb.getHeight() / 2.0));

			// Draw string background then text
			graphics.setColor(Color.white);
			graphics.fillRect(x - 1, y - ((int) sb.getHeight()) - 1,
					(int) sb.getWidth() + 2, (int) sb.getHeight() + 1);

			graphics.setColor(Color.black);

			graphics.drawString(value, x, y);

			// The marker goes 10 pixels left of the label start and 5 above its baseline; an
			// empty-string label still takes this branch.
			novelX = x - 10;
			novelY = y - 5;
		} else {
			// With no label (LabelType NONE) the marker is centred on the top edge of the bounds.
			novelX = (int) getBounds().getX()
					+ ((int) (getBounds().getWidth() / 2.0));

			novelY = (int) getBounds().getY();
		}

		if (novel()) {

			Color c = this.lineRGB_.getColor();
			// Rebuilding from red, green and blue drops any alpha in the line colour, so the
			// marker is opaque.
			Color novelColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
			graphics.setColor(novelColor);

			// translate is applied to this temporary polygon rather than to novelPolygon_ itself.
			Polygon temp = new Polygon(novelPolygon_.xpoints,
					novelPolygon_.ypoints, novelPolygon_.npoints);
			temp.translate(novelX, novelY);
			graphics.fillPolygon(temp);
		}

	}

	protected void createElement() throws GraphicException {

		// Arc height grows with the base 2 log of a tenth of the splice distance
		int ah = (log2((int) (spliceDistance_ / 10)) * 6) + arcAdjust_;
		// Distances under 20 pixels give log2 of 0 and so a height of 0 before this clamp; e.g.
		// 1000 pixels gives log2(100) = 6, a height of 36 plus arcAdjust_.
		if (ah < 1) {
			ah = 1;
		}
		int x = (int) left_.getX();
		// The ellipse box is centred vertically on the lower of the two points (larger y), so the
		// chord lies at that point's height and the arc rises ah pixels above it.
		int y = Math.max((int) left_.getY() - ah, (int) right_.getY() - ah);
		int height = (ah * 2);
		int width = (int) spliceDistance_;

		Rectangle rect = new Rectangle(x, y, width, height);

		// Angles 0 to 180 trace the upper half of the ellipse, from the right end over the top to
		// the left end.
		arc_.setArc(rect, 0, 180, Arc2D.OPEN);

		// Construct a highlighting arc on the same bounds as the splice arc,
		// starting slightly past its right endpoint
		highlight_.setArc(rect, 10, 170, Arc2D.OPEN);

		// Bounds cover only the upper half of the ellipse box, where the arc lies; drawText places
		// the label and marker from these bounds.
		super.setBounds(new Rectangle(x, y, width, ah));
	}

}
