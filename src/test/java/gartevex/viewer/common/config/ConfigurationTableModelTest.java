package gartevex.viewer.common.config;

import java.io.FileInputStream;
import java.util.Properties;

import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.util.DB;

/**
 * Edits the database name in the table of the configuration panel: Revert shows the stored value
 * again; Apply stores the edit, which is saved to the file, and the next query after the
 * disconnect goes to the new database
 */
public class ConfigurationTableModelTest {

	@Test
	public void revertAndApply() throws Exception {
		Configuration dbConfig = new PropertiesConfiguration();
		dbConfig.setConfigurationName("ConfigPanelTestDB");
		dbConfig.setString("DBURL", "jdbc:mysql://localhost");
		dbConfig.setString("SGDatabase", "test");
		dbConfig.setString("DBUser", "test");
		dbConfig.setString("DBPassword", "tpass");
		Configuration.setConfiguration("DB", dbConfig);
		DB.disconnectDB();
		assert DB.showTables().contains("sample") : "test database not read";

		ConfigurationTableModel model = new ConfigurationTableModel(dbConfig);
		int row = 0;
		while (!model.getValueAt(row, 0).equals("SGDatabase"))
			row++;
		model.setValueAt("information_schema", row, 1);
		assert model.isChanged();
		model.revertChanges();
		assert model.getValueAt(row, 1).equals("test") && !model.isChanged();

		// what Apply does
		model.setValueAt(" information_schema ", row, 1);
		model.applyChanges();
		dbConfig.save();
		DB.disconnectDB();
		Properties saved = new Properties();
		FileInputStream in = new FileInputStream("ConfigPanelTestDB.properties");
		saved.load(in);
		in.close();
		assert saved.getProperty("SGDatabase").equals("information_schema") : saved;
		assert DB.showTables().contains("TABLES") : "no reconnect to information_schema";

		dbConfig.setString("SGDatabase", "test");
		DB.disconnectDB();
	}
}
