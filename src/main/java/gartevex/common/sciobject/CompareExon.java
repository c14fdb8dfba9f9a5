/*
 * Exon carrying two-sample comparison values: category, p-value, per-sample RPKM and read totals.
 */
package gartevex.common.sciobject;

public class CompareExon extends SGExon {
	public CompType compType;
	public double si;
	public double p_value;
	public double rpkm1;
	public double rpkm2;
	public int total_reads1;
	public int total_reads2;
	
}
