/*
 * Reruns alternative-splice detection for the group comparison between two groups of a study. It
 * loads configuration, then resolves the study name and both group arguments, which
 * GroupASDetect.groupID accepts as IDs or names. It scans every group comparison for the matching
 * pair and passes the first match to AltSpliceDetector.detectASInGroupCompare. It exits with
 * status 1 if a lookup fails, no comparison matches or detection fails.
 */
package gartevex.analyze.splicedetect.run;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.util.DB;

public class GroupCompareASDetect {

  public static void main(String[] args) {    
    Logger logger = Logger.getRootLogger();

    if (args.length < 3) {
      logger.error("Missing required parameters to CompareGroups");
      System.out.println("Usage: GroupCompareASDetect <Sample Study Name> <Group Id 1> <Group Id 2> ");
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
      
      int studyId = -1;
      try {
        studyId = AnalyzeDB.getStudyIDByName(args[0]);
      } catch (Exception e) {
        logger.error(new StringBuilder("Study not found ").append(args[0]).toString(), e);
        System.exit(1);
      }
      
      int group1 = 0, group2 = 0;
      try {
        group1 = GroupASDetect.groupID(studyId, args[1]);
        group2 = GroupASDetect.groupID(studyId, args[2]);
      } catch (Exception e) {
        logger.error("Error validating group ID / Name ", e);
        System.exit(1);
      }

      // Either argument resolving to -1 stops the run; a result of 0 passes this check.
      if (group1 < 0 || group2 < 0) {
        logger.error("Invalid group name / ID");
        System.exit(1);
      }
      
      boolean compareFound = false;

      AltSpliceDetector ss = new AltSpliceDetector();
      
      // The match is ordered: group1 must be the comparison's first group and group2 its second,
      // so arguments given in swapped order find nothing.
      for (GroupCompareData currentCompare : DB.getGroupCompares()) {
        if ((currentCompare.group_Id_1 == group1) && (currentCompare.group_Id_2 == group2)) {
          logger.info(new StringBuilder("Redetecting splice events for comparison ").append(currentCompare.name_).toString());
          // A failed detection exits here without a log message of its own.
          if (!ss.detectASInGroupCompare(currentCompare.id)) {
            System.exit(1);
          }          
          compareFound = true;
          // Only the first matching comparison is processed.
          break;
        }
      }

      if (!compareFound) {
        logger.error(new StringBuilder("Comparison for group id ").append(group1).append(" and group id ").append(group2).append(" not found").toString());
        System.exit(1);
      }

    } catch (Exception e) {
      logger.error("GroupCompareASDetect could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }    
  }
}
