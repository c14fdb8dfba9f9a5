/*
 * Exon carrying statistics averaged over a group of samples, with helpers that test the reads on
 * splices leaving or entering it. Each helper casts every splice in its list to GroupSplice and
 * compares avg_reads with the threshold using >=, so both lists must hold only GroupSplice
 * objects.
 */
package gartevex.common.sciobject;

public class GroupExon extends SGExon {
	public double avg_reads;
	public double avg_opkm;
	public double avg_ratio;
	public double ratio_std;
	public int num_samples;
	public double expression_ratio = 0;
	
	/**
	 * Stops at the first splice that meets the threshold, so an average of 5.0 passes a threshold
	 * of 5; an empty list gives false.
	 */
	public boolean spliceOutReads(int readThreshold){
		for(SGSplice sp : spliceOut){
			GroupSplice gpSplice = (GroupSplice) sp;
			if(gpSplice.avg_reads >= readThreshold){
				return true;
			}
		}
		return false;
	}
	
	public int numSpliceOutsWReads(int readThreshold){
		int numSplices = 0;
		for(SGSplice sp : spliceOut){
			GroupSplice gpSplice = (GroupSplice) sp;
			if(gpSplice.avg_reads >= readThreshold){
				numSplices++;
			}
		}
		return numSplices;
	}
	
	public boolean spliceInReads(int readThreshold){
		for(SGSplice sp : spliceInto){
			GroupSplice gpSplice = (GroupSplice) sp;
			if(gpSplice.avg_reads >= readThreshold){
				return true;
			}
		}
		return false;
	}
}
