/*
 * Plain record of one sample's read total, RPKM and ratio for a graph.
 */
package gartevex.common.sciobject;

public class SampleStat {
	
	public int id;
	public String samplename;
	public int total_reads;
	public int graphid;
	public double rpkm;
	public int sampleid;
	public double ratio;


}
