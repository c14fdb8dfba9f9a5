/*
 * Splice with two-sample comparison values; hasReads is false only when both samples have zero
 * reads, so totals of 0 and 3 give true.
 */
package gartevex.common.sciobject;

public class CompareSplice extends SGSplice {
	public CompType compType;
	public double si;
	public double p_value;
	public double rpkm1;
	public double rpkm2;
	public int total_reads1;
	public int total_reads2;
	
	
	public boolean hasReads(){
		if(total_reads1 == 0 && total_reads2 == 0){
			return false;
		}
		return true;
	}
}
