package gartevex.viewer.base.graphic.elements;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SGExon;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.table.TableException;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.compare.table.CompareTablePanel;
import gartevex.viewer.group.table.GroupTablePanel;
import gartevex.viewer.groupcompare.table.GroupCompareTablePanel;
import gartevex.viewer.sample.table.SampleTablePanel;

/**
 * Graphical representation of an exon, optionally with a UTR region
 * 
 */

public class Exon extends SpliceElement
{
	  
	private static final long serialVersionUID = -3709553618820225762L;
	protected static int exonHeight_ = 0;
	protected static int utrHeight_ = 0;
	protected static boolean bumpedLast_ = false;
	protected String name_ = null;
	protected int utrStart_ = -1;
	protected int utrWidth_ = -1;
	private int[] xPoints_ = new int[8];
	private int[] xPointsHighlight_ = new int[8];
	private int[] yPoints_ = new int[8];
	private int[] yPointsHighlight_ = new int[8];
	private int nPoints_ = 0;

	public SGExon exoninfo_ = null;
	
	@Override
	protected void loadProperties() throws GraphicException
	{
		if (exonHeight_ < 1)
		{
			try
			{
				// Configuration values
				exonHeight_ = Configuration.getDefault().getInteger("Image.ExonHeight", Integer.valueOf(36));
				utrHeight_ = Configuration.getDefault().getInteger("Image.UtrHeight", Integer.valueOf(20));
			}
			catch (ConfigurationException e)
			{
				String msg = "Unable to read configuration values";
				logger_.error(msg);
				throw new GraphicException(msg, e);
			}
		}
	}
	/**
	 * Instantiates a default graphical exon representation. Actual value assignments
	 * must be made explicitly following creation.
	 */
	protected Exon() throws GraphicException
	{
	}

	/**
	 * Instantiates a graphical exon representation described by the specified bounds.
	 * Font information, name, ID, etc. must be explicitly set following creation through
	 * the accompanying "setX" methods.
	 */
	public Exon(SGExon exon, Rectangle bounds) throws GraphicException
	{
		super(bounds);	
		try
		{
			loadProperties();
			// Set the bounds
			super.setBounds(bounds);
			createElement();
			exoninfo_=exon;
			setName(exon.name);
		}
		catch (GraphicException ge)
		{
			String msg = "Unable to create Exon image object";
			logger_.error(msg);
			throw new GraphicException(msg, ge);
		}
	}
	/**
	 * Retrieves the sciobject exon within this image object
	 * @return
	 */
	public SGExon getSGExon(){
		return this.exoninfo_;
	}
	/**
	 * Specifies the (chromosomal) name of this exon
	 */
	public void setName(String name)
	{
		name_ = name;
	}

	/**
	 * Retrieves the (chromosomal) name of this exon
	 */
	public String getName()
	{
		return new String(name_);
	}

	/**
	 * Defines a UTR start position and width for this exon
	 */
	public void setUtr(int utrStart, int utrWidth) throws GraphicException
	{
		if (utrStart >= 0 && utrWidth > 0)
		{
			utrStart_ = utrStart;
			utrWidth_ = utrWidth;
			createElement();
		}
		else
		{
			String msg = "Invalid UTR start or width specified for graphical exon object: " + utrStart + ", " + utrWidth;
			logger_.error(msg);
			throw new GraphicException(msg);
		}
	}
	
	public void clearUtr() throws GraphicException{
		utrStart_ = -1;
		utrWidth_= -1;
		this.createElement();
	}

	/**
	 * Draws this exon on the graphical surface that is
	 * described by the specified graphics context; error
	 * is thrown if graphics context is null
	 */
	@Override
	public void draw(Graphics2D graphics) throws GraphicException
	{
		this.saveGraphicParams(graphics);

		// Assign paint color
		Color fillColor = fillRGB_.getColor();
		Color lineColor = lineRGB_.getColor();

		if (nPoints_ > 0)
		{
			// Draw the image
			graphics.setColor(fillColor);
			graphics.fillPolygon(xPoints_, yPoints_, nPoints_);
			graphics.setColor(lineColor);
			graphics.setStroke(this.buildStroke(graphics));
			graphics.drawPolygon(xPoints_, yPoints_, nPoints_);
		}
		
		this.drawText(graphics);
		
		this.restoreGraphicParams(graphics);
	}

