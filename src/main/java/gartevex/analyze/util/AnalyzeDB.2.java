package gartevex.analyze.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.exonattrib.AttribType;

public class AnalyzeDB {

	/** root logger */
	static Logger logger = Logger.getRootLogger();
	/**
	 * This method gets all the splice graph splice denoted by the {@code spliceOut}
	 * parameter.
	 * 
	 * @param spliceOut
	 *            If this is true returns splice outs, otherwise returns splice ins.
	 * @throws Exception
	 */
	public static HashMap<Integer, ArrayList<Integer>> getAllSpliceByExon(int graphID, boolean spliceOut) 
		throws Exception {
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, ArrayList<Integer>> spliceList = new HashMap<Integer, ArrayList<Integer>>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			String exonColumn = "exon_id";
			if (!spliceOut) {
				exonColumn = "splice_to_exon_id";
			}
			sql = "select e.exon_id, splice_id ";
			sql += "from splice s, exon e where e.graph_id = " + graphID + " ";
			sql += "and s." + exonColumn + " = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int exonID = results.getInt(1);
				int spliceID = results.getInt(2);
				if (spliceList.containsKey(exonID)) {
					spliceList.get(exonID).add(spliceID);
				} else {
					ArrayList<Integer> sIDs = new ArrayList<Integer>();
					sIDs.add(spliceID);
					spliceList.put(exonID, sIDs);
				}
			}
		} catch (Exception e) {
			logger.error("Error getting splice IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return (spliceList);
	}

	/**
	 * Fills a {@code HashMap} with all the attribute Ids of attribute type
	 * {@code type} on splice graph with id {@code graphID}, each mapped to its exon Id.
	 * 
	 * @param attribIDs
	 *            The map of attrib IDs to exon IDs that will be filled.
	 * @param graphID
	 *            The ID of the {@code SpliceGraph} that is being accessed
	 * @param type
	 *            The type of attribute that's needed.
	 * @throws Exception
	 */
	public static void getAttribId(HashMap<Integer, Integer> attribIDs, int graphID, AttribType type) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select attrib_id, a.exon_id from attribute a, exon e where e.graph_id = " + graphID;
			sql += " and a.exon_id = e.exon_id ";
			sql += "and attrib_type = '" + type.toString() + "'";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				attribIDs.put(results.getInt(1), results.getInt(2));
			}
		} catch (Exception e) {
			logger.error("Error getting attrib IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Tells whether the exon of id {@code exonID} has an attribute of
	 * type {@code type}
	 * 
	 * @param exonID
	 *            The id of the exon
	 * @param type
	 *            The type of the attribute need
	 * @return true if such an attribute exists.
	 */
	public static boolean hasAttrib(int exonID, AttribType type) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select attrib_id from attribute a where a.exon_id = " + exonID;
			sql += " and attrib_type = '" + type.toString() + "'";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error("Error getting attribs for exon " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}
	
	/**
	 * Gets the isoform id given the exon string
	 */
	public static int getIsoformId(int graphID, String exonString) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		int isoformID = -1;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select isoform_id from isoform where graph_id = " + graphID ;
			sql += " and exon_string = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, exonString);
			ResultSet results = stmt.executeQuery();
			if (results.next()) {
				isoformID = results.getInt(1);
			} 
		} catch (Exception e) {
			logger.error("Error getting isoform ID " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return(isoformID);
	}
	

	/**
	 * Load the features of the isoform.
	 */
	public static void loadIsoformFeatures(SGIsoform iso) throws Exception {
		Statement stmt = null;
		String sql = null;

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select f.feature_id, r.feature_type, r.feature_desc, f.start, f.stop, f.identity, " +
					"r.priority, f.location, f.exon_name from " +
					"isoform_feature f, protein_feature_ref r where f.isoform_id = " + iso.id;
			sql += " and f.feature_id = r.feature_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int feature_id = results.getInt(1);
				String feature_type = results.getString(2);
				String feature_desc = results.getString(3);
				int start = results.getInt(4);
				int stop = results.getInt(5);
				double identity = results.getDouble(6);
				int priority = results.getInt(7);
				String location = results.getString(8);
				String exon_name = results.getString(9);
				iso.addIsoFeature(feature_id, feature_type, feature_desc, start, stop, identity, priority, location, exon_name);

			}
		} catch (Exception e) {
			logger.error("Error getting isoform features " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Load the boolean value NMD for the isoform
	 */
	public static void loadIsoformNMD(SGIsoform iso) throws Exception {
		Statement stmt = null;
		String sql = null;

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select nmd from isoform where isoform_id = " + iso.id;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				int nmd = results.getInt(1);
				if(nmd == 1)
					iso.NMD = true;
			}
		} catch (Exception e) {
			logger.error("Error getting isoform nmd " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Return isoform IDs for a given graph ID
	 */

	public static ArrayList<Integer> getIsoformIDs(int graphID) throws Exception{
		ArrayList<Integer> isoformIDs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select isoform_id from isoform where graph_id = " + graphID;
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				isoformIDs.add(results.getInt(1));
			}
		} catch (Exception e) {
			logger.error("Error getting isoform IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return isoformIDs;
	}

	/**
	 * Return isoform UniProt IDs for a given graph ID
	 */
	public static ArrayList<String> getIsoformUniProtIds(int graphID) throws Exception
	{
		ArrayList<String> isoformUniProtIds = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select isoform_uniprot_ids from graph_uniprot_map where graph_id = " + graphID;
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				isoformUniProtIds.add(results.getString("isoform_uniprot_ids"));
			}
		} catch (Exception e) {
			logger.error("Error getting isoform IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return isoformUniProtIds;
	}

	/**
	 * Return isoform protein seqs for a given isoform ID
	 */
	public static String getIsoformProtSeq(int isoformId) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		String protSeq = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select prot_seq from isoform where isoform_id = " + isoformId;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				protSeq = results.getString("prot_seq");
			}
		} catch (Exception e) {
			logger.error("Error getting isoform protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return protSeq;
	}

	/**
	 * Return Uniprot ID for a given graph ID
	 */
	public static String getUniProtIdForGraphId(int graphId) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		String uniProtId = "";
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select uniprot_id from graph_uniprot_map where graph_id = " + graphId;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				uniProtId = results.getString("uniprot_id");
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt ID " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return uniProtId;
	}

	/**
	 * Write all UniProt IDs and their protein sequence to a FASTA file
	 */
	public static void writeAllUniProtProtSeqToAFastaFile(String filename) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		BufferedWriter wf = new BufferedWriter(new FileWriter(filename));
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select uniprot_id, prot_seq from uniprot_prot_seq";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				String uniprot_id = results.getString("uniprot_id");
				String prot_seq = results.getString("prot_seq");
				wf.write(">" + uniprot_id + "\n");
				wf.write(prot_seq + "\n");
			}
			wf.close();
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Return UniProt protein sequence for a given UniProtID
	 */
	public static String getUniProtProtSeq(String uniProtId) throws Exception
	{
		PreparedStatement stmt = null;
		String sql = null;
		String prot_seq = null;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select prot_seq from uniprot_prot_seq where uniprot_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, uniProtId);
			ResultSet results = stmt.executeQuery();
			if (results.next()) {
				prot_seq = results.getString("prot_seq");
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return prot_seq;
	}

	/**
	 * Return UniProt features (homologous to SGIsoform features) for a given UniProtID
	 */
	public static ArrayList<Feature> getFeaturesForUniProtId (String uniProtId) throws Exception
	{
		PreparedStatement stmt = null;
		Statement sub_stmt = null;
		String sql = null;
		String sub_sql = null;
		Connection conn = getConnection(getSGName());
		sql = "select feature_id, start, stop from uniprot_feature_ref where uniprot_id = ?";
		stmt = conn.prepareStatement(sql);	
		sub_stmt = conn.createStatement();

		ArrayList<Feature> features = new ArrayList<Feature>();
		try {
			stmt.setString(1, uniProtId);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				int featureId = results.getInt("feature_id");
				int start = results.getInt("start");
				int stop = results.getInt("stop");
				
				sub_sql = "select feature_type, feature_desc, priority from protein_feature_ref where feature_id = '" + featureId + "'";
				ResultSet sub_results = sub_stmt.executeQuery(sub_sql);
				String feature_type = null;
				String feature_desc = null;
				int priority = -1;

				if (sub_results.next()) {
					feature_type = sub_results.getString("feature_type");
					feature_desc = sub_results.getString("feature_desc");
					priority = sub_results.getInt("priority");
				}
				
				Feature feature = new Feature();
				feature.sType = feature_type;
				feature.sDescription = feature_desc;
				feature.iPriority = priority; 
				feature.iId = featureId;
				feature.sBegin = String.valueOf(start);
				feature.sEnd = String.valueOf(stop);
				feature.sUniProtId = uniProtId;

				features.add(feature);
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				sub_stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return features;
	}

	/**
	 * Write to a FASTA file exon sequences of all the graphs from a species.
	 * @param fileName
	 * @param species
	 * @throws Exception
	 */
	public static void writeSGExonSeq(String fileName, String species) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		BufferedWriter writer = null;
		try {
			Connection conn = getConnection(getSGName());
			writer = new BufferedWriter(new FileWriter(fileName));

			sql = "select e.graph_id, e.exon_id, e.nucleic_seq from exon e, graph g where ";
			sql += "g.species = ? and g.graph_id = e.graph_id ";
			sql += "and e.nucleic_seq <> '' ";
			sql += "order by graph_id, exon_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);

			logger.debug("  Selecting exon sequrences " + sql);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				writer.write(">" + results.getInt(1) + ":" + results.getInt(2) + "\r\n");
				writer.write(results.getString(3) + "\r\n");
			}
		} catch (Exception e) {
			logger.error("Error writing exon sequence alignment DB: " + sql, e);
			throw e;
		} finally {
			try {
				writer.close();
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Writes to a FASTA file splice sequences of all the graphs from a species.
	 * @param fileName
	 * @param species
	 * @throws Exception
	 */
	public static void writeSGSpliceSeq(String fileName, String species, int fragmentSize) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		BufferedWriter writer = null;
		try {
			Connection conn = getConnection(getSGName());
			writer = new BufferedWriter(new FileWriter(fileName));

			sql = "select g.graph_id, s.splice_id, concat(substring(e1.nucleic_seq, greatest(-1*length(e1.nucleic_seq), -1*" + fragmentSize + ")), substring(e2.nucleic_seq, 1, " + fragmentSize + ")) ";
			sql = sql + "from splice s, graph g, exon e1, exon e2 ";
			sql = sql + "where g.species = ? and g.graph_id = e1.graph_id ";
			sql = sql + "and e1.exon_id = s.exon_id and e2.exon_id = s.splice_to_exon_id ";
			sql = sql + "order by graph_id, splice_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);

			logger.debug("  Selecting splice junction sequrences " + sql);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				writer.write(">" + results.getInt(1) + ":" + results.getInt(2) + "\r\n");
				writer.write(results.getString(3) + "\r\n");
			}
		} catch (Exception e) {
			logger.error("Error writing splice junction sequence alignment DB: " + sql, e);
			throw e;
		} finally {
			try {
				writer.close();
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}
}
