/*
 * Group-comparison variant of the image panel. It overrides the create methods of ImagePanel to
 * supply a group-compare toolbar and protein sequence image, a GroupCompareGraphImage with its
 * plot popup menu, and a standard status bar. Construction itself is left entirely to ImagePanel.
 */
package gartevex.viewer.groupcompare.graphic.image;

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
 * Grouped version of the image panel in the base viewer, which show the pair-comparison of multiple conditions & samples.
 */
public class GroupCompareImagePanel extends ImagePanel {

	private static final long serialVersionUID = -4786111334882616101L;
	
	/**
	 * Constructor 
	 * @throws ImageException 
	 */	
	public GroupCompareImagePanel() throws ImageException {
		super();
	}
	
	public GroupCompareImagePanel(SampleImageStructure imageStructure) 
	    throws ImageException {
		super(imageStructure);
	}
	
	protected ImageToolBar createToolBar() 
	    throws ImageException {
		// Supplies the toolbar variant specific to group comparison.
		return new GroupCompareImageToolBar();
	}
	
	protected GeneImage createImage() 
		throws ImageException {
		// Logs any configuration or graphics failure from building the image, then rethrows it as
		// an ImageException so callers see a single exception type.
		try {
			return new GroupCompareGraphImage();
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

	protected ImageStatusBar createStatusBar()
	    throws ImageException {
		// No group-specific status bar is needed, so the base ImageStatusBar is bound to this
		// panel.
		return new ImageStatusBar(this);
	}

    protected ProteinSequenceImage createProteinSequenceImage()
	    throws ImageException {
		try {
			// Only a configuration failure can arise here, and it is logged and rethrown as an
			// ImageException.
			return new GroupCompareProteinSequenceImage();
		} catch (ConfigurationException ce) {
			String msg = "Configuration error creating ProteinSequenceImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg,ce);
		}	
	}
}
