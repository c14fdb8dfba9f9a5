/*
 * Registers the test database configuration and drops any open connection, then reads the current
 * user's grant strings from the server. Each string goes into two DBGrants objects that hold the
 * same table list but different database names. DELETE, INSERT and UPDATE must be granted on all
 * tables and on groups for the configured database, and on no tables at all for the other name.
 */
package gartevex.common.util;

import java.util.ArrayList;

import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

/**
 * Reads the grants of user test on database test from the server, as the main menu does before
 * it enables Load Study Data
 */
public class DBGrantsTest {

	@Test
	public void serverGrants() throws Exception {
		Configuration dbConfig = new PropertiesConfiguration();
		dbConfig.setConfigurationName("DB");
		dbConfig.setString("DBURL", "jdbc:mysql://localhost");
		dbConfig.setString("SGDatabase", "test");
		dbConfig.setString("DBUser", "test");
		dbConfig.setString("DBPassword", "tpass");
		Configuration.setConfiguration("DB", dbConfig);
		// Without this, a connection opened earlier with other settings would be reused.
		DB.disconnectDB();

		ArrayList<String> grants = DB.showGrantsForCurrentUser();
		DBGrants test = new DBGrants(DB.getSGName(), DB.showTables());
		// Same tables, another database name: a grant for test must not count for it.
		DBGrants other = new DBGrants("SpliceGraph", DB.showTables());
		for (String grant : grants) {
			test.loadGrantString(grant);
			other.loadGrantString(grant);
		}
		for (DBGrants.GrantKeyWord kw : new DBGrants.GrantKeyWord[] { DBGrants.GrantKeyWord.DELETE,
				DBGrants.GrantKeyWord.INSERT, DBGrants.GrantKeyWord.UPDATE }) {
			assert test.hasGrantForTable(kw, "*") : kw.getName() + " not found in " + grants;
			assert test.hasGrantForTable(kw, "groups") : kw.getName() + " on groups not found in " + grants;
			assert !other.hasGrantForTable(kw, "*") : kw.getName() + " of test taken for SpliceGraph";
		}
	}
}
