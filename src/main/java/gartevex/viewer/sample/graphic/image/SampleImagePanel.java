/*
 * Adapts the generic image panel to sample data by overriding ImagePanel's create methods to
 * supply the sample toolbar, the sample gene image, a status bar and the sample protein sequence
 * image. The two image factories log any configuration or graphics failure and rethrow it as an
 * ImageException that keeps the cause. Callers of these methods therefore only have to handle one
 * exception type.
 */
package gartevex.viewer.sample.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageStatusBar;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;
import gartevex.viewer.sample.graphic.data.SampleImageStructure;

/**
 * SampleImagePanel class displays the sample image structure
 * and the sample image itself, creating the sample-specific
 * toolbar, image and protein sequence image.
 */
public class SampleImagePanel
	extends ImagePanel {

	/**
	 * Serialization UID
	 */
	private static final long serialVersionUID = -7692706874965138664L;
	
	/**
	 * Constructor
	 * 
	 * @throws ImageException on error
	 */
	public SampleImagePanel() 
		throws ImageException {
		super();
	}
	
	/**
	 * Overloaded constructor
	 * 
	 * @throws ImageException on error
	 */
	public SampleImagePanel( SampleImageStructure imageStructure )
		throws ImageException {
		// The structure goes straight to ImagePanel; no sample-specific setup is done here.
		super( imageStructure );
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImagePanel#createToolBar()
	 */
	@Override
	protected ImageToolBar createToolBar() 
		throws ImageException {
		return new SampleImageToolBar();
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImagePanel#createImage()
	 */
	@Override
	protected GeneImage createImage() 
		throws ImageException {
		// SampleGraphImage declares both ConfigurationException and GraphicException, so each one
		// is logged with its own message and then wrapped.
		try {
			return new SampleGraphImage();
		}
		catch(ConfigurationException ce) {
			String msg = "Configuration error creating GraphImage instance";
			logger_.error( msg, ce );
			throw new ImageException( msg, ce );
		}
		catch(GraphicException ge) {
			String msg = "Graphic device error creating GraphImage instance";
			logger_.error( msg, ge );
			throw new ImageException( msg, ge );
		}
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImagePanel#createStatusBar()
	 */
	@Override
	protected ImageStatusBar createStatusBar() 
		throws ImageException{
		// The status bar is the base ImageStatusBar bound to this panel; no sample subclass is
		// used.
		return new ImageStatusBar(this);
	}
	
	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.ImagePanel#createProteinSequenceImage()
	 */
	@Override
	protected ProteinSequenceImage createProteinSequenceImage() 
		throws ImageException{
		// SampleProteinSequenceImage declares only ConfigurationException, so a single catch
		// covers its checked failures.
		try {
			return new SampleProteinSequenceImage();
		}
		catch(ConfigurationException ce) {
			String msg = "Configuration error creating ProteinSequenceImage instance";
			logger_.error( msg, ce );
			throw new ImageException( msg, ce );
		}
	}
}
