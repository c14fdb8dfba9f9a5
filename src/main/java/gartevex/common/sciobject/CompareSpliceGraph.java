/*
 * Splice graph with two-sample comparison results; its numeric scores start at 0 until assigned.
 */
package gartevex.common.sciobject;

public class CompareSpliceGraph extends SpliceGraph {
	public int comp_id;
	public CompType compType;
	public double RPKM_1 = 0, RPKM_2 = 0, RPKM_Ratio = 0;
	public double alt_splice_score = 0, bio_impact_score = 0;
    public String splice_events;
}
