/*
 * Registers the analyzer and database configurations, writes them to the settings files through
 * the helpers of AnalysisProgramsTest and silences the controller's status output before the test
 * runs. The test feeds the definition to a fresh controller one line at a time, reads back one
 * summary row with a single query, then repeats both steps with reload and expects the same row.
 * afterClass puts the settings files back as they were.
 */
package gartevex.analyze;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.ResultSet;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

/**
 * Runs a study definition through AnalysisController twice, the second time with reload,
 * and checks what it stored. Its sample names are its own: sample names are unique in the database.
 * The novel-event patches load their settings from the working folder, where they find the test settings.
 */
public class AnalysisControllerTest {

  /**
   * Earlier contents of the settings files, one entry per file and null where a file did not
   * exist; afterClass writes them back.
   */
  TestDBHelper testDB = null;
  String[] definition = null;
  byte[][] savedFiles = null;

  @BeforeClass
  public void beforeClass() throws Exception {
    // Set as both the default configuration and the one named SGAnalyzer, so a lookup of either
    // gets these values.
    Configuration config = new PropertiesConfiguration();
    config.setConfigurationName("SGAnalyzer");
    config.setString("DefaultAligner", "Bowtie");
    config.setString("BowtieExe", "bowtie");
    config.setString("BowtieDBBuildExe", "bowtie-build");
    config.setString("BowtieParms", "--best --strata -k 10 -v 2 -m 9");
    config.setString("BowtieDBPath", ".." + File.separator + "build" + File.separator + "H_sapiens" + File.separator + "SeqDB");
    config.setString("ResultsDir", ".." + File.separator + "build");
    config.setString("Min_Overlap", "4");
    config.setString("SeqDB", "GraphSeqDB");
    config.setString("Isoform_RPKM_Min", "10");
    config.setString("FeatureIdentityCutoffFunctional", "0.95");
    config.setString("FeatureIdentityCutoffStructural", "0.35");
    Configuration.setDefaultConfiguration(config);
    Configuration.setConfiguration("SGAnalyzer", config);

    Configuration dbConfig = new PropertiesConfiguration();
    dbConfig.setConfigurationName("DB");
    dbConfig.setString("DBURL", "jdbc:mysql://localhost");
    dbConfig.setString("SGDatabase", "test");
    dbConfig.setString("DBUser", "test");
    dbConfig.setString("DBPassword", "tpass");
    Configuration.setConfiguration("DB", dbConfig);
    // Must come after both configurations are filled in, because it writes them out; it returns
    // what the files held before.
    savedFiles = AnalysisProgramsTest.saveSettings(config, dbConfig);
    testDB = new TestDBHelper("test", "jdbc:mysql://localhost", "test", "tpass");

    // Each SAMPLE line appends a digit and ".fa" to this prefix, so DefS1 reads test_rd1.fa in the
    // working folder.
    String reads = System.getProperty("user.dir") + File.separator + "test_rd";
    // new File(URI) accepts only a file URI, so the arff resource has to sit in a folder on the
    // classpath, not inside a jar.
    definition = new String[] {
      "# study of the definition list",
      "STUDY DefStudy",
      "SAMPLE H_sapiens DefS1 50 N " + reads + "1.fa",
      "SAMPLE H_sapiens DefS2 50 N " + reads + "2.fa",
      "SAMPLE H_sapiens DefS3 50 N " + reads + "3.fa",
      "SAMPLE H_sapiens DefS4 50 N " + reads + "4.fa",
      "ANNOTATE " + new File(getClass().getResource("/study_samples.arff").toURI()).getPath(),
      "COMPARE DefS1 DefS3",
      "GROUP Incl DefS1 DefS2",
      "GROUP Tumor tissue='tumor'",
      "COMPARE_GROUPS Incl Tumor"};
    // Status lines go into an in-memory buffer that is never read.
    AnalysisController.stat = new PrintStream(new ByteArrayOutputStream());
  }

  @AfterClass
  public void afterClass() throws Exception {
    AnalysisProgramsTest.restoreSettings(savedFiles);
  }

  private void run(boolean reload) throws Exception {
    // The checks here are Java assert statements, so they only run when the JVM has assertions
    // enabled; a line that returns false fails the run and is named in the message.
    AnalysisController controller = new AnalysisController(reload);
    for (String line : definition)
      assert controller.runLine(line) : "Failed: " + line;
  }

  private String stored() throws Exception {
    // Returns the seven subquery results joined by spaces; group_concat joins its values with
    // commas, and a subquery with no rows yields null, which prints as "null".
    String sql = "select (select count(*) from sample_study where study_name = 'DefStudy'), " +
      "(select group_concat(name order by name) from sample where study_id = s.study_id), " +
      "(select count(*) from comparison where study_id = s.study_id), " +
      "(select group_concat(g.group_name, ':', p.name order by g.group_name, p.name) from groups g, group_memb m, sample p " +
      "where g.study_id = s.study_id and m.group_id = g.group_id and p.sample_id = m.sample_id), " +
      "(select count(*) from group_comparison where study_id = s.study_id), " +
      // the novel junction of test_rd1.fa (TST1 exon 1 -> 4), and its event filled in for the other sample of the comparison
      "(select group_concat(p.name, ':', c.tot_reads) from splice n, splice_counts c, sample p where n.novel = 1 and n.exon_id = 1 " +
      "and n.splice_to_exon_id = 4 and c.splice_id = n.splice_id and p.sample_id = c.sample_id and p.study_id = s.study_id), " +
      "(select count(*) from as_counts c, as_ref r, sample p where r.novel_splice = 1 and c.as_id = r.as_id " +
      "and p.sample_id = c.sample_id and p.name = 'DefS3') " +
      "from sample_study s where s.study_name = 'DefStudy'";
    ResultSet rs = testDB.runSelect(sql);
    // A missing DefStudy row fails here instead of failing on the reads below.
    assert rs.next() : "No study DefStudy";
    return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5)
      + " " + rs.getString(6) + " " + rs.getString(7);
  }

  @Test
  public void runDefinition() throws Exception {
    run(false);
    // Read left to right: 1 DefStudy row, four samples sorted by name, 1 comparison, group:sample
    // pairs sorted, 1 group comparison, DefS1 holding 20 reads on the novel junction, and 2
    // novel-event counts for DefS3.
    String expected = "1 DefS1,DefS2,DefS3,DefS4 1 Incl:DefS1,Incl:DefS2,Tumor:DefS3,Tumor:DefS4 1 DefS1:20 2";
    // The message calls stored() again, only when the check fails, to show what was found.
    assert stored().equals(expected) : stored();
    // The second run with reload must leave exactly the same rows, with no second copy of the
    // study, its samples or its groups.
    run(true);
    assert stored().equals(expected) : "After reload: " + stored();
  }
}
