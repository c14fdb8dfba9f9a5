package gartevex.analyze.splicedetect.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;

/**
 * Provides analysis tools to answer questions about exon relatedness
 */
public abstract class SpliceGraphQuerier 
{
	public SpliceGraph SG;
	//Lookup table with which we can query the exon data of any exon in the gene.
	Hashtable<SGExon, ExonInfo> ExonLookup;
	
	public HashSet<SGExon> Promoters;
	public HashSet<SGExon> Terminators;
	
	public double Complexity;
	
	protected class ExonInfo
	{
		public SGExon Self;
		public HashSet<SGExon> Upstream;
		public HashSet<SGExon> Downstream;
		
		public HashSet<SGExon> PromotersUpstream;
		public HashSet<SGExon> TerminatorsDownstream;
		public Hashtable<SGExon, Integer> DistanceTo;
		public int Depth;
		
		//Number of unique paths through this exon from promoter
		public int ForwardNumPaths;
		//Number of unique paths through this exon from terminator
		public int BackwardNumPaths;
		
		public ExonInfo(SGExon self)
		{
			Self = self;
			ForwardNumPaths = 0;
			BackwardNumPaths = 0;
			Depth = 0;
			Upstream = new HashSet<SGExon>();
			Downstream = new HashSet<SGExon>();
			PromotersUpstream = new HashSet<SGExon>();
			TerminatorsDownstream = new HashSet<SGExon>();
			DistanceTo = new Hashtable<SGExon, Integer>();
		}
	}
	
	/**
	 * @param sg The splice graph to be queried
	 */
	public SpliceGraphQuerier(SpliceGraph sg)
	{
		ExonLookup = new Hashtable<SGExon, ExonInfo>();
		SG = sg;
		
		Promoters = new HashSet<SGExon>();
		Terminators = new HashSet<SGExon>();
		
		//Initialize the ExonLookup table with respect to the complete list
		//of exons within this gene.
		for (SGExon exon : sg.exons)
		{
			ExonInfo ei = new ExonInfo(exon);
			ExonLookup.put(exon, ei);
		}
		
		//Compute relationships and determine which exons are Promoters/Terminators
		forwardInitTally();
		backwardInitTally();
		
		//Compute Depth
		exonDepthTally();
	}
	
	//Method up for override which determines whether the splice is to be
	//considered such that promoters/terminators should connect through it
	//or if it will be ignored as though it did not exist when traversing
	//the graph.
	public abstract boolean shouldTraverseSplice(SGSplice splice);
	
	private void forwardInitTally()
	{
		for (int i = 0; i < SG.exons.size(); i++)
		{
			SGExon exon = SG.exons.get(i);
			ExonInfo exoninfo = ExonLookup.get(exon);
			
			//If the current exon is a first exon
			if (exon.hasAttrib(AttribType.FIRST_EXON))
			{
				exoninfo.ForwardNumPaths++;
				//A first exon implies a promoter
				this.Promoters.add(exon);
			}
			
			for (SGSplice ss : exon.spliceOut)
			{
				//If current path continues to where it should be allowed
				if (shouldTraverseSplice(ss))
				{
					ExonInfo temp = ExonLookup.get(ss.exon);
					temp.ForwardNumPaths += exoninfo.ForwardNumPaths;
					
					//Record our exon
					temp.Upstream.add(exon);
					//If our exon is a promoter, record it as one
					if (exon.hasAttrib(AttribType.FIRST_EXON)) temp.PromotersUpstream.add(exon);
					
					//add everyone upstream of our exon as well because paths
					//might skip around.
					temp.Upstream.addAll(exoninfo.Upstream);
					temp.PromotersUpstream.addAll(exoninfo.PromotersUpstream);
					
					//Distance Tally
					temp.DistanceTo.put(exon, 1);
					for (SGExon exb4 : exoninfo.Upstream)
					{
						if (temp.DistanceTo.containsKey(exb4))
						{
							if (exoninfo.DistanceTo.get(exb4) + 1 < temp.DistanceTo.get(exb4))
							{
								temp.DistanceTo.put(exb4, exoninfo.DistanceTo.get(exb4) + 1);
							}
						}
						else temp.DistanceTo.put(exb4, exoninfo.DistanceTo.get(exb4) + 1);
					}
				}
			}
		}
	}
	
