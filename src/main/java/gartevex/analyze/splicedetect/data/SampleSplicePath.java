/*
 * Holds an ordered chain of exons linked by splices, where each added splice appends its target
 * exon, so a well-formed path has one fewer splice than exons. Reads assigned to the path
 * accumulate in reads. readLen and minOverlap add a fixed flank of 2*(readLen-minOverlap) when
 * reads are turned into a per-length weight. Path overlap tests match exons with equals-based list
 * lookups.
 */
package gartevex.analyze.splicedetect.data;

import java.util.ArrayList;

import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;

/**
 * A path of exons connected by splices, together with the reads assigned
 * to it.
 */
public class SampleSplicePath 
{
	public double reads;
	
	public int readLen;
	public int minOverlap;
	
	public ArrayList<SGExon> ExonsInvolved; 
	public ArrayList<SGSplice> SplicesInvolved;
	
	/**
	 * Leaves the path empty; calling addSplice before any start exon gives equal splice and exon
	 * counts, which Validate rejects.
	 */
	public SampleSplicePath(int readlen, int minoverlap)
	{
		reads = 0;
		readLen = 0;
		minOverlap = 0;
		
		ExonsInvolved = new ArrayList<SGExon>();
		SplicesInvolved = new ArrayList<SGSplice>();
		
		readLen = readlen;
		minOverlap = minoverlap;
	}
	public SampleSplicePath(int readlen, int minoverlap, SGExon start) 
	{
		reads = 0;
		readLen = 0;
		minOverlap = 0;
		
		ExonsInvolved = new ArrayList<SGExon>();
		SplicesInvolved = new ArrayList<SGSplice>();
		ExonsInvolved.add(start);
		
		readLen = readlen;
		minOverlap = minoverlap;
	}
	
	public boolean Validate()
	{
		// An empty path passes; for exons [A,B] with splices [s], s.exon must equal B.
		if (ExonsInvolved.size() == 0 && SplicesInvolved.size() == 0) return true;
		if (SplicesInvolved.size() == ExonsInvolved.size() - 1)
		{
			for (int i = 0; i < SplicesInvolved.size(); i++)
			{
				if (SplicesInvolved.get(i).exon.equals(ExonsInvolved.get(i+1)) == false) return false;
			}
			return true;
		}
		return false;
	}
	
	public boolean isEmpty()
	{
		if (ExonsInvolved.size() == 0 && SplicesInvolved.size() == 0) return true;
		return false;
	}
	
	public void addSplice(SGSplice sp)
	{
		SplicesInvolved.add(sp);
		ExonsInvolved.add(sp.exon);
	}
	
	public SGExon getLastExon()
	{
		if (this.isEmpty()) return null;
		return ExonsInvolved.get(ExonsInvolved.size()-1);
	}
	
	public String toString()
	{
		String output = "";
		if (this.isEmpty() == false)
		{
			output = ExonsInvolved.get(0).name;
			for (int i = 1; i < ExonsInvolved.size(); i++)
			{
				output += "->" + ExonsInvolved.get(i).name;
			}
		}
		return output;
	}
	
	public boolean OverlapPath(SampleSplicePath other)
	{
		return OverlapPath(other, null, null);
	}
	
	public boolean OverlapPath(SampleSplicePath other, SGExon exception1, SGExon exception2)
	{
		boolean output = false;
		for (SGExon ex : ExonsInvolved)
		{
			// Exceptions are matched by reference, so null exceptions skip nothing.
			if (ex == exception1 || ex == exception2) continue;
			if (other.ExonsInvolved.contains(ex))
			{
				output = true;
				break;
			}
		}
		return output;
	}
	
	public boolean containsNoSplice()
	{
		boolean containsSplices = false;
		// Only interior splices are checked: the first and last are excluded, so paths with fewer
		// than three splices return false. Returns true when a NO_SPLICE is found.
		for (int i = 1; i < SplicesInvolved.size() - 1; i++)
		{
			if (SplicesInvolved.get(i).type == SGSplice.SpliceType.NO_SPLICE)
			{
				containsSplices = true;
				break;
			}
		}
		return containsSplices;
	}
	
	public boolean containsSplice()
	{
		boolean containsSplices = false;
		for (int i = 1; i < SplicesInvolved.size() - 1; i++)
		{
			if (SplicesInvolved.get(i).type != SGSplice.SpliceType.NO_SPLICE)
			{
				containsSplices = true;
				break;
			}
		}
		return containsSplices;
	}
	
	public int getInternalLength()
	{
		int exonlen = 0;
		// Sums interior exons only: index 0 is skipped and the loop bound drops the last. Example:
		// sizes 10,20,30 with readLen 100 and minOverlap 8 gives 20+184=204.
		for (int i = 0; i < ExonsInvolved.size() - 1; i++)
		{
			if (i == 0 || i == ExonsInvolved.size() - 1) continue;
			exonlen += ExonsInvolved.get(i).size();
		}
		return exonlen + 2 * (readLen - minOverlap);
	}
	
	public int getInternalReads()
	{
		// Casting truncates fractional read counts toward zero.
		return (int)reads;
	}
	
	public double getInternalReadsDouble()
	{
		return reads;
	}
	
	public double getWeight()
	{
		int length = 0;
		// Unlike getInternalLength, this includes the last exon: the same example gives
		// 20+30+184=234, so 102 reads weigh about 0.436.
		for (int i = 1; i < ExonsInvolved.size(); i++)
		{
			length += ExonsInvolved.get(i).size();
		}
		length += 2 * (readLen - minOverlap);
		return reads / length;
	}
	
	public SampleSplicePath copy()
	{
		// The new lists hold the same exon and splice objects as this path.
		SampleSplicePath newcopy = new SampleSplicePath(this.readLen, this.minOverlap);
		for (int i = 0; i < ExonsInvolved.size(); i++)
		{
			newcopy.ExonsInvolved.add(ExonsInvolved.get(i));
		}
		for (int i = 0; i < SplicesInvolved.size(); i++)
		{
			newcopy.SplicesInvolved.add(SplicesInvolved.get(i));
		}
		newcopy.reads = this.reads;
		return newcopy;
	}
}
