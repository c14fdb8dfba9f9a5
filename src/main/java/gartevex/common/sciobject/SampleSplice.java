/*
 * Adds per-sample read count, RPKM, ratio and usage values to a splice edge.
 */
package gartevex.common.sciobject;

public class SampleSplice extends SGSplice {

	public int total_reads;
	public double rpkm;
	public double expression_ratio;
	public double use_pct;
	public boolean predictedSplice = false;
	
	public boolean hasReads() {
		// Only a read count of exactly zero counts as no reads.
		if(this.total_reads==0)
			return false;
		else
			return true;
	}
	
}
