package gartevex.analyze.sciobj;

public class IsoformCounts {

	public int graph_id;
	public int isoform_id;
	public int nmd;
	public double pct_samp1;
	public double pct_samp2;
	public String protSeq;
	public double rpkm_samp1;
	public double rpkm_samp2;

	public IsoformCounts(int graph_id, int isoform_id, int nmd, double pct_samp1, double pct_samp2, String protSeq) {
		this.graph_id = graph_id;
		this.isoform_id = isoform_id;
		this.nmd = nmd;
		this.pct_samp1 = pct_samp1;
		this.pct_samp2 = pct_samp2;
		this.protSeq = protSeq;
	}
}
