/*
 * Static helpers for a splice-graph database, all sharing one JDBC connection held in static
 * fields. Each query method asks getConnection for the database named by getSGName; getConnection
 * reuses the open connection while the name matches and reopens it otherwise, so only one database
 * is open at a time. Query results become strings, alignment objects or maps of sample values.
 * disconnectDB closes the connection and clears the cached database name, so the next query reads
 * the name from configuration again.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.Feature;

public class DB {

	static Logger logger = Logger.getRootLogger();
	/**
	 * The single connection every query method uses, together with the database name it was opened
	 * for in currentDB.
	 */
	static Connection conn = null;
	static String currentDB = "";
	static String sgDatabase;
	/**
	 * Set when getConnection loads the driver for a URL containing "ratway", and cleared when it
	 * loads the MySQL driver.
	 */
	public static boolean usingRatway = false;

	public static String getSGName() {
		// The name is cached after the first successful read; if reading the configuration throws,
		// it stays null and the next call tries again.
		if (sgDatabase == null) {
			try {
				sgDatabase = Configuration.get("DB").getString("SGDatabase", "SpliceGraph");
			} catch (Exception e) {
				logger.error("Couldn't get SGDatabase name from config", e);
			}
		}
		return sgDatabase;
	}

	public static String getJDBCServerString() {
		String serverstring = "";
		try {
			// Falls back to a local MySQL URL if the DB configuration has no DBURL entry; any
			// exception is logged and an empty string is returned.
			serverstring = Configuration.get("DB").getString("DBURL", "jdbc:mysql://localhost/");
		} catch (Exception e) {
			logger.error("Couldn't get Server name from config", e);
		}

		return serverstring;
	}

	protected static Connection getConnection(String dbname) throws SQLException, ClassNotFoundException, Exception
	{
		// Asking for a different database closes the open connection first, so callers that
		// alternate names reconnect every time.
		if (conn != null && !dbname.equals(currentDB)) {
			releaseConnection();
		}
		if (conn == null) {
			if (dbname == null || dbname.length() < 1) {
				String msg  = "  Error: Invalid database name provide to getConnection(): " + dbname;
				logger.error(msg);
				throw new Exception(msg);
			}

			String url = Configuration.get("DB").getString("DBURL", null);
			String user = Configuration.get("DB").getString("DBUser", null);
			String password = Configuration.get("DB").getString("DBPassword", null);

			if(url.charAt(url.length() - 1) == '/')
				url = url.substring(0, url.length() - 1);

			String dbconnectstring = url + "/" + dbname + "?user=" + user + "&password=" + password;
			// For a "ratway" URL the user and password are left out of the connect string.
			if(url.contains("ratway"))
				dbconnectstring = url + "/" + dbname;
			// Load the matching JDBC driver if none is registered for this URL yet
			try {
					DriverManager.getDriver(dbconnectstring);
			} catch (Throwable t) {
				if(url.contains("ratway")) {
					Class.forName("SewerRat.SewerRat");
					usingRatway = true;
				} else if(url.contains("mysql")) {
					Class.forName("com.mysql.jdbc.Driver");
					usingRatway = false;
				}
			}
			try {
				// currentDB is set only when the connection succeeds; on failure the exception is
				// logged and swallowed, and the method returns null instead of throwing.
				conn = DriverManager.getConnection(dbconnectstring);
				currentDB = dbname;
			}
			catch (Exception e) {
					conn = null;
					e.printStackTrace();
					logger.error("  Failed to create DB Connection");
			}
			logger.debug("  Got DB.getConnection() " + url + " "+ dbname);
		}
		return conn;
	}

	public static void releaseConnection() throws SQLException {
		conn.close();
		conn = null;
		currentDB = "";
		logger.debug("  DB.releaseConnection()");
	}

	/**
	 * Closes the current connection, if any
	 * @throws SQLException
	 */
	public static void disconnectDB() throws SQLException {
		// Any exception from releaseConnection is ignored, including the case where no connection
		// is open, so the cached database name is always cleared.
		try {
			releaseConnection();
		} catch (Exception e) {
		}
		sgDatabase = null;
	}


	public static void main(String[] args) {

		Configuration config;

		try {
			// Loads the "DB" properties configuration and registers it as both the named and the
			// default configuration before connecting, because getConnection and getSGName read
			// their settings from it.
			Configuration.setApplicationName("SpliceSeq");
			config = new PropertiesConfiguration();
		    config.setConfigurationName("DB");
		    config.load(true);
		    Configuration.setConfiguration("DB", config);
		    Configuration.setDefaultConfiguration(config);

	    	DB.getConnection(config.getString("SGDatabase"));

		    new Date();
			getSampleSpliceGraph(1, 16687);
		    new Date();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUniProtProtSeq(String uniProtId) throws Exception {

		Statement stmt = null;
		String sql = null;
		String prot_seq = null;

		try {
			Connection conn = getConnection(getSGName());

			sql = "select prot_seq from uniprot_prot_seq where uniprot_id = ?";

			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, uniProtId);

			ResultSet results = pstmt.executeQuery();

			// Only the first matching row is used; if there is none, the result stays null.
			if (results.next()) {
				prot_seq = results.getString("prot_seq");
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt protein sequence "+sql, e);
			throw e;
		}
		finally {
			try { stmt.close(); } catch (Throwable e1) { }
		}

		return prot_seq;
	}

	public static String getUniProtIdForGraphId(int graphId) throws Exception {

		Statement stmt = null;
		String sql = null;
		// Returns an empty string, not null, when no mapping row exists for the graph id.
		String uniProtId = "";

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select uniprot_id from graph_uniprot_map where graph_id = "+graphId;

			ResultSet results = stmt.executeQuery(sql);

			if (results.next()) {
				uniProtId = results.getString("uniprot_id");
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt ID "+sql, e);
			throw e;
		}
		finally {
			try { stmt.close(); } catch (Throwable e1) { }
		}

		return uniProtId;
	}

	public static UniProtExonAlignment getUniProtExonAlignment(String uniProtId) throws Exception {

		PreparedStatement stmt1 = null;
		Statement stmt2 = null;
		String sql1 = null, sql2 = null;
		UniProtExonAlignment uniProtExonAlignment = new UniProtExonAlignment(uniProtId);

		try {
			// Both calls return the same shared connection, so stmt2 runs each exon-name lookup on
			// it while results1 is still being read.
			Connection conn1 = getConnection(getSGName());
			Connection conn2 = getConnection(getSGName());
			
			stmt2 = conn2.createStatement();

			sql1 = "select exon_id, start, stop from uniprot_exon_align where uniprot_id = ?";

			stmt1 = conn1.prepareStatement(sql1);
			stmt1.setString(1, uniProtId);

			ResultSet results1 = stmt1.executeQuery();

			while (results1.next()) {

				int exonId = results1.getInt("exon_id");
				int start = results1.getInt("start");
				int stop = results1.getInt("stop");

				sql2 = "select exon_name from exon where exon_id="+exonId;

				ResultSet results2 = stmt2.executeQuery(sql2);
				String exonName = "";
				if(results2.next()) {
					exonName = results2.getString("exon_name");
				}
				// An exon with no row or a null name is still added to the alignment, with an
				// empty name.
				if(exonName == null)
					exonName = "";

				uniProtExonAlignment.addUniProtExonElement(exonName, start, stop);
			}

			// The second query reuses stmt1 to gather feature ranges joined to their type and
			// description; distinct removes repeated rows.
			sql1 = "select distinct uf.start, uf.stop, pf.feature_type, pf.feature_desc from uniprot_feature_ref as uf, protein_feature_ref as pf where uf.uniprot_id=? and uf.feature_id=pf.feature_id";

			stmt1 = conn1.prepareStatement(sql1);
			stmt1.setString(1, uniProtId);

			ResultSet results3 = stmt1.executeQuery();

			while(results3.next()) {

				int start = results3.getInt("start");
				int stop = results3.getInt("stop");
				String featureType = results3.getString("feature_type");
				String featureDesc = results3.getString("feature_desc");

				Feature feature = new Feature(start, stop, featureType, featureDesc);

				uniProtExonAlignment.features.add(feature);
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt - exon alignment "+sql1+", "+sql2, e);
			throw e;
		}

		return uniProtExonAlignment;
	}
	
	public static HashMap<String, Double> getSamplePSIsForGroupEvent(int groupID, int asID) {

		Statement stmt = null;
		String sql = null;
		HashMap<String, Double> output = new HashMap<String, Double>();
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// Only samples with at least two included or two excluded counts for this event are
			// returned, so events with few reads are left out.
			sql = "SELECT sample.name, as_counts.psi FROM as_counts, group_memb, sample " + 
				  "WHERE group_memb.sample_id = as_counts.sample_id " + 
				  "AND group_memb.group_id = "+groupID+ " " +
				  "AND (as_counts.included_counts >= 2 OR as_counts.excluded_counts >= 2) " +
				  "AND as_counts.as_id = " + asID + " " +
				  "AND sample.sample_id = as_counts.sample_id";

			ResultSet results = stmt.executeQuery(sql);

			while (results.next()) {
				// Keys are sample names, so a later row with the same name replaces the earlier
				// value.
				output.put(results.getString("name"), results.getDouble("psi"));
			}
		}
		catch (Exception e) {
			// Errors are printed rather than thrown, so callers get whatever rows were read before
			// the failure, or an empty map.
			e.printStackTrace();
		}
		finally {
			try { if (stmt != null) stmt.close(); } catch (Throwable e1) { }
		}

		return output;
	}
}
