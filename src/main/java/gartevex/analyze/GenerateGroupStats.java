package gartevex.analyze;

import org.apache.log4j.Logger;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.util.DB;

/**
 * GenerateCompareGroup Generates comparison group data, the aggregate statistics
 *  of a group's samples.
 */
public class GenerateGroupStats {
	
	// Logger
	protected Logger logger = null;

	public int groupId = 0;
	
	/**
	 * @param compgpId the ID of the group to generate statistics for
	 */
	public GenerateGroupStats(int compgpId)
	{
		logger = Logger.getRootLogger();
		this.groupId = compgpId;
		try
		{
			Configuration.getDefault();
		} catch (Exception e) {
			logger.error("GenerateCompareGroup could not get values from the config file. ",e);
		}
	}
	
	/**
	 * Create tables to hold the data for the comparison group.
	 * @return true if successful, false otherwise.
	 */
	public boolean createCompareGroupTables()
	{
		try
		{
			AnalyzeDB.createGroupTables();
		} catch (Exception e) {
			logger.error("Error creating compare group schema");
			return(false);
		}
		return(true);
	}
	
	/**
	 * Populate the group with data for each unique gene/site
	 * @return true if successful, false otherwise.
	 */
	public boolean generateGroupData()
	{
		try
		{
			int numSamples = AnalyzeDB.getNumSamples(this.groupId);
			logger.info("  Clearing previously generated group statistics.");
			AnalyzeDB.deleteGroupStats(this.groupId);
			logger.info("  Completed delete.");
			
			// calc and insert gene data.
			logger.info("  Generating group gene statistics.");
			AnalyzeDB.groupGene(this.groupId, numSamples);
			logger.info("  Completed group gene statistics.");
			
			// calc and insert exon data.
			logger.info("  Generating group exon statistics.");
			AnalyzeDB.groupExons(this.groupId, numSamples);
			logger.info("  Completed group exon statistics.");
			
			// calc and insert splice data.
			logger.info("  Generating group splice statistics.");
			AnalyzeDB.groupSplices(this.groupId, numSamples);
			logger.info("  Completed group splice statistics.");

			logger.info("  Generating group attribute statistics.");
			AnalyzeDB.groupAttrib(this.groupId, numSamples);
			logger.info("  Completed group attribute statistics.");

			logger.info("  Generating group isoform statistics.");
			AnalyzeDB.groupIsoform(this.groupId, numSamples);
			logger.info("  Completed group isoform statistics.");
			
		}catch(Exception e)
		{
			logger.error("Error generating compare group data. ",e);
			return(false);
		}
		return(true);
	}
	
	/**
	 * Update the status of the compare group.
	 * @return true if successful, false otherwise.
	 */
	public boolean updateStatus()
	{
		try
		{
			DB.updateGroupStatus(groupId, GroupStatus.GENERATED);
		} catch (Exception e) {
			logger.error("Error updating group status. ",e);
			return(false);
		}
		return(true);
	}
	
	/**
	 * Determine the group iD based on possible names / IDs given
	 * @param studyid
	 * @param arg
	 * @return the group ID if it matched an group in the study, -1 otherwise
	 * @throws Exception
	 */
	public static int groupID(int studyid, String arg) throws Exception
	{
		boolean numeric = true;
		
		int id = -1;
		
		//attempt to cast to a number
		try
		{
			id = Integer.parseInt(arg);
		} catch (NumberFormatException e)
		{
			numeric = false;
		}
		
		// check if already a group ID
		if(numeric)
		{
			if(AnalyzeDB.getGroupName(id) != "")
			{
				return id;
			}
		}
		
		// look the group up by name
		id = AnalyzeDB.getGroupID(studyid, arg);
		if(id > 0)
			return id;
		else
			return -1;
	}
	
	/**
	 * Given the group ID, generate the group comparison
	 * @param args  0: Study ID/Name, 1: GroupID/Name
	 */
	public static void main(String[] args) {
		
		Logger logger = Logger.getRootLogger();

		if(args.length < 2)
		{
			logger.error("Missing required parameters to GenerateCompareGroup");
			System.out.println("Usage: GenerateCompareGroup <study> <compare group ID or name>");
			System.exit(1);
		}
		String study = args[0];
		int studyid = 0;
		// load the configurations
		try{
			
			// setup the default configuration
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			Configuration.setConfiguration("SGAnalyzer", config);
			
			// setup the database config
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
		} catch (Exception e)
		{
			logger.error("ImportReads could not load its configuration file: " + "SGAnalyzer.properties", e);
			System.exit(1);
		}
		
		// make sure study exists
		try {
			studyid = AnalyzeDB.getSampleStudyID(study);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			System.exit(1);
		}
		
		// correctly identify the group
		int groupId = 0;
		try {
			groupId = groupID(studyid, args[1]);
		} catch (Exception e) {
			logger.error("Error validating group ID / Name ",e);
			System.exit(1);
		}
		if(groupId < 0)
		{
			logger.error("Invalid group name / ID");
			System.exit(1);
		}

		GenerateGroupStats impRd = new GenerateGroupStats(groupId);
		logger.info("Generating comparison group statistic for group: " + groupId);
		
		// create the tables if needed
		if(!impRd.createCompareGroupTables())
		{
			System.exit(1);
		}
		
		// populate the compare group
		if(!impRd.generateGroupData())
		{
			System.exit(1);
		}
		
		// mark the group as generated
		if(!impRd.updateStatus())
		{
			System.exit(1);
		}
		
		// all steps succeeded
		logger.info("Completed generation of group statistics.");
	}
}
