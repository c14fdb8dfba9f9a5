/*
 * Queries one sample's splice graph for read-weighted quantities: the RPKM flowing into or out of
 * an exon, reads on promoter and terminator exons beyond what their splices explain, and
 * read-weighted paths between two exons. It uses the parent's Promoters and Terminators
 * collections, path counts and upstream and downstream exon sets. It casts exons and splices to
 * SampleExon and SampleSplice, so the graph must hold those types. The constructor reads the
 * minimum novel-splice reads and a path-count cap from the SGAnalyzer configuration, and
 * shouldTraverseSplice decides which splices FindPaths follows, with subclasses able to override
 * it.
 */
package gartevex.analyze.splicedetect.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.querydata.SampleData;

public class SampleSpliceGraphQuerier extends SpliceGraphQuerier {
	/**
	 * Supplies readLength_, which FindPaths uses for new paths and for its short-exon threshold.
	 */
	public SampleData sampData;
	/**
	 * Subtracted twice from the read length to give the exon-size threshold, for example 100 -
	 * 2*10 = 80.
	 */
	protected int minOverlap;
	
	/**
	 * Novel splices need strictly more reads than this to be traversed; the configuration
	 * overrides the default.
	 */
	protected int MinReads = 2;
	/**
	 * A negative value turns off the path-count cap in FindPaths.
	 */
	protected int MaxPaths = -1;
	
