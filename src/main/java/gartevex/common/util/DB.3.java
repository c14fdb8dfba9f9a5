/*
 * Reads splice-graph data and per-sample summaries from a relational database over JDBC and turns
 * the rows into the program's science objects. Most methods get a connection with
 * getConnection(getSGName()), build SQL text by concatenating their arguments, run one or more
 * queries on a single Statement, and close that Statement in a finally block. getSpliceGraph
 * stores its connection in the static conn field, and getExonName reads that field directly, so
 * getExonName must be called after getSpliceGraph. Some methods log and rethrow failures, while
 * the annotation and counting methods log them and return default values.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleSummary;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

/**
 * All members are static, so callers never create an instance, and the logger and conn field are
 * shared by every call.
 */
public class DB {

	static Logger logger = Logger.getRootLogger();
	/**
	 * Assigned only by getSpliceGraph and read only by getExonName; the other methods declare a
	 * local conn that hides this field.
	 */
	static Connection conn = null;
	
	/**
	 * Maps a key made of feature type and description joined by a pipe to the feature id, e.g.
	 * type "T" and description "D" give key "T|D". If two rows share the same pair, the later
	 * row's id replaces the earlier one, and an empty table gives an empty map.
	 */
	public static HashMap<String, Integer> getFeatureTypeDescIDMap() throws Exception {
		Statement stmt = null;
		String sql = null;
		HashMap<String, Integer> featureTypeDescIDMap = new HashMap<String, Integer>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select feature_type, feature_desc, feature_id from protein_feature_ref";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				featureTypeDescIDMap.put(results.getString("feature_type") + "|" + results.getString("feature_desc"), results.getInt("feature_id"));
			}
			
		} catch (Exception e) {
			logger.error("Error getting graphIDUniProtIDMap " + sql, e);
			// Rethrown so callers see the failure; the finally block still closes the statement
			// before the exception leaves the method.
			throw e;
		} finally {
			// Closing the statement also closes its open ResultSet. Any Throwable from close is
			// swallowed, including the NullPointerException raised when stmt was never created.
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return featureTypeDescIDMap;
	}

	//This function retrieves the graph data from the DB corresponding to the 
	//specified graph id and returns it as a SpliceGraph object
	public static SpliceGraph getSpliceGraph(int graphID) throws Exception {
		Statement stmt = null;
		String sql = null;
		SpliceGraph graph = null;

		try {
			conn = getConnection(getSGName());
			stmt = conn.createStatement();

			graph = new SpliceGraph();
			// Indexes exons by id so that the attribute and splice queries can attach their rows
			// to the right SGExon, which is why the exon query must run first.
			HashMap<Integer, SGExon> exonMap = new HashMap<Integer, SGExon>();

			//retrieve graph data
			sql = "SELECT species, symbol, chr, strand, start, stop from graph " +
					"where graph_id = '" + graphID + "'"; 
			ResultSet results = stmt.executeQuery(sql);
			// Only the first graph row is used, and graph.id is set only here, so the exon query
			// below filters on whatever graph.id holds.
			if(results.next()) {
				graph.id = graphID;
				graph.species = results.getString(1);
				graph.geneSymbol = results.getString(2);
				graph.chr = results.getString(3);
				// Only the first character of the strand text is kept; a null or empty column
				// makes this line throw.
				graph.strand = results.getString(4).charAt(0);
				graph.geneStartPos = results.getInt(5);
				graph.geneStopPos = results.getInt(6);
			}

			//construct exons
			sql = "SELECT exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, model_occur, nucleic_seq from exon " +
					"where graph_id = '" + graph.id + "'"; 
			// Running a new query on the same Statement closes the previous ResultSet, so each
			// result is read to the end before the next executeQuery.
			results = stmt.executeQuery(sql);
			while(results.next()) {
				SGExon exon = new SGExon();
				exon.id = results.getInt(1);
				exon.chrStartPos = results.getInt(2);
				exon.chrStopPos = results.getInt(3);
				exon.name = results.getString(4); //will pull null if there is no exon name in the DB
				exon.graphStartPos = results.getInt(5);
				exon.graphStopPos = results.getInt(6);
				exon.occurrence = results.getInt(7);
				exon.ntSeq = results.getString(8);
				graph.exons.add(exon);
				exonMap.put(exon.id, exon);
			}
			
			//get attribute data for the graph
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position from attribute a, exon e " +
					"where e.graph_id = " + graphID + " and e.exon_id = a.exon_id";
			results = stmt.executeQuery(sql);
			//attach attribute objects to their exons
			while(results.next()) {
				int exon_id = results.getInt(1);
				//Set up appropriate attribute object 
				char attribClass = results.getString(3).charAt(0);
				// The one-letter class code picks the attribute kind. 'E' takes only id, type and
				// count, while 'P' and 'N' also take the position column. Rows with any other code
				// are skipped without error.
				switch(attribClass) {
				case 'E':
					//exon-level attribute
					ExonAttribute attrib = new ExonAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5));
					// The join on e.graph_id limits attributes to this graph's exons, and all of
					// those exons are already in exonMap.
					exonMap.get(exon_id).addAttrib(attrib);
					break;
				case 'P':
					//amino acid or codon-level attribute
					ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(pAttrib);
					break;
				case 'N':
					//nt-level attribute
					NtAttribute nAttrib = new NtAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
					exonMap.get(exon_id).addAttrib(nAttrib);
					break;
				default:
					//shouldn't be here
				}
			}
			//get splice data for the graph
			sql =  "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, s.novel from splice s, exon e " +
					"where graph_id = " + graphID + " and e.exon_id = s.exon_id order by exon_id, model_occur desc";
			// Rows are sorted by source exon and then by descending occurrence, so each exon's
			// spliceOut list holds its most frequent splice first.
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int exon_id = results.getInt(1);
				//First instantiate the spliceOut SGSplice objects
				SGSplice splice = new SGSplice();
				splice.id = results.getInt(2);
				// The target exon is found in exonMap by splice_to_exon_id, so it must be one of
				// this graph's exons.
				splice.exon = exonMap.get(results.getInt(3));
				splice.occurrence = results.getInt(4);
				splice.type = SGSplice.SpliceType.valueOf(results.getString(5));
				// Only a stored value of exactly 1 counts as novel; 0 or any other number gives
				// false.
				splice.novel = results.getInt(6) == 1 ? true : false;
				exonMap.get(exon_id).spliceOut.add(splice);
				
				//then instantiate the spliceInto SGSplice objects
				SGSplice splice2 = new SGSplice();
				// Each splice row is recorded twice. The outgoing edge on the source exon points
				// to the target, and a mirrored incoming edge on the target points back to the
				// source, with the same id, occurrence, type and novelty.
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id);
				splice2.occurrence = splice.occurrence;
				splice2.type = splice.type;
				splice2.novel = splice.novel;
				// Adding the mirror to the target's spliceInto list lets code walk the graph
				// backwards without another query.
				splice.exon.spliceInto.add(splice2);
			}
		} catch (Exception e) {
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return graph;
	}
	
	/**
	 * Returns two strings: index 0 is the gene symbol and index 1 is the combined annotation text.
	 * On any failure both become "NA" instead of an exception being thrown.
	 */
	public static String[] getGeneInfo(int graphId) {
		Statement stmt = null;
		String sql = null;
		String[] ret = new String[2];
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			//get gene symbol
			sql = "select symbol from graph where graph_id="+graphId;
			ResultSet results = stmt.executeQuery(sql);
			
			String symbol = null;
			
			// If several rows match, the last symbol wins; if none match, ret[0] stays null.
			while(results.next()) {
				symbol = results.getString("symbol");
			}
			ret[0] = symbol;
			// Starting from an empty string lets the steps below append text and test whether
			// anything was added yet.
			ret[1] = "";
			
			//get uniprot annotation
			sql = "select annotation from graph_uniprot_annotation where graph_id="+graphId;
			results = stmt.executeQuery(sql);
			
			String uniProtAnnotation = null;
			
			while (results.next())
			{
				uniProtAnnotation = results.getString("annotation");
			}
			if ( uniProtAnnotation != null )
			{
				// Example: the annotation "kinase" becomes "kinase [UniProt]".
				ret[1] += uniProtAnnotation + " [UniProt]";
			}
			
			//get ncbi annotation
			sql = "select annotation from graph_ncbi_annotation where graph_id="+graphId;
			results = stmt.executeQuery(sql);
			
			String ncbiAnnotation = null;
			
			while (results.next())
			{
				ncbiAnnotation = results.getString("annotation");
			}
			
			if ( ncbiAnnotation != null )
			{
				// A blank line separates the NCBI text only when UniProt text is already present,
				// e.g. "a [UniProt]\n\nb [NCBI Gene]". Without UniProt text the result is just "b
				// [NCBI Gene]", and with neither annotation ret[1] stays empty.
				if ( ret[1].equals("") )
					ret[1] += ncbiAnnotation + " [NCBI Gene]";
				else
					ret[1] += "\n\n" + ncbiAnnotation + " [NCBI Gene]";
			}
		} catch (Exception e) {
			logger.error("Error getting annotation for graph ID (" + graphId + "). " + sql, e);
			ret[0] = "NA";
			ret[1] = "NA";
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return ret;
	}
	
	/**
	 * Builds one SampleSummary per gene in the sample whose rpkm is above rpkmThreshold. It then
	 * adds splice events, protein events, a novel-splice flag and the summed share of minor
	 * isoforms. Each addition runs its own query into a map keyed by graph id and copies the
	 * values onto matching summaries, so genes without rows keep their constructor values.
	 */
	public static ArrayList<SampleSummary> getGenesByRPKM(int sampleId, int rpkmThreshold, int graphIdRangeStart, int graphIdRangeEnd) throws Exception {
		Statement stmt = null;
		String sql = null;
		ArrayList<SampleSummary> list = new ArrayList<SampleSummary>();
		Hashtable<Integer, String> spliceeventtable = new Hashtable<Integer, String>();
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// In the LIMIT clause the first range value is the number of rows skipped and the
			// second is the maximum number returned, e.g. 100,50 returns rows 101 to 150 of the
			// result.
			sql = "select g.graph_id, symbol, chr, strand, start, stop, tot_reads, rpkm " +
				  "from graph g, gene_counts c where c.sample_id = " + sampleId + " and c.graph_id = g.graph_id " +
				  "and rpkm > " + rpkmThreshold + " limit " + graphIdRangeStart + "," + graphIdRangeEnd;
			ResultSet results = stmt.executeQuery(sql);
			
			while(results.next()) {
				SampleSummary summary = new SampleSummary(results.getInt("graph_id"), 
														  results.getString("symbol"), 
														  results.getString("chr"), 
														  results.getString("strand").charAt(0), 
														  results.getInt("start"), 
														  results.getInt("stop"), 
														  0, 
														  results.getInt("tot_reads"), 
														  results.getDouble("rpkm"), 0.0, 0.0, "", "", 0);
				list.add(summary);
			}
			
			//get splice event descriptions
			sql = "select graph_id, group_concat(concat_ws(\";\", splice_type, exons) separator \"|\") as splice_event from as_ref, as_counts where as_ref.as_id = as_counts.as_id and as_counts.included_counts > 2 and as_counts.excluded_counts > 2 and as_counts.sample_id = "+sampleId+" group by graph_id";
			// An event counts only when both included and excluded counts are above 2 for this
			// sample. group_concat writes each event as "type;exons" and separates events with
			// "|", e.g. "A;x|B;y".
			results = stmt.executeQuery(sql);
			
			while (results.next())
			{
				// Graphs whose concatenation is null are skipped, because Hashtable rejects null
				// values.
				if ( results.getString("splice_event") != null )
				{
					spliceeventtable.put(results.getInt("graph_id"), results.getString("splice_event"));
				}
			}
			for ( SampleSummary sum:list )
			{
				if ( spliceeventtable.containsKey(sum.id) )
				{
					sum.spliceEvents = spliceeventtable.get(sum.id);
				}
			}
			
			//get protein event descriptions
			HashMap<Integer, String> protEvents = new HashMap<Integer, String>();
			sql = "select c.graph_id, e.exon_name, f.feature_type from pe_counts as c, protein_feature_ref as f, exon as e where c.sample_id='" + sampleId +"' and c.feature_id=f.feature_id and e.exon_id=c.exon_id";
			results = stmt.executeQuery(sql);
			while ( results.next() )
			{
				int graphId = results.getInt("graph_id");
				String exonName = results.getString("exon_name");
				String featureType = results.getString("feature_type");
				// A Feature is built here only to turn the feature_type text into its abbreviation
				// through featureType.getAbbreviation().
				Feature feature = new Feature(0, 0, featureType, "");
				String peAbbrev = feature.featureType.getAbbreviation();
				
				// Entries build up per graph as a comma-separated list in row order, e.g. two rows
				// give "A(e1), B(e2)", with abbreviations before the parentheses and exon names
				// inside.
				if ( !protEvents.containsKey(graphId) )
				{
					protEvents.put(graphId, peAbbrev+"("+exonName+")");
				}
				else
				{
					protEvents.put(graphId, protEvents.get(graphId)+", "+peAbbrev+"("+exonName+")");
				}
			}
			for ( SampleSummary sum:list )
			{
				if ( protEvents.containsKey(sum.id) )
					sum.uniprotEvents = protEvents.get(sum.id);
			}
			
			//get novel splice info
			HashMap<Integer, Integer> novelSplices = new HashMap<Integer, Integer>();
			// distinct returns one row per graph. Any graph with at least one novel splice in this
			// sample gets novelSplice set to 1, and the rest keep their constructor value.
			sql = "select distinct a.graph_id from as_counts as c, as_ref as a where c.sample_id="+sampleId+" and c.as_id=a.as_id and a.novel_splice=1";
			results = stmt.executeQuery(sql);
			while ( results.next() )
			{
				int graphId = results.getInt("graph_id");
				novelSplices.put(graphId, 1);
			}
			for ( SampleSummary sum:list )
			{
				if ( novelSplices.containsKey(sum.id) )
					sum.novelSplice = novelSplices.get(sum.id);
			}
			
			//get isoform pcts
			sql = "select g.graph_id, i.prot_seq, c.percentage from isoform_counts as c, isoform as i, graph as g where g.graph_id=i.graph_id and i.isoform_id=c.isoform_id and c.sample_id="+sampleId+" and g.graph_id>="+graphIdRangeStart+" and g.graph_id<="+graphIdRangeEnd;
			// This query limits graph_id to the two range values. Percentages of isoforms with the
			// same prot_seq are added together, so the step below finds the most abundant protein,
			// not the most abundant isoform row.
			results = stmt.executeQuery(sql);
			HashMap<Integer, HashMap<String, Double>> isoformPcts = new HashMap<Integer, HashMap<String, Double>>();
			while ( results.next() )
			{
				int graphId = results.getInt("graph_id");
				String protSeq = results.getString("prot_seq");
				double pct = results.getDouble("percentage");
				if ( !isoformPcts.containsKey(graphId) )
				{
					isoformPcts.put(graphId, new HashMap<String, Double>());
				}
				HashMap<String, Double> seqToPcts = isoformPcts.get(graphId);
				if ( !seqToPcts.containsKey(protSeq) )
				{
					seqToPcts.put(protSeq, pct);
				}
				else
				{
					seqToPcts.put(protSeq, seqToPcts.get(protSeq)+pct);
				}
			}
			
			//for each gene, sum the pcts of all protein isoforms except the most abundant one
			HashMap<Integer, Double> sumsMinorIsoformPcts = new HashMap<Integer, Double>();
			for ( int graphId:isoformPcts.keySet() )
			{
				HashMap<String, Double> seqToPcts = isoformPcts.get(graphId);
				double pctSum = 0.0;
				// Example: 60, 30 and 10 give a sum of 100 and a max of 60, so the minor share is
				// 40. A gene with one protein sequence always gets 0, and if every value is 0 or
				// less, maxPct stays 0.0 and the result is the plain sum.
				double maxPct = 0.0;
				for ( double pct:seqToPcts.values() )
				{
					pctSum += pct;
					if ( pct > maxPct )
						maxPct = pct;
				}
				double sumMinorIsoformPcts = pctSum - maxPct;
				sumsMinorIsoformPcts.put(graphId, sumMinorIsoformPcts);
			}
			
			for ( SampleSummary sum:list )
			{
				if ( sumsMinorIsoformPcts.containsKey(sum.id) )
					sum.sumMinorIsoformPct = sumsMinorIsoformPcts.get(sum.id);
			}
			
		} catch (Exception e) {
			logger.error("Error getting splice IDs " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return list;
	}
	
	/**
	 * Uses the static conn field set by getSpliceGraph instead of getting its own connection. It
	 * returns "" when no row matches or a SQLException is logged, and the stored value, possibly
	 * null, when a row matches.
	 */
	public static String getExonName(int exonId)
	{
		String sql = "select exon_name from exon where exon_id="+exonId;
		String exName = "";
		
		try
		{
			Statement stmt = conn.createStatement();
			ResultSet results = stmt.executeQuery(sql);
			if ( results.next() )
			{
				exName = results.getString("exon_name");
			}
		}
		catch (SQLException e)
		{
			logger.error("Unable to get exon name for exon ID "+exonId,e);
		}
		return exName;
	}
	
	/**
	 * Returns the largest as_id in as_ref. On an empty table MAX yields NULL, which getInt reads
	 * as 0, and errors are logged and also give 0.
	 */
	public static int getGraphIdCountForSpecies(String species)
	{
		Statement stmt = null;
		String sql = null;
		int maxAsId = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select max(as_id) from as_ref";
			ResultSet results = stmt.executeQuery(sql);
			if(results.next()) {
				maxAsId = results.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return maxAsId;
	}
	
	/**
	 * Counts distinct as_id values stored for one comparison; errors are logged and give 0 instead
	 * of propagating.
	 */
	public static int getNoOfAsIdForCompare(int compareId) {
		Statement stmt = null;
		String sql = null;
		int noAsId = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count(distinct as_id) from as_cmp where comp_id=" + compareId;
			ResultSet results = stmt.executeQuery(sql);
			if(results.next()) {
				noAsId = results.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return noAsId;
	}
	
	/**
	 * Counts only rows whose psi is not 0, -1 or 1 and whose numOccur is above 1, e.g. psi 0.4
	 * with numOccur 2 counts, but psi 1 or numOccur 1 does not.
	 */
	public static int getNoOfAsIdForGroup(int groupId) {
		Statement stmt = null;
		String sql = null;
		int noAsId = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count(distinct as_id) from group_as_counts where group_id=" + groupId + " and psi != 0 and psi != -1 and psi != 1 and numOccur > 1";
			ResultSet results = stmt.executeQuery(sql);
			if(results.next()) {
				noAsId = results.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return noAsId;
	}
	
	/**
	 * COUNT always returns exactly one row, so results.next() succeeds whenever the query runs,
	 * and the 0 default is kept only on error.
	 */
	public static int getNoOfAsIdForGroupCompare(int gpcompId) {
		Statement stmt = null;
		String sql = null;
		int noAsId = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count(distinct as_id) from group_as_cmp where gpcomp_id=" + gpcompId;
			ResultSet results = stmt.executeQuery(sql);
			if(results.next()) {
				noAsId = results.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return noAsId;
	}
	
	/**
	 * Uses the same thresholds as the splice-event query in getGenesByRPKM: both included and
	 * excluded counts must be above 2.
	 */
	public static int getNoOfAsIdForSample(int sampleId) {
		Statement stmt = null;
		String sql = null;
		int noAsId = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count(distinct as_id) from as_counts where sample_id=" + sampleId + " and included_counts>2 and excluded_counts>2";
			ResultSet results = stmt.executeQuery(sql);
			if(results.next()) {
				noAsId = results.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return noAsId;
	}
}
