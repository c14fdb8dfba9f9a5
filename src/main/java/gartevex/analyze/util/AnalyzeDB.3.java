package gartevex.analyze.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class provides a set of APIs to access the database
 */
public class AnalyzeDB {

	static Logger logger = Logger.getRootLogger();

	/**
	 * This function creates the sample related tables
	 * @throws Exception if database error occurs
	 */
	public static void createSampleTables() throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// basic sample info --
			sql = "CREATE TABLE IF NOT EXISTS sample_study ( " + "study_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_name VARCHAR(32) NOT NULL, " + "parent_id INT DEFAULT NULL, "
					+ "primary key(study_id)) ENGINE=INNODB";
			stmt.execute(sql);
			sql = "CREATE TABLE IF NOT EXISTS sample ( " + "sample_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_id int, "
					+ "species VARCHAR(30) NOT NULL, "
					+ "name    VARCHAR(40)  NOT NULL, "
					+ "description VARCHAR(255), "
					+ "readLen INT NOT NULL, "
					+ "alignedReads INT NOT NULL, "
					+ "FOREIGN KEY (study_id) REFERENCES sample_study(study_id), "
					+ "primary key(sample_id)) ENGINE=INNODB";
			stmt.execute(sql);
			try {  // the index may already exist
				sql = "CREATE UNIQUE INDEX name_idx ON sample(name)";
				stmt.execute(sql);
			} catch (SQLException sqlE) {
				// ignore duplicate key name error (index already exists)
				if(sqlE.getErrorCode()!= 1061) throw sqlE;
			}

			sql = "CREATE TABLE IF NOT EXISTS gene_counts ( "
					+ "sample_id INT NOT NULL, "
					+ "graph_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, "
					+ "rpkm FLOAT NOT NULL, "
					+ "isoform_below_threshold FLOAT, "
					+ "isoform_broken_path FLOAT, "
					+ "FOREIGN KEY (graph_id) REFERENCES graph(graph_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, graph_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS exon_counts ( " + "sample_id INT NOT NULL, " + "exon_id INT NOT NULL, " 
					+ "tot_reads INT NOT NULL, " + "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (exon_id) REFERENCES exon(exon_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, exon_id)) ENGINE=INNODB";
			stmt.execute(sql);

			
			sql = "CREATE TABLE IF NOT EXISTS splice_counts ( "
					+ "sample_id INT NOT NULL, "
					+ "splice_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, "
					+ "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (splice_id) REFERENCES splice(splice_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, splice_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS attrib_counts ( " 
					+ "sample_id INT NOT NULL, " + "attrib_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, " + "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, attrib_id)) ENGINE=INNODB";
			stmt.execute(sql);

			
			sql = "CREATE TABLE IF NOT EXISTS isoform_counts ( " + "sample_id INT NOT NULL, "
					+ "isoform_id INT NOT NULL, " + "percentage FLOAT NOT NULL, pred_splice INT DEFAULT 0, "
					+ "FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, isoform_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS isoform_feature (isoform_id INT, feature_id INT, "
					+ "start INT, stop INT, identity REAL, location VARCHAR(20), exon_name VARCHAR(10), "
					+ "FOREIGN KEY (feature_id) REFERENCES protein_feature_ref(feature_id), "
					+ "FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id) ON DELETE CASCADE ) ENGINE=INNODB";
			stmt.execute(sql);
			try {
				sql = "CREATE INDEX isoform_feature_idx ON isoform_feature(isoform_id)";
			stmt.execute(sql);
			} catch (SQLException sqlE) {
				// ignore duplicate key name error (index already exists)
				if(sqlE.getErrorCode()!= 1061) throw sqlE;
			}

			// group annotation tables --
			sql = "CREATE TABLE IF NOT EXISTS anno(" + "anno_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_id INT NOT NULL, " + "anno_type ENUM('categorical', 'string', 'numeric') NOT NULL, "
					+ "anno_name VARCHAR(100) NOT NULL, "
					+ "FOREIGN KEY (study_id) REFERENCES sample_study(study_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (anno_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS anno_cat("
					+ "anno_id INT NOT NULL, "
					+ "cat_id INT NOT NULL, " + "cat_name VARCHAR(50) NOT NULL, "
					+ "FOREIGN KEY (anno_id) REFERENCES anno(anno_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (anno_id, cat_id) ) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS sample_anno(" + "sample_id INT NOT NULL, " + "anno_id INT NOT NULL, "
					+ "cat_id INT DEFAULT NULL, " + "str_val VARCHAR(50) DEFAULT NULL, "
					+ "num_val DOUBLE DEFAULT NULL, "
					+ "FOREIGN KEY (anno_id) REFERENCES anno(anno_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (sample_id, anno_id)) ENGINE=INNODB";
			stmt.execute(sql);

