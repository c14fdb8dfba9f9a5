/*
 * Provides the group-specific parts that the base image panel builds through its factory methods:
 * a group toolbar, the clickable GroupGraphImage and a group protein sequence image. Configuration
 * and graphic errors from those constructors are logged and rethrown as ImageException, so callers
 * of the panel deal with a single exception type.
 */
package gartevex.viewer.group.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageStatusBar;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;
import gartevex.viewer.group.graphic.data.GroupImageStructure;

public class GroupImagePanel extends ImagePanel {

	private static final long serialVersionUID = 57038680750651865L;
	
	public GroupImagePanel() throws ImageException {
		super();
	}

	/**
	 * Creates the panel with an image structure that has already been built.
	 */
	public GroupImagePanel(GroupImageStructure imageStructure) throws ImageException {
		super(imageStructure);
	}

	@Override
	protected ImageToolBar createToolBar() throws ImageException {
		return new GroupImageToolBar();
	}

	@Override
	protected GeneImage createImage() throws ImageException {
		try {
			// Returns the image that supplies the statistics popup and the group tooltips.
			return new GroupGraphImage();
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
		// Uses the base status bar, bound to this panel.
		return new ImageStatusBar(this);
	}
	
	@Override
	protected ProteinSequenceImage createProteinSequenceImage() throws ImageException {
		try {
			return new GroupProteinSequenceImage();
		} catch (ConfigurationException ce) {
			String msg = "Configuration error creating ProteinSequenceImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		}
	}

}
