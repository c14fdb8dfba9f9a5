/*
 * Group-comparison protein sequence image that adds nothing to its base class, only passing
 * construction through to it.
 */
package gartevex.viewer.groupcompare.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;

public class GroupCompareProteinSequenceImage extends ProteinSequenceImage {
	
	private static final long serialVersionUID = -2526776450672831329L;

	public GroupCompareProteinSequenceImage()
			throws ConfigurationException {
		super();
	}
}
