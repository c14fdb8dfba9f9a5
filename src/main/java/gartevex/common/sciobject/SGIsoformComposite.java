/*
 * Merges several isoforms of one splice graph into a shared coordinate space. Each graph exon gets
 * a fixed slot as wide as its longest protein piece, and the slots are placed end to end in graph
 * order. addIsoform counts isoform exons with the same name and protein slice together, and
 * features with the same reference location together. It maps each new feature's residues into the
 * composite coordinates. normalizeFeaturePct is meant to run after all isoforms are added, because
 * it divides by the pct totals those calls build up.
 */
package gartevex.common.sciobject;

import java.util.ArrayList;
import java.util.HashMap;

public class SGIsoformComposite {
	public ArrayList<SGIsoformExonComposite> isoExons;
	public ArrayList<SGIsoformFeatureComposite> isoFeatures;
	private double isoPctTotal = 0.0;
	private double isoPctTotal_2 = 0.0;
	private SpliceGraph sg;
	public int compositeSeqSize;
	private HashMap<String, Integer> exonStarts;
	private HashMap<String, Integer> exonSize;
	
	public SGIsoformComposite(SpliceGraph sg) {
		isoExons = new ArrayList<SGIsoformExonComposite>();
		isoFeatures = new ArrayList<SGIsoformFeatureComposite>();
		this.sg = sg;
		
		// Calculate total coding size of composite isoform
		compositeSeqSize = 0;
		int position = 0;
		exonStarts = new HashMap<String, Integer>();
		exonSize = new HashMap<String, Integer>();
		// With exons of maximum length 5 and 3, the starts are 0 and 5 and compositeSeqSize is 8.
		for(SGExon ex : sg.exons) {
			exonStarts.put(ex.name, new Integer(position));
			exonSize.put(ex.name, new Integer(ex.maxProtSeq));
			compositeSeqSize += ex.maxProtSeq;
			position += ex.maxProtSeq;
		}
	}
	
	public void addIsoform(SGIsoform iso) {
		this.isoPctTotal += iso.pct;
		this.isoPctTotal_2 += iso.pct_2;
		
		int[] map = getCompositeMap(iso);
		for(SGIsoformExon ex : iso.isoExons) {
			SGIsoformExonComposite compEx = findExon(ex.exName, iso.getExonSeq(ex.exName));
			
			if(compEx == null) {
				compEx = new SGIsoformExonComposite(ex.exName, iso.getExonSeq(ex.exName), iso.pct, iso.pct_2, iso.isFirstCoding(ex.exName));
				isoExons.add(compEx);
			}
			// Add to percentage
			else {	
				// Exon pct is capped at 100, but feature pct below is summed without a cap until
				// normalization.
				compEx.pct = Math.min(compEx.pct + iso.pct, 100.0);
				compEx.pct_2 = Math.min(compEx.pct_2 + iso.pct_2, 100.0);
			}
		}
		for(SGIsoformFeature feature : iso.isoFeatures) {
			SGIsoformFeatureComposite ftrComp = findFeature(feature.refLocation);
			if(ftrComp == null) {
				ftrComp = new SGIsoformFeatureComposite(feature.id, feature.featureType, 
						feature.featureDesc, feature.refLocation, iso.pct, iso.pct_2);
				// Feature positions are 1-based, while the map is indexed by 0-based isoform
				// residue.
				ftrComp.firstPosition = map[feature.start - 1];
				for(int i = feature.start; i <= feature.stop; i++) {
					ftrComp.compositePosition.add(map[i - 1]);
				}
				isoFeatures.add(ftrComp);				
			}
			else {
				ftrComp.pct += iso.pct;
				ftrComp.pct_2 += iso.pct_2;				
			}
		}
	}
	public void normalizeFeaturePct() {
		for(SGIsoformFeatureComposite ftr : isoFeatures) {
			if(this.isoPctTotal > 0)
				ftr.pct = ftr.pct * 100 / this.isoPctTotal;
			if(this.isoPctTotal_2 > 0)
				ftr.pct_2 = ftr.pct_2 * 100 / this.isoPctTotal_2;
		}
	}
	/**
	 * This function returns the SGIsoformExonComposite with the same name
	 * and sequence
	 */
	private SGIsoformExonComposite findExon(String name, String sequence) {

		for(SGIsoformExonComposite compEx : this.isoExons) {
			if(compEx.exName.equals(name) && compEx.sequence.equals(sequence))
				return compEx;
		}
		return null;
	}
	/**
	 * This function finds a feature with the same location on the protein as the
	 * one specified
	 */
	private SGIsoformFeatureComposite findFeature(String refLocation) {
		for(SGIsoformFeatureComposite ftrComp : this.isoFeatures) {
			if(ftrComp.refLocation.equals(refLocation))
				return ftrComp;
		}
		return null;
	}
	
	private int[] getCompositeMap(SGIsoform iso) {
		// Indexed by composite position and holds the isoform residue index, with -1 where the
		// isoform has no residue.
		int[] map = new int[this.compositeSeqSize];
		
		for(int i = 0; i < map.length; i++)
			map[i] = -1;
		
		int isoformPosition = 0;
		for(int i = 0; i < iso.isoExons.size(); i++) {
			SGIsoformExon ex = iso.isoExons.get(i);
			
			int size = 0;
			if(ex.start_pos > 0)
				size = ex.stop_pos - ex.start_pos + 1;
			
			int start = exonStarts.get(ex.exName);
			// A first exon shorter than its slot is right-aligned: a slot at 5 with width 6 and a
			// 4-residue exon fills 7 to 10.
			if(i == 0 && size < this.exonSize.get(ex.exName)) {				
				start += this.exonSize.get(ex.exName) - size;				
			}
			int stop = start + size - 1;
			
			for(int j = start; j <= stop; j++) {
				map[j] = isoformPosition;
				isoformPosition++;
			}
		}
		
		// Invert the map
		int[] invert = new int[isoformPosition + 1];
		for(int i = 0; i < map.length; i++) {
			if(map[i] > -1) {
				invert[map[i]] = i;
			}
		}		
		return invert;	
	}
}
