/*
 * Summary of one protein feature on an exon, with its signed change between two samples and each
 * sample's RPKM.
 */
package gartevex.common.sciobject;

public class CompareUniProtSummary extends Summary {
	public int graphId;
	public String exonName;
	public String featureType;
	public String featureDesc;
	public double deltaPsi;
	public double absDeltaPsi;

	public double rpkm1, rpkm2;
	
	public CompareUniProtSummary(int graphId, String symbol, String exonName, String featureType, String featureDesc, double deltaPsi,
						  double rpkm1, double rpkm2) {
		this.graphId = graphId;
		this.geneSymbol = symbol;
		this.exonName = exonName;
		this.featureType = featureType;
		this.featureDesc = featureDesc;
		this.deltaPsi = deltaPsi;
		// The unsigned copy lets size be read without the sign; for example, deltaPsi -0.25 gives
		// absDeltaPsi 0.25.
		this.absDeltaPsi = Math.abs(deltaPsi);
		this.rpkm1 = rpkm1;
		this.rpkm2 = rpkm2;
	}
}
