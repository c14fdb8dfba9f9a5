package gartevex.viewer.common;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.testng.annotations.Test;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.file.arff.Parser;
import gartevex.common.util.DB;

/**
 * Annotates the chain's Study1 samples as the study definition's ANNOTATE line does and reads
 * them back through the sample annotations panel, for the study and for its Group1; then stores
 * other values through the Load Annotations dialog
 */
public class SampleAnnotationsPanelTest {

	@Test(timeOut = 60000)
	public void studyAndGroup() throws Exception {
		Configuration dbConfig = new PropertiesConfiguration();
		dbConfig.setConfigurationName("DB");
		dbConfig.setString("DBURL", "jdbc:mysql://localhost");
		dbConfig.setString("SGDatabase", "test");
		dbConfig.setString("DBUser", "test");
		dbConfig.setString("DBPassword", "tpass");
		Configuration.setConfiguration("DB", dbConfig);
		DB.disconnectDB();

		Parser arff = new Parser();
		for (String line : new String[] { "@relation samples", "@attribute sample string",
				"@attribute tissue {liver,brain}", "@attribute age numeric", "@data",
				"Samp1,liver,34", "Samp2,liver,41", "Samp3,brain,29", "Samp4,brain,52" })
			arff.feed(line);
		AnalyzeDB.loadSampleAnnotationsForGroup(arff.getData(), AnalyzeDB.getSampleStudyID("Study1"));
		AnalyzeDB.createStudyAnnot("Study1");

		SampleAnnotationsPanel panel = new SampleAnnotationsPanel();
		panel.studiesJComboBox_.setSelectedItem("Study1");
		assert panel.propertyJTable_.getRowCount() == 4 : panel.propertyJTable_.getRowCount() + " samples";
		assert panel.propertyJTable_.getColumnName(1).equals("tissue");
		assert panel.propertyJTable_.getValueAt(2, 1).equals("brain") && panel.propertyJTable_.getValueAt(2, 2).equals(29.0);
		// tissue with its two categories, then age
		assert panel.propertyJTree_.getRowCount() == 4 : panel.propertyJTree_.getRowCount() + " tree rows";

		// Group1 of the chain holds Samp1 and Samp3
		panel.groupsJComboBox_.setSelectedItem("Group1");
		assert panel.propertyJTable_.getRowCount() == 2 : panel.propertyJTable_.getRowCount() + " samples in Group1";
		assert panel.propertyJTable_.getValueAt(1, 0).equals("Samp3") && panel.propertyJTable_.getValueAt(1, 1).equals("brain");

		// the dialog stores a file's annotations for the study picked in it
		File file = File.createTempFile("samples", ".arff");
		Files.write(file.toPath(), Arrays.asList("@relation samples", "@attribute sample string",
				"@attribute tissue {liver,brain}", "@attribute age numeric", "@data",
				"Samp1,liver,34", "Samp2,liver,41", "Samp3,brain,30", "Samp4,brain,52"));
		LoadAnnotationsDialog dialog = new LoadAnnotationsDialog(panel);
		dialog.setChosenStudy(AnalyzeDB.getSampleStudyID("Study1"));
		dialog.fileLocationBox_.setText(file.getPath());
		dialog.okButton_.doClick();
		dialog.dispose();
		file.delete();
		panel.studiesJComboBox_.setSelectedItem("Study1");
		assert panel.propertyJTable_.getValueAt(2, 2).equals(30.0) : panel.propertyJTable_.getValueAt(2, 2);
		AnalyzeDB.loadSampleAnnotationsForGroup(arff.getData(), AnalyzeDB.getSampleStudyID("Study1"));
		AnalyzeDB.createStudyAnnot("Study1");
	}
}
