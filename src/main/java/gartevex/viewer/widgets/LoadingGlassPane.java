/*
 * Paints a translucent overlay on a frame, with a detail line and a horizontal progress bar, while
 * work runs. setMessage stores the main message, which only gates drawing, and does not repaint.
 * setProgressMessage stores the detail text and fraction and then repaints. paintComponent always
 * washes the clip area with semi-transparent white. It draws the text and bar only while the main
 * message is non-empty.
 */
package gartevex.viewer.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import gartevex.viewer.common.ApplicationException;

public class LoadingGlassPane extends JComponent
{
	private static final long serialVersionUID = -5258358653685008622L;
	protected static Logger logger_ = Logger.getRootLogger();	
	
	protected JFrame parent_ = null;
	protected BufferedImage image_ = null;

	
	protected String message_ = null;
	
	/**
	 * An alpha of 180 out of 255 lets the frame underneath show through the wash.
	 */
	protected Color backgroundColor_ = new Color(255,255,255,180);
	protected Color messageColor_ = new Color( 255, 20, 90, 255 );
	protected Color progressColor_ = new Color( 31,156,219,255 );
	protected Color progressBoundaryColor_ = new Color( 68,120,146,255 );
	protected Color detailColor_ = new Color( 30, 30, 30, 255  );
	
	/**
	 * Fraction of the bar to fill. paintComponent scales it by progressBarWidth_, so the range 0
	 * to 1 spans the whole bar.
	 */
	protected double progress_ = 0;
	protected String detailMessage_ = "";

	protected Font mainMessageFont_ = new Font("Tahoma", Font.BOLD, 24);
	protected Font detailMessageFont_ = new Font("Courier New", Font.BOLD, 18);

	protected int progressBarWidth_ = 300;
	protected int progressBarHeight_ = 25;
	
	private LoadingGlassPane()
	{
		super();
	}
	
	/**
	 * A null frame is rejected with a logged ApplicationException before any state is set.
	 */
	public LoadingGlassPane(JFrame frame)
	throws ApplicationException
	{
		if ( frame == null )
		{
			String msg = "Invalid JFrame instance specified in glass pane constructor";
			logger_.error(msg);
			throw( new ApplicationException(msg) );
		}		
		this.setLayout(new BorderLayout());
		this.parent_ = frame;
	}	
	
	public void setProgressMessage( String detailMessage, double progress )
	{		
		this.detailMessage_ = detailMessage;
		this.progress_ = progress;
		
		repaint();
	}
	
	public void setMessage( String message )
	{
		this.message_ = message;
	}
	
    protected synchronized void paintComponent( Graphics g )
    {    	 
    	int width = this.getWidth();
    	int height = this.getHeight();    	
    	
    	Graphics2D graphics = (Graphics2D)g;
    	
    	Color saveColor = null;
    	Font saveFont = null;
    	    		
    	try
    	{    		
	    	Rectangle clip = g.getClipBounds();
	
	    	Composite composite = graphics.getComposite();	    	
	    	saveColor = graphics.getColor();
	    	
	    	graphics.setColor( this.backgroundColor_ );
	
	    	graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
	    	
	    	if ( this.message_ != null && this.message_.length() > 0 )
	    	{
		    	saveFont = graphics.getFont();
		    	
		    	graphics.setFont( mainMessageFont_ );
		    	
		    	FontMetrics newFontMetrics = graphics.getFontMetrics();    	
		    	
		    	newFontMetrics.getStringBounds( this.message_, graphics);
		    	
		    	// The left edge centres the bar. In an 800-pixel-wide pane with a 300-pixel bar, x
		    	// is 400 - 150 = 250, and the detail text baseline sits at half the height.
		    	int x = (width/2) - (this.progressBarWidth_/2);
		    	int y = height/2;
		    	
		    	graphics.setFont( this.detailMessageFont_ );
		    	
		    	graphics.setColor( this.detailColor_ );
		    	graphics.drawString( this.detailMessage_, x, y );
		    	
		    	// The bar starts 10 pixels below the detail text baseline.
		    	y += 10;
		    	
		    	graphics.setColor( this.progressBoundaryColor_ );
		    	graphics.drawRect(x, y, this.progressBarWidth_, this.progressBarHeight_);
		    	
		    	graphics.setColor( progressColor_ );
		    	// The fill is inset one pixel inside the outline. At progress 0.5 its width is
		    	// (int)(0.5 * 300) - 1 = 149.
		    	graphics.fillRect(x+1, y+1, (int)(this.progress_ * this.progressBarWidth_)-1, this.progressBarHeight_-1 );
		    	
	    	}
	    	
        	graphics.setComposite(composite);        	
    	}
    	finally
    	{
    		// Restoring in finally returns the Graphics passed in by Swing with its original
    		// colour and font, even if drawing throws. The font is saved only when the message
    		// branch ran.
    		if ( graphics != null )
    		{
    			if ( saveColor != null )
    				graphics.setColor( saveColor );
    			
    			if ( saveFont != null )
    				graphics.setFont( saveFont );
    		}
    	}
    }	
}
