/*
 * Base for detectors of splice events that span several exons before the branches rejoin, such as
 * the mutually exclusive case. Subclasses turn their AltSplice candidates into SpliceEvents
 * through ConvertToSpliceEventsSample, and the helpers here check paths for novel splices.
 */
package gartevex.analyze.splicedetect.event;

import java.util.ArrayList;
import java.util.List;

import gartevex.analyze.splicedetect.data.AltSplice;
import gartevex.analyze.splicedetect.data.SampleSpliceGraphQuerier;
import gartevex.analyze.splicedetect.data.SampleSplicePath;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceEvent;

/**
 * This class is used for detect any multiple-step splice event
 */
public abstract class MultiStepEventDetector extends EventDetector {

	public MultiStepEventDetector(SampleSpliceGraphQuerier queryobj) {
		super(queryobj);
	}

	protected abstract List<SpliceEvent> ConvertToSpliceEventsSample(List<AltSplice> events);

	/**
	 * Drops every path that uses a novel splice and keeps an event only if both branches still
	 * have a path. The events' path lists are changed in place.
	 */
	protected List<AltSplice> TrimEventsSample(List<AltSplice> ae) {
		ArrayList<AltSplice> output = new ArrayList<AltSplice>();
		for (AltSplice e : ae) {
			// delete paths with questionable splice
			for (int j = e.Splice1Paths.size() - 1; j >= 0; j--) {
				if (hasNovelSplice(e.Splice1Paths.get(j))) {
					e.Splice1Paths.remove(j);
				}
			}
			for (int j = e.Splice2Paths.size() - 1; j >= 0; j--) {
				if (hasNovelSplice(e.Splice2Paths.get(j))) {
					e.Splice2Paths.remove(j);
				}
			}
			if (e.Splice1Paths.size() > 0 && e.Splice2Paths.size() > 0)
				output.add(e);
		}
		return output;
	}

	/**
	 * True when either path uses any splice flagged novel.
	 */
	public boolean hasNovelSplice(SampleSplicePath path1, SampleSplicePath path2) {
		if (hasNovelSplice(path1) || hasNovelSplice(path2))
			return true;
		return false;
	}

	private boolean hasNovelSplice(SampleSplicePath path) {
		for (SGSplice sp : path.SplicesInvolved) {
			if (sp.novel)
				return true;
		}
		return false;
	}
}