	private void backwardInitTally()
	{
		for (int i = 0; i < SG.exons.size(); i++)
		{
			SGExon exon = SG.exons.get(SG.exons.size() - i - 1);
			ExonInfo exoninfo = ExonLookup.get(exon);
			
			//If the current exon is a last exon
			if (exon.hasAttrib(AttribType.LAST_EXON))
			{
				exoninfo.BackwardNumPaths++;
				//A last exon implies a terminator
				this.Terminators.add(exon);
			}
			
			for (SGSplice ss : exon.spliceInto)
			{
				//If current path continues to where it should be allowed
				if (shouldTraverseSplice(ss))
				{
					ExonInfo temp = ExonLookup.get(ss.exon);
					temp.BackwardNumPaths += exoninfo.BackwardNumPaths;
					
					//Record our exon
					temp.Downstream.add(exon);
					//If our exon is a terminator, record it as one
					if (exon.hasAttrib(AttribType.LAST_EXON)) temp.TerminatorsDownstream.add(exon);
					
					//add everyone downstream of our exon as well because paths
					//might skip around.
					temp.Downstream.addAll(exoninfo.Downstream);
					temp.TerminatorsDownstream.addAll(exoninfo.TerminatorsDownstream);
					
					//Distance Tally
					temp.DistanceTo.put(exon, 1);
					for (SGExon exb4 : exoninfo.Downstream)
					{
						if (temp.DistanceTo.containsKey(exb4))
						{
							if (exoninfo.DistanceTo.get(exb4) + 1 < temp.DistanceTo.get(exb4))
							{
								temp.DistanceTo.put(exb4, exoninfo.DistanceTo.get(exb4) + 1);
							}
						}
						else temp.DistanceTo.put(exb4, exoninfo.DistanceTo.get(exb4) + 1);
					}
				}
			}
		}
	}
	
	public void exonDepthTally()
	{
		//Calculate depth of each exon,
		//the number of exon pairs that exon lies between.
		for (int i = 0; i < SG.exons.size(); i++)
		{
			SGExon exon = SG.exons.get(i);
			for (SGSplice ss : exon.spliceOut)
			{
				List<SGExon> exonsafter = getExonsAfter(exon);
				List<SGExon> exonsbefore = getExonsBefore(ss.exon);
				for (SGExon ex : exonsafter)
				{
					if (exonsbefore.contains(ex))
					{
						ExonInfo exoninfo = ExonLookup.get(ex);
						exoninfo.Depth++;
					}
				}
			}
		}
		int nonzerocounter = 0;
		int depthsum = 0;
		for (int i = 0; i < SG.exons.size(); i++)
		{
			SGExon exon = SG.exons.get(i);
			ExonInfo exoninfo = ExonLookup.get(exon);
			if (exoninfo.Depth > 0)
			{
				nonzerocounter++;
				depthsum += exoninfo.Depth;
			}
		}
		this.Complexity = nonzerocounter == 0 ? 0 : (double)depthsum / (double)nonzerocounter;
	}
	
	public List<SGExon> getExonsAfter(SGExon exon)
	{
		int pos = SG.exons.indexOf(exon);
		return SG.exons.subList(pos + 1, SG.exons.size());
	}
	
	public List<SGExon> getExonsBefore(SGExon exon)
	{
		int pos = SG.exons.indexOf(exon);
		return SG.exons.subList(0, pos);
	}
	
	public Set<SGExon> getExonsDownstream(SGExon exon)
	{
		ExonInfo exinfo = ExonLookup.get(exon);
		return exinfo.Downstream;
	}
	
	public Set<SGExon> getExonsUpstream(SGExon exon)
	{
		ExonInfo exinfo = ExonLookup.get(exon);
		return exinfo.Upstream;
	}
	
	public Set<SGExon> getPromotersUpstream(SGExon exon)
	{
		ExonInfo exinfo = ExonLookup.get(exon);
		return exinfo.PromotersUpstream;
	}
	
	public Set<SGExon> getTerminatorsDownstream(SGExon exon)
	{
		ExonInfo exinfo = ExonLookup.get(exon);
		return exinfo.TerminatorsDownstream;
	}
	
	public SGExon getEarliestExon(Collection<? extends SGExon> c)
	{
		int earliestindex = -1;
		for (SGExon temp : c)
		{
			if (earliestindex == -1)
			{
				earliestindex = SG.exons.indexOf(temp);
				continue;
			}
			if (SG.exons.indexOf(temp) < earliestindex)
			{
				earliestindex = SG.exons.indexOf(temp);
			}
		}
		return SG.exons.get(earliestindex);
	}
	
	public SGExon getLatestExon(Collection<? extends SGExon> c)
	{
		int latestindex = -1;
		for (SGExon temp : c)
		{
			if (latestindex == -1)
			{
				latestindex = SG.exons.indexOf(temp);
				continue;
			}
			if (SG.exons.indexOf(temp) > latestindex)
			{
				latestindex = SG.exons.indexOf(temp);
			}
		}
		return SG.exons.get(latestindex);
	}
	
	public boolean connectsAllExons(SGExon exon)
	{
		ExonInfo exinfo = ExonLookup.get(exon);
		boolean output = true;
		for (SGExon ex : getExonsBefore(exon))
		{
			if (exinfo.Upstream.contains(ex) == false)
			{
				output = false;
				break;
			}
		}
		if (output == false) return output;
		for (SGExon ex : getExonsAfter(exon))
		{
			if (exinfo.Downstream.contains(ex) == false)
			{
				output = false;
				break;
			}
		}
		return output;
	}
	
