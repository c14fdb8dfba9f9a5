package gartevex.analyze.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import gartevex.analyze.sciobj.group.ExonGroupCounts;
import gartevex.analyze.sciobj.group.GeneGroupCounts;
import gartevex.analyze.sciobj.group.SpliceGroupCounts;

public class AnalyzeDB {
	static Logger logger = Logger.getRootLogger();

	/**
	 * Generate summary statistics for isoforms at the group level.
	 * @param groupid
	 * @param nsamples
	 * @throws Exception
	 */
	public static void groupIsoform(int groupid, int nsamples) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "INSERT INTO group_isoform_counts " +
					"select " + groupid + ", ic.isoform_id, " +
					"IFNULL(sum(ic.percentage)/ggc.isoform_samples,0), " +
					"IFNULL(stddev_samp(ic.percentage),0), " +
					"count(ic.isoform_id) " +
					"FROM isoform_counts ic, group_memb m, isoform i, group_gene_counts ggc " +
					"where m.group_id = " + groupid + " and m.sample_id = ic.sample_id " +
					"and i.isoform_id = ic.isoform_id " +
			"and ggc.group_id = " + groupid + " and ggc.graph_id = i.graph_id group by ic.isoform_id";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error generating compare group attribute summary: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}
	

	
	/**
	 * Delete all group stats for a specific group.
	 * @param groupid
	 * @throws Exception
	 */
	public static void deleteGroupStats(int groupid) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
				sql = "DELETE FROM group_exon_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_splice_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_attrib_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_isoform_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_gene_counts where group_id = " + groupid;
				stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error deleting group  statistics: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}

	/**
	 * Create tables in database to hold data for group vs group comparisons
	 * @throws Exception
	 */
	public static void createGroupCompareTables() throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			//group dimension table
			sql = "CREATE TABLE IF NOT EXISTS group_comparison ( gpcomp_id INT NOT NULL AUTO_INCREMENT, group1_id INT NOT NULL, " +
					"group2_id INT NOT NULL, description VARCHAR(255), study_id INT DEFAULT NULL," +
					"primary key(gpcomp_id)) ENGINE=INNODB";
			stmt.execute(sql);

			// gene level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_gene_cmp ( gpcomp_id INT NOT NULL, graph_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, avg_rpkm_1 FLOAT, avg_rpkm_2 FLOAT, samples_1 INT, samples_2 INT, " +
			"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, graph_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//exon level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_exon_cmp ( gpcomp_id INT NOT NULL, exon_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT, p_value FLOAT, FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, exon_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//splice level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_splice_cmp ( gpcomp_id INT NOT NULL, splice_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT, p_value FLOAT, FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, splice_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//Attribute level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_attrib_cmp ( gpcomp_id INT NOT NULL, attrib_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT NOT NULL, p_value FLOAT, FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, attrib_id)) ENGINE=INNODB";
			stmt.execute(sql);
			
			// isoform level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_isoform_cmp ( gpcomp_id INT NOT NULL, isoform_id INT NOT NULL, " +
			"pct_change FLOAT NOT NULL, rpkm_1 FLOAT, rpkm_2 FLOAT, FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, isoform_id)) ENGINE=INNODB";
			stmt.execute(sql);
			//AS Type comparison stats
			sql = "CREATE TABLE IF NOT EXISTS  group_as_cmp (as_id INT NOT NULL, gpcomp_id INT NOT NULL, " + 
					"direction VARCHAR(1) NOT NULL DEFAULT '', " +
					"delta_psi FLOAT DEFAULT NULL, p_value FLOAT DEFAULT NULL, " +
					"group_1_pct FLOAT DEFAULT NULL, group_2_pct FLOAT DEFAULT NULL, " +
					"magnitude FLOAT DEFAULT NULL, " +
					"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
					"FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " +
					" ENGINE=INNODB";
			stmt.execute(sql);
			//Protein Exon comparison stats
			sql = "CREATE TABLE IF NOT EXISTS group_pe_cmp (" + 
					"gpcomp_id INT, graph_id INT, exon_id INT, feature_id INT, " +
					"start_uniprot INT, delta_psi FLOAT, " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE) ENGINE=INNODB";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error creating group comparison tables: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}

	}
	/**
	 * Load Protein Exon Comparisons from a file, replacing any existing ones for the comparison.
	 * @param gpcompid
	 * @param loadFile
	 */
	public static void insertGroupCompareBioScore(int gpcompid, String loadFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			//remove old
			sql = "DELETE from group_pe_cmp where gpcomp_id=" + gpcompid;
			stmt.execute(sql);
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) +
			"' INTO TABLE group_pe_cmp " +
			"(gpcomp_id, graph_id, exon_id, feature_id, start_uniprot, delta_psi)";
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
			}
		}	
	}

	/**
	 * Return group name given group id.
	 * @param groupid
	 * @return
	 */
	public static String getGroupName(int groupid) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		String name = "";
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select group_name from groups where group_id = " + groupid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				name = results.getString(1);
			} 
		} catch (Exception e) {
			logger.error("Error selecting group name " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return name;
	}


	/**
	 * Look for a group id for a given group name based on the
	 * study id passed in.  
	 * @param studyid
	 * @param groupname
	 * @return
	 * @throws Exception
	 */
	public static int getGroupID(int studyid, String groupname) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			id = Integer.valueOf(groupname);
		} catch (NumberFormatException e) {
			//try as string.
			try {
				conn = getConnection(getSGName());
				sql = "select group_id from groups where group_name = ? and study_id = " + studyid;
				PreparedStatement pstmt = conn.prepareStatement(sql);
				stmt = pstmt;
				pstmt.setString(1, groupname);
				ResultSet results = pstmt.executeQuery();
				if (results.next()) {
					id = results.getInt(1);				
				} 
			} catch (Exception ie) {
				logger.error("Error selecting group id " + sql, ie);
				throw ie;
			}finally {
				try{
					stmt.close();
					releaseConnection(getSGName());
				} catch (Throwable ie) {}
			}
		}
		return id;
	}

	/**
	 * Find if a comparison pair has been inserted for a study 
	 * If found the comparisonid is returned otherwise -1 is passed back.
	 * @param studyid
	 * @param grp1_id
	 * @param grp2_id
	 * @return
	 * @throws Exception
	 */
	public static int getGroupCompareID(int studyid, int grp1_id, int grp2_id) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select gpcomp_id from group_comparison where group1_id = " + grp1_id +
			" and group2_id = " + grp2_id + " and study_id = " + studyid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				id = results.getInt(1);				
			} 
		} catch (Exception e) {
			logger.error("Error selecting group id " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return id;
	}

	/**
	 * Add a group comparison entry to the database table "group_comparison".
	 * @param grp1_id
	 * @param grp2_id
	 * @param desc
	 * @return autogenerated id for inserted entry.
	 * @throws Exception
	 */
	public static int insertGroupComparison(int grp1_id, int grp2_id, String desc, int study_id) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			conn = getConnection(getSGName());
			sql = "INSERT INTO group_comparison (group1_id, group2_id, " +
					"description, study_id) values (" +
					grp1_id + ", " + grp2_id + ",?," + study_id + ")";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, desc);
			pstmt.execute();
			id = getLastID(conn);	
		} catch (Exception e) {
			logger.error("Error inserting group comparison record: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return id;
	}

	/**
	 * Get gene group stats for comparison of two groups. Returns a hashmap of the gene group stats
	 * indexed by the graph_id.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, GeneGroupCounts> getGeneGroupStats(int groupID_1, int groupID_2) 
	throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, GeneGroupCounts> geneList = new  HashMap<Integer, GeneGroupCounts>();
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select s1.graph_id, s1.avg_reads, s2.avg_reads, s1.avg_rpkm, s2.avg_rpkm, " +
			"s1.rpkm_std, s2.rpkm_std, s1.num_samples, s2.num_samples from group_gene_counts s1, " +
			"group_gene_counts s2 where s1.group_id = " + groupID_1 + " and s2.group_id =  " + groupID_2 +
			" and s1.graph_id = s2.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int graph_id = results.getInt(1);
				GeneGroupCounts gc = new GeneGroupCounts(results.getDouble(2),
						results.getDouble(3),results.getDouble(4), results.getDouble(5),
						results.getDouble(6),results.getDouble(7),results.getInt(8), results.getInt(9));
				geneList.put(graph_id, gc);
			}
		} catch (Exception e) {
			logger.error("Error getting gene counts from groups " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return geneList;
	}

	/**
	 * Get exon group stats for comparison of two groups. Returns a list of the exon group stats.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ExonGroupCounts> getExonGroupStats(int groupID_1, int groupID_2) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		ArrayList<ExonGroupCounts> exList = new  ArrayList<ExonGroupCounts>();
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, s1.avg_reads, s2.avg_reads, " +
					"s1.avg_opkm, s2.avg_opkm, s1.avg_ratio, s2.avg_ratio, " +
					"s1.ratio_std, s2.ratio_std, s1.num_samples, s2.num_samples " +
					"FROM exon e, group_exon_counts s1 " +
					"LEFT JOIN group_exon_counts s2 ON " +
					"   (s2.group_id =  " + groupID_2 + " and s1.exon_id = s2.exon_id) " +
					"WHERE s1.group_id = " + groupID_1 + " and s1.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				ExonGroupCounts gc = new ExonGroupCounts(results.getInt(1), results.getInt(2), results.getString(3),
						results.getDouble(4),
						results.getDouble(5), results.getDouble(6),results.getDouble(7), results.getDouble(8), 
						results.getDouble(9), results.getDouble(10),results.getDouble(11), results.getInt(12),
						results.getInt(13));
				exList.add(gc);
			}
			// Get union with exons in group 2 not in group 1
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, 0, s2.avg_reads, " +
			"0, s2.avg_opkm, 0, s2.avg_ratio, " +
			"0, s2.ratio_std, 0, s2.num_samples " +
			"FROM exon e, group_exon_counts s2  " +
			"WHERE s2.group_id = " + groupID_2 + " and s2.exon_id = e.exon_id and " +
			"  s2.exon_id not in (select exon_id from group_exon_counts c where c.group_id = " +
			groupID_1 + ")";
			results = stmt.executeQuery(sql);
			while (results.next()) {
				ExonGroupCounts gc = new ExonGroupCounts(results.getInt(1), results.getInt(2), results.getString(3),
						results.getDouble(4),
						results.getDouble(5), results.getDouble(6),results.getDouble(7), results.getDouble(8), 
						results.getDouble(9), results.getDouble(10),results.getDouble(11), results.getInt(12),
						results.getInt(13));
				exList.add(gc);
			}
		} catch (Exception e) {
			logger.error("Error getting exon counts from groups " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return exList;
	}
	/**
	 * Insert the information for an exon comparison between two groups which is passed in a file.
	 * @param exCmpFile
	 */
	public static void insertExonGroupCmp(String exCmpFile) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(exCmpFile) +
			"' INTO TABLE group_exon_cmp";

			stmt.execute(sql);			
		} catch (Exception e) {
			logger.error("Error loading exon group compare file: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}

	/**
	 * Get splice/exon group stats for comparison of two groups. Returns a ArrayList of the splice group stats.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<SpliceGroupCounts> getSpliceGroupStats(int groupID_1, int groupID_2) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		ArrayList<SpliceGroupCounts> spList = new  ArrayList<SpliceGroupCounts>();
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT e.graph_id, sp.splice_id, s1.avg_reads, s2.avg_reads, " +
			"s1.avg_opkm, s2.avg_opkm, s1.avg_ratio, s2.avg_ratio, " +
			"s1.ratio_std, s2.ratio_std, s1.num_samples, s2.num_samples, " +
			"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " +
			"FROM exon e, splice sp, group_splice_counts s1 " +
			"LEFT JOIN group_splice_counts s2 ON " +
			"  (s2.group_id =  " + groupID_2 + " and s1.splice_id = s2.splice_id) " +
			"WHERE s1.group_id = " + groupID_1 + " and s1.splice_id = sp.splice_id " +
			"and sp.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) { 
				SpliceGroupCounts sc = new SpliceGroupCounts(results.getInt(1),
						results.getInt(2), results.getDouble(3),results.getDouble(4),
						results.getDouble(5),results.getDouble(6),results.getDouble(7),
						results.getDouble(8), results.getDouble(9),results.getDouble(10), 
						results.getInt(11), results.getInt(12), results.getInt(13), 
						results.getInt(14), results.getString(15).equals("NO_SPLICE"),
						results.getInt(16) > 0);
				spList.add(sc);
			}
			// Get union with splices from group 2 not in group 1
			sql = "SELECT e.graph_id, sp.splice_id, 0, s2.avg_reads, 0, " +
			"s2.avg_opkm, 0, s2.avg_ratio, 0, " +
			"s2.ratio_std, 0, s2.num_samples, " +
			"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel  " +
			"FROM exon e, splice sp, group_splice_counts s2 " +
			"WHERE s2.group_id =  " + groupID_2 + " and s2.splice_id = sp.splice_id " +
			"and sp.exon_id = e.exon_id and " +
			"s2.splice_id not in (select splice_id from group_splice_counts c where c.group_id = " +
			groupID_1 + ")";
			results = stmt.executeQuery(sql);
			while (results.next()) { 
				SpliceGroupCounts sc = new SpliceGroupCounts(results.getInt(1),
						results.getInt(2), results.getDouble(3),results.getDouble(4),
						results.getDouble(5),results.getDouble(6),results.getDouble(7),
						results.getDouble(8), results.getDouble(9),results.getDouble(10), 
						results.getInt(11), results.getInt(12), results.getInt(13), 
						results.getInt(14), results.getString(15).equals("NO_SPLICE"),
						results.getInt(16) > 0);
				spList.add(sc);
			}

		} catch (Exception e) {
			logger.error("Error getting exon counts for group " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return spList;
	}

	/**
	 * Inserts information for a splice_group to splice_group comparison into table group_splice_cmp.
	 * Information for the comparison is read from a file, whose name is passed as spCmpFile.
	 * @param spCmpFile
	 */
	public static void insertSpliceGroupCmp(String spCmpFile) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {

			conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(spCmpFile) + 
			"' INTO TABLE group_splice_cmp";

			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading splice counts file: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}

}
