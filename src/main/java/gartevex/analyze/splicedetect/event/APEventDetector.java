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
 * Subclass for the detection of alternative promoter (AP) event. 
 *
 */
public class APEventDetector extends EventDetector{
	Set<SGExon> SeenPromoters; //Contain all exons that  have been seen to have no parent
	int readlen=0;
	
	public APEventDetector(SampleSpliceGraphQuerier queryobj){
		super(queryobj);
		this.SeenPromoters=new HashSet<SGExon>();
	}
	
	@Override
	public List<SpliceEvent> DetectAtExon(SampleExon e){ 
		readlen=query.sampData.readLength_;
		List<SpliceEvent> output=new ArrayList<SpliceEvent>();
		
		//Add exon with no incoming edges to the set
		if(e.hasAttrib(AttribType.FIRST_EXON) && e.numSplicesIn(false)==0){
			SeenPromoters.add(e);
		}
		
		//If we reach an exon with no children and that we've seen at least 2 promoters
		if(query.getExonsAfter(e).size()==0 && SeenPromoters.size()>1){
			double normalizedTotalFirst=0; //Normalized first exon reads
			int readTotalFirst=0; //First exon reads
			for(SGExon thisexon:SeenPromoters){
				SampleExon ex=(SampleExon)thisexon;
				double normalizedFirst=normFirstReadsCount(ex);
				normalizedTotalFirst+=normalizedFirst;
				readTotalFirst+= (int)(normalizedFirst*(ex.size()+readlen-MIN_OVERLAP));
			}
			for(SGExon thisexon:SeenPromoters){
				SampleExon ex=(SampleExon)thisexon;
				SpliceEvent se=new SpliceEvent(SpliceType.ALT_PROMOTE);
				se.geneID=query.SG.geneSymbol;
				se.graphID=query.SG.id;
				se.addExon(ex);
				
				double normalizedFirst=normFirstReadsCount(ex);
				if(normalizedTotalFirst>0)
					se.PSI=normalizedFirst/normalizedTotalFirst;
				se.PSI_denominator=normalizedTotalFirst;
				se.path1counts= (int) (normalizedFirst*(ex.size()+readlen-MIN_OVERLAP));
				se.path2counts=readTotalFirst-se.path1counts;
				
				SampleSpliceGraph ssg=(SampleSpliceGraph)query.SG;
				double firstRPKM=normalizedFirst*1e3/(query.sampData.alignedReads_/1e6);
				se.magnitude=Math.min(1,firstRPKM/ssg.rpkm);
				output.add(se);
			}
			return output;
		}
		return output;
	}
	
	private double normalizedCount(SampleExon ex){
		return (double)ex.total_reads/(ex.size()+readlen-MIN_OVERLAP);
	}
	
	/**
	 * Finds the upstream non-promoter expected exon reads this exon is receiving
	 * 
	 * @param ex : The exon being examined
	 */
	private double upStreamReads(SampleExon ex){
		double total=0;
		for(SGSplice s:ex.spliceInto){
			SampleSplice ss=(SampleSplice)s;
			SampleExon upStreamEx=(SampleExon)s.exon;
			if(upStreamEx.spliceOut.size()==1){
				total+=normalizedCount(upStreamEx);
			}
			else{
				double upStreamTotalSpliceOut=upStreamEx.totalSpliceOutRPKM();
				if(upStreamTotalSpliceOut>0){
					double ratio=ss.rpkm/upStreamTotalSpliceOut;
					total+=normalizedCount(upStreamEx)*ratio;
				}
			}
		}
		return total;
	}
	
	

	
	/**
	 * Finds the non-promoter first normalized if the exon ex had a parent.
	 */
	private double normFirstReadsCount(SampleExon ex){
		if(ex.spliceInto.isEmpty()){
			return normalizedCount(ex);
		}
		int totalSpliceIn=0;
		for(SGSplice s:ex.spliceInto){
			SampleSplice ss=(SampleSplice)s;
			totalSpliceIn+=ss.total_reads;
		}
		double normalizedSpliceIn=(double)totalSpliceIn/(2*(readlen-MIN_OVERLAP));
		double maxUpstream=Math.max(normalizedSpliceIn,upStreamReads(ex));
		if(maxUpstream>normalizedCount(ex)){
			return 0;
		}
		return normalizedCount(ex)-maxUpstream;
	}
	
	
	
	
}
