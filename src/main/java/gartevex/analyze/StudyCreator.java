/*
 * Creates the sample tables and then inserts a named study, run from the command line with the
 * study name as its only argument. main loads only the "DB" configuration before calling
 * insertStudy, and any failure is logged and ends the process with status 1.
 */
package gartevex.analyze;

import org.apache.log4j.Logger;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

/**
 * Creates a study and the sample tables for its data.
 */

public class StudyCreator 
{
	private Logger logger = Logger.getRootLogger();
	public String study = null;
	
	public StudyCreator(String study)
	{
		this.study = study;
	}
	
	boolean insertStudy() throws Exception
	{
		// Tables are created before the insert so the study row has somewhere to go.
		AnalyzeDB.createSampleTables();
		AnalyzeDB.insertStudy(study);
		return true;
	}
	
	public static void main(String[] args)
	{
        Logger logger = Logger.getRootLogger();
        if (args.length < 1)
        {
              logger.error("Missing required parameters to StudyCreator");
              System.out.println("Usage: StudyCreator <Study Name>.");
              System.exit(1);
        }
        String study = args[0];
          
        try
        {
            Configuration config = new PropertiesConfiguration();
            // Only the DB configuration is registered; no default configuration is needed here.
            config.setConfigurationName("DB");
            config.load(true);
            Configuration.setConfiguration("DB", config);
                
            StudyCreator creator = new StudyCreator(study);
                
            if(!creator.insertStudy()) 
            {
                logger.error("Could not create study. ");
                System.exit(1);
            }
        } 
        catch(Exception e) 
        {
             logger.error("StudyCreator encountered and exception", e);
             System.exit(1);
       }
	}
}
