/*
 * Holds the shared state for event detectors: the graph querier and the thresholds read from the
 * SGAnalyzer configuration section. Subclasses implement DetectAtExon, which returns the events
 * found at one exon.
 */
package gartevex.analyze.splicedetect.event;

import java.util.List;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.data.SampleSpliceGraphQuerier;
import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SpliceEvent;

public abstract class EventDetector {
	protected Logger logger=Logger.getRootLogger();
	protected SampleSpliceGraphQuerier query;
	protected int MaxPathNum;
	/**
	 * These initial values stay in effect when reading the configuration fails.
	 */
	protected int MinReads=2;
	protected double MIN_GENE_RPKM=5.0;
	protected int MIN_OVERLAP=4;

	
	public EventDetector(SampleSpliceGraphQuerier queryobj){
		query=queryobj;
		// If an exception occurs partway through, its stack trace is printed and the constructor
		// returns normally. Values read before the failure are kept, and the rest keep their
		// defaults.
		try{
			Configuration conf = Configuration.get("SGAnalyzer");
			this.MinReads=conf.getInteger("Min_Reads", 2);
			this.MIN_GENE_RPKM=conf.getDouble("Min_Gene_RPKM", 5.0);
			this.MIN_OVERLAP=conf.getInteger("Min_Overlap", 4);
		}catch(NumberFormatException e){
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Detects the splice events found at the given exon
	 * @param e the exon being examined
	 * @return the detected splice events
	 */
	public abstract List<SpliceEvent> DetectAtExon(SampleExon e);
	
}
