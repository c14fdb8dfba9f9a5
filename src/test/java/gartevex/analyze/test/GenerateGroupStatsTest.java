/*
 * Builds per-group statistics for two sample groups on a local MySQL test database, then runs
 * splice and protein detection on them. beforeClass registers the configurations and inserts
 * Group1 and Group2 for the first study found. It assigns Samp1 and Samp3 to Group1 and Samp2 and
 * Samp4 to Group2, then drops the group count tables. group1 goes through a dependsOnMethods
 * chain: table creation, group data, status update, splice detection and bio scoring. genGroup2
 * repeats those steps for group2 inside one test once group1's status update has passed.
 */
package gartevex.analyze.test;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.CompareSamples;
import gartevex.analyze.GenerateGroupStats;
import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.bioscorer.GroupBioScorer;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

public class GenerateGroupStatsTest {
  
  Configuration dbConfig = null;
  Configuration config = null;

  
  TestDBHelper testDB = null;

  GenerateGroupStats group1;
  GenerateGroupStats group2;

  AltSpliceDetector ss;

  GroupBioScorer bs;
  
  public GenerateGroupStatsTest() {
  }

  @BeforeClass
  public void beforeClass() throws Exception {
   
    try{
      config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.setString("ResultsDir", ".." + File.separator + "build");
      Configuration.setDefaultConfiguration(config);
      Configuration.setConfiguration("SGAnalyzer", config);
      
      dbConfig = new PropertiesConfiguration();
      dbConfig.setConfigurationName("DB");
      dbConfig.setString("DBURL", "jdbc:mysql://localhost");
      dbConfig.setString("SGDatabase", "test");
      dbConfig.setString("DBUser", "test");
      dbConfig.setString("DBPassword", "tpass");

      Configuration.setConfiguration("DB", dbConfig);

      // The detector and scorer are created inside the try, so a failure constructing either one
      // is reported as a configuration failure.
      ss=new AltSpliceDetector();
      bs=new GroupBioScorer();
    } catch (Exception e) {
      System.out.println("Could not load SGAnalyzer configuration "+e.getMessage());
      throw new Exception("Could not load SGAnalyzer configuration");
    }
   
    testDB = new TestDBHelper(dbConfig.getString("SGDatabase"), dbConfig.getString("DBURL"), dbConfig.getString("DBUser"), dbConfig.getString("DBPassword"));
  
    int study = 0;
    ResultSet rs=testDB.runSelect("Select study_id from sample_study limit 1");
    // The finally block closes the ResultSet and its Statement even if next or getInt throws. The
    // Statement is fetched before close because JDBC lets methods on a closed ResultSet throw.
    try {
      if(rs.next()) {
        study=rs.getInt(1);
      }
    } finally {
      Statement st = rs.getStatement();
      rs.close();
      if(st != null) {
        st.close();
      }
    }
    // The study ID is concatenated into the SQL as an int. Both groups are created under the same
    // study so that groupID can find them by name below.
    testDB.runSQL("Insert into groups(group_name, study_id) values('Group1', " +study+")");
    testDB.runSQL("Insert into groups(group_name, study_id) values('Group2', " +study+")");
    
    int sample1 = CompareSamples.sampleID(study, "Samp1");
    int sample2 = CompareSamples.sampleID(study, "Samp2");
    int sample3 = CompareSamples.sampleID(study, "Samp3");
    int sample4 = CompareSamples.sampleID(study, "Samp4");
    int g1=GenerateGroupStats.groupID(study,"Group1");
    int g2=GenerateGroupStats.groupID(study,"Group2");

    // Each group gets two members: Group1 holds Samp1 and Samp3, and Group2 holds Samp2 and Samp4.
    testDB.runSQL("Insert into group_memb(group_id, sample_id) values ("+g1+","+sample1+")");
    testDB.runSQL("Insert into group_memb(group_id, sample_id) values ("+g1+","+sample3+")");
    testDB.runSQL("Insert into group_memb(group_id, sample_id) values ("+g2+","+sample2+")");
    testDB.runSQL("Insert into group_memb(group_id, sample_id) values ("+g2+","+sample4+")");
  

    // Each stats object is bound to one group ID. Later tests read that ID back through groupId
    // for the detector and scorer.
    group1 = new GenerateGroupStats(g1);
    group2 = new GenerateGroupStats(g2);
    
    // Dropping the count tables clears data from an earlier run before createCompareGroupTables
    // rebuilds them.
    testDB.runSQL("drop table if exists group_isoform_counts");
    testDB.runSQL("drop table if exists group_attrib_counts");
    testDB.runSQL("drop table if exists group_splice_counts");
    testDB.runSQL("drop table if exists group_exon_counts");
    testDB.runSQL("drop table if exists group_gene_counts");
	

  }

  @Test
  public void createCompareGroupTables() {
    assert group1.createCompareGroupTables() : "Could not create group comparison tables";
  }

  @Test (dependsOnMethods = "createCompareGroupTables")
  public void generateCompareGroupData() {
    assert group1.generateGroupData() : "Could not generate group data";
  }

  @Test (dependsOnMethods = "generateCompareGroupData") 
  public void updateStatus() {
    assert group1.updateStatus() : "Could not update group status";
    
  }
  
  @Test (dependsOnMethods = "updateStatus") 
  public void spliceDetect() {
    assert ss.detectASInGroup(group1.groupId) : "Failed splice event detection";
  }
  
  /**
   * Prints the stack trace of any exception from the scorer and returns false, so the caller's
   * assert decides the outcome.
   */
  private boolean runBioScore(int groupID) {
    try {
      bs.run(groupID);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  @Test(dependsOnMethods = "spliceDetect")
  public void protDetect() {
    assert runBioScore(group1.groupId);
    
  }
  
  /**
   * genGroup2 depends only on updateStatus, not on spliceDetect or protDetect. It therefore does
   * not wait for group1's detection steps and is not skipped if they fail.
   */
  @Test (dependsOnMethods = "updateStatus") 
  public void genGroup2() {
    assert group2.createCompareGroupTables() : "Group2: Could not create group comparison tables";
    assert group2.generateGroupData() : "Group2: Could not generate group data";
    assert group2.updateStatus() : "Group2: Could not update group status";
    assert ss.detectASInGroup(group2.groupId);
    assert runBioScore(group2.groupId);
  }
  
}