			// groups --
			sql = "CREATE TABLE IF NOT EXISTS groups("
					+ "group_id INT NOT NULL AUTO_INCREMENT, "
					+ "group_name VARCHAR(50) NOT NULL, "
					+ "group_status CHAR(1) DEFAULT 'N', "
					+ "study_id int default null, "
					+ "PRIMARY KEY(group_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_memb("
					+ "group_id INT NOT NULL, "
					+ "sample_id INT NOT NULL, " 
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(group_id, sample_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS as_ref ("
					+ "as_id INT NOT NULL AUTO_INCREMENT, " 
				    + "graph_id INT NOT NULL, " 
					+ "splice_type VARCHAR(10) DEFAULT NULL,  "
					+ "start_ex INT DEFAULT NULL, "
					+ "end_ex INT DEFAULT NULL, " 
					+ "novel_splice TINYINT(1) DEFAULT 0, " 
					+ "exons VARCHAR(7000), " 
					+ "exons_hash CHAR(32) DEFAULT NULL, " 
					+ "FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE, " 
					+ "PRIMARY KEY (as_id), " 
					+ "FOREIGN KEY (start_ex) REFERENCES exon(exon_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (end_ex) REFERENCES exon(exon_id) ON DELETE CASCADE, "
					+ "CONSTRAINT uq_evt UNIQUE (graph_id,splice_type,exons_hash,start_ex,end_ex,novel_splice))"
					+ "  ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS as_ref_exon ("
					+ "as_id INT NOT NULL, " 
					+ "exon_id INT NOT NULL, " 
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE, " 
					+ "FOREIGN KEY (exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE) "
					+ " ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS  as_counts ("
					+ "as_id INT NOT NULL, " 
					+ "sample_id INT NOT NULL, "
					+ "psi FLOAT DEFAULT NULL, " 
					+ "psi_denominator FLOAT DEFAULT NULL, "
					+ "included_counts INT DEFAULT NULL, " 
					+ "excluded_counts INT DEFAULT NULL, "
					+ "magnitude FLOAT DEFAULT NULL, " 
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " 
					+ " ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS pe_counts ("
					+ "sample_id INT, "
					+ "graph_id INT, "
					+ "exon_id INT, "
					+ "feature_id INT, "
					+ "start_uniprot INT, "
					+ "psi FLOAT, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE"
					+ ") ENGINE=INNODB";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error creating sample tables: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This function retrieves the gene list that has been loaded for a sample
	 * @param sampleID database ID for the sample
	 * @return list of graphs for a sample
	 * @throws Exception if database error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForSample(int sampleID) throws Exception {
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, gene_counts c where " + "c.sample_id = " + sampleID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a sample comparison
	 *
	 * @param compID comparison ID in database
	 * @return list of graphs in a sample comparison
	 * @throws Exception if database error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForCompare(int compID) throws Exception {
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, gene_cmp c where " + "c.comp_id = " + compID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a group
	 * @param groupID group ID in database
	 * @return ArrayList containing the gene IDs for this group
	 * @throws Exception if SQL error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForGroup(int groupID) throws Exception {
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, group_gene_counts c where " + "c.group_id = " + groupID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a group pairwise comparison
	 * 
	 * @param gpcompID - group comparison id in database
	 * @return list of graph ID ids
	 * @throws Exception if SQL error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForGroupCompare(int gpcompID) throws Exception {
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, group_gene_cmp c where " + "c.gpcomp_id = " + gpcompID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * Registers the sample in the database (will create a new study
	 * if necessary)
	 *
	 * @param species        name of the species
	 * @param sampleName     name of the sample
	 * @param sampleStudy    name of the study that this belongs to
	 * @param readLen        length of the reads
	 * @param alignedReads   total number of aligned (and counted) reads
	 * @return Id of the sample
	 * @throws Exception if SQL error occurs
	 */
	public static int insertSample(String species, String sampleName, String sampleStudy, int readLen,
			long alignedReads) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			int studyID = getSampleStudyID(sampleStudy);

			// create the study entry
			if (studyID == 0) {
				sql = "INSERT INTO sample_study (study_name) values (?)";
				PreparedStatement studyStmt = conn.prepareStatement(sql);
				stmt = studyStmt;
				studyStmt.setString(1, String.valueOf(sampleStudy));
				studyStmt.execute();
				stmt.close();
				studyID = getLastID(conn);
			}

			sql = "INSERT INTO sample (study_id, species, name, readLen, alignedReads) values (?, ?, ?, ?, ?)";
			PreparedStatement sampleStmt = conn.prepareStatement(sql);
			stmt = sampleStmt;
			sampleStmt.setInt(1, studyID);
			sampleStmt.setString(2, String.valueOf(species));
			sampleStmt.setString(3, String.valueOf(sampleName));
			sampleStmt.setInt(4, readLen);
			sampleStmt.setLong(5, alignedReads);
			sampleStmt.execute();
			int id = getLastID(conn);
			return id;
		} catch (Exception e) {
			logger.error("Error inserting sample record: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * Loads in the studies path to exon scores calculation
	 * @param sampleId database id for sample
	 * @param loadFile Name of the file with the data
	 * @throws Exception if SQL error occurs
	 */
	public static void insertSampleBioScore(int sampleId,  String loadFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			
			stmt = conn.createStatement();
			// delete old rows
			sql = "DELETE from pe_counts where sample_id="+sampleId;
			stmt.execute(sql);

			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE pe_counts " +
					"(sample_id, graph_id, exon_id, feature_id, start_uniprot, psi)";
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * create a study
	 * @param study name of study
	 * @return id of the study in the database
	 * @throws Exception if SQL error occurs
	 */
	public static int insertStudy( String study) throws Exception {
		Statement stmt = null;
		String sql = null;
		int studyID = 0;
		try {
			Connection conn = getConnection(getSGName());
			 studyID = getSampleStudyID(study);

			// create the study entry
			if (studyID == 0) {
				sql = "INSERT INTO sample_study (study_name) values (?)";
				PreparedStatement studyStmt = conn.prepareStatement(sql);
				stmt = studyStmt;
				studyStmt.setString(1, String.valueOf(study));
				studyStmt.execute();
				studyID = getLastID(conn);
			}
		} catch (Exception e) {
			logger.error("Error inserting study record: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
		return studyID;
	}

	/**
	 * deletes a study including comparisons and groups
	 * @param study name of study
	 * @throws Exception on SQL error
	 */
	public static void deleteStudyFull( String study) throws Exception {
		Statement stmt = null;
		String sql = null;
		int studyID = getSampleStudyID(study);
		if (studyID == 0 )
			return;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			
			try {
				sql = "DELETE FROM group_comparison where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from group_comparision " + e.getMessage());
			}
			
			try {
				sql = "DELETE FROM groups where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from groups " + e.getMessage());
			}

			try {
				sql = "DELETE FROM comparison where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from comparision "  + e.getMessage());
			}

			sql = "DELETE FROM sample where study_id = " + studyID;
			stmt.execute(sql);
			
			sql = "DELETE FROM sample_study where study_id = " + studyID;
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error deleting study: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * deletes a study
	 * @param study name of study
	 * @throws Exception on SQL error
	 */
	public static void deleteStudy( String study) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			// delete the study entry
			sql = "DELETE FROM sample_study where study_name = ?";
			PreparedStatement deleteStmt = conn.prepareStatement(sql);
			stmt = deleteStmt;
			deleteStmt.setString(1, String.valueOf(study));
			deleteStmt.execute();
		} catch (Exception e) {
			logger.error("Error deleting study: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * deletes a sample
	 * @param sample name of sample
	 * @throws Exception on SQL error
	 */
	public static void deleteSample( String sample) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			// delete the sample entry
			sql = "DELETE FROM sample where name = ?";
			PreparedStatement deleteStmt = conn.prepareStatement(sql);
			stmt = deleteStmt;
			deleteStmt.setString(1, String.valueOf(sample));
			deleteStmt.execute();
		} catch (Exception e) {
			logger.error("Error deleting sample: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * gets the study ID for a study name
	 * @param studyName name of the study
	 * @return database id of the study
	 * @throws Exception if SQL error occurs
	 */
	public static int getSampleStudyID(String studyName) throws Exception {
		Statement stmt = null;
		String sql = null;
		int id = 0;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select study_id from sample_study where study_name = ?";
			PreparedStatement queryStmt = conn.prepareStatement(sql);
			stmt = queryStmt;
			queryStmt.setString(1, String.valueOf(studyName));
			ResultSet results = queryStmt.executeQuery();
			if (results.next()) {
				id = results.getInt(1);
			}

		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return id;
	}
	
	/**
	 * gets a study name 
	 * @param studyID database id of study
	 * @return name  the study
	 * @throws Exception if SQL error occurs
	 */
	public static String getSampleStudyName(int studyID) throws Exception {
		Statement stmt = null;
		String sql = null;
		String output = "";
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select study_name from sample_study where study_id = " + studyID;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				output =  results.getString(1);
			}

		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return output;
	}
	
	/**
	 * deletes a comparison 
	 * @param compID database id of comparison
	 * @throws Exception on SQL error
	 */
	public static void deleteComparison(int compID) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			sql = "DELETE FROM comparison where comp_id = " + compID;
			stmt.execute(sql);
		} catch (SQLException e) {				
			logger.warn("Could not delete from comparision "  + e.getMessage());
			logger.error("Error deleting comp: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * deletes a group comparison
	 * @param grpCompID database id of group comparison
	 * @throws Exception on SQL error
	 */
	public static void deleteGroupComparison(int grpCompID) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			sql = "DELETE FROM group_comparison where gpcomp_id = " + grpCompID;
			stmt.execute(sql);
		} catch (SQLException e) {				
			logger.warn("Could not delete from group_comparision "  + e.getMessage());
			logger.error("Error deleting group comp: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	

}
