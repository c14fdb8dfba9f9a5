package gartevex.viewer.common;

import org.testng.annotations.Test;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.file.arff.Parser;
import gartevex.common.util.DB;

/**
 * Annotates the chain's Study1 samples as the study definition's ANNOTATE line does and reads
 * them back through the sample annotations panel, for the study and for its Group1
 */
public class SampleAnnotationsPanelTest {

	@Test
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
	}
}
