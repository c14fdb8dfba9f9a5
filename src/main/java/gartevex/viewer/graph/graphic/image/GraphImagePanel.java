package gartevex.viewer.graph.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.graphic.image.ImageStatusBar;
import gartevex.viewer.base.graphic.image.ImageToolBar;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;

// This class assembles the graph image panel
public class GraphImagePanel extends ImagePanel
{
	private static final long serialVersionUID = -1287752158913678247L;

	// Constructor used when the image structure is just being set up
	public GraphImagePanel() throws ImageException
	{
	}
	
	// Constructor used when the image is being updated
	public GraphImagePanel(BasicImageStructure imageStructure) throws ImageException
	{
		super(imageStructure);
	}

	// Create the tool bar specific to this class
	@Override
	protected ImageToolBar createToolBar() throws ImageException
	{
		return new GraphImageToolBar();
	}
	
	// Create the graph gene image specific to this class
	@Override
	protected GeneImage createImage() throws ImageException
	{
		try
		{
			return new GraphImage();
		}
		catch (ConfigurationException ce)
		{
			String msg = "Configuration error creating GraphImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		}
		catch (GraphicException ge)
		{
			String msg = "Graphic device error creating GraphImage instance";
			logger_.error(msg, ge);
			throw new ImageException(msg, ge);
		}
	}
	
	@Override
	protected ImageStatusBar createStatusBar() throws ImageException
	{
		return new ImageStatusBar(this);
	}
	
	@Override
	protected ProteinSequenceImage createProteinSequenceImage() throws ImageException
	{
		try
		{
			return new ProteinSequenceImage();
		}
		catch (ConfigurationException ce)
		{
			String msg = "Configuration error creating ProteinSequenceImage instance";
			logger_.error(msg, ce);
			throw new ImageException(msg, ce);
		}
	}
}
