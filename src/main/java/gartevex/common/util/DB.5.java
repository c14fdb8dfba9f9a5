/*
 * Reads splice-graph data from a MySQL database through static methods and turns the rows into
 * domain objects for callers. Each method gets a connection from getConnection for the name
 * returned by getSGName, builds SQL text from its integer arguments, runs one or more queries on a
 * single Statement, and closes that Statement in a finally block. getSampleSpliceGraph builds a
 * graph in stages: gene row, event string, exons, attributes, splices, usage shares, then optional
 * isoforms. Exons are held in an id-keyed map so later rows can find their owner. getCompareByRPKM
 * pages gene comparisons, then adds event text to each row through per-graph lookup maps.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.sciobject.CompType;
import gartevex.common.sciobject.CompareSummary;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.GroupUniProtSummary;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

public class DB {
	// **************************************************************************************************
	// Member Variables
	// **************************************************************************************************
		
	static Logger logger = Logger.getRootLogger();
	/**
	 * Shared by every caller: runMySQL and getSampleSpliceGraph assign it, while
	 * getGroupUniProtSummaries and getCompareByRPKM use a local variable of the same name and
	 * leave this field unchanged.
	 */
	static Connection conn = null;

	// **************************************************************************************************
	// Public Methods
	// **************************************************************************************************
	
	/**
	 * This method returns a list of GroupUniProtSummary objects
	 * 
	 * @param	groupId	the group id
	 * @param	rangeStart	the first row to return
	 * @param	chunkSize	the maximum number of rows to return
	 * @return	list of Summary objects with graph ID's, gene symbols, exon names, feature data, psi and average RPKM
	 * @see		GroupUniProtSummary
	 */
	public static ArrayList<GroupUniProtSummary> getGroupUniProtSummaries(int groupId, int rangeStart, int chunkSize) {
		Statement stmt = null;
		String sql = null;
		ArrayList<GroupUniProtSummary> list = new ArrayList<GroupUniProtSummary>();
		
		try {
			// This local variable hides the static conn field, so the field keeps whatever value
			// it had before.
			Connection conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// MySQL "limit offset,count" pages the joined rows; for example rangeStart 100 and
			// chunkSize 50 skips 100 rows and returns at most the next 50.
			sql = "select c.graph_id, g.symbol, e.exon_name, f.feature_type, f.feature_desc, c.psi, gc.avg_rpkm from group_pe_counts as c, graph as g, exon as e, protein_feature_ref as f," +
				" group_gene_counts as gc where c.group_id=" + groupId + " and " +
				"c.graph_id=g.graph_id and " +
				"c.exon_id=e.exon_id and " +
				"c.feature_id=f.feature_id and " +
				"gc.group_id=c.group_id and " +
				"gc.graph_id=c.graph_id " +
				"limit " + rangeStart + "," + chunkSize;
			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next()) { // create summary from current row
				GroupUniProtSummary summary = new GroupUniProtSummary(results.getInt("graph_id"), results.getString("symbol"), results.getString("exon_name"), 
					 results.getString("feature_type"), results.getString("feature_desc"), results.getDouble("psi"), results.getDouble("avg_rpkm"));
				list.add(summary);
			}
		} catch (Exception e) {
			// The error is logged and not rethrown, so the caller gets the rows added before the
			// failure, or an empty list.
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			try {
				// Closing the Statement also closes its ResultSet; anything thrown during the
				// close is ignored.
				stmt.close();
			} catch (Throwable e) {}
		}
		
		return list;
	}
	
	/*
	 * This method returns the desired SQL command result set
	 * 
	 * @param	sql	the desired SQL command to execute
	 * @return	the result set of the command
	 */
	public static ResultSet runMySQL(String sql) throws Exception{
		Statement stmt = null;
		// Assigns the shared static connection; the returned ResultSet is still tied to the
		// Statement created here, and the caller reads and disposes of it.
		conn = DB.getConnection(DB.getSGName());
		stmt = conn.createStatement();
		ResultSet results = stmt.executeQuery(sql);
		return results;
	}
	
	/**
	 * This method returns a SampleSpliceGraph by looking up a record in the MySQL database
	 * using the given ID.
	 * 
	 * @param sampleID		the sample ID
	 * @param graphID	the graph ID
	 * @return			the sample splice graph
	 * @throws	Exception
	 * @see	SampleSpliceGraph
	 */
	public static SampleSpliceGraph getSampleSpliceGraph(int sampleID, int graphID) throws Exception {
		// Delegates with isoform loading and isoform collapsing both turned on.
		return getSampleSpliceGraph(sampleID, graphID, true, true);
	}
	
	/**
	 * This method returns a SampleSpliceGraph by looking up a record in the MySQL database
	 * using the given ID.
	 * 
	 * @param sampleID		the sample ID
	 * @param graphID	the graph ID
	 * @param	collapseIsoforms	flag to collapse isoforms into realistic set - default = true, faster if false
	 * @return			the sample splice graph
	 * @throws	Exception
	 * @see	SampleSpliceGraph
	 */
	public static SampleSpliceGraph getSampleSpliceGraph(int sampleID, int graphID, boolean collapseIsoforms) throws Exception {
		// Always loads isoforms; only the collapse step is left to the caller.
		return getSampleSpliceGraph(sampleID, graphID, true, collapseIsoforms);
	}
	
	/**
	 * This method returns a SampleSpliceGraph by looking up a record in the MySQL database
	 * using the given ID.
	 * 
	 * @param sampleID		the ID of the sample
	 * @param graphID	the ID of the graph
	 * @param	loadIsoforms flag denoting whether or not to load isoform data
	 * @param	collapseIsoforms	flag to collapse isoforms into realistic set - default = true, faster if false
	 * @return			the sample splice graph
	 * @throws	Exception
	 * @see	SampleSpliceGraph
	 */
	public static SampleSpliceGraph getSampleSpliceGraph(int sampleID, int graphID, boolean loadIsoforms, boolean collapseIsoforms) throws Exception {
		Statement stmt = null;
		String sql = null;
		SampleSpliceGraph graph = null;

		try {
			// All the queries below reuse one Statement. Running a new query closes the previous
			// ResultSet, so each result loop must finish before the next executeQuery.
			conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			// A fraction compared directly with the stored percentage column; the default 0.005
			// drops isoforms below 0.5 percent of the sample.
			double ISOFORM_THRESHOLD = Configuration.getDefault().getDouble("Isoform_PCT_Min", 0.005);
			
			// Create blank SampleSpliceGraph data structure
			graph = new SampleSpliceGraph();
			// Keyed by exon id so that attribute and splice rows, which carry only ids, can reach
			// their SampleExon objects.
			HashMap<Integer,SGExon> exonMap = new HashMap<Integer,SGExon>();	

			// Load splice graph data
			sql = "SELECT species, symbol, chr, strand, start, stop, tot_reads, rpkm, isoform_below_threshold, isoform_broken_path FROM graph g "
					+ "LEFT JOIN gene_counts c ON (g.graph_id = c.graph_id and c.sample_id = " + sampleID + ") "
					+ "WHERE g.graph_id = " + graphID;
			
			// The LEFT JOIN still returns the gene row when the sample has no counts; the null
			// count columns then read as 0 and 0.0. If the graph id is unknown, no row comes back,
			// the graph keeps its default fields, and the later queries still run.
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				graph.id = graphID;
				graph.species = results.getString(1);
				graph.geneSymbol = results.getString(2);
				graph.chr = results.getString(3);
				graph.strand = results.getString(4).charAt(0);
				graph.geneStartPos = results.getInt(5);
				graph.geneStopPos = results.getInt(6);
				graph.total_reads = results.getInt(7);
				graph.rpkm = results.getDouble(8);
				// Stored fractions are scaled to percentages, so 0.12 becomes 12.0.
				graph.isoforms_below_threshold =(double)results.getDouble(9) * 100;
				graph.isoforms_with_broken_path =(double)results.getDouble(10) * 100;
			}
			
			// Load alternative splice events
			sql = "SELECT GROUP_CONCAT(CONCAT_WS(\";\", splice_type, exons) SEPARATOR \"|\") FROM as_ref, as_counts "
					+ "WHERE as_ref.as_id = as_counts.as_id "
					+ "AND as_counts.sample_id = " + sampleID + " "
					+ "AND as_ref.graph_id = " + graphID + " "
					+ "GROUP BY graph_id";

			// GROUP_CONCAT yields one string per graph, with entries "type;exons" joined by "|",
			// for example "typeA;exonsA|typeB;exonsB". With no matching events, no row comes back
			// and splice_events keeps its initial value.
			results = stmt.executeQuery(sql);
			if(results.next()){
				if(results.getString(1) != null){
					graph.splice_events = results.getString(1);
				}
				else{
					graph.splice_events= "";
				}
			}
			
			// Load exon data
			sql = "SELECT e.exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, model_occur, nucleic_seq, tot_reads, rpkm "
					+ "FROM exon e LEFT JOIN exon_counts c "
					+ " ON (e.exon_id = c.exon_id and c.sample_id = " + sampleID + ") "
					+ "WHERE e.graph_id = " + graphID;
			// The LEFT JOIN keeps every exon of the graph, including exons without counts for this
			// sample.
			results = stmt.executeQuery(sql);

			while (results.next()) {
				SampleExon exon = new SampleExon();
				exon.id = results.getInt(1);
				exon.chrStartPos = results.getInt(2);
				exon.chrStopPos = results.getInt(3);
				exon.name = results.getString(4);
				exon.graphStartPos = results.getInt(5);
				exon.graphStopPos = results.getInt(6);
				exon.occurrence = results.getInt(7);
				exon.ntSeq = results.getString(8);
				exon.total_reads = results.getInt(9);
				exon.rpkm = results.getDouble(10);
				// Share of the gene's expression, for example exon rpkm 5 over gene rpkm 20 gives
				// 0.25; the guard avoids dividing by a zero gene rpkm.
				if(exon.rpkm > 0 && graph.rpkm > 0)
					exon.expression_ratio = exon.rpkm / graph.rpkm;
				else
					exon.expression_ratio = 0.0;
				graph.exons.add(exon);
				exonMap.put(exon.id, exon);
			}

			// Load attribute data
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position "
					+ "from attribute a, exon e where e.graph_id = " + graphID + " and e.exon_id = a.exon_id";
			// The join filters on the graph id, so each exon_id here was put into exonMap by the
			// previous loop.
			results = stmt.executeQuery(sql);
			while (results.next()) {
				ExonAttribute attrib;
				int exon_id = results.getInt(1);

				char attribClass = results.getString(3).charAt(0);
				// The first letter of attrib_class picks the attribute kind; only the N and P
				// kinds also take the position column. Any other letter matches no case, and that
				// row is skipped.
				switch (attribClass) {
				case 'E':
					attrib = new ExonAttribute(results.getInt(2),
							AttribType.valueOf(results.getString(4)), results.getInt(5));
					exonMap.get(exon_id).addAttrib(attrib);
					break;

				case 'N':
					NtAttribute nAttrib = new NtAttribute(results.getInt(2),
							AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(nAttrib);
					break;

				case 'P':
					ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2),
							AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(pAttrib);
					break;
				}
			}

			// Load splice data
			sql = "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, "
					+ "c.tot_reads, c.rpkm, s.novel "
					+ "FROM exon e, splice s LEFT JOIN splice_counts c ON "
					+ "(s.splice_id = c.splice_id and c.sample_id = " + sampleID + ") "
					+ "WHERE e.graph_id = " + graphID + " and e.exon_id = s.exon_id ORDER BY exon_id, rpkm DESC";
			// Sorting by exon_id, then rpkm DESC, fills each exon's spliceOut list in order of
			// falling rpkm.
			results = stmt.executeQuery(sql);
			while (results.next()) {
				int exon_id = results.getInt(1);

				SampleSplice splice = new SampleSplice();
				splice.id = results.getInt(2);
				// The forward splice points at its target exon (splice_to_exon_id), while the
				// mirror created below points back at the source exon.
				splice.exon = exonMap.get(results.getInt(3));
				splice.occurrence = results.getInt(4);
				splice.type = SGSplice.SpliceType.valueOf(results.getString(5));
				splice.total_reads = results.getInt(6);
				splice.rpkm = results.getDouble(7);
				// The stored novel flag counts as true only when it equals 1.
				splice.novel = (results.getInt(8) == 1) ? true : false;
				
				if(splice.rpkm > 0 && graph.rpkm > 0)
					splice.expression_ratio = splice.rpkm / graph.rpkm;
				else
					splice.expression_ratio = 0.0;

				exonMap.get(exon_id).spliceOut.add(splice);
				
				// Mirror of the splice, stored on the target exon as an incoming splice
				SampleSplice splice2 = new SampleSplice();
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id);
				splice2.occurrence = splice.occurrence;
				splice2.type = splice.type;
				splice2.total_reads = splice.total_reads;
				splice2.rpkm = splice.rpkm;
				splice2.novel = splice.novel;
				splice2.expression_ratio = splice.expression_ratio;
				
				splice.exon.spliceInto.add(splice2);
			}

			// Calculate use percentages
			for (SGExon exon : graph.exons) {
				
				// Each outgoing splice's use_pct is its share of the exon's total outgoing rpkm.
				// For example, rpkm 6 and 2 give 0.75 and 0.25. Math.min caps the share at 1.0.
				double total_splice_RPKM = 0;
				for (int i = 0; i < exon.spliceOut.size(); i++) {
					SampleSplice sp = (SampleSplice) exon.spliceOut.get(i);
					total_splice_RPKM += sp.rpkm;
				}

				for (int i = 0; i < exon.spliceOut.size(); i++) {
					SampleSplice sp = (SampleSplice) exon.spliceOut.get(i);
					// The rpkm > 0 test also ensures the total is positive, so the division never
					// divides by zero. Exons without outgoing splices are passed over by both
					// loops.
					if(sp.rpkm > 0)
						sp.use_pct = Math.min(sp.rpkm / total_splice_RPKM, 1.0);
					else
						sp.use_pct = 0.0;
				}
			}
			
			// Returning here skips the isoform queries and also setExonMaxSeqLen; the finally
			// block still closes the Statement.
			if(loadIsoforms == false){
				return graph;
			}
				
			// Load isoform data
			sql =	"SELECT i.isoform_id, exon_string, prot_seq, nmd, percentage, pred_splice FROM isoform i, isoform_counts c where c.sample_id = " + sampleID + " and "
					+ "i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id and "					
					+ "percentage >= " + ISOFORM_THRESHOLD + " order by percentage DESC";
			// Isoforms arrive in descending percentage order. Their stored fraction is scaled by
			// 100 into pct, so 0.4 becomes 40.0.
			results = stmt.executeQuery(sql);

			// Lets the exon and feature rows below, which carry only isoform ids, reach their
			// isoform objects.
			HashMap<Integer,SGIsoform> isoMap = new HashMap<Integer,SGIsoform>();
			while (results.next()) {
				boolean nmd = results.getInt(4) == 1 ? true : false;
				SGIsoform iso = new SGIsoform(results.getInt(1), results.getString(2), results.getString(3), nmd, results.getDouble(5) * 100);
				iso.predSplice = results.getInt(6);
				
				graph.isoforms.add(iso);
				isoMap.put(iso.id, iso);
			}
	
			// Retrieve isoform exon data
			sql = "SELECT i.isoform_id, s.exon_name, s.prot_start, s.prot_stop, s.frame FROM isoform i, isoform_counts c, isoform_ex_seq s " +
			"where c.sample_id =  " + sampleID + " and " +
			"i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id and " +
			"percentage >= " + ISOFORM_THRESHOLD + "  and s.isoform_id = i.isoform_id order by isoform_id, prot_start";
			// These rows use the same sample, graph and threshold filters as the isoform query, so
			// each isoform_id should be in isoMap. Sorting by prot_start passes each isoform's
			// exons to addIsoEx in protein order.
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int iso_id = (int)results.getInt(1);
				isoMap.get(iso_id).addIsoEx(results.getString(2), results.getInt(3), results.getInt(4), results.getInt(5));
			}
			
			// Retrieve isoform feature data
			sql = "SELECT i.isoform_id, f.feature_id, p.feature_type, p.feature_desc, f.start, f.stop, f.identity, p.priority, f.location, f.exon_name " +
			"FROM isoform i, isoform_counts c, protein_feature_ref p, isoform_feature f  where i.graph_id = " +graphID+ " and " +
			"c.sample_id =  " +sampleID+ " and i.isoform_id = c.isoform_id and c.percentage >= " + ISOFORM_THRESHOLD +" and " +
			"c.isoform_id = f.isoform_id and f.feature_id = p.feature_id " +
			"and start > 0 and stop > 0 ORDER BY i.isoform_id, start";
			// Only features with positive start and stop positions are loaded, and each isoform's
			// features are added in order of start.
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int isoform_id = (int)results.getInt(1);
				isoMap.get(isoform_id).addIsoFeature(results.getInt(2), results.getString(3), results.getString(4), 
						results.getInt(5), results.getInt(6), results.getDouble(7), results.getInt(8), results.getString(9), results.getString(10));
			}

			// Collapse isoforms with same structure, summing their percentages
			if(collapseIsoforms == true) {
				// Takes the head isoform and removes each later isoform that equals it, adding the
				// removed one's pct and appending its exonList after "|". Since the list is sorted
				// by falling percentage, each kept isoform was the most abundant of its group. For
				// example, pcts 40, 30 and 10, with the first and third equal, become 50 and 30.
				ArrayList<SGIsoform> temp = new ArrayList<SGIsoform>();	
				while(graph.isoforms.size() > 0) {
					SGIsoform iso = (SGIsoform) graph.isoforms.remove(0);
					temp.add(iso);
					
					for(Iterator<SGIsoform> iter = graph.isoforms.iterator(); iter.hasNext();) {
						SGIsoform curIso = (SGIsoform) iter.next();
						if(curIso.equals(iso)) {
							iso.pct += curIso.pct;
							iso.exonList += "|" + curIso.exonList;
							iter.remove();
						}
					}
				}
				graph.isoforms = temp;
			}
			
			// Called only after all exon data is in place.
			graph.setExonMaxSeqLen();
			
		} catch (Exception e) {
			// Unlike getGroupUniProtSummaries, this method logs the failing SQL and rethrows, so
			// callers never receive a partly built graph.
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {}
		}

		// Return completed SampleSpliceGraph
		return graph;
	}
	
		
	/**
	 * This method returns a list of summary objects where both RPKM values are above
	 * a given threshold.
	 * 
	 * @param	compId	the comparison id
	 * @param	rpkmThreshold	the RPKM threshold
	 * @param	rangeStart	the first row to return
	 * @param	chunkSize	the maximum number of rows to return
	 * @return	list of Summary objects with ID's, gene symbols, chromosome location data, etc.
	 * @throws	Exception
	 * @see		CompareSummary
	 */
	public static ArrayList<CompareSummary> getCompareByRPKM(int compId, int rpkmThreshold, int rangeStart, int chunkSize) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<CompareSummary> list = new ArrayList<CompareSummary>();
		Hashtable<Integer,String> spliceeventtable = new Hashtable<Integer,String>();
		
		try {
			Connection conn = DB.getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// Both sample rpkm values must be strictly above the integer threshold. The limit
			// pages the results the same way as getGroupUniProtSummaries.
			sql =	"select g.graph_id, symbol, chr, strand, start, stop, comp_type, rpkm_1, rpkm_2, rpkm_ratio from graph g, gene_cmp c "
				+ "where c.comp_id = " + compId + " and c.graph_id = g.graph_id "
				+ "and rpkm_1 > " + rpkmThreshold + " and rpkm_2 > " + rpkmThreshold
				+ " limit " + rangeStart + "," + chunkSize;
				
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				// create summary from current row
				CompareSummary summary = new CompareSummary(
						results.getInt("graph_id"),
						results.getString("symbol"),
						results.getString("chr"),
						results.getString("strand").charAt(0),
						results.getInt("start"),
						results.getInt("stop"),
						0,
						CompType.fromOrd(results.getInt("comp_type")),
						results.getDouble("rpkm_1"),
						results.getDouble("rpkm_2"),
						results.getDouble("rpkm_ratio"),
						0,
						0,
						"","",0
						);

				list.add(summary);
			}
			
			// Collects event strings for every graph in the comparison, not just this page. Each
			// entry joins splice_type and direction before ";exons", and entries are separated by
			// "|".
			sql = "select graph_id, group_concat(concat_ws(\";\", concat(splice_type, direction), exons) separator \"|\") " +
			"as splice_event from as_ref, as_cmp where as_ref.as_id = as_cmp.as_id and as_cmp.comp_id = " + compId + " group by graph_id";
			results = stmt.executeQuery(sql);
			
			while(results.next()) {
				if(results.getString("splice_event")!=null){
					spliceeventtable.put(results.getInt("graph_id"), results.getString("splice_event"));
				}
			}
			
			// Summaries whose graph has no event row keep the placeholder value from the
			// constructor.
			for (CompareSummary sum : list){
				if(spliceeventtable.containsKey(sum.id)){
					sum.spliceEvents = spliceeventtable.get(sum.id);
				}				
			}			
			
			HashMap<Integer,String> protEvents = new HashMap<Integer,String>();
			// comp_id is compared as quoted text here, which MySQL converts for the comparison.
			sql = "select c.graph_id, e.exon_name, f.feature_type from pe_cmp as c, protein_feature_ref as f, exon as e " +
					"where comp_id='" + compId + "' and c.feature_id=f.feature_id and e.exon_id=c.exon_id";
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphId = results.getInt("graph_id");
				String exonName = results.getString("exon_name");
				String featureType = results.getString("feature_type");
				// A Feature is built only to turn the feature_type text into its abbreviation.
				Feature feature = new Feature(0,0,featureType,"");
				String peAbbrev = feature.featureType.getAbbreviation();
				// Builds one string per graph, such as "abbrA(exonX), abbrB(exonY)", in the order
				// the rows arrive.
				if(!protEvents.containsKey(graphId)){
					protEvents.put(graphId, peAbbrev + "(" + exonName + ")");
				}
				else{
					protEvents.put(graphId, protEvents.get(graphId) + ", " + peAbbrev + "(" + exonName + ")");  
				}
			}
			for (CompareSummary sum : list){
				if(protEvents.containsKey(sum.id)){
					sum.uniprotEvents = protEvents.get(sum.id);
				}				
			}
			// Holds the value 1 for every graph with at least one novel splice event in this
			// comparison; other summaries keep their constructor value.
			HashMap<Integer,Integer> novelSplices = new HashMap<Integer,Integer>();
			sql = "select distinct a.graph_id from as_cmp as c, as_ref as a where c.comp_id=" + compId + " and " +
					"c.as_id=a.as_id and a.novel_splice=1";
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphId = results.getInt("graph_id");
				novelSplices.put(graphId, 1);
			}
			
			for (CompareSummary sum : list){				
				if(novelSplices.containsKey(sum.id)){
					sum.novelSplice = novelSplices.get(sum.id);
				}				
			}
		
		} catch (Exception e) {
			logger.error("Error getting comparison graph IDs " + sql, e);
			// The failing SQL is logged and the exception rethrown, so the caller gets no partial
			// list.
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {}
		}
		
		return list;
	}	
	
}
