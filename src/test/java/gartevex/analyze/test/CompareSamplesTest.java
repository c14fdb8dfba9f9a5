/*
 * Runs the pairwise sample-comparison pipeline three times on a local MySQL test database.
 * beforeClass registers the analyzer and database configurations, picks a study, resolves samples
 * Samp1 to Samp4 and drops all comparison tables. comp1 (Samp3 against Samp4) goes through a
 * dependsOnMethods chain with one step per test, from table creation through splice-event
 * detection and bio scoring. comp2 (Samp1 against Samp3) and comp3 (Samp1 against Samp2) then each
 * run the same steps inside a single test, without creating tables, and write into the tables
 * built during comp1's chain. A failed step skips every later test.
 */
package gartevex.analyze.test;

import java.io.File;
import java.sql.ResultSet;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.CompareSamples;
import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.bioscorer.CompareBioScorer;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

public class CompareSamplesTest {

  Configuration dbConfig = null;
  Configuration config = null;

  TestDBHelper testDB = null;

  CompareSamples comp1;
  CompareSamples comp2;
  CompareSamples comp3;
  AltSpliceDetector ss;
  CompareBioScorer bs;


  public CompareSamplesTest() {
  }

  @BeforeClass
  public void beforeClass() throws Exception {
    // The configurations are registered before any sample lookup or CompareSamples construction
    // further down.
    try{
      config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.setString("ResultsDir", ".." + File.separator + "build");
      Configuration.setConfiguration("SGAnalyzer", config);
      
      Configuration.setDefaultConfiguration(config);
      
      dbConfig = new PropertiesConfiguration();
      dbConfig.setConfigurationName("DB");
      dbConfig.setString("DBURL", "jdbc:mysql://localhost");
      dbConfig.setString("SGDatabase", "test");
      dbConfig.setString("DBUser", "test");
      dbConfig.setString("DBPassword", "tpass");
 

      Configuration.setConfiguration("DB", dbConfig);

      
    } catch (Exception e) {
      System.out.println("Could not load SGAnalyzer configuration "+e.getMessage());
      throw new Exception("Could not load SGAnalyzer configuration");
    }
   
    // The connection values are read back from dbConfig, so the helper uses the same settings as
    // the registered "DB" configuration.
    testDB = new TestDBHelper(dbConfig.getString("SGDatabase"), dbConfig.getString("DBURL"), dbConfig.getString("DBUser"), dbConfig.getString("DBPassword"));
  
    int study = 0;
    // If sample_study is empty, study stays 0 and all four sample lookups use study 0. With no
    // ORDER BY, the database decides which row limit 1 returns.
    ResultSet rs=testDB.runSelect("Select study_id from sample_study limit 1");
    if(rs.next()) {
      study=rs.getInt(1);
    }
   
    // Each name is resolved to a sample ID within the chosen study. The four IDs feed the three
    // pairings below, with Samp1 and Samp3 each used twice.
    int sample1 = CompareSamples.sampleID(study, "Samp1");
    int sample2 = CompareSamples.sampleID(study, "Samp2");
    int sample3 = CompareSamples.sampleID(study, "Samp3");
    int sample4 = CompareSamples.sampleID(study, "Samp4");

    testDB = new TestDBHelper(dbConfig.getString("SGDatabase"), dbConfig.getString("DBURL"), dbConfig.getString("DBUser"), dbConfig.getString("DBPassword"));
    // comp1 pairs Samp3 with Samp4, comp2 pairs Samp1 with Samp3, and comp3 pairs Samp1 with
    // Samp2. In each pairing, the argument order sets which sample is first.
    comp1 = new CompareSamples(sample3, sample4, study);
    comp2 = new CompareSamples(sample1, sample3, study);
    comp3 = new CompareSamples(sample1, sample2, study);

    // Dropping these tables removes results from an earlier run, so createCompareTables rebuilds
    // them empty. The "if exists" clause lets a fresh database pass.
    testDB.runSQL("drop table if exists pe_cmp");
    testDB.runSQL("drop table if exists as_cmp");
    testDB.runSQL("drop table if exists isoform_cmp");
    testDB.runSQL("drop table if exists attrib_cmp");
    testDB.runSQL("drop table if exists splice_cmp");
    testDB.runSQL("drop table if exists exon_cmp");
    testDB.runSQL("drop table if exists gene_cmp");
    testDB.runSQL("drop table if exists comparison");
    
    ss=new AltSpliceDetector();
    bs=new CompareBioScorer ();
  }

