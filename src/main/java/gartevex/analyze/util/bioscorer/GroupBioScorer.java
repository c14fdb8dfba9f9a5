/*
 * Scores one group. Each graph's variable features get a PSI from summed isoform percentages, and
 * features at or below the PSI cutoff are written to the load file for bulk insertion. main
 * resolves the group id from a study name and a group name, then hands it to run.
 */
package gartevex.analyze.util.bioscorer;

import java.io.File;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.GroupSpliceGraph;

public class GroupBioScorer extends BaseBioScorer {
	
	public void score (int graphId) throws Exception {
		
		// Set before calculateScoreUnitVals so that new units record this graph.
		this.graphId = graphId;
		
		GroupSpliceGraph sg = (GroupSpliceGraph)getSpliceGraph(viewId,graphId);
		if(!calculateScoreUnitVals(sg))
			return;
					
		for (String key : scoreUnits.keySet()) {			
			ScoreUnit scoreUnit = scoreUnits.get(key);
			calculateScoreUnitScore(scoreUnit);
			// A score above 1 means the summed percentages exceed 100; it is logged as a warning
			// but not dropped.
			if (scoreUnit.score > 1.0)
				logger.warn("GroupBioScorer score = " + scoreUnit.score + ". groupID=" + viewId + ", GraphID=" + graphId + ", exonID="  + scoreUnit.exonId + ", featureID="  + scoreUnit.featureId);

			
			// Features at nearly full inclusion are left out: 0.98 is written, 0.99 is not.
			if (scoreUnit.score <= psiCutoff ) {
				String line =viewId+"\t"+graphId+"\t"+scoreUnit.exonId+"\t"+scoreUnit.featureId	+"\t"+scoreUnit.loc
					+"\t"+scoreUnit.score;
								
				wf.write(line+"\n");					
			}	
		}	
	}
	
	protected String getLoadFileName(String loadFileDirName) throws Exception
	{
		// For example, group 3 gives 3group_bio_score.txt.
		return loadFileDirName+ File.separator + viewId + "group_bio_score.txt";
	}
	
	protected void insertBioScore(String loadFile) throws Exception
	{
		AnalyzeDB.insertGroupBioScore(viewId,loadFile);
	}
	
    public static void main(String[] opts) {
    	// Registers the SGAnalyzer and DB configurations, with DB as the default, before any
    	// lookup; a load failure exits with status 1.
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
     	
    	GroupBioScorer scorer = new GroupBioScorer();
    	
     	int studyId = -1;
    	try {
    		studyId = AnalyzeDB.getStudyIDByName (opts[0]);
    	} catch (Exception e) {
    		logger.error("Study not found " + opts[0], e);
    		System.exit(1);
    	}
    	
    	// The second argument is the group name, looked up within the study found from the first
    	// argument.
    	String groupName = opts[1];
    	
    	int groupId = -1;
    	
    	try {
    		groupId = AnalyzeDB.getGroupID(studyId,groupName);	
    	} catch (Exception e) {
    		logger.error("Group not found " + groupName, e);
    		System.exit(1);
    	}
    	   	
    	scorer.run(groupId);
       	   	
    	
    }

	}
