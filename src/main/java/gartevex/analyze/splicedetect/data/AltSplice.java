/*
 * Mutable record of one alternative splice event: the exon where it is detected and the exon where
 * it terminates, two competing splices with their path counts and sample path lists, and the exons
 * involved. Both constructors leave exons and splices null and counts zero but create empty path
 * lists, so callers can append paths straight away.
 */
package gartevex.analyze.splicedetect.data;

import java.util.ArrayList;

import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;

public class AltSplice {
	public String Name;
	public SGExon DetectedAt;
	public SGExon TerminateAt;
	public SGSplice Splice1, Splice2;
	public int NumSplice1Paths, NumSplice2Paths;
	public ArrayList<SampleSplicePath> Splice1Paths, Splice2Paths;
	public ArrayList<SGExon> ExonsInvolved = new ArrayList<SGExon>();
	
	public AltSplice() {  
		Name = "";
		DetectedAt = null;
		TerminateAt = null;
		Splice1 = null;
		Splice2 = null;
		NumSplice1Paths = 0;
		NumSplice2Paths = 0;
		Splice1Paths = new ArrayList<SampleSplicePath>();
		Splice2Paths = new ArrayList<SampleSplicePath>();
	}
	
	public AltSplice(String n) {
		Name = n;
		DetectedAt = null;
		TerminateAt = null;
		Splice1 = null;
		Splice2 = null;
		NumSplice1Paths = 0;
		NumSplice2Paths = 0;
		Splice1Paths = new ArrayList<SampleSplicePath>();
		Splice2Paths = new ArrayList<SampleSplicePath>();
	}
}
