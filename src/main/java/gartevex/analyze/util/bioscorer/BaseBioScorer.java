/*
 * Computes per-feature splicing scores for one view and bulk-loads them. run opens a tab-separated
 * load file and asks the database for the view's graph ids. It then calls the subclass's score
 * once per graph, and score uses getSpliceGraph, calculateScoreUnitVals and
 * calculateScoreUnitScore before writing lines to the shared writer. viewId, graphId, wf and
 * scoreUnits are instance state shared across these calls, so run must set viewId and open wf
 * first, and score must set graphId before units are built. After all graphs are scored, the file
 * is closed, passed to insertBioScore, then deleted.
 */
package gartevex.analyze.util.bioscorer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformFeature;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

// Base class for the bio scorers. For every splice graph of a view (sample, group,
// sample comparison or group comparison) the isoform percentages are summed per
// feature that is not shared by all isoforms, turned into a PSI (or delta PSI)
// score, written to a load file and inserted into the database.
public class BaseBioScorer  {
	static Logger logger = Logger.getRootLogger();
	
	/**
	 * Upper bound for single-view PSI scores; the sample and group scorers write a unit only when
	 * its score is at or below this value.
	 */
	protected final double psiCutoff=0.98;
	/**
	 * Minimum absolute delta PSI for the comparison scorers; a unit is written only when its score
	 * lies strictly beyond plus or minus this value.
	 */
	protected final double deltaPsiCutoff=0.10;
	
	protected double totalVal1;
	protected double totalVal2;
	
	/**
	 * Units of the graph being scored, keyed by exon name and reference location; recreated empty
	 * on each calculateScoreUnitVals call, so it only ever holds the current graph.
	 */
	HashMap <String,ScoreUnit> scoreUnits;
	
	protected int viewId;
	protected int graphId;
	/**
	 * Writer over the load file; opened in run before any score call and closed before
	 * insertBioScore reads the file.
	 */
	protected BufferedWriter wf;
	
	/**
	 * Subclasses return the load file path; the base returns null, which makes the FileWriter in
	 * run throw and the run exit with status 1.
	 */
	protected String getLoadFileName(String loadFileDirName) throws Exception {
		return null;
	}
	/**
	 * Subclasses bulk-load the finished file for viewId; the base does nothing.
	 */
	protected void insertBioScore(String loadFile ) throws Exception {}
	
	
	/**
	 * Any exception from configuration, file creation, graph lookup or scoring reaches the outer
	 * handler and ends the JVM with status 1.
	 */
	public void run(int viewId) {
		try {
			this.viewId = viewId;
			logger.info("Running BioScore");
			Configuration config = Configuration.get("SGAnalyzer");
			String loadFileDirName = config.getString("ResultsDir",null);
					
			File loadFileDir = new File(loadFileDirName);
			// mkdir creates only the last directory level, so the parent of ResultsDir must
			// already exist for the writer below to open.
			if(!loadFileDir.exists())
				loadFileDir.mkdir();
			String loadFile = getLoadFileName(loadFileDirName);
			
			wf = new BufferedWriter(new FileWriter (loadFile));
			
			ArrayList<Integer> graphIds = null;
			// The runtime subclass decides which table supplies graph ids; any other subclass
			// leaves graphIds null, so no graph is scored.
			if (this instanceof SampleBioScorer)
				graphIds = AnalyzeDB.getAllGraphIDsFromGeneCountsForSampleID(viewId);
			else if (this instanceof GroupBioScorer)
				graphIds = AnalyzeDB.getAllGraphIDsFromGroupGeneCountsForGroupID(viewId);
			else if (this instanceof CompareBioScorer)
				graphIds = AnalyzeDB.getAllGraphIDsFromGeneCmpForCompID(viewId);
			else if (this instanceof GroupCompareBioScorer)
				graphIds = AnalyzeDB.getAllGraphIDsFromGroupGeneCmpForGpcompID(viewId);
			
			if(graphIds != null)
			{
				for (int id: graphIds)
				{
					int graphId = id;
					score(graphId);
				}
			}

			// Closed before insertion so every buffered line is on disk when the database reads
			// the file.
			wf.close();
							
			try {
				logger.info("   Inserting BioScores in database");
				insertBioScore(loadFile);
			}
			catch(Exception e) {
				// An insert failure exits before the delete below, so the load file is left in
				// place.
				logger.error("   Insert Failed ",e);
				System.exit(1);
			}
			//clean up
			File f = new File (loadFile);
			f.delete();
			
			logger.info("   BioScore complete");
			
		} catch (Exception e) {
			logger.error("BioScore failed", e);
			System.exit(1);
		}
	}
	
