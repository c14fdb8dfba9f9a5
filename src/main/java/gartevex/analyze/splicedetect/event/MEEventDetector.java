/*
 * Detects mutually exclusive splicing events in a sample splice graph. For an exon with several
 * outgoing splices, DetectAtExon tries every pair of splices that passes the read filter.
 * DetectFromGraphStructure turns each pair into AltSplice candidates that end where the two
 * branches rejoin, then collects and filters the sample paths for each branch.
 * ConvertToSpliceEventsSample pairs every path of one branch with every path of the other into a
 * SpliceEvent with PSI and magnitude. All graph lookups go through the query object inherited from
 * the base class.
 */
package gartevex.analyze.splicedetect.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gartevex.analyze.splicedetect.data.AltSplice;
import gartevex.analyze.splicedetect.data.SampleSpliceGraphQuerier;
import gartevex.analyze.splicedetect.data.SampleSplicePath;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceEvent;
import gartevex.common.sciobject.SpliceType;

public class MEEventDetector extends MultiStepEventDetector {

	public MEEventDetector(SampleSpliceGraphQuerier queryobj) {
		super(queryobj);
	}

	/**
	 * Returns zero or more candidates for one pair of out-splices of thisexon. Splice1 and Splice2
	 * keep the caller's order even when ex1 and ex2 are swapped below.
	 */
	public List<gartevex.analyze.splicedetect.data.AltSplice> DetectFromGraphStructure(SGExon thisexon,
			SGSplice splice1, SGSplice splice2) {
		List<gartevex.analyze.splicedetect.data.AltSplice> SpliceEvents = new ArrayList<gartevex.analyze.splicedetect.data.AltSplice>();
		// ex1 and ex2 are the exons the two splices lead into.
		SGExon ex1 = splice1.exon;
		SGExon ex2 = splice2.exon;
		// Orders the branch exons so that ex1 is the one the query places first. Only the local
		// exon variables are swapped, not the splices.
		if (query.ExonABeforeExonB(ex2, ex1)) {
			ex1 = splice2.exon;
			ex2 = splice1.exon;
		}
		// When ex2 is reachable from ex1, a candidate is made for each exon that is a direct
		// splice target of both ex1 and ex2, matched by id. With no shared target this branch
		// yields nothing.
		if (query.getExonsDownstream(ex1).contains(ex2)) {
			// 1. direct connect
			// 2. exons indirect connect, but not mutually exclusive
			List<SGExon> ex2connected = new ArrayList<SGExon>();
			for (SGSplice ex2out : ex2.spliceOut) {
				ex2connected.add(ex2out.exon);
			}
			for (SGSplice ex1out : ex1.spliceOut) {
				for (SGExon ex2outex : ex2connected) {
					if (ex2outex.id == ex1out.exon.id) {
						SGExon exearliest = ex1out.exon;
						gartevex.analyze.splicedetect.data.AltSplice e = new gartevex.analyze.splicedetect.data.AltSplice();
						e.DetectedAt = thisexon;
						e.ExonsInvolved.add(thisexon);
						e.Splice1 = splice1;
						e.Splice2 = splice2;
						e.ExonsInvolved.add(ex1);
						e.ExonsInvolved.add(ex2);
						e.TerminateAt = exearliest;
						e.ExonsInvolved.add(exearliest);
						e.NumSplice1Paths = query.NumberOfPaths(e.Splice1.exon, exearliest);
						e.NumSplice2Paths = query.NumberOfPaths(e.Splice2.exon, exearliest);

						// Adds the exons lying between a branch exon and the terminator, meaning
						// those downstream of the branch exon and upstream of exearliest.
						Set<SGExon> DownstreamUpstreamOverlap1 = new HashSet<SGExon>(query.getExonsDownstream(ex1));
						DownstreamUpstreamOverlap1.retainAll(query.getExonsUpstream(exearliest));
						e.ExonsInvolved.addAll(DownstreamUpstreamOverlap1);

						Set<SGExon> DownstreamUpstreamOverlap2 = new HashSet<SGExon>(query.getExonsDownstream(ex2));
						DownstreamUpstreamOverlap2.retainAll(query.getExonsUpstream(exearliest));
						e.ExonsInvolved.addAll(DownstreamUpstreamOverlap2);
						SpliceEvents.add(e);
					}
				}
			}
		} else {
			// 1. mutual exclusive splicing
			// downstream overlap
			Set<SGExon> DownstreamOverlap = new HashSet<SGExon>(query.getExonsDownstream(ex1));
			// Keeps only exons reachable from both branches. The earliest of them is where the
			// branches rejoin, and if there are none no event is made for this pair.
			DownstreamOverlap.retainAll(query.getExonsDownstream(ex2));
			// check if there is common downstream exons
			if (!DownstreamOverlap.isEmpty()) {
				SGExon exearliest = query.getEarliestExon(DownstreamOverlap);
				gartevex.analyze.splicedetect.data.AltSplice e = new gartevex.analyze.splicedetect.data.AltSplice();
				e.DetectedAt = thisexon;
				e.ExonsInvolved.add(thisexon);
				e.Splice1 = splice1;
				e.Splice2 = splice2;
				e.ExonsInvolved.add(ex1);
				e.ExonsInvolved.add(ex2);
				e.TerminateAt = exearliest;
				e.ExonsInvolved.add(exearliest);
				e.NumSplice1Paths = query.NumberOfPaths(e.Splice1.exon, exearliest);
				e.NumSplice2Paths = query.NumberOfPaths(e.Splice2.exon, exearliest);

				Set<SGExon> DownstreamUpstreamOverlap1 = new HashSet<SGExon>(query.getExonsDownstream(ex1));
				DownstreamUpstreamOverlap1.retainAll(query.getExonsUpstream(exearliest));
				e.ExonsInvolved.addAll(DownstreamUpstreamOverlap1);

				Set<SGExon> DownstreamUpstreamOverlap2 = new HashSet<SGExon>(query.getExonsDownstream(ex2));
				DownstreamUpstreamOverlap2.retainAll(query.getExonsUpstream(exearliest));
				e.ExonsInvolved.addAll(DownstreamUpstreamOverlap2);
				SpliceEvents.add(e);
			}
		}
		// find all the path
		for (gartevex.analyze.splicedetect.data.AltSplice e : SpliceEvents) {

			// Every path from the source exon to the terminator is fetched and assigned to a
			// branch by its first splice. Paths starting with neither splice are dropped.
			List<SampleSplicePath> allPaths = query.FindPaths(e.DetectedAt, e.TerminateAt);

			// sort the paths by the splice they start with
			for (gartevex.analyze.splicedetect.data.SampleSplicePath currentPath : allPaths) {
				// if it's the path that contain the splice 1
				if (currentPath.SplicesInvolved.get(0).id == e.Splice1.id) {
					e.Splice1Paths.add(currentPath);
				} else if (currentPath.SplicesInvolved.get(0).id == e.Splice2.id) {
					e.Splice2Paths.add(currentPath);
				}
			}

			// filtering questionable path
			for (int i = e.Splice1Paths.size() - 1; i >= 0; i--) {

				// These loops run backwards so that removing index i does not shift indices still
				// to be visited. Paths for which containsSplice() reports true are discarded.
				if (e.Splice1Paths.get(i).containsSplice()) {
					e.Splice1Paths.remove(i);
				}
			}

			for (int i = e.Splice1Paths.size() - 1; i >= 0; i--) {

				// A Splice1 path that passes through the Splice2 exon does not exclude the other
				// branch, so it is discarded.
				if (e.Splice1Paths.get(i).ExonsInvolved.contains(e.Splice2.exon)) {
					e.Splice1Paths.remove(i);
				}
			}

			for (int i = e.Splice1Paths.size() - 1; i >= 0; i--) {
				gartevex.analyze.splicedetect.data.SampleSplicePath curpath = e.Splice1Paths.get(i);
				int exonNum = curpath.ExonsInvolved.size();
				boolean delete = false;
				// The second and second-to-last exons are the first and last exons inside the
				// branch. The path is dropped if the first has any incoming NO_SPLICE splice or
				// the last has any outgoing one. For a two-exon path these are the terminator and
				// the source exon.
				for (SGSplice spli : curpath.ExonsInvolved.get(1).spliceInto) {
					if (spli.type == SGSplice.SpliceType.NO_SPLICE) {
						delete = true;
						break;
					}
				}
				for (SGSplice spli : curpath.ExonsInvolved.get(exonNum - 2).spliceOut) {
					if (spli.type == SGSplice.SpliceType.NO_SPLICE) {
						delete = true;
						break;
					}
				}
				if (delete) {
					e.Splice1Paths.remove(i);
				}

			}

			// filtering questionable path
			for (int i = e.Splice2Paths.size() - 1; i >= 0; i--) {

				// The same three filters are applied to the Splice2 paths, with the roles of the
				// two branch exons swapped.
				if (e.Splice2Paths.get(i).containsSplice()) {
					e.Splice2Paths.remove(i);
				}
			}

			for (int i = e.Splice2Paths.size() - 1; i >= 0; i--) {

				if (e.Splice2Paths.get(i).ExonsInvolved.contains(e.Splice1.exon)) {
					e.Splice2Paths.remove(i);
				}
			}

			for (int i = e.Splice2Paths.size() - 1; i >= 0; i--) {
				gartevex.analyze.splicedetect.data.SampleSplicePath curpath = e.Splice2Paths.get(i);
				int exonNum = curpath.ExonsInvolved.size();
				boolean delete = false;
				for (SGSplice spli : curpath.ExonsInvolved.get(1).spliceInto) {
					if (spli.type == SGSplice.SpliceType.NO_SPLICE) {
						delete = true;
						break;
					}
				}
				for (SGSplice spli : curpath.ExonsInvolved.get(exonNum - 2).spliceOut) {
					if (spli.type == SGSplice.SpliceType.NO_SPLICE) {
						delete = true;
						break;
					}
				}
				if (delete) {
					e.Splice2Paths.remove(i);
				}

			}

		}
		return SpliceEvents;
	}

