/*
 * Produces tooltip text for an element in the comparison graph image. The chosen value type is
 * read from the state configuration on every call, so a toolbar change shows on the next hover.
 * Reads and RPKM show both samples as "first | second", SI and p-value show a single formatted
 * number, and any other type names the exon or the exon that a splice leads into.
 */
package gartevex.viewer.compare.graphic.image;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.GeneImage;

/***
 * Splice graph image for the Compare Viewer. Element tooltips show the value type selected
 * in the state configuration.
 */

public class CompareGraphImage extends GeneImage {

	private static final long serialVersionUID = -6246735116602318496L;
	

	public CompareGraphImage() throws ConfigurationException, GraphicException {
		super();
	}
	@Override
	protected String ImageElementTooltip(ImageElement chosenElement){
		// Stays 0 if the configuration read fails, and that value is then matched against the
		// label types like any other.
		Integer type = (Integer)0;
		String output = "";
		
		try {
			// Read on each call rather than cached, so it always reflects the last value the
			// toolbar stored.
			type = Configuration.get("state").getInteger("CompareImage.showvalue", new Integer(0));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		if(type == SpliceElement.LabelType.READS.getValue()){
			if(chosenElement instanceof Exon){
				// Requires the element to wrap CompareExon data; for totals of 12 and 30 the text
				// is "12 | 30".
				output = output + ((CompareExon)((Exon)chosenElement).getSGExon()).total_reads1
				+ " | " + ((CompareExon)((Exon)chosenElement).getSGExon()).total_reads2;
			}else if(chosenElement instanceof Splice){
				output = output + ((CompareSplice)((Splice)chosenElement).getSGSplice()).total_reads1
				+ " | " + ((CompareSplice)((Splice)chosenElement).getSGSplice()).total_reads2;
			}
		}
		else if(type == SpliceElement.LabelType.RPKM.getValue()){
			if(chosenElement instanceof Exon){
				// Formatting goes through the inherited formatOPKM helper for both samples.
				output = output + formatOPKM(((CompareExon)((Exon)chosenElement).getSGExon()).rpkm1)
				+ " | " + formatOPKM(((CompareExon)((Exon)chosenElement).getSGExon()).rpkm2);
			}else if(chosenElement instanceof Splice){
				output = output + formatOPKM(((CompareSplice)((Splice)chosenElement).getSGSplice()).rpkm1)
				+ " | " + formatOPKM(((CompareSplice)((Splice)chosenElement).getSGSplice()).rpkm2);
			}
		}
		else if(type == SpliceElement.LabelType.SI.getValue()){
			if(chosenElement instanceof Exon){
				output = output + formatSI(((CompareExon)((Exon)chosenElement).getSGExon()).si);
			}else if(chosenElement instanceof Splice){
				output = output + formatSI(((CompareSplice)((Splice)chosenElement).getSGSplice()).si);
			}
		}else if(type == SpliceElement.LabelType.PVALUE.getValue()){
			if(chosenElement instanceof Exon){
				output = output + formatPValue(((CompareExon)((Exon)chosenElement).getSGExon()).p_value);
			}else if(chosenElement instanceof Splice){
				output = output + formatPValue(((CompareSplice)((Splice)chosenElement).getSGSplice()).p_value);
			}
		}
		else{
			if(chosenElement instanceof Exon){
				output = output + "Exon " + ((CompareExon)((Exon)chosenElement).getSGExon()).name;
			}
			else if(chosenElement instanceof Splice){
				// Names the exon the splice leads into, taken from the splice's exon field.
				output = output + "Splice into " + ((CompareSplice)((Splice)chosenElement).getSGSplice()).exon.name;
			}
		}
		// Empty when the element is neither an Exon nor a Splice, or when the cast element holds
		// no matching branch.
		return output;
	}
	

}
