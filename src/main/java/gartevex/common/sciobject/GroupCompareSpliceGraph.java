/*
 * Splice graph holding two-group comparison results; RPKM fields start at 0 and event strings at
 * null until assigned.
 */
package gartevex.common.sciobject;

public class GroupCompareSpliceGraph extends SpliceGraph {
	public int gpcomp_id;
	public CompType compType;
	public double avg_RPKM_1 = 0, avg_RPKM_2 = 0;
	public int samples_1, samples_2;
	public double alt_splice_RPKM = 0;
	public double alt_prot_RPKM = 0;
    public String splice_events;
	public String prot_events;
}
