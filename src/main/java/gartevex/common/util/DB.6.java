/*
 * Reads splice-comparison data from a SQL database through JDBC and maps the rows into the
 * sciobject types. Each method gets a connection from getConnection(getSGName()) and opens one
 * Statement. It runs SQL built from its integer arguments, maps the rows, and closes the Statement
 * in a finally block. The summary methods page with "limit offset,count", log failures and return
 * whatever rows were collected. The graph methods log failures and rethrow. getCompareSpliceGraph
 * builds its graph in a fixed order: exons are loaded first and indexed by id, and the attribute
 * and splice rows are then attached through that index.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import gartevex.common.sciobject.CompType;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.CompareSpliceSummary;
import gartevex.common.sciobject.CompareUniProtSummary;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

/**
 * All members are static, so callers share the class-level conn field and need no instance.
 */
public class DB {
	static Logger logger = Logger.getRootLogger();
	/**
	 * Connection shared by every caller. getCompareSpliceGraph and getGroupGraphID assign it,
	 * while the two summary methods keep theirs in a local variable of the same name.
	 */
	static Connection conn = null;

	/**
	 * Get a range of splice event summaries for the given comparison, marking
	 * the most significant event of each group.
	 * @param compareId
	 * @param rangeStart
	 * @param chunkSize
	 * @return the summaries, empty or partial on error
	 */
	public static ArrayList<CompareSpliceSummary> getCompareSpliceSummaries(int compareId, int rangeStart, int chunkSize) {
		Statement stmt = null;
		String sql = null;
		CompareSpliceSummary item;
		ArrayList<CompareSpliceSummary> list = new ArrayList<CompareSpliceSummary>();
		String groupID = null;
		// Maps each group id to the largest magnitude seen among the rows of this chunk only.
		Map<String, Double> MostSigInGroup = new HashMap<String, Double>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			//Retrieve the splice events for a given range,
			//and store them in a list.
			sql = "select c.as_id, g.graph_id, g.symbol, a.exons, "
					+ "a.splice_type, a.novel_splice, c.delta_psi, c.p_value, c.direction, "
					+ "a.start_ex, a.end_ex, gc.rpkm_1, gc.rpkm_2, c.magnitude, ex1.exon_name as ex1, "
					+ "ex2.exon_name as ex2 "
					+ "from as_cmp as c use index (comp_id), graph as g, gene_cmp as gc, as_ref as a "
					+ "left join exon as ex1 on (a.start_ex = ex1.exon_id) "
					+ "left join exon as ex2 on (a.end_ex = ex2.exon_id) "
					+ "where "
					+ "c.as_id=a.as_id and "
					+ "a.graph_id=g.graph_id and "
					+ "gc.graph_id=g.graph_id and "
					+ "c.comp_id=" + compareId + " and "
					+ "gc.comp_id=" + compareId + " and "
					+ "gc.rpkm_1 > 1 and gc.rpkm_2 > 1 "
					+ "limit " + rangeStart + "," + chunkSize;
			// Only genes whose RPKM is above 1 in both samples are returned. The exon joins are
			// left joins, so a start or end exon with no exon row still yields a summary, and its
			// name is read as null and replaced by "" below.
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				boolean novel = results.getBoolean("novel_splice");
				item = new CompareSpliceSummary(results.getInt("as_id"), results.getInt("graph_id"),
						results.getString("symbol"), results.getString("exons"),
						results.getString("splice_type"), novel ? 1 : 0, results.getString("direction"),
						results.getDouble("delta_psi"), results.getDouble("p_value"),
						results.getDouble("rpkm_1"), results.getDouble("rpkm_2"), results.getDouble("magnitude"),
						results.getInt("start_ex"), results.getInt("end_ex"),
						results.getString("ex1") == null ? "" : results.getString("ex1"),
						results.getString("ex2") == null ? "" : results.getString("ex2")
				);
				// First pass keeps the running maximum per group. For example, magnitudes 0.4, 0.9
				// and 0.9 in one group leave 0.9 in the map.
				groupID = item.getGroupID();
				if (MostSigInGroup.containsKey(groupID)) {
					double value = MostSigInGroup.get(groupID);
					if (value < item.magnitude) {
						MostSigInGroup.put(groupID, item.magnitude);
					}
				} else {
					MostSigInGroup.put(item.getGroupID(), item.magnitude);
				}
				list.add(item);
			}
			// Second pass flags every item whose magnitude equals its group maximum, so ties are
			// all flagged. A group split across two chunks is judged separately in each chunk.
			Iterator<CompareSpliceSummary> iter = list.iterator();
			while (iter.hasNext()) {
				item = iter.next();
				double value = MostSigInGroup.get(item.getGroupID());
				if (value == item.magnitude) {
					item.mostSignificant = true;
				}
			}
		} catch (Exception e) {
			// On failure the partly filled list is returned. If the failure comes before the
			// second pass, no item has mostSignificant set.
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			// Any Throwable raised while closing is swallowed, so closing never hides the result
			// or the logged error.
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return list;
	}

	/**
	 * Get a range of protein feature summaries for the given comparison.
	 * @param compareId
	 * @param rangeStart
	 * @param chunkSize
	 * @return the summaries, empty or partial on error
	 */
	public static ArrayList<CompareUniProtSummary> getCompareUniProtSummaries(int compareId, int rangeStart, int chunkSize) {
		Statement stmt = null;
		String sql = null;
		CompareUniProtSummary item;
		ArrayList<CompareUniProtSummary> list = new ArrayList<CompareUniProtSummary>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			//Retrieve the protein features for a given range,
			//and store them in a list.
			sql = "select c.graph_id, g.symbol, e.exon_name, f.feature_type, "
					+ "f.feature_desc, c.delta_psi, gc.rpkm_1, gc.rpkm_2 "
					+ "from pe_cmp as c, graph as g, exon as e, protein_feature_ref as f, gene_cmp as gc "
					+ "where "
					+ "c.comp_id=" + compareId + " and "
							+ "c.graph_id=g.graph_id and "
							+ "c.exon_id=e.exon_id and "
							+ "c.feature_id=f.feature_id and "
							+ "gc.comp_id=c.comp_id and "
							+ "gc.graph_id=c.graph_id "
							+ "limit " + rangeStart + "," + chunkSize;
			// All joins are inner joins, so a feature row is returned only when its gene, exon,
			// feature reference and gene_cmp row for the same comparison all exist.
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				item = new CompareUniProtSummary(
						results.getInt("graph_id"), results.getString("symbol"), results.getString("exon_name"),
						results.getString("feature_type"), results.getString("feature_desc"),	
						results.getDouble("delta_psi"),
						results.getDouble("rpkm_1"), results.getDouble("rpkm_2")
						);
				list.add(item);
			}
		} catch (Exception e) {
			// Errors are logged with the SQL text, and the rows read so far are still returned.
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return list;
	}

	/**
	 * Get a CompareSpliceGraph given a comp_id and graph_id
	 * @param compID
	 * @param graphID
	 * @return CompareSpliceGraph
	 * @throws Exception 
	 */
	public static CompareSpliceGraph getCompareSpliceGraph(int compID, int graphID) throws Exception {
		// Loads the full graph, including isoforms.
		return getCompareSpliceGraph(compID, graphID, true);
	}

	/**
	 * Runs its queries in sequence on one Statement, replacing results each time, so every result
	 * set must be fully read before the next query. Any failure is logged and rethrown rather than
	 * returning a partial graph.
	 */
	public static CompareSpliceGraph getCompareSpliceGraph(int compID, int graphID, boolean loadIsoforms) throws Exception {
		Statement stmt = null;
		String sql = null;
		CompareSpliceGraph graph;
		try {

			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			graph = new CompareSpliceGraph();
			// Both sample ids stay 0 if the comparison row is missing, and the later count joins
			// then match on sample_id 0.
			int sample1 = 0;
			int sample2 = 0;

			HashMap<Integer, SGExon> exonMap = new HashMap<Integer, SGExon>();

			//Get sample ids
			sql = "SELECT sample1_id, sample2_id from comparison where comp_id = " + compID;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				sample1 = results.getInt(1);
				sample2 = results.getInt(2);
			}

			//Gene data
			sql = "SELECT species, symbol, chr, strand, start, stop, comp_type, rpkm_1, rpkm_2, " +
					"rpkm_ratio FROM graph g LEFT JOIN gene_cmp c ON (g.graph_id = c.graph_id and c.comp_id = " 
					+ compID +  ") WHERE g.graph_id = " + graphID;
			// The left join keeps the gene row even when gene_cmp has no row for this comparison.
			// In that case getInt and getDouble return 0, so comp_type 0 goes to CompType.fromOrd
			// and the RPKM fields become 0.
			results = stmt.executeQuery(sql);
			if (results.next()) {
				graph.id = graphID;
				graph.comp_id = compID;
				graph.species = results.getString("species");
				graph.geneSymbol = results.getString("symbol");
				graph.chr = results.getString("chr");
				// Only the first character of the strand column is kept.
				graph.strand = results.getString("strand").charAt(0);
				graph.geneStartPos = results.getInt("start");
				graph.geneStopPos = results.getInt("stop");
				graph.compType = CompType.fromOrd(results.getInt("comp_type"));
				graph.RPKM_1 = results.getDouble("rpkm_1");
				graph.RPKM_2 = results.getDouble("rpkm_2");
				graph.RPKM_Ratio = results.getDouble("rpkm_ratio");
			}

			//Splice Event List
			sql = "SELECT GROUP_CONCAT(CONCAT_WS(\";\", CONCAT(splice_type, direction), exons) SEPARATOR \"|\") " +
					"FROM as_ref, as_cmp WHERE as_ref.as_id = as_cmp.as_id and as_cmp.comp_id = " + compID +  
					" and as_ref.graph_id = " + graphID + " group by graph_id";
			// Builds one string per graph: each event is its splice type and direction written
			// together, then ";", then its exons, and the events are joined by "|". If the graph
			// has no events, no row comes back and splice_events keeps its prior value.
			results = stmt.executeQuery(sql);
			if (results.next()) {
				if (results.getString(1) != null) {
					graph.splice_events = results.getString(1);
				} else {
					graph.splice_events = "";
				}
			}

			//Exon Data
			sql = "SELECT e.exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, model_occur, nucleic_seq, " +
					"comp_type, si, p_value, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " +
					"FROM exon e LEFT JOIN exon_cmp c  ON (e.exon_id = c.exon_id and c.comp_id = " + compID + ") " +
					"            LEFT JOIN exon_counts s1 ON (e.exon_id = s1.exon_id and s1.sample_id = " + sample1 + ") " +
					"            LEFT JOIN exon_counts s2 ON (e.exon_id = s2.exon_id and s2.sample_id = " + sample2 + ") " +
					"WHERE e.graph_id = " + graphID;
			// Columns are read by position because s1 and s2 both expose tot_reads and rpkm.
			// Missing comparison or count rows read as 0. Every exon is stored in exonMap so that
			// the attribute and splice steps can find it by id.
			results = stmt.executeQuery(sql);
			while (results.next()) {
				CompareExon exon;
				exon = new CompareExon();
				exon.id = results.getInt(1);
				exon.chrStartPos = results.getInt(2);
				exon.chrStopPos = results.getInt(3);
				exon.name = results.getString(4);
				exon.graphStartPos = results.getInt(5);
				exon.graphStopPos = results.getInt(6);
				exon.occurrence = results.getInt(7);
				exon.ntSeq = results.getString(8);
				exon.compType = CompType.fromOrd(results.getInt(9));
				exon.si = results.getDouble(10);
				exon.p_value = results.getDouble(11);
				exon.total_reads1 = results.getInt(12);
				exon.rpkm1 = results.getDouble(13);
				exon.total_reads2 = results.getInt(14);
				exon.rpkm2 = results.getDouble(15);
				graph.exons.add(exon);
				exonMap.put(exon.id, exon);
			}

			//Exon Attributes
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position " + 
					"from attribute a, exon e where e.graph_id = " + graphID + " and e.exon_id = a.exon_id";
			// The first letter of attrib_class chooses the attribute kind. 'N' and 'P' carry a
			// count and a position, 'E' carries only a count, and any other letter is skipped by
			// the switch.
			results = stmt.executeQuery(sql);
			while (results.next()) {  
				int exon_id = results.getInt(1);
				char attribClass = results.getString(3).charAt(0);
				switch (attribClass) {
				case 'N' :
					NtAttribute nAttrib = new NtAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)),
							results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(nAttrib);
					break;
				case 'P' :
					ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)),
							results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(pAttrib);
					break;
				case 'E' :
					ExonAttribute attrib = new ExonAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)),
							results.getInt(5));
					exonMap.get(exon_id).addAttrib(attrib);
					break;
				}
			}

			//Splices
			sql = "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, c.comp_type, c.si, " + 
					"c.p_value, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm, s.novel FROM exon e, splice s " +
					"LEFT JOIN splice_cmp c ON (s.splice_id = c.splice_id and c.comp_id = " + compID + ") " + 
					"                      LEFT JOIN splice_counts s1 ON (s.splice_id = s1.splice_id and s1.sample_id = " +
					sample1 + ") " +
					"                      LEFT JOIN splice_counts s2 ON (s.splice_id = s2.splice_id and s2.sample_id = " +
					sample2 + ") " +
					"WHERE e.graph_id = " + graphID + " and e.exon_id = s.exon_id ORDER BY exon_id, si DESC";
			// Rows come sorted by source exon and then by si descending, so each exon's spliceOut
			// list keeps that order.
			results = stmt.executeQuery(sql);
			while (results.next()) {
				int exon_id = results.getInt(1);
				CompareSplice splice = new CompareSplice();
				splice.id = results.getInt(2);
				splice.exon = exonMap.get(results.getInt(3));
				splice.occurrence = results.getInt(4);
				splice.type = SGSplice.SpliceType.valueOf(results.getString(5));
				splice.compType = CompType.fromOrd(results.getInt(6));
				splice.si = results.getDouble(7);
				splice.p_value = results.getDouble(8);
				splice.total_reads1 = results.getInt(9);
				splice.rpkm1 = results.getDouble(10);
				splice.total_reads2 = results.getInt(11);
				splice.rpkm2 = results.getDouble(12);
				// The novel column is an integer, and any positive value counts as novel.
				splice.novel = results.getInt(13) > 0;
				//Splice out of this exon, pointing to the exon it splices to.
				exonMap.get(exon_id).spliceOut.add(splice);

				//Splice into the other exon.
				CompareSplice splice2 = new CompareSplice();
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id);
				splice2.occurrence = splice.occurrence;
				splice2.type = splice.type;
				splice2.compType = splice.compType;
				splice2.si = splice.si;
				splice2.p_value = splice.p_value;
				splice2.total_reads1 = splice.total_reads1;
				splice2.rpkm1 = splice.rpkm1;
				splice2.total_reads2 = splice.total_reads2;
				splice2.rpkm2 = splice.rpkm2;
				splice2.novel = splice.novel;
				splice.exon.spliceInto.add(splice2);
			}

			// Isoform loading is optional, and everything in this block depends on isoMap being
			// filled first.
			if (loadIsoforms) {
				//Get Isoforms
				sql = "SELECT i.isoform_id, exon_string, prot_seq, nmd, pct_change, rpkm_1, rpkm_2 " +
						"FROM isoform i, isoform_cmp c where c.comp_id = " + compID + " and " +
						"i.graph_id = " + graphID + " " +
						"and i.isoform_id = c.isoform_id " +
						" order by rpkm_1 DESC";
				results = stmt.executeQuery(sql);
				HashMap<Integer, SGIsoform> isoMap = new HashMap<Integer, SGIsoform>();
				
				while (results.next()) {
					// NMD is true only when the column is exactly 1. pct_change is scaled to a
					// percentage, so 0.25 becomes 25.
					boolean nmd = (results.getInt(4) == 1) ? true : false;
					SGIsoform iso = new SGIsoform(results.getInt(1), results.getString(2), results.getString(3),
							nmd, results.getDouble(5)* 100);
					iso.rpkm_1 = results.getDouble(6);
					iso.rpkm_2 = results.getDouble(7);
					// Each isoform's share of the gene expression: an isoform RPKM of 2.5 in a
					// gene of 10 gives 25. A gene RPKM of 0 gives Infinity or NaN, since this is
					// floating-point division.
					iso.pct = (iso.rpkm_1/graph.RPKM_1)*100;
					iso.pct_2 = (iso.rpkm_2/graph.RPKM_2)*100;
					graph.isoforms.add(iso);
					isoMap.put(iso.id, iso);
				}

				//Get Isoform exons.
				sql = "SELECT i.isoform_id, s.exon_name, s.prot_start, s.prot_stop, s.frame " +
						"FROM " +
						"isoform i, isoform_cmp c, isoform_ex_seq s where c.comp_id = " + compID + " and " + 
						" i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id and i.isoform_id = s.isoform_id " +
						"ORDER BY i.isoform_id, prot_start";
				// Sorting by isoform and then prot_start leaves each isoExons list in protein
				// order.
				results = stmt.executeQuery(sql);
				
				while (results.next()) {
					int isoform_id = results.getInt(1);
					SGIsoformExon isoEx = new SGIsoformExon(results.getString(2),
							results.getInt(3), results.getInt(4), results.getInt(5));
					isoMap.get(isoform_id).isoExons.add(isoEx);
				}
				// Called here after the isoform exons are attached, and again after the merge.
				graph.setExonMaxSeqLen();

				//Get Isoform protein features.
				sql = "SELECT i.isoform_id, p.feature_id, p.feature_type, p.feature_desc, " + 
						"f.start, f.stop, f.identity, p.priority, f.location, f.exon_name " +
						"FROM " +
						"isoform i, isoform_cmp c, protein_feature_ref p, isoform_feature f where c.comp_id = " + compID + " and " + 
						" i.graph_id = " + graphID + 
						" and i.isoform_id = c.isoform_id " +
						" and i.isoform_id = f.isoform_id " +
						" and f.feature_id = p.feature_id " + 
						"and start > 0 and stop > 0 ORDER BY isoform_id, start";
				// Only features with positive start and stop positions are loaded, in start order
				// within each isoform.
				results = stmt.executeQuery(sql);
				
				while (results.next()) {
					int isoform_id = results.getInt(1);
					isoMap.get(isoform_id).addIsoFeature(results.getInt(2), results.getString(3), 
							results.getString(4), results.getInt(5), results.getInt(6), results.getDouble(7), 
							results.getInt(8), results.getString(9), results.getString(10));
				}

				//Aggregate the equivalent transcripts.
				ArrayList<SGIsoform> temp = new ArrayList<SGIsoform>();
				// Removes the first isoform, moves it to temp, and folds every later isoform that
				// equals it into it: RPKMs and percentages are summed, exon lists are joined with
				// "|", and the duplicate is removed. For example, A with rpkm_1 3 and an equal B
				// with rpkm_1 2 become one isoform with rpkm_1 5 and exonList "A's|B's". The
				// survivor keeps only its own exons and features.
				while (graph.isoforms.size() > 0) {
					SGIsoform iso = graph.isoforms.remove(0);
					temp.add(iso);
					Iterator<SGIsoform> iter = graph.isoforms.iterator();
					while (iter.hasNext()) {
						SGIsoform curIso = iter.next();
						if (curIso.equals(iso)) {
							iso.rpkm_1 += curIso.rpkm_1;
							iso.rpkm_2 += curIso.rpkm_2;
							iso.pct += curIso.pct;
							iso.pct_2 += curIso.pct_2;

							//Aggregate and reset the exon string.
							String exonList = iso.exonList;
							exonList += "|" + curIso.exonList;
							iso.exonList = exonList;
							iter.remove();
						}
					}
				}
				// temp keeps the first of each equal set in query order, which is rpkm_1
				// descending.
				graph.isoforms = temp;
				graph.setExonMaxSeqLen();
			}
		} catch (Exception e) {
			// The statement is still closed by the finally block before the exception reaches the
			// caller.
			logger.error("Error retrieving comparison splice graph: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return graph;
	}

	/**
	 * Get the graph ids counted in the given group
	 * @param groupId
	 * @return ArrayList<Integer>
	 * @throws Exception 
	 */
	public static ArrayList<Integer> getGroupGraphID(int groupId) throws Exception {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;

		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Returns one id per row, in database order, without removing duplicates.
			sql = "SELECT graph_id from group_gene_counts where group_id = " + groupId;
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				result.add(results.getInt(1));
			}
		} catch (Exception e) {
			String msg = "Error selecting splice graph id by compgroup: " + sql;
			logger.error(msg);
			// The original exception is wrapped, with the failing SQL text in the message.
			throw new Exception(msg, e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return result;
	}

	/**
	 * Get a GroupSpliceGraph by group id and graph id
	 * @param groupID
	 * @param graphID
	 * @return GroupSpliceGraph
	 * 
	 * @throws Exception 
	 */
	public static GroupSpliceGraph  getGroupSpliceGraph(int groupID, int graphID) throws Exception{
		return getGroupSpliceGraph(groupID, graphID, true);
	}

}
