/*
 * Runs the group-comparison pipeline end to end against a local MySQL test database, and
 * separately checks the Welch t-test helper. beforeClass registers the analyzer and database
 * configurations, picks a study, looks up the groups named Group1 and Group2, and drops every
 * group comparison table. The remaining tests form one dependsOnMethods chain on a single
 * CompareGroups instance: tables, the comparison row, gene info, exons, splices, attributes,
 * isoforms, genes, splice-event detection and bio scoring. If any step fails, TestNG skips every
 * step after it.
 */
package gartevex.analyze.test;

import java.io.File;
import java.sql.ResultSet;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.CompareGroups;
import gartevex.analyze.GenerateGroupStats;
import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.StatTest;
import gartevex.analyze.util.bioscorer.GroupCompareBioScorer;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

public class CompareGroupsTest {

  Configuration dbConfig = null;
  Configuration config = null;

  TestDBHelper testDB = null;

  CompareGroups compGroup;
  AltSpliceDetector ss;
  GroupCompareBioScorer bs;

  public CompareGroupsTest() {
  }

  @BeforeClass
  public void beforeClass() throws Exception {
    // This block runs before the helper, the comparison object, the detector and the scorer are
    // built, so both configurations are registered by the time those objects exist.
    try {
      config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      // ResultsDir is relative to the working directory: one level up, then into build.
      config.setString("ResultsDir", ".." + File.separator + "build");
      Configuration.setConfiguration("SGAnalyzer", config);

      Configuration.setDefaultConfiguration(config);
      Configuration.setConfiguration("SGAnalyzer", config);

      dbConfig = new PropertiesConfiguration();
      dbConfig.setConfigurationName("DB");
      dbConfig.setString("DBURL", "jdbc:mysql://localhost");
      dbConfig.setString("SGDatabase", "test");
      dbConfig.setString("DBUser", "test");
      dbConfig.setString("DBPassword", "tpass");

      Configuration.setConfiguration("DB", dbConfig);

    } catch (Exception e) {
      System.out.println("Could not load SGAnalyzer configuration " + e.getMessage());
      throw new Exception("Could not load SGAnalyzer configuration");
    }

    // The helper is built from the values just stored in dbConfig, so it uses the same connection
    // settings as the registered "DB" configuration.
    testDB = new TestDBHelper(dbConfig.getString("SGDatabase"), dbConfig.getString("DBURL"),
            dbConfig.getString("DBUser"), dbConfig.getString("DBPassword"));

    // If sample_study has no rows, study stays 0 and the group lookups below use study 0. With
    // limit 1 and no ORDER BY, the database decides which study row is returned.
    int study = 0;
    ResultSet rs = testDB.runSelect("Select study_id from sample_study limit 1");
    if (rs.next()) {
      study = rs.getInt(1);
    }

    // These names match the group rows that GenerateGroupStatsTest inserts. Group1 is passed as
    // the first group and Group2 as the second.
    int g1 = GenerateGroupStats.groupID(study,"Group1");
    int g2 = GenerateGroupStats.groupID(study,"Group2");
    compGroup = new CompareGroups(g1, g2, study);

    // Dropping these tables removes results from an earlier run, so createCompareTables starts
    // from an empty schema. The "if exists" clause keeps a first run on a fresh database from
    // failing.
    testDB.runSQL("drop table if exists group_pe_cmp");
    testDB.runSQL("drop table if exists group_as_cmp");
    testDB.runSQL("drop table if exists group_isoform_cmp");
    testDB.runSQL("drop table if exists group_attrib_cmp");
    testDB.runSQL("drop table if exists group_splice_cmp");
    testDB.runSQL("drop table if exists group_exon_cmp");
    testDB.runSQL("drop table if exists group_gene_cmp");
    testDB.runSQL("drop table if exists group_comparison");

    ss = new AltSpliceDetector();
    bs = new GroupCompareBioScorer();
  }

  @AfterClass
  public void afterClass() {
  }

  /**
   * Welch's t-test uses the fractional degrees of freedom of the two groups, 3.6 here
   */
  @Test
  public void welchDegreesOfFreedom() {
    // The test passes when p is within 1e-5 of the expected value. The assertion message prints
    // the actual p so a mismatch shows the computed value.
    double p = StatTest.tTestUnequal(0, 3, 1, 2, 3, 3, true);
    assert Math.abs(p - 0.045699) < 1e-5 : p;
  }

  @Test
  public void createCompareTables() {
    // Java assert statements are only evaluated when the JVM runs with assertions enabled (-ea).
    // Without that flag, the returned boolean is not checked.
    assert compGroup.createCompareTables() : "Failed creating group comparison table";

  }

  /**
   * dependsOnMethods makes this test run after createCompareTables and skips it if that test
   * failed. Every later link in the chain works the same way.
   */
  @Test(dependsOnMethods = "createCompareTables")
  public void insertGroupCompare() {
    assert compGroup.insertGroupCompare() : "Failed inserting group comparison";
  }

  @Test(dependsOnMethods = "insertGroupCompare")
  public void loadGeneInfo() {
    assert compGroup.loadGeneInfo() : "Failed loading gene information";
  }

  @Test(dependsOnMethods = "loadGeneInfo")
  public void compareExons() {
    assert compGroup.compareExons() : "Failed comparing exon information";
  }

  @Test(dependsOnMethods = "compareExons")
  public void compareSplices() {
    assert compGroup.compareSplices() : "Failed comparing splice information";
  }

  @Test(dependsOnMethods = "compareSplices")
  public void compareAttributes() {
    assert compGroup.compareAttributes() : "Failed comparing attributes";
  }

  @Test(dependsOnMethods = "compareAttributes")
  public void compareIsoforms() {
    assert compGroup.compareIsoforms() : "Failed comparing isoforms";
  }


  @Test(dependsOnMethods = "compareIsoforms")
  public void compareGenes() {
    assert compGroup.compareGenes() : "Failed comparing genes";
  }

  @Test(dependsOnMethods = "compareGenes")
  public void detectSpliceEvents() {
    // gpcompID is read only after insertGroupCompare has run earlier in the chain.
    assert ss.detectASInGroupCompare(compGroup.gpcompID) : "Could not detect splice events";
    
  }

  /**
   * Turns any exception from the scorer into false after printing its stack trace. The caller's
   * assert then reports the failure with its own message.
   */
  private boolean runBioScore(int compID) {
    try {
      bs.run(compID);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  @Test(dependsOnMethods = "detectSpliceEvents")
  public void detectProteinEvents() {
    assert runBioScore(compGroup.gpcompID) : "Could not detect protein events";
    
  }

}
