/*
 * Scores one sample comparison. For each graph's variable features it takes the second sample's
 * summed percentages minus the first's as a delta PSI, and writes features that move by more than
 * the cutoff, in either direction, to the load file. main resolves the comparison id from a study
 * name and two sample names, then hands it to run.
 */
package gartevex.analyze.util.bioscorer;

import java.io.File;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.CompareSpliceGraph;

public class CompareBioScorer extends BaseBioScorer {
		
	/**
	 * Must be set before calculateScoreUnitVals, since each new ScoreUnit copies graphId.
	 */
	public void score (int graphId) throws Exception {
		
		this.graphId = graphId;
		
		CompareSpliceGraph sg = (CompareSpliceGraph)getSpliceGraph(viewId,graphId);
		if(!calculateScoreUnitVals(sg))
			return;
					
		for (String key : scoreUnits.keySet()) {
			
			ScoreUnit scoreUnit = scoreUnits.get(key);
			calculateScoreUnitScore(scoreUnit);
			
			// Values beyond plus or minus 1 are only logged; the line is still written if it
			// passes the cutoff.
			if (scoreUnit.score > 1.0 || scoreUnit.score < -1.0)
				logger.warn("CompareBioScorer score = " + scoreUnit.score + ". compID=" + viewId + ", GraphID=" + graphId + ", exonID="  + scoreUnit.exonId + ", featureID="  + scoreUnit.featureId);
			
			// Strict bounds: scores of 0.25 or -0.25 are written, while exactly 0.10 or 0.05 are
			// not.
			if (scoreUnit.score > deltaPsiCutoff || scoreUnit.score < -deltaPsiCutoff ) {
				// Column order: view id, graph id, exon id, feature id, start location, score.
				String line =viewId+"\t"+graphId+"\t"+scoreUnit.exonId+"\t"+scoreUnit.featureId	+"\t"+scoreUnit.loc
					+"\t"+scoreUnit.score;
					
				wf.write(line+"\n");					
			}
		}	
	}
	
	protected String getLoadFileName(String loadFileDirName) throws Exception
	{
		// The view id is prefixed with no separator, e.g. view 7 gives 7compare_bio_score.txt in
		// the results directory.
		return loadFileDirName+ File.separator + viewId + "compare_bio_score.txt";
	}
	
	protected void insertBioScore(String loadFile) throws Exception
	{
		AnalyzeDB.insertCompareBioScore(viewId,loadFile);
	}
	
    public static void main(String[] opts) {
    	
    	// Both configurations must be registered before run reads ResultsDir from SGAnalyzer; DB
    	// also becomes the default.
    	Configuration config = new PropertiesConfiguration();    
    	try {
     
    		config.setConfigurationName("SGAnalyzer");
    		config.load(true);
    		Configuration.setConfiguration("SGAnalyzer",config);
    		
    		config = new PropertiesConfiguration();
    	 	config.setConfigurationName("DB");
    	 	config.load(true);
    	 	Configuration.setConfiguration("DB",config);
    	 	Configuration.setDefaultConfiguration(config);

    	} catch (Exception e) {
    		e.printStackTrace();
    		System.exit(1);
    	}
    	
    	CompareBioScorer scorer = new CompareBioScorer();
    	
     	int studyId = -1;
    	try {
    		studyId = AnalyzeDB.getStudyIDByName (opts[0]);
    	} catch (Exception e) {
    		logger.error("StudyID not found " + opts[0], e);
    		System.exit(1);
    	}
    	
    	// Arguments are the study name, first sample name and second sample name; their order
    	// decides which sample is first in the getCompareID lookup and so the sign of delta PSI.
    	String sampleName1 = opts[1];
    	String sampleName2 = opts[2];
    	
    	int sampleId1 = -1;
    	int sampleId2 = -1;
    	int compId = -1;
    	
    	try {
    		sampleId1 = AnalyzeDB.getSampleID (studyId,sampleName1);	
        	sampleId2 = AnalyzeDB.getSampleID (studyId,sampleName2);
        	compId = AnalyzeDB.getCompareID(studyId,sampleId1,sampleId2);
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.exit(1);
    	}
    	   	
    	scorer.run(compId);
       	
    	
    }

	}