	/**
	 * Overridden by each subclass to score one graph and write its lines to wf; the base writes
	 * nothing.
	 */
	public void score(int graphId) throws Exception {
	}
	
	/**
	 * Loads the graph from the store that matches the runtime subclass; returns null for any other
	 * subclass.
	 */
	public SpliceGraph getSpliceGraph (int viewId, int graphId) throws Exception{
		SpliceGraph sg = null;		
		if(this instanceof SampleBioScorer)
			sg = DB.getSampleSpliceGraph(viewId, graphId);  
		else if(this instanceof GroupBioScorer)
			sg = DB.getGroupSpliceGraph(viewId, graphId);  
		else if(this instanceof CompareBioScorer)
			sg = DB.getCompareSpliceGraph(viewId, graphId);  
		else if(this instanceof GroupCompareBioScorer)
			sg = DB.getGroupCompareSpliceGraph(viewId, graphId);
		
		return sg;
	}

	/**
	 * Identity used to test whether a feature is shared by all isoforms: exon name plus feature
	 * id, unlike the score-unit key, which uses the reference location.
	 */
	private String getFeatureSignature(SGIsoformFeature feature)
	{
		return feature.exonName + "|" + feature.id;
	}

	/**
	 * Fills scoreUnits from the graph's isoforms and reports whether the summed percentages allow
	 * scoring. A feature present on every isoform is skipped, so a graph with one isoform, or
	 * none, yields no units and returns false. Each remaining feature adds its isoform's pct, and
	 * pct_2 for comparisons, to the unit for its exon and location. For example, isoforms at 30
	 * and 45 that both contain exon E at chr1:100-200 give that unit a val1 of 75.
	 */
	public boolean calculateScoreUnitVals(SpliceGraph sg) throws Exception {
		
		scoreUnits = new HashMap <String,ScoreUnit>();
		
		double totalPct1 = 0.0;
		double totalPct2 = 0.0;
	
		// Distinct feature signatures across all isoforms, in first-seen order.
		ArrayList <String> featureKeysToProcess = new ArrayList<String>();
		for(SGIsoform iso : sg.isoforms) {
			for(SGIsoformFeature feature : iso.isoFeatures) {
				String featureKey = getFeatureSignature(feature);
				
				if (!featureKeysToProcess.contains(featureKey))
				{
					featureKeysToProcess.add(featureKey);
				}
			}
		}
		
		//Find signatures that exist on all isoforms
		
		ArrayList <String> featureKeysToRemove = new ArrayList<String>();
		
		// A signature is marked for removal only if every isoform has it; the scan stops at the
		// first isoform that lacks it.
		for (String featureKey : featureKeysToProcess)
		{
			boolean allIsoHasFeature = true;
			
			//Check all isoforms
			for (SGIsoform iso : sg.isoforms) {
				boolean isoHasFeature = false;
				
				//Look for a feature
				for(SGIsoformFeature feature : iso.isoFeatures)
				{
					if (featureKey.equals(getFeatureSignature(feature)))
					{
						isoHasFeature = true;
						break;
					}
				}
				
				if (!isoHasFeature)
				{
					allIsoHasFeature = false;
					break;
				}
			}
			
			if (allIsoHasFeature)
				featureKeysToRemove.add(featureKey);
		}
		
		for(String featureKeyToRemove : featureKeysToRemove)
			featureKeysToProcess.remove(featureKeyToRemove);
				
		for(SGIsoform iso : sg.isoforms) {
			int isoformId = iso.id;
			if (this instanceof SampleBioScorer || this instanceof GroupBioScorer) { 
				double val1 = iso.pct;
				
				for(SGIsoformFeature feature : iso.isoFeatures) {
					
					String featureSig = getFeatureSignature(feature);
					
					if (featureKeysToProcess.contains(featureSig))
					{
						// Features with the same exon and location in different isoforms share one
						// unit, and the unit keeps the isoform id of the isoform that created it.
						String key = feature.exonName +"|"+feature.refLocation; 
						
						if (!scoreUnits.containsKey(key)) {
							ScoreUnit scoreUnit = new ScoreUnit(viewId,graphId,isoformId,feature);
							scoreUnits.put(key, scoreUnit);
						}
						scoreUnits.get(key).val1 += val1;
						
						// The totals count an isoform once per variable feature it carries and are
						// used only for the zero checks below.
						totalPct1 = totalPct1 + val1;					
					}
				}
			}
			else if (this instanceof CompareBioScorer || this instanceof GroupCompareBioScorer) {
				double val1 = iso.pct;
				double val2 = iso.pct_2;
			
				for(SGIsoformFeature feature : iso.isoFeatures) {
				
					String featureSig = getFeatureSignature(feature);
					if (featureKeysToProcess.contains(featureSig))
					{
						String key = feature.exonName +"|"+feature.refLocation; 
						if (!scoreUnits.containsKey(key)) {
							ScoreUnit scoreUnit = new ScoreUnit(viewId,graphId,isoformId,feature);
							scoreUnits.put(key, scoreUnit);
						}
						scoreUnits.get(key).val1 += val1;
						scoreUnits.get(key).val2 += val2;
					
						totalPct1 = totalPct1 + val1;
						totalPct2 = totalPct2 + val2;
					}
				}
			}
		}
		
		// cant calculate scores if pct is zero
		if (this instanceof SampleBioScorer || this instanceof GroupBioScorer) {
			// A zero total means no isoform carrying a variable feature has expression; returning
			// false makes score skip the graph without writing any lines.
			if (totalPct1 == 0)
				return false;		
		}
		else if (this instanceof CompareBioScorer || this instanceof GroupCompareBioScorer) {    
			if (totalPct1 == 0)
				return false;
			if (totalPct2 == 0)
				return false;
		}
		
		return true;		
	}
	
