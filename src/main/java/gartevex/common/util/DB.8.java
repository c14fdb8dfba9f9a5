/*
 * Reads group-comparison results for splice graphs from a SQL database over JDBC and builds the
 * sciobject types that callers receive. The two summary methods each run one paged LIMIT query and
 * map each row to a summary object. The splice-summary method then flags, for each group key, the
 * rows whose magnitude equals the group maximum. The graph loader runs a fixed sequence of queries
 * on one statement: group ids first, because later joins need them, then gene data, splice events,
 * exons, attributes and splices, and optionally isoforms with their exons and protein features,
 * ending with a merge of equal isoforms.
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
import gartevex.common.sciobject.GroupCompareExon;
import gartevex.common.sciobject.GroupCompareSplice;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.GroupCompareSpliceSummary;
import gartevex.common.sciobject.GroupCompareUniProtSummary;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

/**
 * All members are static, so callers use the class directly without creating an instance.
 */
public class DB
{

	/**
	 * Every failure below is logged here together with the SQL text that was running when it
	 * failed.
	 */
	static Logger logger = Logger.getRootLogger();
	/**
	 * Only getGroupCompareSpliceGraph assigns this field; the two summary methods declare a local
	 * conn that shadows it.
	 */
	static Connection conn = null;
	
	
	/**
	 * Returns up to chunkSize rows starting at offset rangeStart, using the LIMIT offset,count
	 * syntax. On any exception it logs and returns the rows collected so far, and in that case no
	 * row is flagged as most significant.
	 */
	public static ArrayList<GroupCompareSpliceSummary> getGroupCompareSpliceSummaries(int groupCompareId, int rangeStart, int chunkSize)
	{
		String sql=null;
		Statement stmt = null;
		
		ArrayList<GroupCompareSpliceSummary> list = new ArrayList<GroupCompareSpliceSummary>();
		
		// Holds the largest magnitude seen per group key within this page only, so the flags are
		// relative to the rows of the current chunk.
		Map<String,Double> MostSigInGroup = new HashMap<String,Double>();

		try
		{

			Connection conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// The comma joins are inner joins, so a splice event needs a matching gene comparison
			// row for the same gpcomp_id. The LEFT JOINs on exon keep rows whose start or end exon
			// has no match, and those names come back as null.
			sql = "select c.as_id, g.graph_id, g.symbol, a.exons, a.splice_type, a.novel_splice, " +
					"c.delta_psi, c.p_value, c.direction, group_1_pct, group_2_pct, " + 
					"gc.avg_rpkm_1, gc.avg_rpkm_2, c.magnitude, a.start_ex, a.end_ex, " +
		    "ex1.exon_name as ex1, ex2.exon_name as ex2 from group_as_cmp as c, graph as g, " + 
					"group_gene_cmp as gc, as_ref as a " +
					"left join exon as ex1 on (a.start_ex = ex1.exon_id) " +
	    "left join exon as ex2 on (a.end_ex = ex2.exon_id) " +
					"where c.as_id=a.as_id " +
					"and " +
					"a.graph_id=g.graph_id " +
					"and " +
					"gc.graph_id=g.graph_id " +
					"and " +
					"c.gpcomp_id="+groupCompareId + 
					" and gc.gpcomp_id = " + groupCompareId + " " +
							"limit " + rangeStart + "," + chunkSize;
			
			ResultSet results = stmt.executeQuery(sql);
			results.getMetaData();
			while (results.next())
			{
				// The constructor takes an int flag, so the boolean column is mapped to 1 or 0.
				int novel = 0;
				if(results.getBoolean("novel_splice"))
				{
					novel = 1;
				}
				
				
				
				// Null exon names from the LEFT JOINs become empty strings before they reach the
				// summary.
				GroupCompareSpliceSummary summary = new GroupCompareSpliceSummary(results.getInt("as_id"), results.getInt("graph_id"), results.getString("symbol"), 
						results.getString("exons"), results.getString("splice_type"), novel, results.getString("direction"), 
						results.getDouble("delta_psi"), results.getDouble("p_value"), results.getDouble("group_1_pct"), 
						results.getDouble("group_2_pct"), results.getDouble("avg_rpkm_1"), results.getDouble("avg_rpkm_2"), results.getDouble("magnitude"),
						results.getInt("start_ex"), results.getInt("end_ex"), results.getString("ex1") == null ? "" : results.getString("ex1"), 
						results.getString("ex2") == null ? "" : results.getString("ex2"));
				
				
				String groupKey = summary.getGroupID();
				
				// Keeps a running maximum per group, using a strict less-than. For example,
				// magnitudes 0.4, 0.9, 0.9 in one group leave 0.9 stored.
				if(MostSigInGroup.containsKey(groupKey))
				{
					double currentMag = MostSigInGroup.get(groupKey);
					
					if(currentMag < summary.magnitude)
					{
						MostSigInGroup.put(groupKey, summary.magnitude);
					}
				}
				else
				{
					MostSigInGroup.put(summary.getGroupID(), summary.magnitude);
				}
				
				list.add(summary);
			}
			
			// flag the most significant ones in each group
			for(GroupCompareSpliceSummary item : list)
			{
				double currentMag = MostSigInGroup.get(item.getGroupID());
				
				if(currentMag == item.magnitude)
				{
					item.mostSignificant = true;
				}
			}
			
		}
		catch(Exception e)
		{
			logger.error("Error getting splice IDs " + sql, e);
		}
		finally
		{
			// Closing the Statement also closes the ResultSet it produced.
			try{stmt.close();}catch(Throwable t){}
		}
		return list;
	}
	
