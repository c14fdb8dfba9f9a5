package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import gartevex.analyze.sciobj.AttribCounts;
import gartevex.analyze.sciobj.ExonCounts;
import gartevex.analyze.sciobj.FeatureCounts;
import gartevex.analyze.sciobj.GeneCounts;
import gartevex.analyze.sciobj.IsoformCounts;
import gartevex.analyze.sciobj.SpliceCounts;
import gartevex.common.sciobject.FeatureType;

public class AnalyzeDB {

	static Logger logger = Logger.getRootLogger();
	
	/**
	 * Bulk load the splice comparison file into the splice_cmp table
	 * @param spCmpFile
	 * @throws Exception
	 */
	public static void insertSpliceCmp(String spCmpFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(spCmpFile) + "' INTO TABLE splice_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading splice counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the attribute comparison file into the attrib_cmp table
	 * @param attrCmpFile
	 * @throws Exception
	 */
	public static void insertAttribCmp(String attrCmpFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(attrCmpFile) + "' INTO TABLE attrib_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading attrib counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the isoform comparison file into the isoform_cmp table
	 * @param isoCmpFile
	 * @throws Exception
	 */
	public static void insertIsoformCmp(String isoCmpFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(isoCmpFile) + "' INTO TABLE isoform_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading isoform counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the gene comparison file into the gene_cmp table
	 * @param geneCmpFile
	 * @throws Exception
	 */
	public static void insertGeneCmp(String geneCmpFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(geneCmpFile) + "' INTO TABLE gene_cmp " + 
				  "(comp_id, graph_id, comp_type, rpkm_1, rpkm_2, rpkm_ratio)";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading gene counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Delete old ranking data and replace with this new file
	 * @param compId
	 * @param loadFile
	 * @throws Exception
	 */
	public static void insertCompareBioScore(int compId, String loadFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// first delete the records for the old file
			sql = "DELETE from pe_cmp where comp_id=" + compId;
			stmt.execute(sql);
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE pe_cmp " + 
		  	  "(comp_id, graph_id, exon_id, feature_id, start_uniprot, delta_psi)";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}
	
	/**
	 * Return a list of all gene counts for two samples
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, GeneCounts> getGeneCompStats(int sampleID_1, int sampleID_2) throws Exception {
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, GeneCounts> geneList = new HashMap<Integer, GeneCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = 	"select s1.graph_id, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " +
					"from gene_counts s1, gene_counts s2 "+
					"where s1.sample_id = " + sampleID_1 + " and " + 
					"s2.sample_id =  " + sampleID_2 + 
					" and s1.graph_id = s2.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graph_id = results.getInt(1);
				GeneCounts gc = new GeneCounts(results.getInt(2), results.getInt(4), results.getDouble(3), results.getDouble(5));
				geneList.put(graph_id, gc);
			}
			return geneList;
		} catch (Exception e) {
			logger.error("Error getting gene counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all exon counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ExonCounts> getExonCompStats(int sampleID_1, int sampleID_2) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<ExonCounts> exList = new ArrayList<ExonCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get the exons of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, e.exon_id, e.exon_name, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " + 
					"FROM exon e, exon_counts s1 " + 
					"LEFT JOIN exon_counts s2 ON " + 
					"   (s2.sample_id =  " + sampleID_2 + " and s1.exon_id = s2.exon_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + " and s1.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				ExonCounts gc = new ExonCounts(results.getInt(1), results.getInt(2), results.getString(3), results.getInt(4),
										       results.getInt(6), results.getDouble(5), results.getDouble(7));
				exList.add(gc);
			}
			
			// add all the ones from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, 0, 0, s2.tot_reads, s2.rpkm " + 
			      "FROM exon e, exon_counts s2 " + 
			      " WHERE s2.sample_id = " + sampleID_2 + " and s2.exon_id = e.exon_id and " + 
			      "  s2.exon_id not in (select exon_id from exon_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				ExonCounts gc = new ExonCounts(results.getInt(1), results.getInt(2), results.getString(3), results.getInt(4),
										       results.getInt(6), results.getDouble(5), results.getDouble(7));
				exList.add(gc);
			}
			
			return exList;
		} catch (Exception e) {
			logger.error("Error getting exon counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all splice counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<SpliceCounts> getSpliceCompStats(int sampleID_1, int sampleID_2) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<SpliceCounts> spList = new ArrayList<SpliceCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// get the splices of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, sp.splice_id, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm, " +
							"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " + 
					"FROM exon e, splice sp, splice_counts s1 " + 
					"LEFT JOIN splice_counts s2 ON " + 
					"  (s2.sample_id =  " + sampleID_2 + " and s1.splice_id = s2.splice_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + " and s1.splice_id = sp.splice_id " + 
					"and sp.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				SpliceCounts sc = new SpliceCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getInt(5),
								      results.getDouble(4), results.getDouble(6), results.getInt(7), results.getInt(8),
								      results.getString(9).equals("NO_SPLICE"),
								      results.getInt(10) > 0);
				spList.add(sc);
			}
			
			// add all records from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, sp.splice_id, 0, 0, s2.tot_reads, s2.rpkm, sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " + 
				  " FROM exon e, splice sp, splice_counts s2 "+
				  "WHERE s2.sample_id =  " + sampleID_2 + " and s2.splice_id = sp.splice_id and sp.exon_id = e.exon_id and " + 
				  "s2.splice_id not in (select splice_id from splice_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				SpliceCounts sc = new SpliceCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getInt(5),
					      results.getDouble(4), results.getDouble(6), results.getInt(7), results.getInt(8),
					      results.getString(9).equals("NO_SPLICE"),
					      results.getInt(10) > 0);
				spList.add(sc);
			}
			
			return spList;
		} catch (Exception e) {
			logger.error("Error getting exon counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	
	
	/**
	 * Return all attribute counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<AttribCounts> getAttribCompStats(int sampleID_1, int sampleID_2) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<AttribCounts> attribList = new ArrayList<AttribCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get the attribute values of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " + 
					"FROM exon e, attribute a, attrib_counts s1 " + 
					"LEFT JOIN attrib_counts s2 ON " + 
					"   (s2.sample_id =  " + sampleID_2 + " and s1.attrib_id = s2.attrib_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + "  and s1.attrib_id = a.attrib_id " + 
					"and a.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				AttribCounts ac = new AttribCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getString(4),
								      results.getInt(5), results.getInt(7),
								      results.getDouble(6), results.getDouble(8));
				attribList.add(ac);
			}
			
			// add all records from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, 0, 0, s2.tot_reads, s2.rpkm " + 
				  "FROM exon e, attribute a, attrib_counts s2 "+
				  " WHERE s2.sample_id = " + sampleID_2 + "  and s2.attrib_id = a.attrib_id " + 
				  "and a.exon_id = e.exon_id and s2.attrib_id NOT IN " +
				  "(SELECT attrib_id FROM attrib_counts WHERE sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				AttribCounts ac = new AttribCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getString(4),
						          results.getInt(5), results.getInt(7),
						          results.getDouble(6), results.getDouble(8));
				attribList.add(ac);
			}
			
			return attribList;
		} catch (Exception e) {
			logger.error("Error getting attribute counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all isoform counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the percentage of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<IsoformCounts> getIsoformCompStats(int sampleID_1, int sampleID_2) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<IsoformCounts> isoList = new ArrayList<IsoformCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get records of sample 1, joined with sample 2 where present
			sql = "select i.graph_id, i.isoform_id, i.nmd, i1.percentage, i2.percentage, i.prot_seq " +
				  "from isoform i, isoform_counts i1 " +
				  "left join isoform_counts i2 on " +
				  "    (i2.sample_id =  " + sampleID_2 + " and i1.isoform_id = i2.isoform_id) " + 
				  "where i1.sample_id = " + sampleID_1 + " and i.isoform_id = i1.isoform_id ";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				IsoformCounts isoCnt = new IsoformCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getDouble(4), results.getDouble(5), results.getString(6));
				isoList.add(isoCnt);
			}

			// non-matching records (sample 2 only)
			
			sql = "select i.graph_id, i.isoform_id, i.nmd, 0.0, i2.percentage, i.prot_seq " +
				  "from isoform i, isoform_counts i2 " +
				  "where i2.sample_id = " + sampleID_2 + " and i.isoform_id = i2.isoform_id " + 
				  "and i2.isoform_id not in " +
				  "(select isoform_id from isoform_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				IsoformCounts isoCnt = new IsoformCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getDouble(4), results.getDouble(5), results.getString(6));
				isoList.add(isoCnt);
			}
			return isoList;
		} catch (Exception e) {
			logger.error("Error getting isoform counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Return the summed isoform percentage per graph for a sample or group, counting
	 * only isoforms above the threshold
	 * @param ID sample or group id
	 * @param isoThreshold
	 * @param includeNMD
	 * @param group true if ID is a group id
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, Double> getIsoformTotal(int ID, double isoThreshold, boolean includeNMD,
			boolean group) throws Exception {
		Statement stmt = null;
		String sql = null;
		String table = null;
		String idCol = null;
		HashMap<Integer, Double> isoTotal = new HashMap<Integer, Double>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select graph_id, sum(percentage) from isoform i, " + table + " c " +
				  "where i.isoform_id = c.isoform_id and c." + idCol + " = " + ID +
				  " and c.percentage > " + isoThreshold;
			if (!includeNMD) {
				sql += " and i.nmd = 0";
			}
			sql += " group by graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				isoTotal.put(results.getInt(1), results.getDouble(2));
			}
			return isoTotal;
		} catch (Exception e) {
			logger.error("Error getting isoform totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Return the protein feature percentages per graph for a sample or group, normalized
	 * by the graph's isoform total.  Features are keyed by "featureID|location".
	 * @param ID sample or group id
	 * @param identityThreshold
	 * @param isoThreshold
	 * @param isoTotal isoform totals per graph
	 * @param group true if ID is a group id
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, HashMap<String, FeatureCounts>> getNormalizedFeatureTotal(int ID,
			double identityThreshold, double isoThreshold, HashMap<Integer, Double> isoTotal, boolean group)
			throws Exception {
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, HashMap<String, FeatureCounts>> ftrTotal = new HashMap<Integer, HashMap<String, FeatureCounts>>();
		String table = null;
		String idCol = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select i.graph_id, f.feature_id, f.location, r.priority, r.feature_type, sum(ic.percentage), min(exon_name) " +
				  "from isoform i, isoform_feature f, " + table + " ic,  protein_feature_ref r " +
				  "where i.isoform_id = ic.isoform_id and ic." + idCol + " = " + ID +
				  " and i.isoform_id = f.isoform_id and f.identity > " + identityThreshold +
				  " and ic.percentage > " + isoThreshold + " and i.nmd = 0 " +
				  " and f.feature_id = r.feature_id " +
				  " group by i.graph_id, f.feature_id, f.location";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphID = results.getInt(1);
				FeatureType type = FeatureType.fromUniProtType(results.getString(5));
				if (type == null) {
					logger.error("Unknown Uniprot feature type: " + results.getString(5));
					continue;
				}
				double pct = results.getDouble(6);
				double isoformTotal = 0.0;
				if (isoTotal.containsKey(graphID)) {
					isoformTotal = isoTotal.get(graphID).doubleValue();
				}
				if (isoformTotal > 0.0) {
					pct /= isoformTotal;
				}
				FeatureCounts fc = new FeatureCounts(results.getInt(2), results.getString(3), results.getString(7),
						results.getInt(4), type, pct, 0.0);
				String featureKey = fc.featureID + "|" + fc.location;
				HashMap<String, FeatureCounts> fList = ftrTotal.get(graphID);
				if (fList == null) {
					fList = new HashMap<String, FeatureCounts>();
					ftrTotal.put(graphID, fList);
				}
				fList.put(featureKey, fc);
			}
			return ftrTotal;
		} catch (Exception e) {
			logger.error("Error getting protein feature totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Add the normalized protein feature percentages of a second sample or group to
	 * an existing feature map, setting pct2 on features already present and adding
	 * new entries for the rest.
	 * @param ftrTotal feature map to update
	 * @param ID sample or group id
	 * @param identityThreshold
	 * @param isoThreshold
	 * @param isoTotal isoform totals per graph
	 * @param group true if ID is a group id
	 * @throws Exception
	 */
	public static void getSecondNormalizedFeatureTotal(HashMap<Integer, HashMap<String, FeatureCounts>> ftrTotal,
			int ID, double identityThreshold, double isoThreshold, HashMap<Integer, Double> isoTotal, boolean group)
			throws Exception {
		Statement stmt = null;
		String sql = null;
		String table = null;
		String idCol = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select i.graph_id, f.feature_id, f.location, r.priority, r.feature_type, sum(ic.percentage), min(exon_name) " +
				  "from isoform i, isoform_feature f, " + table + " ic, protein_feature_ref r " +
				  "where i.isoform_id = ic.isoform_id and ic." + idCol + " = " + ID +
				  " and i.isoform_id = f.isoform_id and f.identity > " + identityThreshold +
				  " and ic.percentage > " + isoThreshold + " and i.nmd = 0 " +
				  " and f.feature_id = r.feature_id " +
				  " group by i.graph_id, f.feature_id, f.location";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphID = results.getInt(1);
				FeatureType type = FeatureType.fromUniProtType(results.getString(5));
				if (type == null) {
					logger.error("Unknown Uniprot feature type: " + results.getString(5));
					continue;
				}
				double pct = results.getDouble(6);
				double isoformTotal = 0.0;
				if (isoTotal.containsKey(graphID)) {
					isoformTotal = isoTotal.get(graphID).doubleValue();
				}
				if (isoformTotal > 0.0) {
					pct /= isoformTotal;
				}
				HashMap<String, FeatureCounts> fList = ftrTotal.get(graphID);
				if (fList == null) {
					fList = new HashMap<String, FeatureCounts>();
					ftrTotal.put(graphID, fList);
				}
				String featureKey = results.getInt(2) + "|" + results.getString(3);
				FeatureCounts fc = fList.get(featureKey);
				if (fc != null) {
					fc.pct2 = pct;
					continue;
				}
				fc = new FeatureCounts(results.getInt(2), results.getString(3), results.getString(7), results.getInt(4),
						type, 0.0, pct);
				fList.put(featureKey, fc);
			}
			return;
		} catch (Exception e) {
			logger.error("Error getting Second protein feature totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}
}
