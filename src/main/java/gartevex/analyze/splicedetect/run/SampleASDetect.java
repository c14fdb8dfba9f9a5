/*
 * Runs alternative splice detection for one sample named on the command line. main loads the
 * SGAnalyzer configuration as the default and then the DB configuration, resolves the study by
 * name and the sample within it, and calls AltSpliceDetector.detectASInSample. It exits with
 * status 1 when the sample is missing, when detection returns false, or when any exception occurs.
 */
package gartevex.analyze.splicedetect.run;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

public class SampleASDetect {
	public static void main(String[] args) {
		Logger logger = Logger.getRootLogger();
		// Only the study (args[0]) and the sample name (args[2]) are read; the other positional
		// arguments are required by this count check but are not used.
		if (args.length < 5) {
			logger.error("Missing required parameters to SampleASDetect");
			System.out
					.println("Usage: SampleASDetect  <Study> <species> <Sample Name>  <read length> <colorspace? Y or N> <read file> [optional <read file 2 for paired reads>]");
			System.out
					.println("<Study>, <species>, <read length>, <colorspace>, <read file 1>, <read file 2> not used but must be present");

			System.exit(1);
		}

		try {
			// Load the configuration file
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			Configuration.setConfiguration("SGAnalyzer", config);

			// Load the DB config file
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);

			int studyid = AnalyzeDB.getStudyIDByName(args[0]);
			String sampleName = args[2];
			int sampleID = AnalyzeDB.getSampleID(studyid, sampleName);

			// A non-positive id means the sample name was not found in the study.
			if (sampleID > 0) {
				logger.info("Detecting splice events for sample " + sampleName);
				AltSpliceDetector ss = new AltSpliceDetector();
				if (ss.detectASInSample(sampleID) == false)
					System.exit(1);
				logger.info("  Completed detecting splice events for sample "
						+ sampleName);
			} else {
				logger.error(sampleName + " not found");
				System.exit(1);
			}
		} catch (Exception e) {
			logger.error(
					"SampleASDetect could not load its configuration file: SGAnalyzer.properties",
					e);
			System.exit(1);
		}
	}
}