	/**
	 * Tells whether or not exonA comes before exonB in the exon list.
	 * 
	 * @param exonA
	 * @param exonB
	 * @return true if exonA's index is lower than exonB's index
	 */
	public boolean ExonABeforeExonB(SGExon exonA, SGExon exonB)
	{
		int indexA = SG.exons.indexOf(exonA);
		int indexB = SG.exons.indexOf(exonB);
			
		if (indexA < indexB) return true;
		return false;
	}
	
	public int ShortestDistance(SGExon exonA, SGExon exonB)
	{
		return ExonLookup.get(exonA).DistanceTo.get(exonB);
	}
	
	/**
	 * 
	 * @param exonA
	 * @param exonB
	 * @return true if the earlier of the two exons links directly to the
	 * later one through a NO_SPLICE splice.
	 */
	public boolean ExonANextToExonB(SGExon exonA, SGExon exonB)
	{
		SGExon exon1 = exonA;
		SGExon exon2 = exonB;
		if (!ExonABeforeExonB(exonA, exonB)){
			exon1 = exonB;
			exon2 = exonA;
		}
		for (SGSplice outsplice : exon1.spliceOut)
		{
			if (SG.exons.indexOf(outsplice.exon) != SG.exons.indexOf(exon2)) continue;
			if (outsplice.type == SGSplice.SpliceType.NO_SPLICE) { 
				return true; 
			}
			break;
		}
		return false;
	}
	
	/**
	 * 
	 * @param exonA
	 * @param exonB
	 * @return the number of paths between exons A and B
	 */
	public int NumberOfPaths(SGExon exonA, SGExon exonB)
	{
		SGExon exon1 = exonA;
		SGExon exon2 = exonB;
		if (!ExonABeforeExonB(exonA, exonB)){
			exon1 = exonB;
			exon2 = exonA;
		}
		int index1 = SG.exons.indexOf(exon1);
		int index2 = SG.exons.indexOf(exon2);
		
		Set<SGExon> Downstream = getExonsDownstream(exon1);
		List<SGExon> Inbetween = SG.exons.subList(index1, index2+1);
		int[] pathcounts = new int[Inbetween.size()];
		pathcounts[0] = 1;
		for (int i = 0; i < Inbetween.size(); i++) 
		{
			SGExon thisexon = Inbetween.get(i);
			if (Downstream.contains(thisexon) || thisexon == exon1)
			{
				for (SGSplice outsplice : thisexon.spliceOut)
				{
					if (ExonABeforeExonB(exon2, outsplice.exon)) continue;
					pathcounts[Inbetween.indexOf(outsplice.exon)] += pathcounts[Inbetween.indexOf(thisexon)];
				}
			}
		}
		return pathcounts[Inbetween.indexOf(exon2)];
	}
	
	/**
	 * 
	 * @param exon1
	 * @return the number of different paths from an exon marked as first
	 * upstream of the exon
	 */
	public int NumberOfPathsFromFirstExons(SGExon exon1)
	{
		Set<SGExon> Downstream = getExonsUpstream(exon1);
		List<SGExon> Before = SG.exons.subList(0, SG.exons.indexOf(exon1)+1);
		int[] pathcounts = new int[Before.size()];
		int output = 0;
		pathcounts[Before.size()-1] = 1;
		for (int i = 0; i < Before.size(); i++) 
		{
			SGExon thisexon = Before.get(Before.size()-i-1);
			if (Downstream.contains(thisexon) || thisexon == exon1)
			{
				for (SGSplice outsplice : thisexon.spliceInto)
				{
					pathcounts[Before.indexOf(outsplice.exon)] += pathcounts[Before.indexOf(thisexon)];
				}
				
				if (thisexon.hasAttrib(AttribType.FIRST_EXON))
				{
					output += pathcounts[Before.indexOf(thisexon)];
				}
			}
		}
		return output;
	}
	
	/**
	 * 
	 * @param exon1
	 * @return the number of different paths to an exon marked as last
	 * downstream from the exon
	 */
	public int NumberOfPathsToLastExons(SGExon exon1)
	{
		Set<SGExon> Downstream = getExonsDownstream(exon1);
		List<SGExon> After = SG.exons.subList(SG.exons.indexOf(exon1), SG.exons.size());
		int[] pathcounts = new int[After.size()];
		int output = 0;
		pathcounts[0] = 1;
		for (int i = 0; i < After.size(); i++) 
		{
			SGExon thisexon = After.get(i);
			if (Downstream.contains(thisexon) || thisexon == exon1)
			{
				for (SGSplice outsplice : thisexon.spliceOut)
				{
					pathcounts[After.indexOf(outsplice.exon)] += pathcounts[After.indexOf(thisexon)];
				}
				
				if (thisexon.hasAttrib(AttribType.LAST_EXON))
				{
					output += pathcounts[After.indexOf(thisexon)];
				}
			}
		}
		return output;
	}
}
