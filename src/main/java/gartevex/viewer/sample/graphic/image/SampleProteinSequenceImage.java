package gartevex.viewer.sample.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;

/**
 * Sample implementation of the protein sequence image.
 */
public class SampleProteinSequenceImage
	extends ProteinSequenceImage {
	
	///////////////////////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = -8063709210355326548L;
	
	/**
	 * Constructor
	 * 
	 * @throws ConfigurationException on error 
	 */
	public SampleProteinSequenceImage()
		throws ConfigurationException {
		super();
	}
}
