package gartevex.analyze.sciobj;

public class AttribCounts {
	public int graph_id;
	public int attrib_id;
	public int exon_id;
	public String attrib_type;
	public int reads_samp1;
	public int reads_samp2;
	public double rpkm_samp1;
	public double rpkm_samp2;
	public double p_value;
	public double si;

	public AttribCounts(int graph_id, int attrib_id, int exon_id, String attrib_type, int r1, int r2,
			double rpkm1, double rpkm2) {
		this.graph_id = graph_id;
		this.attrib_id = attrib_id;
		this.exon_id = exon_id;
		this.attrib_type = attrib_type;
		this.reads_samp1 = r1;
		this.reads_samp2 = r2;
		this.rpkm_samp1 = rpkm1;
		this.rpkm_samp2 = rpkm2;
	}
}
