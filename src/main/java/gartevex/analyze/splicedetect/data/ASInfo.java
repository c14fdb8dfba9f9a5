/*
 * Holds one detected alternative splicing event: its IDs, start and end exon indices, splice type,
 * exon list and a novelty flag.
 */
package gartevex.analyze.splicedetect.data;

import gartevex.common.sciobject.SpliceType;

public class ASInfo {
	public int ASID;
	public int graphID;
	public int startEx, endEx;
	public SpliceType spliceType;
	public String exons;
	public boolean novelSplice = false;
	public static void main(String[] args)
	{
		
	}
}
