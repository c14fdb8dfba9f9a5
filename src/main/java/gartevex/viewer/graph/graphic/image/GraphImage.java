/*
 * Gives the graph view's gene image its own tooltip text, naming the exon under the pointer or the
 * exon a splice leads into.
 */
package gartevex.viewer.graph.graphic.image;

import gartevex.common.config.ConfigurationException;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.image.GeneImage;

public class GraphImage extends GeneImage
{
	private static final long serialVersionUID = -879314309831754558L;
	
	public GraphImage() throws ConfigurationException, GraphicException
	{
	}
	
	// The tooltips at the bottom of the image are different for graphic elements
	@Override
	protected String ImageElementTooltip(ImageElement chosenElement)
	{
		if (chosenElement instanceof Exon)
		{
			return "Exon " + ((Exon)chosenElement).getSGExon().name;
		}
		else if (chosenElement instanceof Splice)
		{
			// A splice is labelled with the name of its target exon, and any element that is
			// neither an Exon nor a Splice gets an empty tooltip.
			return "Splice into " + ((Splice)chosenElement).getSGSplice().exon.name;
		}
		
		return "";
	}
}
