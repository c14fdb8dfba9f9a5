/*
 * Summary of one gene compared between two sample groups, using the inherited Summary fields plus
 * comparison category, per-group RPKM, sample counts, alternative splice and protein RPKM values,
 * and event text. The full constructor copies each argument into its field, and the empty one
 * leaves fields at their defaults.
 */
package gartevex.common.sciobject;

public class GroupCompareSummary extends Summary {
	public CompType compType;
	public double RPKM_1, RPKM_2;
	public int samples_1, samples_2;
	public double altSpliceRPKM, altProtRPKM;
	public String spliceEvents;
	public String protEvents;
	
	public GroupCompareSummary(){}
	
	
	public GroupCompareSummary(int id, String geneSymbol, String chr, char strand, 
							int geneStartPos, int geneStopPos, int numExons, 
							CompType compType, double RPKM_1, double RPKM_2, 
							int samples_1, int samples_2, 
							double altSpliceRPKM, double altProtRPKM,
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
		this.samples_1 = samples_1;
		this.samples_2 = samples_2;
		this.altSpliceRPKM = altSpliceRPKM;
		this.altProtRPKM = altProtRPKM;
		// Both event strings are set on this line: null or empty input becomes "", so neither
		// field is null after this constructor.
		this.spliceEvents = (asEvents != null && asEvents.length() >= 1) ? asEvents : "";		this.protEvents = (upEvents != null && upEvents.length() >= 1) ? upEvents : "";
		this.novelSplice = novelSplice;
	}

}
