/*
 * Adds per-sample read and RPKM values to a graph exon and sums values from its incoming and
 * outgoing splices. Every splice in spliceOut and spliceInto is cast to SampleSplice, so those
 * lists must hold only SampleSplice objects or a ClassCastException follows.
 */
package gartevex.common.sciobject;

public class SampleExon extends SGExon {
	
	public int total_reads;
	public double rpkm;
	public double expression_ratio;

	public boolean spliceOutReads(int readThreshold) {
		
		for(SGSplice sp : spliceOut) {
			SampleSplice sampSplice = (SampleSplice) sp;
			// The threshold is inclusive: a splice with exactly readThreshold reads counts.
			if(sampSplice.total_reads >= readThreshold)
				return true;
		}
		return false;
	}
	public boolean spliceInReads(int readThreshold) {
		
		for(SGSplice sp : spliceInto) {
			SampleSplice sampSplice = (SampleSplice) sp;
			if(sampSplice.total_reads >= readThreshold)
				return true;
		}
		return false;
	}	
	public int numSpliceOutsWReads(int readThreshold) {
		int numSplices = 0;
		
		for(SGSplice sp : spliceOut) {
			SampleSplice sampSplice = (SampleSplice) sp;
			if(sampSplice.total_reads >= readThreshold)
				numSplices++;
		}
		return numSplices;
	}
	public double totalSpliceInRPKM() {
		
		double rpkm = 0;
		
		for(SGSplice sp : spliceInto) {
			SampleSplice sampSplice = (SampleSplice) sp;
			rpkm += sampSplice.rpkm;
		}
		return rpkm;
	}	
	public double totalSpliceOutRPKM() {
		
		double rpkm = 0;
		
		for(SGSplice sp : spliceOut) {
			SampleSplice sampSplice = (SampleSplice) sp;
			rpkm += sampSplice.rpkm;
		}
		return rpkm;
	}
	public double netRPKM() {
		
		// Exon RPKM minus the RPKM of incoming splices: 10 minus 3+2 gives 5.
		return (this.rpkm - this.totalSpliceInRPKM());
	}
	
}
