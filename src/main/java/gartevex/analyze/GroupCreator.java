package gartevex.analyze;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

/**
 * GroupCreator create a group and add samples to it given a list of sample IDs / names
 * or attribute criteria.
 */
public class GroupCreator {
	
	private Logger logger = Logger.getRootLogger();
	public String group = null;
	public String study = null;
	public int studyID = 0;
	
	int groupID = 0;
	
	/**
	 * @param study The study the group belongs to
	 * @param group The name of the group
	 */
	public GroupCreator(String study, String group) throws Exception
	{
		this.group = group;
		this.study = study;
		
		studyID = AnalyzeDB.getSampleStudyID(study);
	}
	
	/**
	 * Create the group and group compare tables.
	 * @return true if successful, false otherwise
	 * @throws Exception
	 */
	boolean createGroupTables() throws Exception
	{
		AnalyzeDB.createGroupTables();
		AnalyzeDB.createGroupCompareTables();
		return(true);
	}
	
	/**
	 * If a group with the same name is in the study, delete it and it's members.
	 * @return true if successful, false otherwise.
	 * @throws Exception
	 */
	boolean deleteGroup() throws Exception
	{
		AnalyzeDB.deleteGroupFull(this.study, this.group);
		return(true);
	}
	
	/**
	 * Create the group in the database.
	 * @return true if successful, false otherwise.
	 * @throws Exception
	 */
	boolean insertGroup() throws Exception
	{
		this.groupID = AnalyzeDB.insertGroup(this.study, this.group);
		return(true);
	}
	
	/**
	 * Add members to group as specified by a sql string that
	 * designates the criteria
	 * 
	 * @param attribClause Formated like 'name like '%env%'
	 * @return true if successful, false otherwise.
	 */
	boolean addSamplesByAttrib(String attribClause) throws Exception
	{
		attribClause = attribClause.replaceAll("\"", "");
		ArrayList<Integer> sampleIDs = AnalyzeDB.getSampleFromAnnot(study, attribClause);
		for (int sampleID : sampleIDs) {
			AnalyzeDB.insertGroupMember(this.groupID, sampleID);
		}
		return(true);
	}
	
	/**
	 * Add group members one at a time.
	 * @param sample the sample to add
	 * @return true if successful, false otherwise.
	 */
	boolean addSampleToGroup(String sample) throws Exception
	{
		AnalyzeDB.insertGroupMember(this.studyID, this.groupID, sample);
		return(true);
	}
	
	/**
	 * Creates a comparison group in the database.  The study will have a default group listing.
	 * @param args Study, Group Name, List of samples
	 */
	public static void main(String[] args) 
	{
		Logger logger = Logger.getRootLogger();
		if(args.length < 2)
		{
			logger.error("Missing required parameters to GroupCreator");
			System.out.println("Usage: GroupCreator <Study> <Group Name> <Sample 1> <Sample 2> ...  OR  GroupCreator <Study> <Group Name> <Attribute = Value>");
			System.exit(1);
		}
		String study = args[0];
		String group = args[1];
		
		try
		{
			// Load the database configuration
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
			
			GroupCreator gpCr = new GroupCreator(study, group);
			
			// create the group tables it they don't
			// already exist
			if(!gpCr.createGroupTables())
			{
				logger.error("Could create group tables. ");
				System.exit(1);
			}
			
			// get rid of any old group in this name
			if(!gpCr.deleteGroup())
			{
				logger.error("Could not delete group. ");
				System.exit(1);
			}
			
			// INSERT NEW GROUP NAME
			if(!gpCr.insertGroup())
			{
				logger.error("Could not create group. ");
				System.exit(1);
			}
			
			// INSERT MEMBERS
			for(int i = 2;i < args.length;i++)
			{
				if(args[i].contains("=") || args[i].contains(">") || args[i].contains("<"))
				{
					if(!gpCr.addSamplesByAttrib(args[i]))
					{
						logger.error("Could not add sample to group. ");
						System.exit(1);
					}
				}
				else
				{
					if(!gpCr.addSampleToGroup(args[i]))
					{
						logger.error("Could not add sample to group. ");
						System.exit(1);
					}
				}
			}
			
		} catch (Exception e) {
			logger.error("GroupCreator encountered and exception",e);
			System.exit(1);
		}
	}
}
