/*
 * Loads splice-graph data from a relational database into in-memory objects, and writes one
 * summary row back. getGroupSpliceGraph runs a fixed series of queries on one Statement: gene
 * header, joined splice events, exons, exon attributes and splices, then optionally isoforms with
 * their exon segments and protein features. Each later step finds exons or isoforms in maps filled
 * by an earlier step, so the query order matters. updateGroupEvents stores computed event values
 * for one group and graph. getGroupCompareByRPKM pages through genes compared between two groups
 * and adds splice events, protein events and a novel-splice flag to each summary by graph id.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.CompType;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.GroupCompareSummary;
import gartevex.common.sciobject.GroupExon;
import gartevex.common.sciobject.GroupSplice;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

/**
 * Methods for accessing the Splice Graph database 
 *
 */
public class DB {
	
	/**
	 * Root logger that records the SQL text that was running when an error escapes, before the
	 * exception is rethrown.
	 */
	static Logger logger = Logger.getRootLogger();
	
	/**
	 * Shared static connection that getGroupSpliceGraph and updateGroupEvents reassign on every
	 * call; getGroupCompareByRPKM uses a local variable instead.
	 */
	static Connection conn = null;

	
	/**
	 * Builds the splice graph for one graph id with the counts of one sample group; exons and
	 * splices are always loaded, isoforms only when loadIsoforms is true, and the graph object is
	 * returned even if the header query found no row.
	 */
	public static GroupSpliceGraph getGroupSpliceGraph(int groupID, int graphID, boolean loadIsoforms) throws Exception {
		Statement stmt = null;
		// Always holds the most recent query text, so the catch block logs exactly the statement
		// that failed.
		String sql = null;
		GroupSpliceGraph graph = null;
		
		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// Isoforms whose stored group fraction is below this value are left out of all three
			// isoform queries; the default 0.005 means half a percent.
			double ISOFORM_THRESHOLD = Configuration.getDefault().getDouble("Isoform_PCT_Min", 0.005);
			
			graph = new GroupSpliceGraph();
			
			// Attribute and splice rows carry only exon ids, so this map from id to exon lets them
			// be attached to the objects built from the exon query.
			HashMap<Integer, SGExon> exonMap = new HashMap<Integer, SGExon>();
			
			// The left join keeps the gene row when the group has no counts; the count columns are
			// then SQL NULL, which JDBC getDouble and getInt return as 0.
			sql = "SELECT species, symbol, chr, strand, start, stop, avg_reads, avg_rpkm, rpkm_std, num_samples, " +
					"isoform_below_threshold, isoform_broken_path " +
					"FROM graph g LEFT JOIN group_gene_counts c " +
						   "ON (g.graph_id = c.graph_id and c.group_id = " + groupID +  ") " +
					"WHERE g.graph_id = " + graphID;
			// Only the first row is read.
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				graph.id = graphID;
				graph.compgp_id = groupID;
				graph.species = results.getString("species");
				graph.geneSymbol = results.getString("symbol");
				graph.chr = results.getString("chr");
				graph.strand = results.getString("strand").charAt(0);
				graph.geneStartPos = results.getInt("start");
				graph.geneStopPos = results.getInt("stop");
				
				graph.avg_reads = (int)results.getDouble("avg_reads");
				graph.avg_rpkm = results.getDouble("avg_rpkm");
				graph.rpkm_std = results.getDouble("rpkm_std");
				graph.num_samples = results.getInt("num_samples");
				
				// Stored fractions become percentages, e.g. 0.12 becomes 12.0.
				graph.isoforms_below_threshold = results.getDouble("isoform_below_threshold") * 100.0; // as %
				graph.isoforms_with_broken_path = results.getDouble("isoform_broken_path") * 100.0;
			}
			
			// Each alternative splice event becomes type;exons and events are joined by |, so two
			// events give typeA;exonsA|typeB;exonsB in one string.
			sql = "SELECT GROUP_CONCAT(CONCAT_WS(\";\", splice_type, exons) SEPARATOR \"|\") " +
					  "FROM as_ref, group_as_counts " +
					  "WHERE as_ref.as_id = group_as_counts.as_id and group_as_counts.group_id = " + groupID + 
					  " and as_ref.graph_id = " + graphID + " group by graph_id";

