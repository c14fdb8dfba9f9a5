/*
 * Collects one gene's two-group counts: gene-level reads and RPKM from the constructor, then
 * splices, exons, attributes and isoforms added one by one. Splices are indexed by from_exon_id,
 * so an exon's outgoing junctions take one lookup while incoming ones need the full scan in
 * getToSplices. activeSpliceOuts and activeSpliceIns test whether both groups show splice activity
 * above a threshold around an exon, and activeSpliceIns finds nothing unless that exon was first
 * added through addExon. Splice events accumulate in a list that getSpliceEventsAsString joins
 * with "|".
 */
package gartevex.analyze.sciobj.group;

import java.util.ArrayList;
import java.util.HashMap;

import gartevex.analyze.sciobj.FeatureCounts;
import gartevex.common.sciobject.SpliceEvent;

public class GeneGroupCounts {

	public double avg_reads_gp1;
	public double avg_reads_gp2;
	public double avg_rpkm_gp1;
	public double avg_rpkm_gp2;
	public double rpkm_std_gp1;
	public double rpkm_std_gp2;
	public int num_samp_gp1;
	public int num_samp_gp2;

	public double iso1_total_pct = 0;
	public double iso2_total_pct = 0;

	public double splice_change_abundance = 0;
	public ArrayList<SpliceEvent> spliceEvents = new ArrayList<SpliceEvent>();
	public String events = "";
	public double bioscore = 0;
	public String bioEvents = "";
	
	/**
	 * Key is a splice's from_exon_id; each list holds every junction leaving that exon, in
	 * insertion order.
	 */
	public HashMap<Integer, ArrayList<SpliceGroupCounts>> splices = new HashMap<Integer, ArrayList<SpliceGroupCounts>>();
	/**
	 * One entry per exon_id; adding a second exon with the same id replaces the first.
	 */
	public HashMap<Integer, ExonGroupCounts> exons = new HashMap<Integer, ExonGroupCounts>();
	public HashMap<String, ArrayList<AttribGroupCounts>> attribs = new HashMap<String, ArrayList<AttribGroupCounts>>();
	/**
	 * Not initialized here, so it stays null until assigned.
	 */
	public HashMap<String, FeatureCounts> features;
	public ArrayList<IsoformGroupCounts> isoforms = new ArrayList<IsoformGroupCounts>();


	public GeneGroupCounts(double r1, double r2,
			double rpkm1, double rpkm2, double std1, double std2,
			int samps1, int samps2) {
		this.avg_reads_gp1 = r1;
		this.avg_reads_gp2 = r2;
		this.avg_rpkm_gp1 = rpkm1;
		this.avg_rpkm_gp2 = rpkm2;
		this.rpkm_std_gp1 = std1;
		this.rpkm_std_gp2 = std2;
		this.num_samp_gp1 = samps1;
		this.num_samp_gp2 = samps2;
	}

	public void addSplice(SpliceGroupCounts sc) {
		ArrayList<SpliceGroupCounts> sList = this.splices.get(sc.from_exon_id);
		if (sList == null) {
			sList = new ArrayList<SpliceGroupCounts>();
			splices.put(sc.from_exon_id, sList);
		}
		sList.add(sc);
	}

	public void addExon(ExonGroupCounts ex) {
		exons.put(ex.exon_id, ex);
	}

	public void addAttrib(AttribGroupCounts attrib) {
		ArrayList<AttribGroupCounts> aList = this.attribs.get(attrib.attrib_type);
		if (aList == null) {
			aList = new ArrayList<AttribGroupCounts>();
			attribs.put(attrib.attrib_type, aList);
		}
		aList.add(attrib);
	}

	public void addIsoform(IsoformGroupCounts iso) {
		isoforms.add(iso);
	}
	
	/**
	 * Scans every outgoing list and collects splices whose to_exon_id matches; returns an empty
	 * list, not null, when none match.
	 */
	public ArrayList<SpliceGroupCounts> getToSplices(int toExon) {
		ArrayList<SpliceGroupCounts> spliceTo = new ArrayList<SpliceGroupCounts>();
		for (int curExon: splices.keySet()) {
			ArrayList<SpliceGroupCounts> spliceOut = splices.get(curExon);
			for (SpliceGroupCounts curSplice: spliceOut) {
				if (curSplice.to_exon_id == toExon) {
					spliceTo.add(curSplice);
				}
			}
		}
		return spliceTo;
	}
	
	/**
	 * True only when some outgoing splice exceeds threshold in group 1 and some splice, possibly a
	 * different one, does in group 2; checking after each splice lets it stop early.
	 */
	public boolean activeSpliceOuts(int exonID, double threshold) {
		boolean samp1_reads = false;
		boolean samp2_reads = false;

		if (!splices.containsKey(exonID))
			return false;
		ArrayList<SpliceGroupCounts> spliceOut = splices.get(exonID);
		for (SpliceGroupCounts curSplice: spliceOut) {
			if (curSplice.avg_reads_gp1 > threshold) {
				samp1_reads = true;
			}
			if (curSplice.avg_reads_gp2 > threshold) {
				samp2_reads = true;
			}
			if (samp1_reads && samp2_reads)
				return true;
		}
		return false;
	}
	
	public boolean activeSpliceIns(int exonID, double threshold) {
		boolean samp1_reads = false;
		boolean samp2_reads = false;

		if (!exons.containsKey(exonID))
			return false;
		ExonGroupCounts ex = exons.get(exonID);
		ArrayList<SpliceGroupCounts> spliceIn = getToSplices(exonID);
		for (SpliceGroupCounts curSplice: spliceIn) {
			// Tests the splice's share of reads against the exon's own reads, e.g. splice 30 and
			// exon 10 give 30/40 = 0.75; the > 0 guard skips zero-read splices and so avoids 0/0
			// when the exon also has 0 reads.
			if (curSplice.avg_reads_gp1 > 0 && curSplice.avg_reads_gp1 / (curSplice.avg_reads_gp1 + ex.avg_reads_gp1) > threshold) {
				samp1_reads = true;
			}
			if (curSplice.avg_reads_gp2 > 0 && curSplice.avg_reads_gp2 / (curSplice.avg_reads_gp2 + ex.avg_reads_gp2) > threshold) {
				samp2_reads = true;
			}
			if (samp1_reads && samp2_reads)
				return true;
		}
		return false;
	}
	
	/**
	 * Keeps the running maximum; since it starts at 0, negative values never replace it.
	 */
	public void updateSpliceAbundance(double sca) {
		if (sca > this.splice_change_abundance)
			this.splice_change_abundance = sca;
	}
	
	public void addSpliceEvent(SpliceEvent event) {
		this.spliceEvents.add(event);
	}
	
	/**
	 * Empty string when there are no events; otherwise events A, B, C give "A|B|C".
	 */
	public String getSpliceEventsAsString() {
		String output = "";
		if (this.spliceEvents.size() > 0) {
			output = this.spliceEvents.get(0).toString();
			for (int i=1; i < this.spliceEvents.size(); i++) {
				output += "|" + this.spliceEvents.get(i).toString();
			}
			return output;
		}
		return output;
	}
}
