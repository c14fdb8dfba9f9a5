/*
 * Splice with two-group comparison values; hasReads is false only when both groups' average reads
 * are exactly zero.
 */
package gartevex.common.sciobject;

public class  GroupCompareSplice extends SGSplice {
	public CompType compType;
	public double si;
	public double p_value;
	public double avg_opkm1;
	public double avg_opkm2;
	public double avg_reads1;
	public double avg_reads2;
	public int num_samps1;
	public int num_samps2;
	
	public boolean hasReads(){
		if(avg_reads1 == 0 && avg_reads2 == 0){
			return false;
		}
		return true;
	}
}