			results = stmt.executeQuery(sql);
			// With GROUP BY and no matching rows no row comes back and splice_events keeps its
			// default; a null concatenation is stored as an empty string.
			if(results.next()) {
				if(results.getString(1) != null) {
					graph.splice_events = results.getString(1);
				}
				else {
					graph.splice_events = "";
				}
			}
			
			
			// Left join again, so exons without counts for this group still load, with zero
			// averages.
			sql = "SELECT e.exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, model_occur, nucleic_seq, avg_reads, avg_opkm, avg_ratio, ratio_std, num_samples " +
				  "FROM exon e LEFT JOIN group_exon_counts c " +
				       " ON (e.exon_id = c.exon_id and c.group_id = " + groupID + ") " +
				  "WHERE e.graph_id = " + graphID;
			results = stmt.executeQuery(sql);			
			while (results.next()) {
				GroupExon exon = new GroupExon();
				
				exon.id = results.getInt(1);
				exon.chrStartPos = results.getInt(2);
				exon.chrStopPos = results.getInt(3);
				exon.name = results.getString(4);
				exon.graphStartPos = results.getInt(5);
				exon.graphStopPos = results.getInt(6);
				exon.occurrence = results.getInt(7);
				exon.ntSeq = results.getString(8);
				exon.avg_reads = (int)results.getDouble(9);
				exon.avg_opkm = results.getDouble(10);
				exon.avg_ratio = results.getDouble(11);
				exon.ratio_std = results.getDouble(12);
				exon.num_samples = results.getInt(13);
				
				// Exon OPKM relative to gene RPKM, e.g. 4.0 / 8.0 gives 0.5; requiring both to be
				// positive avoids a zero divisor and leaves 0 when either is missing.
				if (exon.avg_opkm > 0.0 && graph.avg_rpkm > 0.0)
					exon.expression_ratio = exon.avg_opkm / graph.avg_rpkm;
				else 
					exon.expression_ratio = 0.0;
				
				// order of statements is important
				// add exon into graph
				graph.exons.add(exon);
				// add exon into hashmap keyed by exon id for easy lookups
				exonMap.put(exon.id, exon);
			}
			