	/**
	 * Highlights the graphical representation of this object on 
	 * the graphical surface described by the specified graphics
	 * context; error thrown if graphics context is null 
	 */
	public void highlight(Graphics2D graphics) throws GraphicException, TableException, ConfigurationException
	{
		this.saveGraphicParams(graphics);
		
		if (nPoints_ > 0)
		{
			// Assign paint color
			TablePanel panel = TablePanel.get();

			if (panel instanceof SampleTablePanel || panel instanceof GroupTablePanel) {
				graphics.setColor(highlightColorStrong_);
			} else if (panel instanceof CompareTablePanel || panel instanceof GroupCompareTablePanel) {
				graphics.setColor(highlightColorPale_);
			}
			
			// Draw the image
			graphics.setStroke(highlightStrokeExon_);
			graphics.drawPolygon(xPointsHighlight_, yPointsHighlight_, nPoints_);
		}
		
		this.drawText(graphics);
		
		this.restoreGraphicParams(graphics);
	}

	/**
	 * Draws this exon text information on the graphical surface that is
	 * described by the specified graphics context; error
	 * is thrown if graphics context is null
	 */
	protected void drawText(Graphics2D graphics) throws GraphicException
	{
		// Assign paint color
		Color fillColor = fillRGB_.getColor();

		if(name_ !=null && name_.length()>0){
			// Set the font for the text
			Font newFont = new Font("Arial", Font.BOLD, 12);
			graphics.setFont(newFont);

			FontMetrics newFontMetrics = graphics.getFontMetrics();
			Rectangle2D sb = newFontMetrics.getStringBounds(name_, graphics);

			if (this.getBounds().getWidth() > sb.getWidth() + 4)
			{
				// Write name
				if (fillColor.getAlpha() > 115)
				{
					graphics.setColor(Color.white);
				}
				else
				{
					graphics.setColor(Color.black);
				}
				int x = ((int) this.getBounds().getX()) + (int) (this.getBounds().getWidth() / 2.0) - (int) (sb.getWidth() / 2.0);
				int y = ((int) this.getBounds().getY()) + (int) (this.getBounds().getHeight() / 2.0) + (int) (sb.getHeight() / 2.0) - 1;
				graphics.drawString(name_, x, y);
			}
		}
		//start positions lower in bounds
		String value = this.getFormattedVisibleValue();

		if (value != null)
		{
			// FEATURES SETUP: Set the font for text
			Font newFont = new Font("Arial", Font.BOLD, 9);
			graphics.setFont(newFont);
			graphics.setColor(Color.black);

			FontMetrics newFontMetrics = graphics.getFontMetrics();
			Rectangle2D sb = newFontMetrics.getStringBounds(value, graphics);
			
			double bumpdown = 0.0;
			
			if (!(this.getBounds().getWidth() > sb.getWidth() + 4))
			{
				if (bumpedLast_)
				{
					// Put this one next to its partner
					bumpdown = 0.0;
					bumpedLast_ = false;
				}
				else
				{
					// Bump down this title, but the next title gets put beside this one
					bumpdown = sb.getHeight();
					bumpedLast_ = true;
				}
			}
			
			graphics.setColor(Color.black);
			int x = ((int) this.getBounds().getX()) + (int) (this.getBounds().getWidth() / 2.0) - (int) (sb.getWidth() / 2.0);
			int y = ((int) this.getBounds().getY()) + (int) (this.getBounds().getHeight() + bumpdown) + (int) sb.getHeight() + 3;

			graphics.drawString(value, x, y);
		}
	}

