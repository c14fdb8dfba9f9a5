package gartevex.analyze.sciobj;

public class ExonCounts {

	public int graph_id;
	public int exon_id;
	public String exon_name;
	public int reads_samp1;
	public int reads_samp2;
	public double rpkm_samp1;
	public double rpkm_samp2;
	public double si;
	public double p_val;

	public ExonCounts(int graph_id, int exon_id, String exon, int r1, int r2, double rpkm1, double rpkm2) {
		this.graph_id = graph_id;
		this.exon_id = exon_id;
		this.exon_name = exon;
		this.reads_samp1 = r1;
		this.reads_samp2 = r2;
		this.rpkm_samp1 = rpkm1;
		this.rpkm_samp2 = rpkm2;
	}
}
