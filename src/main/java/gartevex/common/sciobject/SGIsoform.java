/*
 * Models one isoform as an ordered list of exon names plus per-exon spans on its protein sequence,
 * and answers lookups by exon name or by protein position. The constructor or the public fields
 * fill exonNames and protSeq. addIsoEx then appends spans, which are 1-based and inclusive, in the
 * order of the protein. Slicing, length, position lookup and feature-span extraction all read
 * those spans. Splice-graph exons supply nucleotide sequence to build or size the full transcript.
 */
package gartevex.common.sciobject;

import java.util.ArrayList;

public class SGIsoform implements Comparable<SGIsoform> {
	public int id;
	public String exonList;
	public ArrayList<String> exonNames = null;
	public String protSeq;
	public boolean NMD;
	public double pct = 0.0;
	public double pct_2 = 0.0;
	public double rpkm_1 = -1;
	public double rpkm_2 = -1;
	public int predSplice = 0;
	public ArrayList<SGIsoformExon> isoExons = null;
	public ArrayList<SGIsoformFeature> isoFeatures = null;
	public int ntSize = 0;
	
	public SGIsoform() {
		exonNames = new ArrayList<String>();
		isoExons = new ArrayList<SGIsoformExon>();
		isoFeatures = new ArrayList<SGIsoformFeature>(); 
	}
	public SGIsoform(int isoformID, String exonList,	String protSeq, 
			boolean NMD, double pct) {
		this.id = isoformID;
		this.exonList = exonList;
		this.exonNames = new ArrayList<String>();
		// The exon list is colon-separated, so "1:2.1:3" yields three names in that order.
		for(String exonName : exonList.split(":")) {
			this.exonNames.add(exonName);
		}
		this.isoExons = new ArrayList<SGIsoformExon>();
		this.isoFeatures = new ArrayList<SGIsoformFeature>(); 
		this.protSeq = protSeq;
		this.NMD = NMD;
		this.pct = pct;
	}
	public String getExonSeq(String exName) {
		for(SGIsoformExon isoEx : isoExons) {
			if(isoEx.exName.equals(exName)) {
				// A start of 0 or less marks an exon with no coding residues, so it has no protein
				// slice.
				if(isoEx.start_pos <= 0) {
					return "";
				}
				// Converts the 1-based inclusive span to substring bounds: start 3, stop 5 gives
				// substring(2, 5), which is residues 3 to 5.
				return this.protSeq.substring(isoEx.start_pos - 1, isoEx.stop_pos);
			}
		}
		return "";
	}
	public boolean hasExon(String exName) {
		for(SGIsoformExon isoEx : isoExons) {
			if(isoEx.exName.equals(exName)) {
				return true;
			}
		}
		return false;
	}
	public int getSeqLen(String exName) {
		for(SGIsoformExon isoEx : isoExons) {
			if(isoEx.exName.equals(exName)) {
				// Only the first exon with the name counts, and no check is made for a start of 0
				// or less.
				return isoEx.stop_pos - isoEx.start_pos + 1;
			}
		}
		return 0;		
	}
	public void addIsoEx(String exName, int start, int stop, int frame) {
		SGIsoformExon sgIsoEx = new SGIsoformExon(exName, start, stop, frame);
		this.isoExons.add(sgIsoEx);
	}
	public void addIsoFeature(int id, String type, String desc, int start, int stop, double identity, int priority) {
		
		SGIsoformFeature sgIsoFtr = new SGIsoformFeature(id, type, desc, start, stop, identity, priority);
		this.isoFeatures.add(sgIsoFtr);		
	}
	public void addIsoFeature(int id, String type, String desc, int start, int stop, double identity, int priority,
			String exLocation, String exon) {
		
		SGIsoformFeature sgIsoFtr = new SGIsoformFeature(id, type, desc, start, stop, identity, priority, exLocation, exon);
		this.isoFeatures.add(sgIsoFtr);		
		
	}
	public void setProteinEnd(int protLen) {
		if(isoExons.size() > 0) {
			SGIsoformExon sgIsoEx =  isoExons.get(isoExons.size() - 1);
			// Only the last span is stretched to the protein length; nothing changes when no spans
			// exist.
			sgIsoEx.stop_pos = protLen;				
		}
	}
	/**
	 * Determine if the name in the parameter is the first coding exon name
	 * contained in this isoform
	 */
	public boolean isFirstCoding(String name) {

		if(isoExons.size() > 0) {
			return name.equals(isoExons.get(0).exName);
		}
		else {
			return false;
		}
	}
	public String getExonPosition(int pos) {
		String exonPos = "";
		for(int i = 0; i < isoExons.size(); i++) {
			SGIsoformExon isoEx = isoExons.get(i);
			// Returns the first span containing pos inclusively, or "" when no span covers it.
			if(pos >= isoEx.start_pos && pos <= isoEx.stop_pos){
				exonPos = isoEx.exName;
				break;
			}
		}
		return exonPos;
	}
	@Override
	public int compareTo(SGIsoform iso) {
		
		// Orders by combined pct and pct_2 in descending order: with this at 30+10=40 and the
		// other at 25, the result is -1, so sorting puts the higher total first.
		if(iso.pct + iso.pct_2 < this.pct + this.pct_2) {
			return -1;
		}
		else if(iso.pct + iso.pct_2 > this.pct + this.pct_2) {
			return 1;
		}
		else {
			return 0;
		}
	}
	public String getIsoNtSeq(SpliceGraph sg) {
		StringBuffer sequence = new StringBuffer();		
		
		for(String exName : this.exonNames) {
			// Names not present in the graph add nothing, and only the first graph exon with a
			// matching name is used.
			for(SGExon ex : sg.exons) {
				if(ex.name.equals(exName)) {
					sequence.append(ex.ntSeq);
					break;
				}
			}
		}
		return sequence.toString();
	}
	public void setIsoNtSize(SpliceGraph sg) {
		int size = 0;
		
		for(String exName : this.exonNames) {
			for(SGExon ex : sg.exons) {
				if(ex.name.equals(exName)) {
					size += ex.ntSeq.length();
					break;
				}
			}
		}
		this.ntSize = size;
	}
	public boolean equals(SGIsoform iso) {
		
		// Isoforms match on protein, NMD flag and pairwise exon spans in order; exon names and
		// frames are not compared.
		if(!iso.protSeq.equals(this.protSeq))
			return false;
		else if(iso.NMD != this.NMD)
			return false;
		else if(iso.isoExons.size() != this.isoExons.size())
			return false;
		else {
			
			for(int i = 0; i < this.isoExons.size(); i++) {
				if(this.isoExons.get(i).start_pos != iso.isoExons.get(i).start_pos)
					return false;
				else if(this.isoExons.get(i).stop_pos != iso.isoExons.get(i).stop_pos)
					return false;
			}
			return true;
		}
	}
	
