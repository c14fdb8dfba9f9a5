/*
 * Runs alternative-splice detection for one existing two-sample comparison from the command line.
 * It loads the SGAnalyzer settings as the default configuration and the DB settings under their
 * own name, then resolves the study name and both sample arguments to IDs. It looks up the
 * comparison that pairs those samples and hands its ID to AltSpliceDetector. Every failure path
 * logs and exits with status 1.
 */
package gartevex.analyze.splicedetect.run;

import org.apache.log4j.Logger;

import gartevex.analyze.CompareSamples;
import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

public class CompareASDetect {

  public static void main(String[] args) {    
    Logger logger = Logger.getRootLogger();
    
    // Only the first three arguments are read; any extra ones are ignored.
    if (args.length < 3) {
      logger.error("Missing required parameters to CompareASDetect");
      System.out.println("Usage: CompareASDetect <Sample Study Name> <Sample Id 1> <Sample Id 2>   --OR-- " +
                   "CompareSamples <Sample Study Name> <Sample Name 1> <Sample Name 2> ");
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

      int studyid = AnalyzeDB.getStudyIDByName(args[0]);
      
      /* need to get IDs of samples if user passes in Names */
      int sample1 = 0 , sample2 = 0;
      try {
        sample1 = CompareSamples.sampleID(studyid, args[1]);
        sample2 = CompareSamples.sampleID(studyid, args[2]);
      } catch (Exception e) {
        logger.error("Could not get verify sample name / ID ", e);
        e.printStackTrace();
        System.exit(1);
      }

      // A result of -1 from sampleID marks an argument that matched no sample; the message prints
      // both raw arguments because it cannot tell which one failed.
      if (sample1 == -1 || sample2 == -1) {
        logger.error(new StringBuilder("Sample name or ID is not valid ").append(args[1]).append(" ").append(args[2]).toString());
        System.exit(1);
      }
      
      int compID = AnalyzeDB.getCompareID(studyid, sample1, sample2);
      // IDs below 1 mean the study holds no comparison for this sample pair.
      if (compID < 1) {
        logger.error(new StringBuilder("Comparison for sample id ").append(sample1).append(" and sample id ").append(sample2).append(" not found").toString());
        System.exit(1);
      }
      AltSpliceDetector ss = new AltSpliceDetector();
      // Detection reports failure through its boolean result, which is turned into exit status 1
      // here.
      if (!ss.detectASInCompare(compID)) {
        logger.error("CompareASDetect encountered an error and did not complete.");
        System.exit(1);
      }
    } catch (Exception e) {
      logger.error("CompareASDetect could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }    
  }

}
