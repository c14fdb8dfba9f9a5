/*
 * Finds exon-skip-like events by looking, at each exon with more than one outgoing splice, for
 * target exons that can be reached by more than one path. For each qualifying splice,
 * DetectFromGraphStructure builds an AltSplice that splits the paths into the direct splice and
 * all other routes. ConvertToSpliceEventsSample then pairs each direct path with each longer path.
 * getEvent classifies each pair, and the read densities of the two paths give PSI, counts and
 * magnitude.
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

/**
 * Subclass for the detection of exon skip (ES) event. 
 *
 */
public class ESEventDetector extends MultiStepEventDetector{

	public ESEventDetector(SampleSpliceGraphQuerier queryobj){
		super(queryobj);
	}
	
	
	/* Finds alternative paths between thisexon and the exon reached by splice1.
	 * @param thisexon	Current exon
	 * @param splice1	Splice leaving the current exon
	 * @return			The detected events, empty if only one path exists
	 */
	public List<AltSplice> DetectFromGraphStructure(SGExon thisexon,SGSplice splice1){
		List<AltSplice> SpliceEvents=new ArrayList<AltSplice>();
		SGExon ex2=splice1.exon;
		// More than one path is needed because splice1 alone already gives one path from thisexon
		// to ex2.
		if(query.NumberOfPaths(thisexon, ex2)>1){
			AltSplice e = new AltSplice();

			e.DetectedAt=thisexon;
			e.TerminateAt=ex2;
			e.ExonsInvolved.add(thisexon);
			e.Splice1=splice1;
			e.Splice2=null;
			e.ExonsInvolved.add(ex2);
			e.NumSplice1Paths=1;
			// Every path except the direct one is counted as alternative, so 3 paths give 1 and 2.
			e.NumSplice2Paths=query.NumberOfPaths(thisexon, ex2)-1;
			// Exons that are both downstream of thisexon and upstream of ex2 lie between the two
			// ends, so they join the involved exons.
			Set<SGExon> DownstreamUpstreamOverlap= new HashSet<SGExon>(query.getExonsDownstream(thisexon));
			DownstreamUpstreamOverlap.retainAll(query.getExonsUpstream(ex2));
			e.ExonsInvolved.addAll(DownstreamUpstreamOverlap);

			SpliceEvents.add(e);

			List<SampleSplicePath> allPaths = query.FindPaths(thisexon,ex2);
			// Paths whose first splice is splice1 become the short group and all others the long
			// group, which is why the converter treats Splice1Paths as shorter paths.
			for(SampleSplicePath currentPath:allPaths)
				if(currentPath.SplicesInvolved.get(0).id==e.Splice1.id)
					e.Splice1Paths.add(currentPath);
				else
					e.Splice2Paths.add(currentPath);

			return SpliceEvents;
		}
		return SpliceEvents;

	}
	
	@Override
	public List<SpliceEvent> DetectAtExon(SampleExon e){
		List<SpliceEvent> output=new ArrayList<SpliceEvent>();
		if (e.spliceOut.size()>1){
			//First detect from Graph Structure
			List<AltSplice> temp=new ArrayList<AltSplice>();
			for(int i=0;i<e.spliceOut.size();i++){
				SampleSplice ss=(SampleSplice)e.spliceOut.get(i);
				// A splice is skipped if it leads to an adjacent exon, or if it is novel with
				// fewer than MinReads reads.
				if(!query.ExonANextToExonB(e, ss.exon) && (!ss.novel||ss.total_reads>=this.MinReads)){
					temp.addAll(DetectFromGraphStructure(e,ss));
				}
			}
			//Generate the corresponding SpliceEvents
			output=this.ConvertToSpliceEventsSample(temp);
			return output;
		}
		return output;
	}
	
	private SpliceEvent getEvent(SampleSplicePath longerpath,SampleSplicePath shorterpath){
		SpliceEvent se=null;
		//If the longer path contains no other splice, classify it by which of its end exons are adjacent
		if(!longerpath.containsSplice()){
			int longpathlength=longerpath.ExonsInvolved.size();
			if(query.ExonANextToExonB(longerpath.ExonsInvolved.get(0), longerpath.ExonsInvolved.get(1))){
				if(query.ExonANextToExonB(longerpath.ExonsInvolved.get(longpathlength-2), longerpath.ExonsInvolved.get(longpathlength-1))){
					se=new SpliceEvent(SpliceType.RETAINED_INTRON);
				}
				else{
					se=new SpliceEvent(SpliceType.ALT_DONOR);
				}
			}
			else{
				if(query.ExonANextToExonB(longerpath.ExonsInvolved.get(longpathlength-2), longerpath.ExonsInvolved.get(longpathlength-1))){
					se=new SpliceEvent(SpliceType.ALT_ACCEPTOR);
				}
				else{
					se=new SpliceEvent(SpliceType.EXON_SKIP);
				}
			}

		}
		else{
			se=new SpliceEvent(SpliceType.EXON_SKIP);
		}

		// The event's exons are those the longer path visits but the shorter does not.
		for(SGExon exon:longerpath.ExonsInvolved){
			if(!shorterpath.ExonsInvolved.contains(exon)){
				se.addExon(exon);
			}
		}

		se.geneID=query.SG.geneSymbol;
		se.graphID=query.SG.id;
		se.detectedAt=longerpath.ExonsInvolved.get(0);
		se.terminateAt=longerpath.ExonsInvolved.get(longerpath.ExonsInvolved.size()-1);

		if(hasNovelSplice(longerpath,shorterpath)){
			se.hasNovelSplice=true;
		}
		return se;
	}
	
	@Override
	protected List<SpliceEvent> ConvertToSpliceEventsSample(List<AltSplice> events){
		ArrayList<SpliceEvent> output=new ArrayList<SpliceEvent>();
		for(AltSplice e:events){
			for(SampleSplicePath shorterpath:e.Splice1Paths){
				for(SampleSplicePath longerpath:e.Splice2Paths){
					//Generate the corresponding splice event based on delta of longer path and shorter path
					SpliceEvent se=getEvent(longerpath,shorterpath);
					// Densities are internal reads per internal length, for example 10 over 100
					// gives 0.1 and 30 over 100 gives 0.3, so PSI is 0.3/0.4 = 0.75.
					double normshorterpathread=shorterpath.getInternalReadsDouble()/shorterpath.getInternalLength();
					double normlongerpathread=longerpath.getInternalReadsDouble()/longerpath.getInternalLength();
					
					se.PSI_denominator=normshorterpathread+normlongerpathread;
					// When both densities are zero, PSI keeps its default value.
					if(se.PSI_denominator>0)
						se.PSI=normlongerpathread/(normshorterpathread+normlongerpathread);
					se.path1counts=longerpath.getInternalReads();
					se.path2counts=shorterpath.getInternalReads();
					
					SampleSpliceGraph ssg=(SampleSpliceGraph)query.SG;
					// RPKM is density times 1e3 over millions of aligned reads. A summed density
					// of 0.4 with 2e7 reads gives 20, and against a gene RPKM of 40 the magnitude
					// is 0.5, capped at 1.
					double shortpathRPKM=normshorterpathread*1e3/(query.sampData.alignedReads_/1e6);
					double longpathRPKM=normlongerpathread*1e3/(query.sampData.alignedReads_/1e6);
					se.magnitude=Math.min(1,(shortpathRPKM+longpathRPKM)/ssg.rpkm);
					
					//Add to output
					output.add(se);
				}
			}
		}
		return output;
	}
}
