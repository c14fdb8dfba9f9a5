/*
 * Summary of one gene compared between two samples, using the inherited Summary fields plus
 * comparison category, per-sample RPKM, their ratio, two scores and event text. The full
 * constructor copies each argument into its field, and the empty one leaves all fields at their
 * defaults.
 */
package gartevex.common.sciobject;

public class CompareSummary extends Summary {
	public CompType compType;
	public double RPKM_1, RPKM_2;
	public double RPKM_Ratio;
	public double altSpliceScore, bioImapctScore;
	public String spliceEvents;
	public String uniprotEvents;
	
	public CompareSummary(){}
	
	
	public CompareSummary(int id, String geneSymbol, String chr, char strand, 
							int geneStartPos, int geneStopPos, int numExons, 
							CompType compType, double RPKM_1, double RPKM_2, 
							double RPKM_Ratio, 
							double altSpliceScore, double bioImpactScore,
							String asEvents, String upEvents, int novelSplice){
		this.id = id;
		this.geneSymbol = geneSymbol;
		this.strand = strand;
		this.chr = chr;
		this.geneStartPos = geneStartPos;
		this.geneStopPos = geneStopPos;
		this.numExons = numExons;
		this.compType = compType;
		this.RPKM_1 = RPKM_1;
		this.RPKM_2 = RPKM_2;
		this.RPKM_Ratio = RPKM_Ratio;
		this.altSpliceScore = altSpliceScore;
		this.bioImapctScore = bioImpactScore;
		// Null or empty event text is stored as "", so after this constructor neither event field
		// is null.
		this.spliceEvents = (asEvents != null && asEvents.length() >= 1) ? asEvents : "";
		this.uniprotEvents = (upEvents != null && upEvents.length() >= 1) ? upEvents : "";
		this.novelSplice = novelSplice;
	}

}
