package gartevex.analyze.sciobj;

public class SpliceCounts {

	public int graph_id;
	public int splice_id;
	public int reads_samp1;
	public int reads_samp2;
	public double rpkm_samp1;
	public double rpkm_samp2;
	public double si;
	public double p_val;
	public int from_exon_id;
	public int to_exon_id;
	public boolean internalSplice;
	public boolean novel;

	public SpliceCounts(int graph_id, int splice_id, int r1, int r2, double rpkm1, double rpkm2,
			int from_ex, int to_ex, boolean internal, boolean isNovel) {
		this.graph_id = graph_id;
		this.splice_id = splice_id;
		this.reads_samp1 = r1;
		this.reads_samp2 = r2;
		this.rpkm_samp1 = rpkm1;
		this.rpkm_samp2 = rpkm2;
		this.from_exon_id = from_ex;
		this.to_exon_id = to_ex;
		this.internalSplice = internal;
		this.novel = isNovel;
	}
}
