/*
 * Splice with statistics averaged across a group of samples; hasReads treats only an average of
 * exactly zero as no reads, so 0.5 counts.
 */
package gartevex.common.sciobject;

public class GroupSplice extends SGSplice {
	public double avg_reads;
	public double avg_opkm;
	public double avg_ratio;
	public double ratio_std;
	public int num_samples;
	public double use_pct;
	public double expression_ratio;
	
	public boolean hasReads(){
		if(this.avg_reads == 0){
			return false;
		}
		else{
			return true;
		}
	}
}
