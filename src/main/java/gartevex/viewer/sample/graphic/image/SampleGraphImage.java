/*
 * Supplies the tooltip text for the exons and splices of a sample gene image. It shows the read
 * count, the RPKM or the element name, depending on the label mode stored under
 * SampleImage.showvalue in the state configuration. The mode is read again on every tooltip
 * request, so a choice made on the toolbar takes effect on the next tooltip without rebuilding the
 * image.
 */
package gartevex.viewer.sample.graphic.image;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.GeneImage;

/**
 * SampleGraphImage class.
 * <p>
 * This is the implementation-specific class that renders the sample
 * graphic image.
 * <p>
 * It supplies the tooltip text shown for the sample's ImageElements.
 */
public class SampleGraphImage
	extends GeneImage {
	
	///////////////////////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = -6246735116602318496L;
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @throws ConfigurationException on error 
	 * @throws GraphicException on error
	 */
	public SampleGraphImage()
		throws ConfigurationException, GraphicException {
		super();
	}

	/* (non-Javadoc)
	 * @see gartevex.viewer.base.graphic.image.GeneImage#ImageElementTooltip(gartevex.viewer.base.graphic.elements.ImageElement)
	 */
	@Override
	protected String ImageElementTooltip(
			ImageElement chosenElement ) {
	
		Integer type = 0;
		// An element that is neither an Exon nor a Splice gets the empty string in every branch.
		String output = "";
		
		try {
			// This defaults to 0, while SampleImageStructure.loadProperties defaults the same key
			// to 3. If the read fails, the stack trace is printed and type stays 0.
			type = Configuration.get( "state" ).getInteger( "SampleImage.showvalue", 0 );
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		if( type == SpliceElement.LabelType.READS.getValue() ) {
			// The casts require the element's underlying graph object to be a SampleExon or
			// SampleSplice; any other subtype throws ClassCastException.
			if (chosenElement instanceof Exon)
				output = ""+((SampleExon)((Exon)chosenElement).getSGExon()).total_reads;
			else if (chosenElement instanceof Splice)
				output = ""+((SampleSplice)((Splice)chosenElement).getSGSplice()).total_reads;
		} else if( type == SpliceElement.LabelType.RPKM.getValue() ) {
			// RPKM is passed through the inherited formatOPKM before being shown.
			if (chosenElement instanceof Exon)
				output = ""+formatOPKM(((SampleExon)((Exon)chosenElement).getSGExon()).rpkm);
			else if (chosenElement instanceof Splice)
				output = ""+formatOPKM(((SampleSplice)((Splice)chosenElement).getSGSplice()).rpkm);
		} else {
			// Any mode other than READS or RPKM, including NONE, falls back to the name. For a
			// splice, this is the name of the exon held in its exon field.
			if (chosenElement instanceof Exon)
				output = "Exon "+((SampleExon)((Exon)chosenElement).getSGExon()).name;
			else if (chosenElement instanceof Splice)
				output = "Splice into "+
				((SampleSplice)((Splice)chosenElement).getSGSplice()).exon.name;
		}
	
		return output;
	}
}