	@Override
	public List<SpliceEvent> DetectAtExon(SampleExon e) {
		List<SpliceEvent> output = new ArrayList<SpliceEvent>();
		// With one or no outgoing splice there is no pair to compare, so an empty list is
		// returned.
		if (e.spliceOut.size() > 1) {
			List<gartevex.analyze.splicedetect.data.AltSplice> temp = new ArrayList<gartevex.analyze.splicedetect.data.AltSplice>();
			// Detect the event(s) from graph theory analysis
			// For each pair of downstream splices,
			for (int i = 0; i < e.spliceOut.size() - 1; i++) {
				// Each unordered pair i<j is tested once, so three splices give pairs (0,1), (0,2)
				// and (1,2). A splice passes if it is not novel or, if novel, has at least
				// MinReads reads.
				for (int j = i + 1; j < e.spliceOut.size(); j++) {
					// only detects splices w/ enough reads or in database
					if ((!e.spliceOut.get(i).novel || ((SampleSplice) e.spliceOut.get(i)).total_reads >= MinReads)
							&& (!e.spliceOut.get(j).novel || ((SampleSplice) e.spliceOut.get(j)).total_reads >= MinReads)) {
						temp.addAll(DetectFromGraphStructure(e, e.spliceOut.get(i), e.spliceOut.get(j)));
					}
				}
			}
			output = ConvertToSpliceEventsSample(temp);
			return output;
		} else
			return output;
	}

