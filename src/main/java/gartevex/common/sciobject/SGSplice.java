/*
 * Represents a splice edge into a target exon, with a splice-site type, occurrence count and
 * novelty flag.
 */
package gartevex.common.sciobject;

public class SGSplice implements Comparable<SGSplice> {

	public enum SpliceType {
		NO_SPLICE,
		GT_AG,
		AT_AC,
		OTHER
	}
	
	public int id;
	public SGExon exon;
	public int occurrence = 1;
	public SpliceType type;
	public boolean novel = false;

	/**
	 * Constructor for creating a null edge splice object
	 */
	public SGSplice() {
		
	}
	/**
	 * Constructor for setting the to exon
	 */
	public SGSplice(SGExon toExon, int occurrence, SpliceType type) {
		this.exon = toExon;
		this.occurrence = occurrence;
		this.type = type;
	}
	
	/**
	 * Returns true if the splices are identical
	 */
	public boolean equals(SGSplice sgSplice) {
		
		// The target exon is compared by reference, so equal-looking exon objects do not match;
		// occurrence and novel are ignored.
		if(this.exon==sgSplice.exon && this.type == sgSplice.type)
			return true;
		else
			return false;
	}
	public void setSpliceType(String spliceSig) {
		// An edge marked NO_SPLICE keeps that type whatever signal is given.
		if(this.type == SpliceType.NO_SPLICE)
			return;
		try {
			// The name must match an enum constant exactly, so "GT_AG" maps directly and any other
			// string becomes OTHER.
			this.type = SpliceType.valueOf(spliceSig);
		}
		catch(IllegalArgumentException e) {
			this.type = SpliceType.OTHER;
		}
	}
	@Override
	public int compareTo(SGSplice sgSp) {

		// Sorts by target exon graph start position in descending order.
		if(sgSp.exon.graphStartPos > this.exon.graphStartPos) {
			return 1;
		}
		else if(sgSp.exon.graphStartPos < this.exon.graphStartPos) {
			return -1;
		}
		else {
			return 0;
		}
		
	}
	
	public boolean hasReads() {
		// The base edge never reports reads; the sample subclass overrides this.
		return false;
	}
}
