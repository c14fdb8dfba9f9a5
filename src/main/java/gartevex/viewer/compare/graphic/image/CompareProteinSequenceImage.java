package gartevex.viewer.compare.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;

/***
 * This is a view class and displays the protein Sequence.
 */

public class CompareProteinSequenceImage extends ProteinSequenceImage {
	
	private static final long serialVersionUID = -5824482457851150404L;
	
	public CompareProteinSequenceImage() throws ConfigurationException {
		super();
	}
	
}
