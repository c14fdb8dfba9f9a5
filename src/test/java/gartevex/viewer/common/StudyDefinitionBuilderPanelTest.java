/*
 * Sets up a study definition builder panel against the test database, then feeds whole definition
 * texts into its editor and reads back which command lines the editor marks as wrong. The helper
 * sets the text, runs the check, and returns one flag per command line. The test asserts that a
 * fully correct definition leaves Save and Close enabled, that bad lines are marked and disable
 * it, and how GROUP conditions with quoted values are judged.
 */
package gartevex.viewer.common;

import java.io.File;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

/**
 * Checks the Builder's line checks: a wrong line is marked and keeps the definition from being saved.
 * The species come from the test database; the panel needs a display.
 */
public class StudyDefinitionBuilderPanelTest {

  StudyDefinitionBuilderPanel builder = null;
  /**
   * SAMPLE lines in every definition below point at this reads file in the working directory.
   */
  String reads = System.getProperty("user.dir") + File.separator + "test_rd1.fa";

  @BeforeClass
  public void beforeClass() throws Exception {
    Configuration config = new PropertiesConfiguration();
    config.setConfigurationName("SpliceSeq");
    config.setString("STUDY_DIR", "studies");
    Configuration.setDefaultConfiguration(config);
    Configuration dbConfig = new PropertiesConfiguration();
    dbConfig.setConfigurationName("DB");
    dbConfig.setString("DBURL", "jdbc:mysql://localhost");
    dbConfig.setString("SGDatabase", "test");
    dbConfig.setString("DBUser", "test");
    dbConfig.setString("DBPassword", "tpass");
    Configuration.setConfiguration("DB", dbConfig);
    // Built only after both configurations are registered, since the panel takes its species from
    // the test database.
    builder = new StudyDefinitionBuilderPanel(null);
  }

  private boolean[] wrongLines(String text) {
    builder.definitionEditor.setText(text);
    // The check is run here by calling caretUpdate directly with no event, before commandLines is
    // read.
    builder.definitionEditor.caretUpdate(null);
    // Flags are indexed like the text's lines, so the eight lines of good take indexes 0 to 7.
    boolean[] wrong = new boolean[builder.definitionEditor.commandLines.size()];
    for (int i = 0; i < wrong.length; i++)
      wrong[i] = builder.definitionEditor.commandLines.get(i).idCommand == CommandLine.ID_WRONG_COMMAND;
    return wrong;
  }

  @Test
  public void lineChecks() throws Exception {
    String arff = new File(getClass().getResource("/study_samples.arff").toURI()).getPath();
    String good = "STUDY S\nSAMPLE H_sapiens A 50 N " + reads + "\nSAMPLE H_sapiens B 50 N " + reads +
      "\nANNOTATE " + arff + "\nCOMPARE A B\nGROUP G1 A\nGROUP G2 tissue='tumor'\nCOMPARE_GROUPS G1 G2";
    for (boolean wrong : wrongLines(good))
      assert !wrong : good;
    assert builder.saveAndCloseButton.isEnabled();

    boolean[] wrong = wrongLines(good + "\nSAMPLE H_sapiens A 50 N " + reads + "\nCOMPARE A C" +
      "\nGROUP G3 tissue='lung'");
    // The three appended lines land at indexes 8, 9 and 10.
    assert wrong[8] && wrong[9] && wrong[10] : "Wrong lines not marked";
    assert !builder.saveAndCloseButton.isEnabled();

    // a quoted value may hold several words; a condition ends neither in AND nor in an open quote
    wrong = wrongLines(good + "\nGROUP G3 sample='a b c'\nGROUP G4 tissue='tumor' AND\nGROUP G5 sample='a b");
    // Index 8 is the multi-word quoted value, 9 ends in AND, 10 leaves a quote open.
    assert !wrong[8] && wrong[9] && wrong[10] : "Group conditions";
  }
}