	/**
	 * Builds the polygon points for this representation (and its
	 * highlight outline) from the current bounds and UTR settings
	 */
	private void createElement() throws GraphicException
	{
		Rectangle r = this.getBounds();

		if (utrStart_ > -1 && utrWidth_ > 0)
		{
			// Calculate negative space from exon area needed for utr bar
			int heightOffset = exonHeight_ - utrHeight_;
			// Top of the utr bar, centered in the exon height
			int utrY = r.y + (heightOffset / 2);
			// Bottom of the utr bar
			int utrBottomY = utrY + utrHeight_;

			if (utrStart_ <= r.x && utrStart_ + utrWidth_ >= r.x + r.width)
			{
				// Create 4 point region if utr only
				xPoints_ = new int[]{r.x, r.x + r.width, r.x + r.width, r.x};
				yPoints_ = new int[]{utrY, utrY, utrBottomY, utrBottomY};
				xPointsHighlight_ = new int[]{r.x - highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x - highlightWidthExon_};
				yPointsHighlight_ = new int[]{utrY - highlightWidthExon_, utrY - highlightWidthExon_, utrBottomY + highlightWidthExon_, utrBottomY + highlightWidthExon_};
				nPoints_ = 4;
			}
			else if (utrStart_ > r.x)
			{
				// Create 8 point region if utr starts inside the exon
				xPoints_ = new int[]{r.x, utrStart_, utrStart_, r.x + r.width, r.x + r.width, utrStart_, utrStart_, r.x};
				yPoints_ = new int[]{r.y, r.y, utrY, utrY, utrBottomY, utrBottomY, r.y + r.height, r.y + r.height};
				xPointsHighlight_ = new int[]{r.x - highlightWidthExon_, utrStart_ - highlightWidthExon_, utrStart_ - highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x + r.width + highlightWidthExon_, utrStart_ - highlightWidthExon_, utrStart_ - highlightWidthExon_, r.x - highlightWidthExon_};
				yPointsHighlight_ = new int[]{r.y - highlightWidthExon_, r.y - highlightWidthExon_, utrY - highlightWidthExon_, utrY - highlightWidthExon_, utrBottomY + highlightWidthExon_, utrBottomY + highlightWidthExon_, r.y + r.height + highlightWidthExon_, r.y + r.height + highlightWidthExon_};
				nPoints_ = 8;
			}
			else
			{
				// Create 8 point region if utr ends inside the exon
				xPoints_ = new int[]{r.x, utrStart_ + utrWidth_, utrStart_ + utrWidth_, r.x + r.width, r.x + r.width, utrStart_ + utrWidth_, utrStart_ + utrWidth_, r.x};
				yPoints_ = new int[]{utrY, utrY, r.y, r.y, r.y + r.height, r.y + r.height, utrBottomY, utrBottomY};
				xPointsHighlight_ = new int[]{r.x - highlightWidthExon_, utrStart_ + utrWidth_ - highlightWidthExon_, utrStart_ + utrWidth_ - highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x + r.width + highlightWidthExon_, utrStart_ + utrWidth_ - highlightWidthExon_, utrStart_ + utrWidth_ - highlightWidthExon_, r.x - highlightWidthExon_};
				yPointsHighlight_ = new int[]{utrY - highlightWidthExon_, utrY - highlightWidthExon_, r.y - highlightWidthExon_, r.y - highlightWidthExon_, r.y + r.height + highlightWidthExon_, r.y + r.height + highlightWidthExon_, utrBottomY + highlightWidthExon_, utrBottomY + highlightWidthExon_};
				nPoints_ = 8;
			}
		}
		else
		{
			// Normal exon with no UTR
			xPoints_ = new int[]{r.x, r.x + r.width, r.x + r.width, r.x};
			yPoints_ = new int[]{r.y, r.y, r.y + r.height, r.y + r.height};
			xPointsHighlight_ = new int[]{r.x - highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x + r.width + highlightWidthExon_, r.x - highlightWidthExon_};
			yPointsHighlight_ = new int[]{r.y - highlightWidthExon_, r.y - highlightWidthExon_, r.y + r.height + highlightWidthExon_, r.y + r.height + highlightWidthExon_};
			nPoints_ = 4;
		}
	}
}
