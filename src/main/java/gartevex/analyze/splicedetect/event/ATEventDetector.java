package gartevex.analyze.splicedetect.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gartevex.analyze.splicedetect.data.SampleSpliceGraphQuerier;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceEvent;
import gartevex.common.sciobject.SpliceType;
import gartevex.common.sciobject.exonattrib.AttribType;

/**
 * Subclass for the detection of alternative terminator (AT) event. 
 *
 */
public class ATEventDetector extends EventDetector{
	Set<SGExon> SeenTerminators; //Contain all exons at the end of the pathway from which we can add up their reads
	int readlen=0;
	
	public ATEventDetector(SampleSpliceGraphQuerier queryobj){
		super(queryobj);
		this.SeenTerminators=new HashSet<SGExon>();
	}
	
	@Override
	public List<SpliceEvent> DetectAtExon(SampleExon e){
		readlen=query.sampData.readLength_;
		List<SpliceEvent> output=new ArrayList<SpliceEvent>();
		
		//Add exon with no outgoing edges to the set
		if(e.hasAttrib(AttribType.LAST_EXON) && e.numSplicesOut(false)==0){
			SeenTerminators.add(e);
		}
		
		//If we reach an exon with no children and that we've seen at least 2 terminators
		if(query.getExonsAfter(e).size()==0 && SeenTerminators.size()>1){
			double normalizedTotalLast=0; //Normalized last exon reads
			int readTotalLast=0; //Last exon reads
			for(SGExon thisexon:SeenTerminators){
				SampleExon ex=(SampleExon)thisexon;
				double normalizedLast=normLastReadsCount(ex);
				normalizedTotalLast+=normalizedLast;
				readTotalLast+=(int)(normalizedLast*(ex.size()+readlen-MIN_OVERLAP));
			}
			for(SGExon thisexon:SeenTerminators){
				SampleExon ex=(SampleExon)thisexon;
				SpliceEvent se=new SpliceEvent(SpliceType.ALT_TERM);
				se.geneID=query.SG.geneSymbol;
				se.graphID=query.SG.id;
				se.addExon(ex);
				
				double normalizedLast=normLastReadsCount(ex);
				if(normalizedTotalLast>0)
					se.PSI=normalizedLast/normalizedTotalLast;
				se.PSI_denominator=normalizedTotalLast;
				se.path1counts=(int)(normalizedLast*(ex.size()+readlen-MIN_OVERLAP));
				se.path2counts=readTotalLast-se.path1counts;
				
				SampleSpliceGraph ssg=(SampleSpliceGraph)query.SG;
				double lastRPKM=normalizedLast*1e3/(query.sampData.alignedReads_/1e6);
				se.magnitude=Math.min(1,lastRPKM/ssg.rpkm);
				output.add(se);
			}
			return output;
		}
		return output;
	}
	
	
	private double normalizedCount(SampleExon ex){
		return (double)ex.total_reads/(ex.size()+readlen-MIN_OVERLAP);
	}
	
	private double downStreamReads(SampleExon ex){
		double total=0;
		for(SGSplice s:ex.spliceOut){
			SampleSplice ss=(SampleSplice)s;
			SampleExon downStreamEx=(SampleExon)s.exon;
			if(downStreamEx.spliceInto.size()==1){
				total+=normalizedCount(downStreamEx);
			}
			else{
				double downStreamTotalSpliceIn=downStreamEx.totalSpliceInRPKM();
				if(downStreamTotalSpliceIn>0){
					double ratio=ss.rpkm/downStreamTotalSpliceIn;
					total+=normalizedCount(downStreamEx)*ratio;
				}
			}
		}
		return total;
	}

	
	/**
	 * Finds the non-terminator last normalized if the exon ex had a child.
	 */
	private double normLastReadsCount(SampleExon ex){
		if(ex.spliceOut.isEmpty()){
			return normalizedCount(ex);
		}
		int totalSpliceOut=0;
		for(SGSplice s:ex.spliceOut){
			SampleSplice ss=(SampleSplice)s;
			totalSpliceOut+=ss.total_reads;
		}
		double normalizedSpliceOut=(double)totalSpliceOut/(2*(readlen-MIN_OVERLAP));
		double maxDownstream=Math.max(normalizedSpliceOut,downStreamReads(ex));
		if(maxDownstream>normalizedCount(ex)){
			return 0;
		}
		return normalizedCount(ex)-maxDownstream;
	}
	
	
	
	
}