	/**
	 * Orders exons by ascending graphStartPos, returning only the sign of the difference.
	 */
	protected class SGExonComparator implements Comparator<SGExon> {
	    public int compare(SGExon ex1, SGExon ex2) {
	    	int retval;
	    	double diff = ex1.graphStartPos - ex2.graphStartPos;
	    	if (diff < 0) {
	    		retval = -1;
	    	}
	    	else if (diff > 0) {
	    		retval = 1;
	    	}
	    	else {
	    		retval = 0;
	    	}
	    	return retval;
	    }
	}

	
	public SampleSpliceGraphQuerier(SampleSpliceGraph sg, SampleData samp1, int minoverlap) {
		super(sg);
		sampData = samp1;
		minOverlap = minoverlap;
		// If reading the configuration fails, the stack trace is printed and any value not yet
		// read keeps its default.
		try {
			Configuration conf = Configuration.get("SGAnalyzer");
			MinReads = conf.getInteger("Min_Reads", 2);
			MaxPaths =
					conf.getInteger(
							"SPLICE_DETECT_RECURSION_MAX_PATHS", -1);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each outbound splice adds its RPKM to splicesum. For targets that are not first exons, it
	 * also adds the target's RPKM scaled by this splice's share of the RPKM entering that target:
	 * a splice of 4 into an exon of 20 whose inbound splices total 10 adds 8. The method returns
	 * the larger sum, or only the splice sum if any target is a first exon.
	 */
	public double getRPKMToDownstream(SGExon ex) {
		boolean splicesToStartExon = false;
		double splicesum = 0, exsum = 0;
		for (SGSplice s : ex.spliceOut) {
			SampleSplice currentSplice = (SampleSplice) s;
			splicesum += currentSplice.rpkm;
			
			SampleExon nextex = (SampleExon) currentSplice.exon;
			if (!nextex.hasAttrib(AttribType.FIRST_EXON)) {
				double totalsum = 0;
				for (SGSplice sIn : nextex.spliceInto) {
					SampleSplice currentSIn = (SampleSplice) sIn;
					totalsum += currentSIn.rpkm;
				}
				exsum += nextex.rpkm * 
						(currentSplice.rpkm/totalsum);
			}
			else {
				splicesToStartExon = true;
			}
		}
		if (splicesToStartExon) {
				return splicesum;
		}
		else {
			return Math.max(exsum, splicesum);
		}
	}
	
	/**
	 * For each terminator, reads explained by outbound splices are the larger of the splice reads
	 * and the downstream-exon share, truncated to int. What remains is clamped at 0 and summed.
	 * Example: an exon of 100 reads with one 10-read splice into a 60-read exon whose inbound
	 * splices total 20 gives a share of 30, so max(30, 10) = 30 and the exon contributes 70.
	 */
	public int getTotalTerminatorReads(){
		int sumtotal = 0;
		for (SGExon pex : Terminators) {
			SampleExon currentExon = (SampleExon) pex;
			double sumOutboundSplices = 0;
			double sumOutboundExons = 0;
			for (SGSplice s: currentExon.spliceOut){
				SampleSplice currentSplice = (SampleSplice) s;
				sumOutboundSplices += currentSplice.total_reads;
				SampleExon descExon = (SampleExon) s.exon;
				double totalreads = descExon.total_reads;
				if (descExon.hasAttrib(AttribType.FIRST_EXON)) {
					sumOutboundExons += currentSplice.total_reads;
				}
				else {
					double sumsplicecounts = 0;
					for (SGSplice t : descExon.spliceInto) {
						sumsplicecounts += ((SampleSplice) t).total_reads;
					}
					sumOutboundExons += totalreads * currentSplice.total_reads / sumsplicecounts; 
				}
			}
			int outboundcounts = (int) (sumOutboundExons > sumOutboundSplices ? sumOutboundExons:sumOutboundSplices);
			sumtotal += (currentExon.total_reads - outboundcounts >0 ? currentExon.total_reads - outboundcounts : 0);
		}
		return sumtotal;
	}
	
	/**
	 * Sums size() over every terminator exon; this is the length that goes with
	 * getTotalTerminatorReads.
	 */
	public int getTotalTerminatorsLength(){
		int sumtotal = 0;
		for (SGExon pex : Terminators) {
			SampleExon currentExon = (SampleExon) pex;
			sumtotal += currentExon.size();
		}
		return sumtotal;
	}
	
	/**
	 * Mirror of getTotalTerminatorReads, using inbound splices, predecessor exons and the
	 * LAST_EXON attribute, summed over promoters.
	 */
	public int getTotalPromoterReads(){
		int sumtotal = 0;
		for (SGExon pex : Promoters) {
			SampleExon currentExon = (SampleExon) pex;
			double sumInboundSplices = 0;
			double sumInboundExons = 0;
			for (SGSplice s: currentExon.spliceInto){
				SampleSplice currentSplice = (SampleSplice) s;
				sumInboundSplices += currentSplice.total_reads;
				SampleExon predExon = (SampleExon) s.exon;
				double totalreads = predExon.total_reads;
				if (predExon.hasAttrib(AttribType.LAST_EXON)) {
					sumInboundExons += currentSplice.total_reads;
				}
				else {
					double sumsplicecounts = 0;
					for (SGSplice t : predExon.spliceOut) {
						sumsplicecounts += ((SampleSplice) t).total_reads;
					}
					sumInboundExons += totalreads * currentSplice.total_reads / sumsplicecounts; 
				}
			}
			int inboundcounts = (int) (sumInboundExons > sumInboundSplices ? sumInboundExons:sumInboundSplices);
			sumtotal += (currentExon.total_reads - inboundcounts >0 ? currentExon.total_reads - inboundcounts : 0);
		}
		return sumtotal;
	}

	/**
	 * Sums size() over every promoter exon.
	 */
	public int getTotalPromotersLength(){
		int sumtotal = 0;
		for (SGExon pex : Promoters) {
			SampleExon currentExon = (SampleExon) pex;
			sumtotal += currentExon.size();
		}
		return sumtotal;
	}
	
	/**
	 * Exon RPKM minus every outbound splice's RPKM; the result is not clamped and can be negative.
	 */
	public double getActualTerminatedRPKM(SGExon ex) {
		double actualrpkm = ((SampleExon) ex).rpkm;
		for (SGSplice s : ex.spliceOut) {
			SampleSplice currentSplice = (SampleSplice) s;
			actualrpkm -= currentSplice.rpkm;
		}
		return actualrpkm;
	}
	
	/**
	 * Mirror of getRPKMToDownstream over inbound splices; a predecessor that is a last exon makes
	 * it return only the splice sum.
	 */
	public double getRPKMFromUpstream(SGExon ex) {
		boolean splicesFromEndExon = false;
		double splicesum = 0, exsum = 0;
		for (SGSplice s : ex.spliceInto) {
			SampleSplice currentSplice = (SampleSplice) s;
			splicesum += currentSplice.rpkm;
			
			SampleExon prevex = (SampleExon) currentSplice.exon;
			if (!prevex.hasAttrib(AttribType.LAST_EXON)) {
				double totalsum = 0;
				for (SGSplice sOut : prevex.spliceOut) {
					SampleSplice currentSOut = (SampleSplice) sOut;
					totalsum += currentSOut.rpkm;
				}
				exsum += prevex.rpkm * 
						(currentSplice.rpkm/totalsum);
			}
			else {
				splicesFromEndExon = true;
			}
		}
		if (splicesFromEndExon) {
				return splicesum;
		}
		else {
			return Math.max(exsum, splicesum);
		}
	}
	
	/**
	 * Exon RPKM minus every inbound splice's RPKM, not clamped.
	 */
	public double getActualOriginatedRPKM(SGExon ex) {
		double actualrpkm = ((SampleExon) ex).rpkm;
		for (SGSplice s : ex.spliceInto) {
			SampleSplice currentSplice = (SampleSplice) s;
			actualrpkm -= currentSplice.rpkm;
		}
		return actualrpkm;
	}
	
	/**
	 * Known splices are always followed. With the default MinReads of 2, a novel splice with 2
	 * reads is skipped and one with 3 is followed.
	 */
	public boolean shouldTraverseSplice(SGSplice sp) {
		SampleSplice splice = (SampleSplice) sp;
		if (! splice.novel) {
			return true;
		}
		
		//novel splices need more than MinReads reads
		if (splice.total_reads > MinReads) {
			return true;
		}
		
		return false;
	}

	public ArrayList<SampleSplicePath> FindPathsExcludingSplice(SGExon ex1, SGExon ex2,
			SGSplice exclude) {
			//TODO: implement (copy path finding) 
			//but exclude the one splice
		return null;
	}
	
	public ArrayList<SampleSplicePath> FindPathsIncludingSplice(SGExon ex1, SGSplice splice,
			SGExon ex2) {
			//TODO: implement - find paths from ex1 to splice, then from splice to ex2,
			// and cross-merge the paths accordingly
		return null;
	}
	
	/**
	 * Builds read-weighted paths from ex1 to ex2 by dynamic programming over the exons between
	 * them, extending each parent exon's stored paths by each splice and estimating a read count
	 * for every path.
	 */
	public List<SampleSplicePath> FindPaths(SGExon ex1, SGExon ex2) {
		//determine if there are any paths inbetween
		List<SampleSplicePath> output = new ArrayList<SampleSplicePath>();
		
		// With MaxPaths 5, a pair joined by 6 paths gives an empty list; with -1 there is no cap.
		if (this.NumberOfPaths(ex1,ex2) <= 0 || 
				(MaxPaths >= 0 && NumberOfPaths(ex1, ex2) > MaxPaths)) {
			return output;
		}
		
		//search through downstream exons
		//which are also upstream of ex2
		Map<Integer, List<SampleSplicePath>> exonPathListStore
			= new HashMap<Integer, List<SampleSplicePath>>();
		// exonPathListStore maps an exon id to the paths that end at that exon; pulledExons
		// collects the exons lying both downstream of ex1 and upstream of ex2.
		List<SampleExon> pulledExons = new ArrayList<SampleExon>();
		
		// The exons are then sorted by start position and ex2 is appended last, so each exon's
		// stored paths are built before a downstream exon extends them.
		for (SGExon ex : this.getExonsDownstream(ex1)) {
			if (this.getExonsUpstream(ex2).contains(ex)) {
				pulledExons.add((SampleExon) ex);
			}
		}
		//pulledExons now contains all such exons

		//need to sort them by graph start position
		Collections.sort(pulledExons, new SGExonComparator());
		
		//add the end exon as well for "stopping point"
		pulledExons.add((SampleExon) ex2);
		
		//now traverse through them, from upstream to downstream
		
		//for every exon:
		//	for every exon spliced into that exon
		//		for every path in that parent
		//			create a merge of path+splice
		//			skip if the splice doesn't have > min_reads 
		//					and is novel
		//	distribute the exon's internal reads over the paths by weight
		//	(not for ex2)
		
		for (int i=0; i < pulledExons.size(); i++) {
			// Paths ending at this exon, built from every traversable inbound splice.
			SampleExon currentEx = pulledExons.get(i);
			List<SampleSplicePath> currentPaths = new ArrayList<SampleSplicePath>();
			
			for (int j=0; j < currentEx.spliceInto.size(); j++) {
				SampleSplice currentSplice = (SampleSplice) currentEx.spliceInto.get(j);

				if (! this.shouldTraverseSplice(currentSplice)) {
					continue;
				}
				
				// A parent with no stored paths, such as ex1, is seeded with a single path
				// starting at that exon.
				if (!exonPathListStore.containsKey(currentSplice.exon.id)) {
					List<SampleSplicePath> newEntry = new ArrayList<SampleSplicePath>();
					SampleSplicePath pathStartingThere
						= new SampleSplicePath(sampData.readLength_,
								minOverlap, currentSplice.exon);
					newEntry.add(pathStartingThere);
					exonPathListStore.put(currentSplice.exon.id, newEntry);
				} 

				List<SampleSplicePath> currentPathsForSplice =
						exonPathListStore.get(currentSplice.exon.id);
						
				//calculate total weight in paths thru the splice
				double totalWeightOfSpliceInPaths = 0;
				// The parent's path weights, used further down to split this splice's reads among
				// those paths.
				for (int k=0; k<currentPathsForSplice.size(); k++) {
					totalWeightOfSpliceInPaths
						+= currentPathsForSplice.get(k).getWeight();
				}
				
				//total reads of the splices leaving the parent exon
				double totalWeightOfSpliceOutPathsPrev = 0;
				// Reads leaving the parent, used to give this splice its share of each parent
				// path's reads.
				for (int k=0; k < currentSplice.exon.spliceOut.size(); k++) {
					SampleSplice currentSpliceOut = 
						(SampleSplice) currentSplice.exon.spliceOut.get(k);
					totalWeightOfSpliceOutPathsPrev
						+= currentSpliceOut.total_reads;
				}
				
				//total reads of the splices entering the parent exon
				double totalWeightOfSpliceInPathsPrev = 0;
				// Reads entering the parent, used only by the short-exon correction.
				for (int k=0; k < currentSplice.exon.spliceInto.size(); k++) {
					SampleSplice currentSpliceIn =
						(SampleSplice) currentSplice.exon.spliceInto.get(k);
					totalWeightOfSpliceInPathsPrev += 
						currentSpliceIn.total_reads;
				}
				
				// Each parent path is copied, so the parent's stored paths stay unchanged while
				// the copy is extended with this splice.
				for (int k=0; k < currentPathsForSplice.size(); k++) {
					SampleSplicePath tempPath = 
						currentPathsForSplice.get(k).copy();
					
						//scale the parent path's reads by this splice's
						// share of the reads leaving the parent exon
					if (totalWeightOfSpliceOutPathsPrev == 0) {
						// When every outbound splice has zero reads the share is even. Otherwise a
						// parent path of 50 reads through a splice carrying 30 of 60 outgoing
						// reads keeps 25.
						tempPath.reads = 1.0 / currentSplice.exon.spliceOut.size()
										 * currentPathsForSplice.get(k).reads;
					}
					else {
						tempPath.reads = currentSplice.total_reads / totalWeightOfSpliceOutPathsPrev
									 * currentPathsForSplice.get(k).reads;
					}
					
						//add the association with this split
					tempPath.SplicesInvolved.add(currentSplice);
						
					double currentSpliceTotalReads = currentSplice.total_reads;
					
					//if the parent exon is as short or shorter than the read length,
					// then the reads could have started before it,
					// so subtract other splice reads 
					if (currentSplice.exon.size() <= (sampData.readLength_ - 2*minOverlap)) {
						// For a parent inside the range that is no longer than the threshold, the
						// splice reads become the parent's reads minus its inbound splice reads,
						// clamped at 0, times this splice's outgoing share. With a threshold of
						// 80, a 60-base parent with 40 reads, 15 inbound reads and a 30/60 share
						// gives 12.5.
						boolean applyCorrection = false;
						for (int m=0; m<pulledExons.size(); m++) {
							if (pulledExons.get(m).id == currentSplice.exon.id) {
								applyCorrection = true;
								break;
							}
						}
						if (applyCorrection) {
							currentSpliceTotalReads = ((SampleExon) currentSplice.exon).total_reads
								- totalWeightOfSpliceInPathsPrev;
							if (currentSpliceTotalReads < 0) {
								currentSpliceTotalReads = 0;
							}
							if (totalWeightOfSpliceOutPathsPrev==0) {
								currentSpliceTotalReads *= 1.0/currentSplice.exon.spliceOut.size();
							}
							else {
								currentSpliceTotalReads *= currentSplice.total_reads / totalWeightOfSpliceOutPathsPrev;
							}
						}
					}
						
						//split the splice reads among the paths
						// proportional to weight of this path
					if (totalWeightOfSpliceInPaths==0) {
						// The splice reads are split among the parent paths by weight share, or
						// evenly when all weights are zero.
						tempPath.reads += 1.0 / currentPathsForSplice.size()
								* currentSpliceTotalReads;
					}
					else {
						tempPath.reads += currentPathsForSplice.get(k).getWeight() / totalWeightOfSpliceInPaths
								* currentSpliceTotalReads;
					}

					currentPaths.add(tempPath);
				}
			}
			
			// Only exons longer than the threshold get internal reads: total reads minus inbound
			// and outbound splice reads, clamped at 0.
			double exonInternalReads = 0;
			//if the exon is longer than the read length, subtract
			// reads from containing splices
			if (currentEx.size() > sampData.readLength_ - 2*minOverlap) {
				exonInternalReads = currentEx.total_reads;
				for (SGSplice spli : currentEx.spliceInto) {
					exonInternalReads -= ((SampleSplice) spli).total_reads;
				}
				for (SGSplice spli : currentEx.spliceOut) {
					exonInternalReads -= ((SampleSplice) spli).total_reads;
				}
			}
			if (exonInternalReads < 0) {
				exonInternalReads = 0;
			}
				
				
			double totalWeightOfPaths = 0;
			for (int k=0; k < currentPaths.size(); k++) {
				totalWeightOfPaths += currentPaths.get(k).getWeight();
			}
				
			for (int k=0; k < currentPaths.size(); k++) {
				SampleSplicePath tempPath = currentPaths.get(k);
				// ex2 is last and gets no internal reads, so paths carry reads only up to the
				// target.
				if (i < pulledExons.size()-1) {
					if (totalWeightOfPaths == 0) {
						tempPath.reads += 1.0/currentPaths.size() * exonInternalReads;
					}
					else {
						tempPath.reads += tempPath.getWeight() / totalWeightOfPaths
								* exonInternalReads; 
					}
				}
				// Every path, including those ending at ex2, records the current exon.
				tempPath.ExonsInvolved.add(currentEx);
			}
				
				// Replaces any seeded entry for this exon.
				exonPathListStore.put(currentEx.id, currentPaths);
				
			}
				
		
		// ex2 is always processed, so its entry exists.
		List<SampleSplicePath> lastExonPaths = exonPathListStore.get(ex2.id);
		for (int k=0; k < lastExonPaths.size(); k++) {
			//prune paths down to those that were supposed to begin from
			// ex1
			if (lastExonPaths.get(k).ExonsInvolved.get(0).id==ex1.id) {
				// Only paths whose first involved exon is ex1 are kept; this drops paths seeded
				// from other parents.
				output.add(lastExonPaths.get(k));
			}
		}
		return output;
	}
	
}
