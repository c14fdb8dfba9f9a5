package gartevex.common.sciobject;

public class SampleSpliceSummary extends Summary {

	public int asId;
	// This is the id of the splice graph this splice event comes from
	public int graphId; 
	public String exons;
	public String spliceType;
	public int includedCounts;
	public int excludedCounts;
	public double psi;
	public double absPsi;
	public double psiDemoninator;
	// Relative position along the graph
	public int startEx;
	// Relative position along the graph
	public int endEx;
	public String startExonName;
	public String endExonName;
	public boolean mostSignificant = false;
	public double geneRpkm;
	public double magnitude;
	
	
	public SampleSpliceSummary(int asId, int graphId, String symbol, String exons,
							   String spliceType, int novelSplice, 
							   int includedCounts, int excludedCounts,
							   double psi, double psiDenominator, double geneRpkm, double magnitude,
							   int startEx, int endEx, String startExonName, String endExonName) {
		this.asId = asId;
		this.graphId = graphId;
		this.geneSymbol = symbol;
		this.exons = exons;
		this.spliceType = spliceType;
		this.novelSplice = novelSplice;
		this.includedCounts = includedCounts;
		this.excludedCounts = excludedCounts;
		this.psi = psi;
		this.absPsi = Math.abs(psi);
		this.psiDemoninator = psiDenominator;
		this.geneRpkm = geneRpkm;
		this.magnitude = magnitude;
		this.startEx = startEx;
		this.endEx = endEx;
		this.startExonName = startExonName;
		this.endExonName = endExonName;
	}
	
	// Returns a group ID that collapses alternative acceptors, alternative donors and retained introns
	// into one type, while keeping other splice types separate. The ID looks like:
	// graphId_spliceType_startEx_endEx
	public String getGroupID() {
		
		String groupedSpliceType = this.spliceType;
		
		if(spliceType.equals(SpliceType.ALT_ACCEPTOR.getAbbreviation()) ||
		   spliceType.equals(SpliceType.ALT_DONOR.getAbbreviation()) ||
		   spliceType.equals(SpliceType.RETAINED_INTRON.getAbbreviation())) {
			groupedSpliceType = "ES";
		}
		
		return this.graphId + "_" + groupedSpliceType + "_" + this.startEx + "_" + this.endEx;
	}
}
