/*
 * Scores one group comparison. Each graph's variable features get a delta PSI from the second
 * group's summed percentages minus the first's, and features changing by more than the cutoff in
 * either direction are written to the load file. main resolves the group comparison id from a
 * study name and two group names, then hands it to run.
 */
package gartevex.analyze.util.bioscorer;

import java.io.File;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.GroupCompareSpliceGraph;

public class GroupCompareBioScorer extends BaseBioScorer {
		
	public void score (int graphId) throws Exception {
		
		// Must precede calculateScoreUnitVals, which stores graphId in every new unit.
		this.graphId = graphId;
		
		GroupCompareSpliceGraph sg = (GroupCompareSpliceGraph)getSpliceGraph(viewId,graphId);
		if(!calculateScoreUnitVals(sg))
			return;
					
		for (String key : scoreUnits.keySet()) {
			
			ScoreUnit scoreUnit = scoreUnits.get(key);
			calculateScoreUnitScore(scoreUnit);
			// The warning reports the unit's isoform id, which belongs to the first isoform that
			// contributed to it, not to every isoform summed into it.
			if (scoreUnit.score > 1.0 || scoreUnit.score < -1.0)
				logger.warn("GroupCompareBioScorer score = " + scoreUnit.score + ". gpcompID=" + viewId + ", GraphID=" + graphId + ", isoformID=" + scoreUnit.isoformId + ", exonID="  + scoreUnit.exonId + ", featureID="  + scoreUnit.featureId);

			
			// Only absolute changes strictly above 0.10 are written, e.g. -0.30 is kept and 0.10
			// is not.
			if (scoreUnit.score > deltaPsiCutoff || scoreUnit.score < -deltaPsiCutoff ) {
				// Same column layout as the other scorers: view id, graph id, exon id, feature id,
				// start location, score.
				String line =viewId+"\t"+graphId+"\t"+scoreUnit.exonId+"\t"+scoreUnit.featureId	+"\t"+scoreUnit.loc
					+"\t"+scoreUnit.score;
					
				wf.write(line+"\n");					
			}
		}	
	}
	
	protected String getLoadFileName(String loadFileDirName) throws Exception
	{
		// For example, group comparison 12 gives 12group_compare_bio_score.txt.
		return loadFileDirName+ File.separator + viewId + "group_compare_bio_score.txt";
	}
	
	protected void insertBioScore(String loadFile) throws Exception
	{
		AnalyzeDB.insertGroupCompareBioScore(viewId,loadFile);
	}
	
    public static void main(String[] opts) {
    	// Configurations are loaded first because both the id lookups and run depend on them.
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
    	
    	GroupCompareBioScorer scorer = new GroupCompareBioScorer();
    	
     	int studyId = -1;
    	try {
    		studyId = AnalyzeDB.getStudyIDByName (opts[0]);
    	} catch (Exception e) {
    		logger.error("Study not found " + opts[0], e);
    		System.exit(1);
    	}
    	
    	// The first group becomes side one and the second becomes side two, so swapping the
    	// arguments flips the sign of every score.
    	String groupName1 = opts[1];
    	String groupName2 = opts[2];
    	
    	int groupId1 = -1;
    	int groupId2 = -1;
    	int gpcompId = -1;
    	
    	try {
    		groupId1 = AnalyzeDB.getGroupID (studyId,groupName1);	
    		groupId2 = AnalyzeDB.getGroupID (studyId,groupName2);
    		// Any failed lookup among the three exits with status 1 before run starts.
    		gpcompId = AnalyzeDB.getGroupCompareID(studyId,groupId1,groupId2);
    	} catch (Exception e) {
    		logger.error("Could not lookup groups " + groupName1 + " " + groupName2, e);
    		System.exit(1);
    	}
    	   	
    	scorer.run(gpcompId);
       	   	
    	
    }

	}
