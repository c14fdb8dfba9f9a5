package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/*
 * Database helpers that load data files and insert, query, clear or create
 * tables for splicing analysis.
 */
public class AnalyzeDB {

	static Logger logger = Logger.getRootLogger();
	
public static void insertExonCounts(String exCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(exCountFile) + "' INTO TABLE exon_counts";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

		
	public static void insertSpliceCounts(String spliceCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(spliceCountFile) + "' INTO TABLE splice_counts";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	
	
	public static Map<String, Integer> getAltSpliceEventIDs() throws Exception {

		Map<String, Integer> output = new HashMap<>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex from as_ref";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				StringBuffer outstring = new StringBuffer(1000);
				outstring.append(results.getInt("graph_id"));
				outstring.append('-');
				outstring.append(results.getString("splice_type"));
				// start_ex
				int startex = results.getInt("start_ex");
				if (!results.wasNull()) {
					outstring.append('D');
					outstring.append(startex);
				}
				// end_ex
				int endex = results.getInt("end_ex");
				if (!results.wasNull()) {
					outstring.append('T');
					outstring.append(endex);
				}
				// exons
				if (results.getString("exons") != null) {
					outstring.append(';');
					outstring.append(results.getString("exons"));
				}
				//novel_splice
				if (results.getInt("novel_splice") == 0)
					outstring.append("-f");
				else
					outstring.append("-t");
				
				output.put(outstring.toString(), results.getInt("as_id"));
			}
			return output;
			
		} catch (Exception e) {
			logger.error("Error getting splice events id: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void insertAltSpliceEvents(String asFile, String asExonFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(asFile) + 
					"' IGNORE INTO TABLE as_ref (as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex) set exons_hash = md5(exons)";
			stmt.execute(sql);
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(asExonFile) + 
					"' IGNORE INTO TABLE as_ref_exon (as_id, exon_id)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	public static void insertSampleAS(String sampleASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(sampleASFile) + "' INTO TABLE as_counts (as_id, sample_id, included_counts, excluded_counts, psi, psi_denominator, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void insertCompareAS(String compareASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(compareASFile) + "' INTO TABLE as_cmp (as_id, comp_id, " +
					"direction, delta_psi, p_value, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	public static void clearASEventsForSample(int samp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM as_counts WHERE sample_id = " + samp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for sample " + samp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void clearASEventsForComparison(int comp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM as_cmp WHERE comp_id = " + comp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for comparison " + comp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}	
		
	}
	
	
	public static void clearASEventsForGroup(int group_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM group_as_counts WHERE group_id = " + group_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for group " + group_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	public static void clearASEventsForGroupComparison(int gpcomp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM group_as_cmp WHERE gpcomp_id = " + gpcomp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for group comparison " + gpcomp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void insertGroupAS(String groupASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(groupASFile) + "' INTO TABLE group_as_counts (as_id, group_id, psi, psi_denominator)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	public static double getAvgReadLenForGroup(int groupid) throws Exception {

		Statement stmt = null;
		String sql = null;
		
		double readlen = -1;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select avg(readLen) as avg_read_len from sample, group_memb where group_memb.sample_id = sample.sample_id and group_id = " + groupid + 
					" group by group_id;";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
				readlen = results.getDouble("avg_read_len");

		} catch (Exception e) {
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
		
		return readlen;
		
	}
	

	public static void insertGroupCompareAS(String groupCompareASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(groupCompareASFile) + "' INTO TABLE group_as_cmp " +
					"(as_id, gpcomp_id, direction, delta_psi, p_value, group_1_pct, group_2_pct, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void insertGeneCounts(String geneCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(geneCountFile) + 
					"' INTO TABLE gene_counts " + 
					"(sample_id, graph_id, tot_reads, rpkm, isoform_below_threshold, isoform_broken_path)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

	
	public static void updateGeneCounts(int sample_id, int graph_id, double isoform_below_threshold, double isoform_broken_path) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "UPDATE gene_counts set isoform_below_threshold = " + isoform_below_threshold + 
					", isoform_broken_path = " + isoform_broken_path + " WHERE sample_id = " + sample_id + 
					" and graph_id = " + graph_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error updating gene counts: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}		
		
	}
	
	
	public static void insertAttribCounts(String attribCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(attribCountFile) + "' INTO TABLE attrib_counts " + 
					"(sample_id, attrib_id, tot_reads, rpkm)";
			stmt.execute(sql);
					
		} catch (Exception e) {
			logger.error("Error loading attrib counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	

	
	public static int getLastID(String idName, String table) throws Exception {

		Statement stmt = null;
		String sql = null;
		int id = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count("+idName+") from " + table;
			ResultSet results = stmt.executeQuery(sql);
			results.next();
			if (results.getInt(1) == 0)
				return 0;
			
			sql = "select max("+idName+") from " + table;
			results = stmt.executeQuery(sql);
			if (results.next())
				id = results.getInt(1);

		} catch (Exception e) {
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
		
		return id;
	}
	
	
	
	public static void loadIsoformData(String loadFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(loadFile) + "' INTO TABLE isoform (" + 
						"isoform_id, graph_id, exon_string, prot_seq, nmd)";

			stmt.execute(sql);
	
		} catch (Exception e) {
			logger.error("Error loading isoform datafile: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
				
	}
	
	
	public static void loadIsoExData(String loadFile) throws Exception {
			
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(loadFile) + "' INTO TABLE isoform_ex_seq (" + 
						"isoform_id, exon_name, frame, prot_start, prot_stop)";

			stmt.execute(sql);
	
		} catch (Exception e) {
			logger.error("Error loading isoform exon datafile: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
				
	}
	
	
	public static void insertIsoCounts(String isoCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(isoCountFile) + "' INTO TABLE isoform_counts (sample_id, isoform_id, percentage, pred_splice)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading isoform counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

	public static void loadIsoFeatures(String isoFeatureFile) throws Exception {
			
			Statement stmt = null;
			String sql = null;
			
			try {
				Connection conn = getConnection(getSGName());
				stmt = conn.createStatement();
			
				sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(isoFeatureFile) + "' INTO TABLE isoform_feature (isoform_id , feature_id, start, stop, identity, location, exon_name)";
				stmt.execute(sql);
				
			} catch (Exception e) {
				logger.error("Error loading isoform feature file: " + sql, e);
				throw e;
			} finally {
				try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
			}
					
		}
	
	
	public static void createCompareTables() throws Exception {

		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TABLE IF NOT EXISTS comparison ( " + 
					"comp_id INT NOT NULL AUTO_INCREMENT, " + 
					"sample1_id INT NOT NULL, " + 
					"sample2_id INT NOT NULL, " + 
					"species VARCHAR(30) NOT NULL, " + 
					"description VARCHAR(255), " + 
					"study_id INT DEFAULT NULL," + 
					"primary key(comp_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS gene_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"graph_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"rpkm_1 FLOAT, " + 
					"rpkm_2 FLOAT, " + 
					"rpkm_ratio FLOAT, " + 
					"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, graph_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS exon_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"exon_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT, " + 
					"p_value FLOAT, " + 
					"FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, exon_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS splice_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"splice_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT, " + 
					"p_value FLOAT, " + 
					"FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, splice_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS attrib_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"attrib_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT NOT NULL, " + 
					"p_value FLOAT, " +
					"FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, attrib_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS isoform_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"isoform_id INT NOT NULL, " + 
					"pct_change FLOAT NOT NULL, " + 
					"rpkm_1 FLOAT, " + 
					"rpkm_2 FLOAT, " + 
					"FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, isoform_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS  as_cmp (" + 
					"as_id INT NOT NULL, " + 
					"comp_id INT NOT NULL, " + 
					"direction VARCHAR(1) NOT NULL DEFAULT '', " + 
					"delta_psi FLOAT DEFAULT NULL, " + 
					"p_value FLOAT DEFAULT NULL, " + 
					"magnitude FLOAT DEFAULT NULL," + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " + 
					" ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS pe_cmp (" + 
					"comp_id INT, graph_id INT, exon_id INT, feature_id INT, start_uniprot INT, delta_psi FLOAT, " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE) ENGINE=INNODB";
			stmt.execute(sql);
						
		} catch (Exception e) {
			logger.error("Error creating comparison tables: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	
	
	public static void insertExonCmp(String exCmpFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(exCmpFile) + "' INTO TABLE exon_cmp";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
		
	}
	
}
