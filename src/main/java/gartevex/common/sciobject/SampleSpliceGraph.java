/*
 * Adds per-sample totals, the highest splice score and recorded alternative splicing events to a
 * splice graph. Events are held two ways: as unique names in one '|'-joined string, and as
 * SpliceEvent objects in a list that is joined on demand.
 */
package gartevex.common.sciobject;

import java.util.ArrayList;

import gartevex.common.sciobject.exonattrib.AttribType;

public class SampleSpliceGraph extends SpliceGraph {

	public int sample_id;
	public int total_reads = 0;
	public double rpkm = 0;
	public double alt_splice_score = 0; // Maximum of all the splice scores for this gene and sample
	public ArrayList<SpliceEvent> spliceEvents = new ArrayList<SpliceEvent>();  // For storing the specific type of AS event when loading the data. 
	public String splice_events = ""; // Holds any type of AS event, separated by '|'
	public double bio_impact_score = 0.0;
	public String bio_events = "";
	public double isoforms_below_threshold = 0.0;
	public double isoforms_with_broken_path = 0.0;
	
	public ArrayList<SampleExon> getFirstSampleExons() {
		ArrayList<SampleExon> firstExons = new ArrayList<SampleExon>();
		
		for(SGExon exon : exons) {
			if(exon.hasAttrib(AttribType.FIRST_EXON)) {
				// This assumes every exon in a sample graph is a SampleExon.
				firstExons.add((SampleExon)exon);
			}
		}
		return firstExons;
	}
	
	public void incrementSpliceScore(double score) {
		// Keeps the maximum seen, not a running sum.
		if(score > this.alt_splice_score)
			this.alt_splice_score = score;
	}
	
	public void addSpliceEvent(String event) {
		// Checks whole '|'-separated entries: with "ES|IR", adding "IR" changes nothing, while "I"
		// is appended because it matches no entry.
		if(!this.splice_events.equals(event) &&
		   !this.splice_events.startsWith(event + "|") &&
		   !this.splice_events.endsWith("|" + event) &&
		   !this.splice_events.contains("|" + event + "|")) {
			this.splice_events += (this.splice_events.equals("") ? "" : "|") + event;
		}
		
	}
	public void addSpliceEvent(SpliceEvent event) {
		// The list keeps duplicates and is separate from splice_events.
		this.spliceEvents.add(event);
	}
	
	public String getSpliceEventsAsString() {
		
		String output = "";
		
		if(spliceEvents.size() > 0) {
			output = spliceEvents.get(0).toString();
			for(int i = 1; i < spliceEvents.size(); i++) {
				output = output + "|" + spliceEvents.get(i).toString();				
			}
		}
		return output;
	}
}
