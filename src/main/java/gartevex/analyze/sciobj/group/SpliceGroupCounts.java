/*
 * Holds one splice junction's two-group averages, ratio spread and sample counts, plus from and to
 * exon ids and internal and novel flags; GeneGroupCounts files it under from_exon_id and finds
 * incoming junctions by to_exon_id.
 */
package gartevex.analyze.sciobj.group;

public class SpliceGroupCounts {

	public int graph_id;
	public int splice_id;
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
	 * si and p_val are not set by the constructor and default to 0.0.
	 */
	public double si;
	public double p_val;
	/**
	 * Read as the map key when addSplice runs, so changing it afterward does not move the entry.
	 */
	public int from_exon_id;
	public int to_exon_id;
	public boolean internalSplice;
	public boolean novel;
	
	public SpliceGroupCounts(int graph_id, int splice_id, double r1, double r2,
			double opkm1, double opkm2, double ratio1, double ratio2, double std1,
			double std2, int samps1, int samps2, int from_ex, int to_ex, boolean internal, boolean isNovel) {
		this.graph_id = graph_id;
		this.splice_id = splice_id;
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
		this.from_exon_id = from_ex;
		this.to_exon_id = to_ex;
		this.internalSplice = internal;
		this.novel = isNovel;
	}
}
