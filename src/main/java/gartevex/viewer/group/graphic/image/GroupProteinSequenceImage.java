/*
 * Group-scope protein sequence image that adds nothing to ProteinSequenceImage beyond calling its
 * constructor.
 */
package gartevex.viewer.group.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.image.ProteinSequenceImage;

public class GroupProteinSequenceImage extends ProteinSequenceImage {
    private static final long serialVersionUID = -7502729821521800079L;

    public GroupProteinSequenceImage() throws ConfigurationException {
        super();
    }

}
