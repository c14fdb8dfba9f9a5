/*
 * Scores one sample. Each graph's variable features get a PSI from summed isoform percentages, and
 * features at or below the PSI cutoff are written to the load file for bulk insertion. main
 * resolves the sample id from a study name and a sample name, then hands it to run.
 */
package gartevex.analyze.util.bioscorer;

import java.io.File;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SampleSpliceGraph;

public class SampleBioScorer extends BaseBioScorer {
	
	public void score (int graphId) throws Exception {
		
		// Set before calculateScoreUnitVals so that new units record this graph.
		this.graphId = graphId;
		
		SampleSpliceGraph sg = (SampleSpliceGraph)getSpliceGraph(viewId,graphId);
		if(!calculateScoreUnitVals(sg))
			return;
					
		for (String key : scoreUnits.keySet()) {
			
			ScoreUnit scoreUnit = scoreUnits.get(key);
			calculateScoreUnitScore(scoreUnit);
			
			// A score above 1 means the summed percentages exceed 100; it is only logged.
			if (scoreUnit.score > 1.0)
				logger.warn("SampleBioScorer score = " + scoreUnit.score + ". sampleID=" + viewId + ", GraphID=" + graphId);		
		
			// For example, a PSI of 0.50 is written, while 0.99 is left out.
			if (scoreUnit.score <= psiCutoff ) {
				String line =viewId+"\t"+graphId+"\t"+scoreUnit.exonId+"\t"+scoreUnit.featureId	+"\t"+scoreUnit.loc
					+"\t"+scoreUnit.score;
					
				wf.write(line+"\n");					
			}
		}	
	}
	
	protected String getLoadFileName(String loadFileDirName) throws Exception
	{
		// For example, sample 5 gives 5sample_bio_score.txt.
		return loadFileDirName+ File.separator + viewId + "sample_bio_score.txt";
	}
	
	protected void insertBioScore(String loadFile) throws Exception
	{
		AnalyzeDB.insertSampleBioScore(viewId,loadFile);
	}
	
    public static void main(String[] opts) {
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
    	
    	SampleBioScorer scorer = new SampleBioScorer();
    	// Starts at 0 so that, unless getSampleID returns a positive id, the check below exits
    	// with status 1.
    	int sampleID = 0;
             		
    	try {
    		int studyid = AnalyzeDB.getStudyIDByName(opts[0]);
    		// The sample name is taken from the third argument; the second argument is not read.
    		String sampleName = opts[2];
    		sampleID = AnalyzeDB.getSampleID(studyid,sampleName);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.exit(1);
    	}
    	// Only ids above 0 are run; any other value logs the sample name and exits with status 1.
    	if(sampleID >0)
    		scorer.run(sampleID);
    	else { 
    		logger.error("SampleBioScorer: Could not find sample: ["+ opts[2] + "]");
    		System.exit(1);
    	}
    	
     }

	}