  @AfterClass
  public void afterClass() {
  }
  
  //create the compare tables
  @Test
  public void createCompareTables() {
    assert comp1.createCompareTables() : "Could not create compare tables";
  }

  /**
   * dependsOnMethods runs this test after createCompareTables and skips it if that test failed.
   * Each later link in the chain follows the same rule.
   */
  @Test(dependsOnMethods="createCompareTables")
  public void insertCompare() {
    assert comp1.insertCompare() : "Could not insert comparison entry";

  }
  
  @Test(dependsOnMethods="insertCompare")
  public void loadGeneInfo() {
    assert comp1.loadGeneInfo() : "Could not load gene info";

  }
  
  @Test(dependsOnMethods="loadGeneInfo")
  public void compareExons() {
    assert comp1.compareExons() : "Could not compare exons";

  }
  
  @Test(dependsOnMethods="compareExons")
  public void compareSplices() {
    assert comp1.compareSplices() : "Could not compare splices";

  }
  
  @Test(dependsOnMethods="compareSplices")
  public void compareAttributes() {
    assert comp1.compareAttributes() : "Could not compare attributes";

  }
  
  @Test(dependsOnMethods="compareAttributes")
  public void compareIsoforms() {
    assert comp1.compareIsoforms() : "Could not compare isoforms";

  }
  
  @Test(dependsOnMethods="compareIsoforms")
  public void compareGenes() {
    assert comp1.compareGenes() : "Could not compare genes";

  }
  
  @Test(dependsOnMethods="compareGenes")
  public void detectSpliceEvents() {
    // compID is read only after insertCompare has run earlier in the chain.
    assert ss.detectASInCompare(comp1.compID) : "Could not detect splice events";
    
  }

  /**
   * Prints the stack trace of any exception from the scorer and returns false. The calling assert
   * then fails with its own message instead of the exception.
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
    assert runBioScore(comp1.compID) : "Could not detect protein events";
    
  }

  /**
   * comp2 does not call createCompareTables: it reuses the tables built for comp1 and adds its own
   * comparison row through insertCompare. The steps follow the same order as comp1's chain, and
   * the first failing assert ends the test, so the remaining steps do not run.
   */
  @Test(dependsOnMethods = "detectProteinEvents")
    public void secondCompare() {
     //check second compare
    assert comp2.insertCompare() : "Comp2: Could not insert comparison entry";
    assert comp2.loadGeneInfo() : "Comp2: Could not load gene info";
    assert comp2.compareExons() : "Comp2: Could not compare exons";
    assert comp2.compareSplices() : "Comp2: Could not compare splices";
    assert comp2.compareSplices() : "Comp2: Could not compare splices";
    assert comp2.compareAttributes() : "Comp2: Could not compare attributes";
    assert comp2.compareIsoforms() : "Comp2: Could not compare isoforms";
    assert comp2.compareGenes() : "Comp2: Could not compare genes";
    assert ss.detectASInCompare(comp2.compID) : "Comp2: Could not detect splice events";
    assert runBioScore(comp2.compID) : "Comp2: Could not detect protein events";
  
  }
    /**
     * Because this test depends on secondCompare, comp3 runs only after both earlier comparisons
     * have passed every step.
     */
    @Test(dependsOnMethods = "secondCompare")
    public void thirdCompare() {
    assert comp3.insertCompare() : "Comp3: Could not insert comparison entry";
    assert comp3.loadGeneInfo() : "Comp3: Could not load gene info";
    assert comp3.compareExons() : "Comp3: Could not compare exons";
    assert comp3.compareSplices() : "Comp3: Could not compare splices";
    assert comp3.compareSplices() : "Comp3: Could not compare splices";
    assert comp3.compareAttributes() : "Comp3: Could not compare attributes";
    assert comp3.compareIsoforms() : "Comp3: Could not compare isoforms";
    assert comp3.compareGenes() : "Comp3: Could not compare genes";
    assert ss.detectASInCompare(comp3.compID) : "Comp3: Could not detect splice events";
    assert runBioScore(comp3.compID) : "Comp3: Could not detect protein events";
  
  }

}
