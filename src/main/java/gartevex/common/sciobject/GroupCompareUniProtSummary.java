/*
 * Summary of one protein feature on an exon, with its signed change between two sample groups and
 * each group's average RPKM.
 */
package gartevex.common.sciobject;

public class GroupCompareUniProtSummary extends Summary {
	public int graphId;
	public String exonName;
	public String featureType;
	public String featureDesc;
	public double deltaPsi;
	public double absDeltaPsi;

	public double avgRpkm1, avgRpkm2;
	
	public GroupCompareUniProtSummary(int graphId, String symbol, String exonName, String featureType, String featureDesc, double deltaPsi,
						  double avgRpkm1, double avgRpkm2) {
		this.graphId = graphId;
		this.geneSymbol = symbol;
		this.exonName = exonName;
		this.featureType = featureType;
		this.featureDesc = featureDesc;
		this.deltaPsi = deltaPsi;
		// The unsigned copy lets size be read without the sign; for example, deltaPsi -0.4 gives
		// absDeltaPsi 0.4.
		this.absDeltaPsi = Math.abs(deltaPsi);
		this.avgRpkm1 = avgRpkm1;
		this.avgRpkm2 = avgRpkm2;
	}
}