	/**
	 * Builds a MUT_EXCLU event whose main exons appear only in path1 and whose alternative exons
	 * appear only in path2. Shared exons such as the source and terminator appear in neither set.
	 * The start and end exons are taken from path1.
	 */
	private SpliceEvent getEvent(SampleSplicePath path1, SampleSplicePath path2) {
		SpliceEvent se = new SpliceEvent(SpliceType.MUT_EXCLU);
		se.geneID = query.SG.geneSymbol;
		se.graphID = query.SG.id;
		for (SGExon exon : path1.ExonsInvolved) {
			if (!path2.ExonsInvolved.contains(exon)) {
				se.addExon(exon);
			}
		}
		for (SGExon exon : path2.ExonsInvolved) {
			if (!path1.ExonsInvolved.contains(exon)) {
				se.addExonAltPath(exon);
			}
		}
		if (hasNovelSplice(path1, path2)) {
			se.hasNovelSplice = true;
		}
		se.detectedAt = path1.ExonsInvolved.get(0);
		se.terminateAt = path1.ExonsInvolved.get(path1.ExonsInvolved.size() - 1);
		return se;
	}

	/**
	 * Emits one SpliceEvent for every combination of a Splice1 path and a Splice2 path. An
	 * AltSplice with an empty path list on either side yields none.
	 */
	@Override
	protected List<SpliceEvent> ConvertToSpliceEventsSample(List<gartevex.analyze.splicedetect.data.AltSplice> events) {
		ArrayList<SpliceEvent> output = new ArrayList<SpliceEvent>();
		for (gartevex.analyze.splicedetect.data.AltSplice e : events) {
			for (gartevex.analyze.splicedetect.data.SampleSplicePath path1 : e.Splice1Paths) {

				for (gartevex.analyze.splicedetect.data.SampleSplicePath path2 : e.Splice2Paths) {

					SpliceEvent se = getEvent(path1, path2);
					gartevex.analyze.splicedetect.data.SampleSplicePath earlierpath = path2;
					gartevex.analyze.splicedetect.data.SampleSplicePath laterpath = path1;
					// The earlier path is the one whose second exon comes first. If the query does
					// not place path1's second exon before path2's, path2 counts as earlier.
					if (query.ExonABeforeExonB(path1.ExonsInvolved.get(1), path2.ExonsInvolved.get(1))) {
						earlierpath = path1;
						laterpath = path2;
					}
					// Reads are divided by internal length so that branches of different size can
					// be compared. For example, 30 reads over 100 bases gives 0.3 and 10 reads
					// over 50 gives 0.2, so PSI is 0.3 / 0.5 = 0.6.
					double normearlierpathread = earlierpath.getInternalReadsDouble()
							/ (double) (earlierpath.getInternalLength());
					double normlaterpathread = laterpath.getInternalReadsDouble()
							/ (double) (laterpath.getInternalLength());

					se.PSI_denominator = normearlierpathread + normlaterpathread;
					// When both branches have no reads, the denominator is 0 and PSI keeps the
					// value SpliceEvent gave it.
					if (se.PSI_denominator > 0) {
						se.PSI = normearlierpathread / (normearlierpathread + normlaterpathread);
					}
					// path1counts always holds the earlier path's reads, whichever splice that
					// path began with.
					se.path1counts = earlierpath.getInternalReads();
					se.path2counts = laterpath.getInternalReads();

					SampleSpliceGraph ssg = (SampleSpliceGraph) query.SG;

					// Converts reads per base to reads per kilobase per million aligned reads. For
					// example, 0.3 per base is 300 per kilobase, and with 20,000,000 aligned reads
					// that becomes 300 / 20 = 15.
					double earlierpathRPKM = normearlierpathread * 1000 / (query.sampData.alignedReads_ / 1000000.0);
					double laterpathRPKM = normlaterpathread * 1000 / (query.sampData.alignedReads_ / 1000000.0);
					// Magnitude is the share of the graph's RPKM carried by the two branches,
					// capped at 1.
					se.magnitude = Math.min(1, (earlierpathRPKM + laterpathRPKM) / ssg.rpkm);

					output.add(se);
				}
			}
		}
		return output;
	}

}