	/**
	 * Turns a unit's summed percentages into its score: a PSI fraction for single views, or a
	 * delta PSI for comparisons.
	 */
	public void calculateScoreUnitScore(ScoreUnit scoreUnit) throws Exception {
		
		if (this instanceof SampleBioScorer || this instanceof GroupBioScorer) { 
				
			// Percent to fraction, e.g. a val1 of 45 gives psi and score 0.45.
			scoreUnit.psi = (scoreUnit.val1/100);
			scoreUnit.score = scoreUnit.psi;
		}
		else if (this instanceof CompareBioScorer || this instanceof GroupCompareBioScorer) {
			scoreUnit.psi = scoreUnit.val1;  
			scoreUnit.psi2 = scoreUnit.val2;
			
			// psi and psi2 stay in percent and only their difference is scaled, e.g. val1 30 and
			// val2 55 give deltaPsi 0.25; a drop gives a negative score.
			scoreUnit.deltaPsi = (scoreUnit.psi2 - scoreUnit.psi)/100;
			scoreUnit.score = scoreUnit.deltaPsi;
		}
	}
	
	/**
	 * Accumulator for one exon and location in one graph; val1 and val2 collect summed isoform
	 * percentages that calculateScoreUnitScore turns into psi, deltaPsi and score.
	 */
	class ScoreUnit {
		int viewId;
		int graphId;
		int isoformId;
		int exonId;
		int featureId;
		int loc;
		
		double val1;
		double val2;
		double rpkm;
		double rpkm2;
		double pct;
		double pct2;
		double psi;
		double psi2;
		double deltaPsi;
		double score;
		
		public ScoreUnit(int viewId, int graphId, int isoformId, SGIsoformFeature feature) {
			this.viewId = viewId;
			this.graphId = graphId;
			this.isoformId = isoformId;
			
			// Each new unit calls AnalyzeDB once to resolve the exon name within this graph.
			this.exonId = AnalyzeDB.getExonIdByName(graphId,feature.exonName);
			this.featureId = feature.id;
			// loc is the start coordinate of refLocation, e.g. chr1:100-200 gives 100; a value
			// without ':' or with a non-numeric start throws and aborts the run.
			this.loc = Integer.valueOf(feature.refLocation.split(":")[1].split("-")[0]);
			val1 = 0;
			val2 = 0;
			rpkm = 0;
			rpkm2 = 0;
			pct = 0;
			pct2 = 0;
			psi = 0;
			psi2 =  0;
			deltaPsi = 0;
			score = 0;
		}
	}
	
}