	/**
	 * Same paging and error handling as the splice summaries: one protein-feature row per exon and
	 * feature, carrying the gene-level averages for the same comparison.
	 */
	public static ArrayList<GroupCompareUniProtSummary> getGroupCompareUniProtSummaries(int gpcompId, int rangeStart, int chunkSize)
	{
		String sql=null;
		Statement stmt = null;
		
		ArrayList<GroupCompareUniProtSummary> list = new ArrayList<GroupCompareUniProtSummary>();

		try
		{

			Connection conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// All joins are inner joins, so a row is dropped unless its graph, exon, feature and
			// gene comparison rows all exist.
			sql = "select c.graph_id, g.symbol, e.exon_name, f.feature_type, f.feature_desc, c.delta_psi, " +
					"gc.avg_rpkm_1, gc.avg_rpkm_2 " +
					"from group_pe_cmp as c, graph as g, exon as e, protein_feature_ref as f, group_gene_cmp as gc " +
					"where c.gpcomp_id="+gpcompId + " and " +
					"c.graph_id=g.graph_id and " +
					"c.exon_id=e.exon_id and " +
					"c.feature_id=f.feature_id and " +
					"gc.gpcomp_id=c.gpcomp_id and " +
					"gc.graph_id=c.graph_id " +
					"limit " + rangeStart + "," + chunkSize;
					
			
			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next())
			{
				
				GroupCompareUniProtSummary summary = new GroupCompareUniProtSummary(results.getInt("graph_id"), results.getString("symbol"), 
						results.getString("exon_name"), results.getString("feature_type"), results.getString("feature_desc"), results.getDouble("delta_psi"),
						results.getDouble("avg_rpkm_1"), results.getDouble("avg_rpkm_2"));
				
				list.add(summary);
			}
		}
		catch(Exception e)
		{
			logger.error("Error getting splice IDs " + sql, e);
		}
		finally
		{
			try{stmt.close();}catch(Throwable t){}
		}
		return list;
	}
	
	/**
	 * Loads the full graph, including isoforms and their protein features.
	 */
	public static GroupCompareSpliceGraph getGroupCompareSpliceGraph(int gpcompID, int graphID) throws Exception
	{
		return getGroupCompareSpliceGraph(gpcompID, graphID, true);
	}
	/**
	 * @param gpcompID     - group compare id
	 * @param graphID      - splice graph ID
	 * @param loadIsoforms - whether to also load the isoforms and their protein features
	 * @return             - SgSpliceGraph to be serialized and sent back to client
	 * @throws Exception 
	 */
	public static GroupCompareSpliceGraph getGroupCompareSpliceGraph(int gpcompID, int graphID, boolean loadIsoforms) throws Exception
	{
		String sql=null;
		Statement stmt = null;
		// Unlike the summary methods, failures here are logged and rethrown, so a caller never
		// receives a partly built graph from a failed load.
		GroupCompareSpliceGraph graph = null;
		
		try
		{
			conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			graph = new GroupCompareSpliceGraph();
			
			// Both ids stay 0 if the comparison row is missing, and the count joins below then
			// match group_id 0.
			int group1 = 0;
			int group2 = 0;
			
			HashMap<Integer,SGExon> exonMap = new HashMap<Integer,SGExon>();
			
			sql = "SELECT group1_id, group2_id from group_comparison where gpcomp_id = "+gpcompID;
			ResultSet results = stmt.executeQuery(sql);
			if(results.next())
			{
				group1 = results.getInt(1);
				group2 = results.getInt(2);
			}
			

			// The LEFT JOIN keeps the gene row even without a comparison row. The numeric JDBC
			// getters then return 0 for the SQL NULLs, so the averages and sample counts read as
			// 0.
			sql = "SELECT species, symbol, chr, strand, start, stop, comp_type, avg_rpkm_1, avg_rpkm_2, samples_1, samples_2 " +
					"FROM graph g LEFT JOIN group_gene_cmp c ON (g.graph_id = c.graph_id and c.gpcomp_id = "+gpcompID + ") " +
					"WHERE g.graph_id = "+graphID;
			results = stmt.executeQuery(sql);

			// If the graph row is missing, the object keeps its default fields and loading still
			// continues with the next queries.
			if (results.next())
			{
				graph.id = graphID;
				graph.gpcomp_id = gpcompID;
				graph.species = results.getString("species");
				graph.geneSymbol = results.getString("symbol");
				graph.chr = results.getString("chr");
				graph.strand = results.getString("strand").charAt(0);
				graph.geneStartPos = results.getInt("start");
				graph.geneStopPos = results.getInt("stop");
				graph.compType = CompType.fromOrd(results.getInt("comp_type"));
				
				graph.avg_RPKM_1 = results.getDouble("avg_rpkm_1");
				graph.avg_RPKM_2 = results.getDouble("avg_rpkm_2");
				graph.samples_1 = results.getInt("samples_1");
				graph.samples_2 = results.getInt("samples_2");
				
			}

			// Builds one string for the graph: each event is splice_type and direction
			// concatenated, then ";" and the exons, and events are joined by "|". For example,
			// type T, direction D and exons X give "TD;X". The length is bounded by the server's
			// group_concat_max_len.
			sql = "SELECT GROUP_CONCAT(CONCAT_WS(\";\", CONCAT(splice_type, direction), exons) SEPARATOR \"|\") " +
					"FROM as_ref, group_as_cmp " +
					"WHERE as_ref.as_id = group_as_cmp.as_id " +
					"AND group_as_cmp.gpcomp_id = " + gpcompID +
					" AND as_ref.graph_id = " + graphID +
					" GROUP BY graph_id";
			
		
			
			results = stmt.executeQuery(sql);
			
			// With no events there is no row, so splice_events is left at its default; a NULL
			// aggregate becomes "".
			if(results.next())
			{
				if(results.getString(1) != null)
				{
					graph.splice_events = results.getString(1);
				}
				else
				{
					graph.splice_events = "";
				}
						
			}
			
			
			// Exons
			sql = "SELECT e.exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, " +
					"model_occur, nucleic_seq, comp_type, si, p_value, s1.avg_reads, s1.avg_opkm, " +
					"s1.num_samples, s2.avg_reads, s2.avg_opkm, s2.num_samples " +
					"FROM exon e LEFT JOIN group_exon_cmp c  ON (e.exon_id = c.exon_id and c.gpcomp_id = "+gpcompID + ") " +
					"            LEFT JOIN group_exon_counts s1 ON (e.exon_id = s1.exon_id and s1.group_id = "+group1 + ") " +
					"            LEFT JOIN group_exon_counts s2 ON (e.exon_id = s2.exon_id and s2.group_id = "+group2 + ") " +
					"WHERE e.graph_id = "+graphID;
			// Columns are read by position below, so the order of the SELECT list above must not
			// change. s1 supplies group 1 counts and s2 supplies group 2 counts.
			results = stmt.executeQuery(sql);

			while (results.next())
			{
				GroupCompareExon exon = new GroupCompareExon();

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
				exon.avg_reads1 = results.getDouble(12);
				exon.avg_opkm1 = results.getDouble(13);
				exon.num_samps1 = results.getInt(14);
				
				exon.avg_reads2 = results.getDouble(15);
				exon.avg_opkm2 = results.getDouble(16);
				exon.num_samps2 = results.getInt(17);
				
				graph.exons.add(exon);
				// The index lets the attribute and splice queries attach their rows to exon
				// objects by id.
				exonMap.put(exon.id, exon);
			}

			
			
			// Get the attributes of the exons in this graph
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position from attribute a, exon e where " +
					"e.graph_id = " + graphID + " and e.exon_id = a.exon_id";
			results = stmt.executeQuery(sql);

			while(results.next())
			{
				int exon_id = results.getInt(1);
				// The first letter of attrib_class chooses the attribute type: E takes only a
				// count, while N and P also take a position. Any other letter is skipped, because
				// the switch has no default.
				char attribClass = results.getString(3).charAt(0);
				
				switch(attribClass)
				{
				case 'E':
					// AttribType.valueOf throws on an unknown name, which aborts the whole load
					// through the catch and rethrow.
					ExonAttribute attrib = new ExonAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5));
					exonMap.get(exon_id).addAttrib(attrib);
					break;
					
				case 'N':
					NtAttribute nAttrib = new NtAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(nAttrib);
					break;
					
				case 'P':
					ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(pAttrib);
					break;
					
				
				}
			}

			// The ordering groups rows by source exon with the highest si first. In MySQL, NULL si
			// values from a missing comparison row sort last under DESC.
			sql = "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, " +
					"c.comp_type, c.si, c.p_value, s1.avg_reads, s1.avg_opkm, s1.num_samples, s2.avg_reads, s2.avg_opkm, " +
					"s2.num_samples, s.novel " +
					"FROM exon e, splice s LEFT JOIN group_splice_cmp c ON (s.splice_id = c.splice_id and c.gpcomp_id = "+gpcompID + ") " +
					"                      LEFT JOIN group_splice_counts s1 ON (s.splice_id = s1.splice_id and s1.group_id = "+group1 + ") " +
					"                      LEFT JOIN group_splice_counts s2 ON (s.splice_id = s2.splice_id and s2.group_id = "+group2 + ") " +
					"WHERE e.graph_id = "+graphID + " and e.exon_id = s.exon_id ORDER BY exon_id, si DESC";
			results = stmt.executeQuery(sql);

			while (results.next())
			{
				int exon_id = results.getInt(1);

				// Each splice row yields two objects: this one goes in the source exon's spliceOut
				// and points at the target exon.
				GroupCompareSplice splice = new GroupCompareSplice();
				splice.id = results.getInt(2);
				splice.exon = exonMap.get(results.getInt(3));
				splice.occurrence = results.getInt(4);
				splice.type = SGSplice.SpliceType.valueOf(results.getString(5));
				
				splice.compType = CompType.fromOrd(results.getInt(6));
				splice.si = results.getDouble(7);
				
				splice.p_value = results.getDouble(8);
				splice.avg_reads1 = results.getDouble(9);
				splice.avg_opkm1 = results.getDouble(10);
				splice.num_samps1 = results.getInt(11);
				splice.avg_reads2 = results.getDouble(12);
				splice.avg_opkm2 = results.getDouble(13);
				splice.num_samps2 = results.getInt(14);
				// Any positive novel value counts as novel.
				splice.novel = results.getInt(15) > 0;
				
				exonMap.get(exon_id).spliceOut.add(splice);
				
				// This mirror copies every field except exon, which points back at the source, and
				// it is added to the target exon's spliceInto so the edge can be walked from
				// either end.
				GroupCompareSplice splice2 = new GroupCompareSplice();
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id);
				splice2.occurrence = splice.occurrence;
				splice2.type = splice.type;
				splice2.compType = splice.compType;
				splice2.si = splice.si;
				splice2.p_value = splice.p_value;
				splice2.avg_reads1 = splice.avg_reads1;
				splice2.avg_opkm1 = splice.avg_opkm1;
				splice2.num_samps1 = splice.num_samps1;
				splice2.avg_reads2 = splice.avg_reads2;
				splice2.avg_opkm2 = splice.avg_opkm2;
				splice2.num_samps2 = splice.num_samps2;
				splice2.novel = splice.novel;
				splice.exon.spliceInto.add(splice2);
			}

			if (loadIsoforms)
			{
				// Isoforms come back in descending rpkm_1 order, which decides which one survives
				// when equal isoforms are merged below. pct_change is scaled by 100.
				sql = "SELECT i.isoform_id, exon_string, prot_seq, nmd, pct_change, rpkm_1, rpkm_2 " +
						"FROM isoform i, group_isoform_cmp c where c.gpcomp_id = " + gpcompID + " and " +
						"i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id  " +
								"order by rpkm_1 DESC";

				results = stmt.executeQuery(sql);

				HashMap<Integer,SGIsoform> isoMap = new HashMap<Integer,SGIsoform>();
				while (results.next())
				{
					boolean nmd = (results.getInt(4)==1);
					SGIsoform iso = new SGIsoform(results.getInt(1), results.getString(2), results.getString(3), nmd, results.getDouble(5)*100.0);
					iso.rpkm_1 = results.getDouble(6);
					iso.rpkm_2 = results.getDouble(7);
					// Share of the gene average, for example rpkm_1 2.0 over avg_RPKM_1 8.0 gives
					// 25.0. A gene average of 0 gives Infinity or NaN from double division, not an
					// exception.
					iso.pct = (iso.rpkm_1/graph.avg_RPKM_1)*100.0;
					iso.pct_2 = (iso.rpkm_2/graph.avg_RPKM_2)*100.0;
					
					graph.isoforms.add(iso);
					isoMap.put(iso.id, iso);
				}
				
				// Ordering by prot_start puts each isoform's exon list in protein order.
				sql = "SELECT i.isoform_id, s.exon_name, s.prot_start, s.prot_stop, s.frame " +
						"FROM isoform i, group_isoform_cmp c, isoform_ex_seq s where c.gpcomp_id = " + gpcompID + " and " +
						"i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id  and i.isoform_id = s.isoform_id " +
								" ORDER BY prot_start";


				results = stmt.executeQuery(sql);
				while(results.next())
				{
					int isoform_id = results.getInt(1);
					SGIsoformExon isoEx = new SGIsoformExon(results.getString(2), results.getInt(3), results.getInt(4), results.getInt(5));
					isoMap.get(isoform_id).isoExons.add(isoEx);
				}
				// Called once here with the unmerged isoforms and again after the merge.
				graph.setExonMaxSeqLen();
				
				
			

				// get protein features
				sql = "SELECT i.isoform_id, p.feature_id, p.feature_type, p.feature_desc, f.start, f.stop, f.identity, p.priority, f.location, f.exon_name  FROM isoform i, group_isoform_cmp c, " +
						"protein_feature_ref p, isoform_feature f where c.gpcomp_id = " + gpcompID + " and i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id  " +
								"and i.isoform_id = f.isoform_id and f.feature_id = p.feature_id and start > 0 and stop > 0 " +
								"ORDER BY start";
				// Only features with positive start and stop are loaded, in order of start.
				results = stmt.executeQuery(sql);
				while (results.next())
				{
					int isoform_id = results.getInt(1);
					isoMap.get(isoform_id).addIsoFeature(results.getInt(2), results.getString(3), results.getString(4), results.getInt(5), results.getInt(6), results.getDouble(7), results.getInt(8), results.getString(9), results.getString(10));
				}
				
				// merge equal isoforms, summing their expression values and joining their exon lists
				ArrayList<SGIsoform> temp = new ArrayList<SGIsoform>();
				
				// Takes the head isoform and removes every later isoform equal to it by
				// SGIsoform.equals, adding the removed ones' expression and percentages and
				// joining exon lists with "|". For example, A with rpkm_1 5 and an equal B with
				// rpkm_1 3 leave A at 8 with exonList "a|b". The survivor keeps only its own
				// features and isoform exons.
				while(graph.isoforms.size() > 0)
				{
					SGIsoform iso = graph.isoforms.remove(0);
					temp.add(iso);
					
					Iterator<SGIsoform> iter = graph.isoforms.iterator();
					while(iter.hasNext())
					{
						SGIsoform curIso = iter.next();
						if(curIso.equals(iso))
						{
							iso.rpkm_1 += curIso.rpkm_1;
							iso.rpkm_2 += curIso.rpkm_2;
							iso.pct += curIso.pct;
							iso.pct_2 += curIso.pct_2;
							iso.exonList += "|" + curIso.exonList;
							iter.remove();
						}
					}
				}
				// Replaces the list, which the loop has emptied, with the merged isoforms in their
				// original order.
				graph.isoforms = temp;
				graph.setExonMaxSeqLen();
			}
		} catch (Exception e)
		{
			logger.error("Error retrieving comparison splice graph: " + sql, e);
			// Rethrows the exception after logging it, so the caller sees the failure.
			throw e;
		} finally
		{
			try{stmt.close();}catch(Throwable t){}
		}

		return graph;
	}

}
