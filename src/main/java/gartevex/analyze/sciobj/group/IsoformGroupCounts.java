/*
 * Holds one isoform's group percentages, spread, sample counts and protein sequence; its ordering
 * puts the largest combined percentage first when a list such as GeneGroupCounts.isoforms is
 * sorted.
 */
package gartevex.analyze.sciobj.group;

public class IsoformGroupCounts implements Comparable<IsoformGroupCounts> {

	public int graph_id;
	public int isoform_id;
	public int nmd;
	public double pct_gp1;
	public double pct_gp2;
	public String protSeq;
	public double std_gp1;
	public double std_gp2;
	public int num_samps_gp1;
	public int num_samps_gp2;
	/**
	 * avg_rpkm_gp1 and avg_rpkm_gp2 are not set by the constructor and stay 0.0 until assigned.
	 */
	public double avg_rpkm_gp1;
	public double avg_rpkm_gp2;
	
	public IsoformGroupCounts(int graph_id, int isoform_id, int nmd, double pct_gp1, double pct_gp2, String protSeq, 
			double rpkm_std_gp1, double rpkm_std_gp2, int num_samps_gp1, int num_samps_gp2) {
		this.graph_id = graph_id;
		this.isoform_id = isoform_id;
		this.nmd = nmd;
		this.pct_gp1 = pct_gp1;
		this.pct_gp2 = pct_gp2;
		this.protSeq = protSeq;
		this.std_gp1 = rpkm_std_gp1;
		this.std_gp2 = rpkm_std_gp2;
		this.num_samps_gp1 = num_samps_gp1;
		this.num_samps_gp2 = num_samps_gp2;
	}

	/**
	 * E.g. this 0.6+0.2=0.8 against the other's 0.3+0.1=0.4 returns -1, placing this first; equal
	 * sums return 0.
	 */
	@Override
	public int compareTo(IsoformGroupCounts iso) {
		// sort DESC by gp1_pct + gp2_pct
		if (iso.pct_gp1+iso.pct_gp2 < this.pct_gp1+this.pct_gp2)
			return -1;
		else if (iso.pct_gp1+iso.pct_gp2 > this.pct_gp1+this.pct_gp2)
			return 1;
		else
			return 0;
	}

}
