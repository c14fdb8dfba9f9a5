package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import gartevex.analyze.splicedetect.data.ASInfo;
import gartevex.common.sciobject.SpliceType;

public class AnalyzeDB {

    static Logger logger = Logger.getRootLogger();
	

	/**
	 * Get a list of all alternate splice events that are in the
	 * database for a particular sample ID that were novel (i.e. not found in
	 * an annotated isoform)
	 * @param sampleID sample id to pull from
	 * @return list of novel AS events
	 */
	public static List<ASInfo> getNovelEventsForSampleID(int sampleID) {
		List<ASInfo> output = new ArrayList<ASInfo>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select as_ref.as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex "
			    + "from as_counts, as_ref "
			    + "where as_counts.as_id = as_ref.as_id and novel_splice = 1 and sample_id=" + sampleID;
			
					
			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next()) {
				ASInfo entry = new ASInfo();
				entry.ASID = results.getInt("as_id");
				entry.exons = results.getString("exons");
				entry.graphID = results.getInt("graph_id");
				entry.spliceType = SpliceType.fromAbbrev((results.getString("splice_type")));
				entry.novelSplice = true;
				entry.startEx = results.getInt("start_ex");
				entry.endEx = results.getInt("end_ex");
				
				output.add(entry);
			}
		}
		catch (Exception e) {
			logger.error("Error getting list of novel AS events in sample " + sampleID, e);
		}
		finally {
			try {
				stmt.close();
			} catch (Throwable t) {
			}
		}
		
		return output;
	}


	/**
	 * Get a list of sample IDs for all samples in a study
	 * @param studyID study to query
	 * @return list of integer ids
	 */
	public static List<Integer> getSampleIDsInStudy(int studyID) {
		List<Integer> output = new ArrayList<Integer>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select sample_id from sample where study_id=" + studyID;

			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next()) {
				output.add(results.getInt("sample_id"));
			}
		}
		catch (Exception e) {
			logger.error("Error getting list of samples in study " + studyID, e);
		}
		finally {
			try {
				stmt.close();
			} catch (Throwable t) {
			}
		}
		
		return output;
	}

	
	public static int insertComparison (String species, int sample1, int sample2, String description, int study_id) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		int id;
		
		try {
			Connection conn = getConnection(getSGName());
			
			sql = "INSERT INTO comparison (species, sample1_id, sample2_id, description, study_id) values (?, ?, ?, ?, ?)";
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, species);
			pstmt.setInt(2, sample1);
			pstmt.setInt(3, sample2);
			pstmt.setString(4, description);
			pstmt.setInt(5, study_id);
			
			pstmt.execute();
			
			id = getLastID(conn);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting sample record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	
		
		return id;
	}
	
	public static void deleteGroupFull (String study, String group) throws Exception
	{
		Statement stmt = null;
		String sql = null;
				
		int studyID = getSampleStudyID(study);
		int groupID = getGroupID(studyID, group);

		if (groupID == 0)
			return;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// delete any comparisons
			sql = "DELETE FROM group_comparison where group1_id = " + groupID;
	
			stmt.execute(sql);
			
			sql = "DELETE FROM group_comparison where group2_id = " + groupID;
			
			stmt.execute(sql);
			
			// delete the group itself
			sql = "DELETE FROM groups where group_id = " + groupID;
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error deleting group: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	}

	public static int insertGroup (String study, String group) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		int studyID = getSampleStudyID(study);
		int groupID = getGroupID(studyID, group);
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// don't double-insert the group
			if (groupID < 1)
			{
				sql = "INSERT INTO groups (group_name, study_id) values (?, ?)";
				
				PreparedStatement pstmt = conn.prepareStatement(sql);
				try {
					pstmt.setString(1, group);
					pstmt.setInt(2, studyID);
					
					pstmt.execute();
				} finally {
					pstmt.close();
				}
				
				groupID = getLastID(conn);
			}
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	
		
		return groupID;
	}

	public static void insertGroupMember (int studyID, int groupID, String sample) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		int sampleID = getSampleID(studyID, sample);
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			if (groupID == 0 || sampleID == 0)
				throw new Exception ("Invalid sample name or group ID");

			sql = "INSERT INTO group_memb (group_id, sample_id) values (" +
				groupID + "," + sampleID + ")";
				
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group member record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	public static void insertGroupMember (int groupID, int sample_id) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			if (groupID == 0 || sample_id == 0)
				throw new Exception ("Invalid sample name or group ID");

			sql = "INSERT INTO group_memb (group_id, sample_id) values (" +
				groupID + "," + sample_id + ")";
				
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group member record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	public static void createGroupTables() throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TABLE IF NOT EXISTS group_gene_counts ( " +
					"group_id INT NOT NULL, " +
					"graph_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_rpkm FLOAT NOT NULL, " +
					"rpkm_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"isoform_below_threshold FLOAT, " +
					"isoform_broken_path FLOAT, " +
					"isoform_samples INT DEFAULT 0, " +
					"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, graph_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS group_exon_counts ( " +
					"group_id INT NOT NULL, " +
					"exon_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, exon_id)) ENGINE=INNODB";
			
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_splice_counts ( " +
					"group_id INT NOT NULL, " +
					"splice_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, splice_id)) ENGINE=INNODB";
			
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_attrib_counts ( " +
					"group_id INT NOT NULL, " +
					"attrib_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, attrib_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
				
			sql = "CREATE TABLE IF NOT EXISTS group_isoform_counts ( " +
					"group_id INT NOT NULL, " +
					"isoform_id INT NOT NULL, " +
					"percentage FLOAT NOT NULL, " +
					"pct_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, isoform_id)) ENGINE=INNODB";
			
			stmt.execute(sql);	
			
			sql = "CREATE TABLE IF NOT EXISTS  group_as_counts (as_id INT NOT NULL, "
					+ "group_id INT NOT NULL, psi FLOAT DEFAULT NULL, "
					+ "psi_denominator FLOAT DEFAULT NULL, "
					+ "psi_var FLOAT DEFAULT NULL, "
					+ "numOccur INT DEFAULT NULL, "
					+ "magnitude float DEFAULT NULL, "
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) "
					+ " ENGINE=INNODB";
			
			stmt.execute(sql);	
			
			sql ="CREATE TABLE IF NOT EXISTS group_pe_counts (group_id INT,"
					+ " graph_id INT, exon_id INT, feature_id INT, start_uniprot INT, psi FLOAT, "
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE)"
					+ " ENGINE=INNODB";			
			
			stmt.execute(sql);	
		}
		catch (Exception e) 
		{
			logger.error("Error creating group compare tables: " + sql, e);
			throw e;
		}
		
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	public static void insertGroupBioScore(int groupId, String loadFile) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE from group_pe_counts where group_id=" + groupId;
			
			stmt.execute(sql);
			
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE group_pe_counts " +
					"(group_id, graph_id, exon_id, feature_id, start_uniprot, psi)";
			
			stmt.execute(sql);		
		}
		catch (Exception e) 
		{
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
			} catch (Throwable t) { }
		}
	}
	
	public static void groupGene (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
		
			sql = "INSERT INTO group_gene_counts (group_id, graph_id, avg_reads, avg_rpkm, rpkm_std, num_samples) " +
					"SELECT " + groupId + ", graph_id, sum(tot_reads)/" + numSamples + ", sum(rpkm)/" + numSamples + ", IFNULL(stddev_samp(rpkm),0), " +
					"count(graph_id) " +
					"FROM gene_counts g, group_memb m " +
					"where m.group_id = " + groupId + " and m.sample_id = g.sample_id " +
					"group by graph_id";

			stmt.execute(sql);
			
			// for the total percentage, group the results first
			sql = "UPDATE group_gene_counts ggc " +
						"INNER JOIN " +
						"( " +
							"SELECT gc.graph_id, sum(isoform_below_threshold) as bt, sum(isoform_broken_path) as bp, count(*) as iso_cnt " +
							"FROM gene_counts gc, group_memb m " +
							" WHERE m.group_id = " + groupId + " and m.sample_id = gc.sample_id and " +
								"gc.isoform_below_threshold+gc.isoform_broken_path < 0.995 " +
							" GROUP BY gc.graph_id " +
						")" +
						" as tots ON tots.graph_id = ggc.graph_id " +
					"SET ggc.isoform_below_threshold = tots.bt / tots.iso_cnt, " +
					"ggc.isoform_broken_path = tots.bp / tots.iso_cnt, " +
					"ggc.isoform_samples = tots.iso_cnt " +
					"WHERE ggc.group_id = " + groupId;
			
			stmt.execute(sql);
			
			// last pass. Adjust for when the group is missing samples. Multiply by the missing sample number
			sql = "UPDATE group_gene_counts ggc " +
					"SET rpkm_std = " + 
					"(SELECT SQRT((SUM(POW(ggc.avg_rpkm - gc.rpkm,2)) + POW(ggc.avg_rpkm,2)*(" + numSamples + "-ggc.num_samples)) / (" + numSamples + " - 1)) " +
					"FROM gene_counts gc, group_memb m " + 
							"where m.group_id = " + groupId + " and m.sample_id = gc.sample_id and ggc.graph_id = gc.graph_id " +
							"group by gc.graph_id) " +
					"WHERE ggc.group_id = " + groupId + " and ggc.num_samples <> " + numSamples;
		
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error generating compare group gene summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	public static int getNumSamples (int groupId) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		int id = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
		
			sql = "select count(sample_id) from group_memb where group_id = " + groupId;

			ResultSet results = stmt.executeQuery(sql);
			
			if (results.next())
			{
				id = results.getInt(1);
			}
		}
		catch (Exception e) 
		{
			logger.error("Error getting number of samples: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
			} catch (Throwable t) { }
		}	
		
		return id;
	}

	public static void groupExons (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TEMPORARY TABLE tmp_grp_exon (exon_id int, sample_id int, " +
					" tot_reads int, rpkm float, ratio float, index (exon_id))";
			
			stmt.execute(sql);
			
			sql = "insert into tmp_grp_exon select ec.exon_id, ec.sample_id, ec.tot_reads, ec.rpkm, ec.rpkm/gc.rpkm " +
					"FROM gene_counts gc, exon e, exon_counts ec, group_memb m " + 
					" where m.group_id = " + groupId + " and gc.sample_id = m.sample_id and ec.sample_id = gc.sample_id and " +
					"e.graph_id = gc.graph_id and ec.exon_id = e.exon_id";
				
			stmt.execute(sql);
			
			sql = "INSERT INTO group_exon_counts " +
				"SELECT " + groupId + 
				", tg.exon_id, sum(tg.tot_reads)/" + numSamples +
				", sum(tg.rpkm)/" + numSamples + 
				", avg(tg.ratio), IFNULL(stddev_samp(tg.ratio), 0), count(exon_id) " +
				"FROM tmp_grp_exon tg group by exon_id";

			stmt.execute(sql);
			
			sql = "DROP table tmp_grp_exon";
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group exon summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	
	public static void groupSplices (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TEMPORARY TABLE tmp_grp_splice (splice_id int, sample_id int, " +
					" tot_reads int, rpkm float, ratio float, index (splice_id))";
			
			stmt.execute(sql);
			
			sql = "INSERT INTO tmp_grp_splice select sc.splice_id, sc.sample_id, sc.tot_reads, sc.rpkm, sc.rpkm/gc.rpkm " +
					"FROM splice_counts sc, splice s, exon e, gene_counts gc, group_memb m " + 
					"where m.group_id = " + groupId + " and m.sample_id = sc.sample_id and sc.splice_id = s.splice_id and " +
					"s.exon_id = e.exon_id and e.graph_id = gc.graph_id and sc.sample_id = gc.sample_id";
			
			stmt.execute(sql);
			
			sql = "INSERT INTO group_splice_counts " +
				"SELECT " + groupId + ", ts.splice_id, sum(ts.tot_reads)/" + numSamples + ", sum(ts.rpkm)/" + numSamples +
				", avg(ts.ratio), IFNULL(stddev_samp(ts.ratio), 0), count(splice_id) " +
				"FROM tmp_grp_splice ts group by splice_id";

			stmt.execute(sql);
			
			sql = "DROP table tmp_grp_splice";
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group splice summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	public static void groupAttrib (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "INSERT INTO group_attrib_counts " +
					"select " + groupId + ", ac.attrib_id, sum(ac.tot_reads)/" + numSamples + ", sum(ac.rpkm)/" + numSamples +
					", sum(ac.rpkm/gc.rpkm)/ggc.num_samples, IFNULL(stddev_samp(ac.rpkm/gc.rpkm),0), count(ac.attrib_id) " +
					"FROM group_gene_counts ggc, attrib_counts ac, attribute a, exon e, gene_counts gc, group_memb m " +
					"where ggc.group_id = " + groupId + " and m.group_id = " + groupId + " and ggc.graph_id = gc.graph_id  and " +
					"m.sample_id = ac.sample_id and ac.attrib_id = a.attrib_id and a.exon_id = e.exon_id and e.graph_id = gc.graph_id and " +
					"ac.sample_id = gc.sample_id " +
					"group by ac.attrib_id";

			stmt.execute(sql);	
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group attribute summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	
	
}
