/*
 * Reruns alternative-splice detection for one comparison group of a study, given by ID or name on
 * the command line. groupID, which GroupCompareASDetect also uses, turns the argument into a group
 * ID. main loads configuration, resolves the study and the group, and calls
 * AltSpliceDetector.detectASInGroup, exiting with status 1 on any failure.
 */
package gartevex.analyze.splicedetect.run;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

public class GroupASDetect {

  /**
   * Resolves a group argument to an ID, or -1 if nothing matches. A numeric argument is accepted
   * as an ID when AnalyzeDB returns a non-empty name for it; otherwise, and for non-numeric text,
   * the argument is looked up as a group name within the study, so "12" with no group 12 is still
   * tried as a name.
   */
  public static int groupID(int studyid, String arg) throws Exception {
    boolean numeric = true;
    int id = -1;
    try {
      id = Integer.parseInt(arg);
    } catch (NumberFormatException e) {
      numeric = false;
    }
    if (numeric) {
      if (!"".equals(AnalyzeDB.getGroupName(id))) {
        return id;
      }
    }
    
    id = AnalyzeDB.getGroupID(studyid, arg);
    // Only positive IDs from the name lookup count as found.
    if (id > 0) {
       return id;
     }
    return -1;
  }

  public static void main(String[] args) {    
    Logger logger = Logger.getRootLogger();
    
    if (args.length < 2) {
      logger.error("Missing required parameters to GenerateCompareGroup");
      System.out.println("Usage: GroupASDetect <study> <compare group ID or name>");
      System.exit(1);
    }

    Configuration config;
    try {
      /* load default configuration file */
      config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.load(true);
      Configuration.setDefaultConfiguration(config);
      Configuration.setConfiguration("SGAnalyzer", config);      

      /* load DB configuration file */
      config = new PropertiesConfiguration();
      config.setConfigurationName("DB");
      config.load(true);
      Configuration.setConfiguration("DB", config);      

      String study = args[0];
      int studyid = -1;
      try {
        // A failed study lookup exits before the group argument is resolved.
        studyid = AnalyzeDB.getSampleStudyID(study);
      } catch (Exception e) {
        e.printStackTrace(); logger.error(e.toString());
        System.exit(1);        
      }
      
      int groupId = 0;
      try {
        groupId = groupID(studyid, args[1]);
      } catch (Exception e) {
        logger.error("Error validating group ID / Name ", e);
        System.exit(1);
      }

      if (groupId < 0) {
        logger.error("Invalid group name / ID");
        System.exit(1);
      }

      // A groupId of exactly 0 passes the negative check above and is reported as not found here.
      if (groupId > 0) {
        logger.info(new StringBuilder("Redetecting splice events for group ").append(groupId).toString());
        AltSpliceDetector ss = new AltSpliceDetector();
        if (!ss.detectASInGroup(groupId)) {
          logger.error(new StringBuilder("Splice events redetection for group ").append(groupId).append(" failed.").toString());
          System.exit(1);
        }
      } else {
        logger.error(new StringBuilder("Group ").append(groupId).append(" not found").toString());
        System.exit(1);
      }
    } catch (Exception e) {
      logger.error("GroupASDetect could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }    
  }
}