	public ArrayList<String> getFeatureSpanRawData(SGIsoformFeature feature) {
		
		
		ArrayList<String> ret = new ArrayList<String>();
		// The start exon comes from the feature itself, while the end exon is found from the stop
		// position among the isoform's spans.
		String startExonName = feature.exonName;
		String endExonName = this.getExonPosition(feature.stop);
		String matchStartExonSeq = null;
		String matchEndExonSeq = null;
		int pos = 0;
		int posInStartExon = 0;
		int posInEndExon	= 0;
		int exonNo;
		boolean endExonFound;
		
		// Get the position of the start point within the start exon
		pos = 0;
		for(String exonName : this.exonNames) {
			if(exonName.equals(startExonName))
				break;
			else {
				pos += this.getSeqLen(exonName);
			}
		}
		// pos is the summed length of exons before the start exon, so this is a 0-based offset:
		// with exon A of length 10 first and a feature start of 14 in exon B, the offset is
		// 14-10-1=3.
		posInStartExon = feature.start - pos - 1;
		matchStartExonSeq = this.getExonSeq(startExonName).substring(posInStartExon);		
		
		// Get the position of the end point of the feature within the end exon
		pos = 0;
		endExonFound = false;
		for(String exonName : this.exonNames) {
			
			if(exonName.equals(endExonName)) {
				endExonFound = true;
				break;
			}
			else {
				pos += this.getSeqLen(exonName);
			}
		}
		if(endExonFound) {
			// The stop is inclusive, so feature stop 13 after 10 residues gives 3, which keeps the
			// first three residues of the end exon.
			posInEndExon = feature.stop - pos;
			matchEndExonSeq = this.getExonSeq(endExonName).substring(0, posInEndExon);
				
			// The result holds the start name, end name, start slice, end slice, then the names
			// strictly between them; it stays empty when the stop maps to no listed exon.
			ret.add(startExonName);
			ret.add(endExonName);
			ret.add(matchStartExonSeq);
			ret.add(matchEndExonSeq);
			for(exonNo = this.exonNames.indexOf(startExonName) + 1; exonNo < this.exonNames.indexOf(endExonName); exonNo++) {
				ret.add(this.exonNames.get(exonNo));
			}
		}
		return ret;
	}
}
