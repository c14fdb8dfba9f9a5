package gartevex.viewer.base.graphic.elements;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import gartevex.common.sciobject.SGSplice;
import gartevex.viewer.base.graphic.GraphicException;

/**
 * Splice element drawn as a short vertical line above its origin
 * 
 */

public class NoSplice extends Splice
{
	private static final long serialVersionUID = 8141722065013363202L;
	protected Point extent_ = null;
	private Line2D.Float line_ = null;

	@Override
	protected void loadProperties() throws GraphicException
	{
	}

	/**
	 * Instantiates a default graphical splice representation. Actual value assignments
	 * must be made explicitly following creation.
	 */
	protected NoSplice() throws GraphicException
	{
	}

	/**
	 * Instantiates a graphical splice representation at the specified origin.
	 */
	public NoSplice(SGSplice splice, Point origin) throws GraphicException
	{
		// Both ends of the splice are placed at the origin
		super(splice, origin, origin);	
		try
		{
			spliceDistance_ = Point.distance(left_.getX(), left_.getY(), right_.getX(), right_.getY());
			createElement();
		}
		catch (GraphicException ge)
		{
			String msg = "Unable to create Splice image object";
			logger_.error(msg);
			throw new GraphicException(msg, ge);
		}
	}

	@Override
	public double getSpliceDistance()
	{
		return spliceDistance_;
	}

	/**
	 * Draws this graphical splice object on the graphical object described
	 * by the specified graphics context; error thrown if graphics context is
	 * null
	 * 
	 * Implements draw method from ImageElement class
	 */
	@Override
	public void draw(Graphics2D graphics) throws GraphicException
	{
		this.saveGraphicParams(graphics);

		graphics.setColor(lineRGB_.getColor());
		graphics.setStroke(this.buildStroke(graphics));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.draw(line_);
		
		this.drawText(graphics);
		
		this.restoreGraphicParams(graphics);
	}

	/**
	 * Draws this splice text information on the graphical surface that is
	 * described by the specified graphics context; error
	 * is thrown if graphics context is null
	 */
	@Override
	protected void drawText(Graphics2D graphics) throws GraphicException
	{
		// Draw any text associated with the line
		String value = this.getFormattedVisibleValue();

		if (value != null)
		{
			Font newFont = new Font("Arial", Font.BOLD, 9);
			graphics.setFont(newFont);
			FontMetrics newFontMetrics = graphics.getFontMetrics();
			Rectangle2D sb = newFontMetrics.getStringBounds(value, graphics);

			int x = ((int) this.getBounds().getX()) - (int) sb.getWidth() / 2;
			int y = ((int) this.getBounds().getY()) + (int) (this.getBounds().getHeight() / 2.0);

			// White background behind text
			graphics.setColor(Color.white);
			graphics.fillRect(x - 1, y - (int) sb.getHeight() + 1, (int) sb.getWidth() + 2, (int) sb.getHeight() + 1);

			// The text to draw
			graphics.setColor(Color.black);
			graphics.drawString(value, x, y);
		}
	}

	/**
	 * Builds the line for this representation, running 30 pixels
	 * up from the left point, and sets the bounds from it
	 */
	@Override
	protected void createElement() throws GraphicException
	{
		extent_ = new Point((int) left_.getX(), (int) left_.getY() - 30);
		line_ = new Line2D.Float(left_, extent_);
		super.setBounds(new Rectangle((int) line_.x1, (int) line_.y1, (int) (line_.x2 - line_.x1), (int) (line_.y2 - line_.y1)));
	}
	
	@Override
	public Rectangle getEffectiveBounds() throws Exception{
		int width = 10;
		Rectangle currentbox = this.getBounds();
		return new Rectangle(currentbox.x - width/2, currentbox.y - Math.abs(currentbox.height), width, Math.abs(currentbox.height));
	}
}
