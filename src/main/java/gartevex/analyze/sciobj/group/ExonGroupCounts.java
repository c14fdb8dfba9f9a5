/*
 * Holds one exon's averaged reads, OPKM, ratio, ratio spread and sample counts for two groups;
 * GeneGroupCounts.addExon stores it by exon_id, and activeSpliceIns uses its avg_reads fields as
 * the exon's own reads.
 */
package gartevex.analyze.sciobj.group;

public class ExonGroupCounts {

	public int graph_id;
	public int exon_id;
	public String exon_name;
	public double avg_reads_gp1;
	public double avg_reads_gp2;
	public double avg_opkm_gp1;
	public double avg_opkm_gp2;
	public double avg_ratio_gp1;
	public double avg_ratio_gp2;
	public double ratio_std_gp1;
	public double ratio_std_gp2;
	public int num_samps_gp1;
	public int num_samps_gp2;
	/**
	 * si and p_val are left at 0.0 by the constructor and must be assigned afterward.
	 */
	public double si;
	public double p_val;

	public ExonGroupCounts(int graph_id, int exon_id, String exon, double r1, double r2,
			double opkm1, double opkm2, double ratio1, double ratio2, double std1,
			double std2, int samps1, int samps2) {
		this.graph_id = graph_id;
		this.exon_id = exon_id;
		this.exon_name = exon;
		this.avg_reads_gp1 = r1;
		this.avg_reads_gp2 = r2;
		this.avg_opkm_gp1 = opkm1;
		this.avg_opkm_gp2 = opkm2;
		this.avg_ratio_gp1 = ratio1;
		this.avg_ratio_gp2 = ratio2;
		this.ratio_std_gp1 = std1;
		this.ratio_std_gp2 = std2;
		this.num_samps_gp1 = samps1;
		this.num_samps_gp2 = samps2;
	}
}