			// load all exon attributes into exons
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position " +
				  "from attribute a, exon e " +
				  "where e.graph_id = " + graphID +
				  " and e.exon_id = a.exon_id";
			results = stmt.executeQuery(sql);
			while (results.next()) {
				int exon_id = results.getInt(1);
				char attribClass = results.getString(3).charAt(0);
				// The one-letter attribute class picks the attribute subclass; N and P attributes
				// take a position column, E attributes do not, and any other class is skipped.
				switch (attribClass) {
					case 'N' :
						// it's a nucleic sequence attribute - i.e. commonly found DNA sequence
						NtAttribute nAttrib = new NtAttribute(results.getInt(2), 
												AttribType.valueOf(results.getString(4)), 
												results.getInt(5), results.getInt(6));
						exonMap.get(exon_id).addAttrib(nAttrib);
						break;
					case 'P' :
						// it's a protein sequence attribute - i.e. commonly found protein sequence
						ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2), 
										AttribType.valueOf(results.getString(4)), 
										results.getInt(5), results.getInt(6));
						exonMap.get(exon_id).addAttrib(pAttrib);
						break;
					case 'E' :
						// it's an exon attribute
						ExonAttribute attrib = new ExonAttribute(results.getInt(2), 
								AttribType.valueOf(results.getString(4)), 
								results.getInt(5));
						exonMap.get(exon_id).addAttrib(attrib);
						break;
					default:
						break;
				}
			}
			
			// Rows are sorted by source exon and then by falling OPKM, so each exon's spliceOut
			// list is filled from the most to the least expressed splice.
			sql = "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, " +
						  "c.avg_reads, c.avg_opkm, c.avg_ratio, c.ratio_std, c.num_samples, s.novel " +
						  "FROM exon e, splice s LEFT JOIN group_splice_counts c " +
					 	  "ON (s.splice_id = c.splice_id and c.group_id =  " + groupID + ") " +
					  	  "WHERE e.graph_id = " + graphID +
					  	  " and e.exon_id = s.exon_id " +
					  	  "ORDER BY exon_id, avg_opkm DESC";
			results = stmt.executeQuery(sql);
			while (results.next()) {
				int exon_id = results.getInt(1);
				
				GroupSplice splice = new GroupSplice();
				splice.id = results.getInt(2);
				// In the out direction, exon is the target exon the splice leads to.
				splice.exon = exonMap.get(results.getInt(3));
				splice.occurrence = results.getInt(4);
				splice.type = SGSplice.SpliceType.valueOf(results.getString(5));
				splice.avg_reads = results.getDouble(6);
				splice.avg_opkm = results.getDouble(7);
				splice.avg_ratio = results.getDouble(8);
				splice.ratio_std = results.getDouble(9);
				splice.num_samples = results.getInt(10);
				// Any positive stored value counts as novel.
				splice.novel = (results.getInt(11) > 0);
				
				if (splice.avg_opkm > 0.0 && graph.avg_rpkm > 0.0)
					splice.expression_ratio = splice.avg_opkm / graph.avg_rpkm;
				else 
					splice.expression_ratio = 0.0;
				
				//order of statement is important
				// add splice to exon's out splice
				exonMap.get(exon_id).spliceOut.add(splice);
				
				//now the same thing with the opposite splice direction - i.e. into to exon
				//this is a new object because we need to make sure the object referenced 
				//in the in/out splice lists are distinct different objects
				GroupSplice splice2 = new GroupSplice();
				// The into copy points back at the source exon and goes into the target exon's
				// spliceInto list; every other field is copied from the out object, so both
				// directions report the same counts.
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id);
				splice2.occurrence = splice.occurrence;
				splice2.type = splice.type;
				splice2.avg_reads = splice.avg_reads;
				splice2.avg_opkm = splice.avg_opkm;
				splice2.avg_ratio = splice.avg_ratio;
				splice2.ratio_std = splice.ratio_std;
				splice2.num_samples = splice.num_samples;
				splice2.novel = splice.novel;
				splice2.expression_ratio = splice.expression_ratio;
				
				// add splice to exon's into splice
				splice.exon.spliceInto.add(splice2);
			}
			
			// set the used percentage match
			// for each exon, iterate through its out splices and sum the total opkm
			// then for each splice, compute its used percentage (i.e. splice opkm / total opkm from above)
			for (SGExon exon : graph.exons) {
				// For an exon whose out splices have OPKM 3.0 and 1.0 the total is 4.0, giving
				// use_pct values of 0.75 and 0.25.
				double total_splice_OPKM = 0.0;
				for (int i = 0; i < exon.spliceOut.size(); i++) {
					GroupSplice sp = (GroupSplice) exon.spliceOut.get(i);
					total_splice_OPKM += sp.avg_opkm; // determines potential for isoforms going out
				}
				
				for (int i = 0; i < exon.spliceOut.size(); i++) {
					GroupSplice sp = (GroupSplice) exon.spliceOut.get(i);
					// Splices with zero OPKM get 0, which also avoids dividing when the total is
					// 0; the min caps the share at 1.0.
					if (sp.avg_opkm > 0.0)
						sp.use_pct = Math.min(sp.avg_opkm / total_splice_OPKM, 1.0);
					else
						sp.use_pct = 0.0;					
				}
			}
			
			// The three isoform queries share the same group, graph and threshold filters, so
			// segment and feature rows refer to the isoforms loaded by the first query.
			if (loadIsoforms) {
				// load isoforms
				sql = "SELECT i.isoform_id, exon_string, prot_seq, nmd, percentage, pct_std, num_samples " +
					  "FROM isoform i, group_isoform_counts c " +
					  "where c.group_id = " + groupID + " and " +
					  		"i.graph_id = " + graphID + " and " +
					  		"i.isoform_id = c.isoform_id and " +
					  		"percentage >= " + ISOFORM_THRESHOLD + 
					  		" order by percentage DESC";
				// Sorted by falling percentage, so graph.isoforms starts with the most abundant
				// isoform.
				results = stmt.executeQuery(sql);
				HashMap<Integer, SGIsoform> isoMap = new HashMap<Integer, SGIsoform>();
				
				while (results.next()) {
					// NMD is true only when the stored value equals exactly 1.
					boolean nmd = (results.getInt(4) == 1) ? true : false;
					SGIsoform iso = new SGIsoform(
							results.getInt(1),
							results.getString(2),
							results.getString(3),
							nmd, // NMD value
							results.getDouble(5) * 100); // pc-If

					// The fraction is passed times 100, e.g. 0.25 becomes 25.0.
					graph.isoforms.add(iso);
					isoMap.put(iso.id, iso);
				}
				
				// Segments are sorted by protein start, so addIsoEx receives each isoform's exons
				// in protein order.
				sql = "SELECT i.isoform_id, s.exon_name, s.prot_start, s.prot_stop, s.frame " +
					"FROM isoform i, group_isoform_counts c, isoform_ex_seq s " +
					"where c.group_id = " + groupID + " and " +
					 	  "i.graph_id = " + graphID + " and " +
					 	  "i.isoform_id = c.isoform_id and " +
				  		  "percentage >= " + ISOFORM_THRESHOLD + " and " +
				  		  "i.isoform_id = s.isoform_id " +
					"ORDER BY i.isoform_id, s.prot_start";

				
				results = stmt.executeQuery(sql);
				while(results.next()) {
					int isoform_id = results.getInt(1);
					isoMap.get(isoform_id).addIsoEx(results.getString(2), results.getInt(3), results.getInt(4), results.getInt(5));
				}
				
				// Only features with positive start and stop are loaded, sorted by isoform and
				// then start.
				sql = "SELECT i.isoform_id, p.feature_id, p.feature_type, p.feature_desc, f.start, f.stop, f.identity, p.priority, f.location, f.exon_name " +
					"FROM isoform i, group_isoform_counts c, protein_feature_ref p, isoform_feature f " +
					"where c.group_id = " + groupID + " and " +
				 	  	 "i.graph_id = " + graphID + " and " +
				 	  	 "i.isoform_id = c.isoform_id and " +
						 "percentage >= " + ISOFORM_THRESHOLD + " and " +
						 " i.isoform_id = f.isoform_id and f.feature_id = p.feature_id " +
						 "and start > 0 and stop > 0 " +
					"ORDER BY isoform_id, start";
				results = stmt.executeQuery(sql);
				while(results.next()) {
					int isoform_id = results.getInt(1);
					isoMap.get(isoform_id).addIsoFeature(results.getInt(2), results.getString(3), 
							results.getString(4), results.getInt(5), results.getInt(6), 
							results.getDouble(7), results.getInt(8), results.getString(9), results.getString(10));
				}
				
				// Isoforms for which equals returns true are merged: the first remaining one is
				// kept, each later match adds its percentage and appends its exon string after a
				// |, and is then removed. Because the list is sorted by falling percentage, the
				// kept one is the most abundant; 40.0 and 10.0 merge into 50.0.
				ArrayList<SGIsoform> temp = new ArrayList<SGIsoform>();
				// now merge in any isoform exon strings that are direct equivalents
				while (graph.isoforms.size() > 0) {
					SGIsoform iso = graph.isoforms.remove(0);
					temp.add(iso);
					
					Iterator<SGIsoform> iter = graph.isoforms.iterator();
					while (iter.hasNext()) {
						SGIsoform curIso = iter.next();
						if (curIso.equals(iso)) {
							iso.pct += curIso.pct;
							iso.exonList += "|" + curIso.exonList;
							
							// remove isoform object
							iter.remove();
						}
					}
				}
				
				graph.isoforms = temp;
				
				// Runs only when isoforms were loaded.
				graph.setExonMaxSeqLen();
			}
		}
		catch(Exception e) {
			// Logs the failing SQL and rethrows the same exception.
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} 
		finally {
			// Closing the statement also closes its open result set; errors from close are ignored
			// so they cannot replace an exception already thrown.
			try {
				stmt.close();
			} 
			catch(Throwable e){}
		}
		return graph;
	}
	
	
	/**
	 * Overwrites the three event columns of the group_gene_counts row for this group and graph; if
	 * no row matches, nothing changes and no error is raised. The set calls bind values by
	 * position, so their indexes must follow the order of the placeholders.
	 */
	public static void updateGroupEvents(int groupID, int graphID, double altSpliceRPKM, String protEvents, double altProtRPKM) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			conn = getConnection(getSGName());
			
			sql = "UPDATE group_gene_counts " +
							"SET alt_splice_RPKM = ? , " +
							"prot_events = ? , " + 
							"alt_prot_RPKM = ? " +
							"WHERE group_id = ? and graph_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setDouble(1, altSpliceRPKM);
			stmt.setString(2, protEvents);
			stmt.setDouble(3, altProtRPKM);
			stmt.setInt(4, groupID);
			stmt.setInt(5, graphID);
			stmt.executeUpdate();
		} 
		catch (Exception e) {
			logger.error(e.toString() + sql);
			// Any failure is logged and rethrown wrapped in a new Exception.
			throw new Exception(e);
		} 
		finally {
			try {
				if (stmt != null) stmt.close();  
			} catch(Throwable e){}
		}
	}
	
	
	/**
	 * Returns one page of compared genes whose average RPKM is above rpkmThreshold in both groups.
	 * rangeStart and chunkSize fill LIMIT offset,count, so 100 and 50 return the 101st to 150th
	 * matching rows.
	 */
	public static ArrayList<GroupCompareSummary> getGroupCompareByRPKM(int gpcompId, int rpkmThreshold, int rangeStart, int chunkSize) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<GroupCompareSummary> list = new ArrayList<GroupCompareSummary>();
		Hashtable<Integer, String> spliceeventtable = new Hashtable<Integer, String>();
		try{
			// Uses a local connection rather than the shared static field.
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id, symbol, chr, strand, start, stop, comp_type, avg_rpkm_1, avg_rpkm_2, samples_1, samples_2 " +
					"from graph g, group_gene_cmp c " +
					"where c.gpcomp_id = " + gpcompId + 
					" and c.graph_id = g.graph_id " +
					"and avg_rpkm_1 > " + rpkmThreshold + " " +
							"and avg_rpkm_2 > " + rpkmThreshold + " " +
							"limit " + rangeStart + "," + chunkSize;
			
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				// Splice events, protein events and the novel-splice flag start as placeholders
				// and are filled in by the separate queries below.
				GroupCompareSummary summary = new GroupCompareSummary(
						results.getInt("graph_id"),
						results.getString("symbol"),
						results.getString("chr"),
						results.getString("strand").charAt(0),
						results.getInt("start"),
						results.getInt("stop"),
						0,
						CompType.fromOrd(results.getInt("comp_type")),
						results.getDouble("avg_rpkm_1"),
						results.getDouble("avg_rpkm_2"),
						results.getInt("samples_1"),
						results.getInt("samples_2"),
						0.0, 0.0, "", "",
						/** set novelSplice to 0 by default in case it's actually 0 and won't get updated **/
						0
				);

				list.add(summary);
			}
			// Type and direction are joined with no separator before the exons. The query covers
			// the whole comparison, not just this page; the loop below copies only the events for
			// graphs in the list.
			sql = "select graph_id, group_concat(concat_ws(\";\", concat(splice_type, direction), exons) " +
					"separator \"|\") as splice_event from as_ref, group_as_cmp where as_ref.as_id = group_as_cmp.as_id " +
					"and group_as_cmp.gpcomp_id = "+gpcompId+" group by graph_id";
			
			results = stmt.executeQuery(sql);
			while(results.next()) {
				// splice_event can be null, check before put
				if(results.getString("splice_event") != null){
					spliceeventtable.put(results.getInt("graph_id"), results.getString("splice_event"));
				}
			}

			for(GroupCompareSummary sum : list) {
				if(spliceeventtable.containsKey(sum.id)) {
					sum.spliceEvents = spliceeventtable.get(sum.id);
				}
			}
			
			HashMap<Integer, String> protEvents = new HashMap<Integer, String>();
			
			// errors while loading protein events are ignored
			try{
				sql="select c.graph_id, e.exon_name, f.feature_type from " +
				"group_pe_cmp as c, protein_feature_ref as f, exon as e " +
				"where gpcomp_id='"+gpcompId+"' and c.feature_id=f.feature_id "+
				"and e.exon_id=c.exon_id";
				
				results = stmt.executeQuery(sql);
				while(results.next()) {
					int graphId=results.getInt("graph_id");
					String exonName=results.getString("exon_name");
					String featureType=results.getString("feature_type");
					Feature feature=new Feature(0, 0, featureType, "");
					String peAbbrev=feature.featureType.getAbbreviation();
					if(!protEvents.containsKey(graphId))
						protEvents.put(graphId, peAbbrev+"("+exonName+")");
					else
						protEvents.put(graphId, protEvents.get(graphId)+", "+peAbbrev+"("+exonName+")");
				
				}
			}catch (Exception e) {}
			
			for(GroupCompareSummary sum : list) {
				if(protEvents.containsKey(sum.id)) {
					sum.protEvents = protEvents.get(sum.id);
				}
			}
			
			HashMap<Integer, Integer> novelSplices = new HashMap<Integer, Integer>();
			
			// A graph is flagged when any of its events in this comparison has novel_splice = 1;
			// graphs not found keep 0.
			sql="select distinct a.graph_id from group_as_cmp as c, as_ref as a" +
					" where c.gpcomp_id="+gpcompId+" and c.as_id=a.as_id and a.novel_splice=1";
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphId = results.getInt("graph_id");
				novelSplices.put(graphId, 1);
			}

			for(GroupCompareSummary sum : list) {
				if(novelSplices.containsKey(sum.id)) {
					sum.novelSplice = novelSplices.get(sum.id);
				}
			}
		}
		catch (Exception e) {
			logger.error("Error getting group comparison graph IDs " + sql, e);
			throw e;
		}
		finally {
			try { stmt.close(); } catch(Throwable e){}
		}
	
	// The list is empty when no gene passes the thresholds in the requested range.
	return list;
	}
	
}
