/*
 * Supplies the comparison view's parts to the base image panel through its factory hooks: the
 * compare toolbar, the compare graph image, the compare protein sequence image and a standard
 * status bar. Each checked exception from creating a part is logged and rethrown as an
 * ImageException, so callers see a single error type.
 */
package gartevex.viewer.compare.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageStatusBar;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;
import gartevex.viewer.sample.graphic.data.SampleImageStructure;

public class CompareImagePanel extends ImagePanel {

	private static final long serialVersionUID = -7692706874965138664L;
	
	public CompareImagePanel() throws ImageException {
		super();
	}
	
	/**
	 * Passes the structure straight to the base constructor.
	 */
	public CompareImagePanel(SampleImageStructure imageStructure) throws ImageException {
		super(imageStructure);
	}
	
	@Override 
	protected ImageToolBar createToolBar() throws ImageException {
		return new CompareImageToolBar();
	}
	
	@Override
	protected GeneImage createImage() throws ImageException {
		// ConfigurationException and GraphicException from the image constructor are each logged
		// and wrapped, so panel creation fails rather than proceeding without an image.
		try {
			return new CompareGraphImage();	
		} catch (ConfigurationException ce) {
			String msg = "Configuration error creating GraphImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		} catch (GraphicException ge) {
			String msg = "Graphic device error creating GraphImage instance";
			logger_.error(msg, ge);
			throw new ImageException(msg, ge);
		}
	}
	
	@Override
	protected ImageStatusBar createStatusBar() throws ImageException {
		// The status bar receives this panel as its owner.
		return new ImageStatusBar(this);
	}
	
	@Override
	protected ProteinSequenceImage createProteinSequenceImage() throws ImageException {
		try {
			// Only a configuration failure is possible here, and it is wrapped the same way as in
			// createImage.
			return new CompareProteinSequenceImage();
		} catch (ConfigurationException ce) {
			String msg = "Configuration error creating ProteinSequenceImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		}
	}
}
