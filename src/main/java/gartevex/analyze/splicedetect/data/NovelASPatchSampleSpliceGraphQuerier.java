/*
 * Sample splice-graph querier that follows every splice, dropping the parent's rule that novel
 * splices need more than MinReads reads, so low-coverage novel splices still enter path finding.
 */
package gartevex.analyze.splicedetect.data;

import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.querydata.SampleData;

public class NovelASPatchSampleSpliceGraphQuerier extends SampleSpliceGraphQuerier {

	public NovelASPatchSampleSpliceGraphQuerier(SampleSpliceGraph sg,
			SampleData samp1, int minoverlap) {
		super(sg, samp1, minoverlap);
	}
	
	@Override
	public boolean shouldTraverseSplice(SGSplice sp) {
		return true;
	}
}
