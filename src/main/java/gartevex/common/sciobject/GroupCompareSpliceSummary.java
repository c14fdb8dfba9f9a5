package gartevex.common.sciobject;

public class GroupCompareSpliceSummary extends Summary {
	public int asId;
	public int graphId;
	public String exons;
	public String spliceType;
	public String direction;
	public double deltaPsi;
	public double absDeltePsi;
	public double pValue;
	public double group1Pct, group2Pct;
	public double avgRpkm1, avgRpkm2;
	public double magnitude;
	public int startEx, endEx;
	public String startExonName, endExonName;
	public boolean mostSignificant = false;
	
	/**
	 * @param symbol - gene symbol
	 * @param exons - description of exonical region
	 * @param spliceType - AS type, indicated by abbreviation
	 */
	public GroupCompareSpliceSummary(int asId, int graphId, String symbol, String exons, String spliceType, int novelSplice,
			String direction, double psi, double pValue, double group1Pct, double group2Pct, double avgRpkm1, double avgRpkm2, double magnitude,
			int startEx, int endEx, String startExonName, String endExonName){
		this.asId = asId;
		this.graphId = graphId;
		this.geneSymbol = symbol;
		this.exons = exons;
		this.spliceType = spliceType;
		this.novelSplice = novelSplice;
		this.direction = direction;
		this.deltaPsi = psi;
		this.absDeltePsi = Math.abs(this.deltaPsi);
		this.pValue = pValue;
		this.group1Pct = group1Pct;
		this.group2Pct = group2Pct;
		this.avgRpkm1 = avgRpkm1;
		this.avgRpkm2 = avgRpkm2;
		this.magnitude = magnitude;
		this.startEx = startEx;
		this.endEx = endEx;
		this.startExonName = startExonName;
		this.endExonName = endExonName;
	}

	/**
	 * Constructs an id shared by the splices of a single graph that are grouped together.
	 * Grouping of these items is based on the following properties:
	 * 		1. Same Start / End exons of the splice
	 * 		2. Same graph
	 * 		3. Splice Type - (alternative acceptor, alternative donor and retained intron
	 * 						  are grouped as exon skipping)
	 * @return - "graph_id_spliceType_start_end"
	 */
	public String getGroupID(){
		String groupedSpliceType = this.spliceType;
		if(groupedSpliceType.equals(SpliceType.ALT_ACCEPTOR.getAbbreviation()) ||
		   groupedSpliceType.equals(SpliceType.ALT_DONOR.getAbbreviation()) ||
		   groupedSpliceType.equals(SpliceType.RETAINED_INTRON.getAbbreviation())){
			groupedSpliceType = "ES";
		}
		
		return new String(this.graphId + "_" +
				groupedSpliceType + "_" +
				this.startEx + "_" +
				this.endEx);
	}
}
