/*
 * Runs JDBC queries against the splice-analysis tables and returns either graph-id counts or pages
 * of summary objects. Every method gets a connection through getConnection(DB.getSGName()) and
 * runs its queries on a single Statement. That statement is closed in a finally block, and any
 * failure while closing is ignored. When a query fails, the SQL is logged; count methods then
 * return 0 and list methods return whatever they built so far, except getGroupByRPKM, which
 * rethrows. List methods page with "limit offset,count", so callers step rangeStart by chunkSize,
 * and the splice-summary methods then flag the largest-magnitude entry per group key within each
 * page.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.GroupSpliceSummary;
import gartevex.common.sciobject.GroupSummary;
import gartevex.common.sciobject.SampleSpliceSummary;
import gartevex.common.sciobject.SampleUniProtSummary;

public class DB{ 

	
	/**
	 * Shared root logger; every query method logs the SQL text it was running together with the
	 * exception.
	 */
	static Logger logger = Logger.getRootLogger();
	
	static Connection conn = null;
	
	
	/**
	 * Get number of graph id with rpkm value above the threshold
	 */
	public static int getNoOfGraphIdForSample(int sampleId, int rpkmThreshould)  {
		
		String sql = null;
		Statement stmt = null;
		int noGraphId = 0;
		
		try {
			
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// The comparison is strict, so with a threshold of 5 a row whose rpkm is exactly 5 is
			// not counted.
			sql = "select count(graph_id) from gene_counts where sample_id=" +
					sampleId + " and rpkm >" + rpkmThreshould ;
			
			ResultSet results = stmt.executeQuery(sql);
			
			// count() yields one row even when nothing matches, so a normal run reads 0 here
			// rather than relying on the default.
			if(results.next())
				noGraphId = results.getInt(1);
		}
		
		catch (Exception e) {
			// After logging, the method still returns 0, which callers cannot tell apart from a
			// real zero count.
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try {
				// This is also reached when getConnection or createStatement failed and stmt is
				// still null; the resulting exception is ignored. Closing the statement also
				// closes the ResultSet it produced.
				stmt.close();
			} catch (Throwable ignore) {}
		}
		
		return noGraphId;		
	}
	
	
	/**
	 * Get number of graph id of compare with rpkm value above the threshold
	 */
	public static int getNoOfGraphIdForCompare(int compareId,int rpkmThreshould) {
		String sql = null;
		Statement stmt = null;
		int noGraphId = 0;
		try {
			
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// Both sides of the comparison must exceed the threshold: with threshold 2, a gene
			// with rpkm_1=10 and rpkm_2=2 is not counted.
			sql = "select count(graph_id) from gene_cmp where comp_id=" + compareId +
									" and rpkm_1 >" + rpkmThreshould + " and rpkm_2 >" + rpkmThreshould;
			
									ResultSet results = stmt.executeQuery(sql);
									if(results.next())
										noGraphId = results.getInt(1);
		}
		
		catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		}
		finally {
			try {
				stmt.close();
			} catch (Throwable ignore){}
		}
		return noGraphId;
	}
	
	
	/**
	 * Get number of graph IDs for a species
	 */
	public static int getNoOfGraphIdForGraph(String species)
	{		
		String sql = null;
		Statement stmt = null;
		int noGraphId = 0;
		
		try{
			Connection conn = getConnection(DB.getSGName());
			
			// Species is bound as a parameter rather than concatenated into the text.
			sql = "select count(graph_id) from graph where species=?";
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			// Assigned to stmt so that the shared finally block closes the prepared statement too.
			stmt = pstmt;
			pstmt.setString(1, species);
			
			ResultSet results = pstmt.executeQuery();
			
			if(results.next())
				noGraphId = results.getInt(1);
		}
		
		catch (Exception e)
		{
			logger.error("Error getting # graph Ids:" + sql, e);
		}
		finally
		{
			try {
				stmt.close();
			} catch (Throwable ignore){}
		}
		
		return noGraphId;		
		
	}
	
	
	/**
	 * Get number of graph id with rpkm value above the threshold
	 */
	public static int getNoOfGraphIdForGroup(int groupId, int rpkmThreshould) {
		String sql = null;
		Statement stmt = null;
		int noGraphId = 0;
		try {
			
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// Uses the group's average rpkm, so a gene counts when the member mean exceeds the
			// threshold, even if some members fall below it.
			sql = "select count(graph_id) from group_gene_counts where group_id=" +
							groupId + " and avg_rpkm >" + rpkmThreshould ;				
			
			ResultSet results = stmt.executeQuery(sql);
			if(results.next())
				noGraphId = results.getInt(1);
		}			
		
		catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore){}
		}
		return noGraphId;
	}
	
	/**
	 * Get number of graph id of group compare with rpkm value above the threshold
	 */
	public static int getNoOfGraphIdForGroupCompare(int gpcompId, int rpkmThreshould)
	{
		String sql = null;
		Statement stmt = null;
		int noGraphId = 0;
		try {
			
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();
			
			// Same double condition as the sample comparison, applied to the two group averages.
			sql = "select count(graph_id) from group_gene_cmp where gpcomp_id=" +
				gpcompId + " and avg_rpkm_1 >" + rpkmThreshould + " and avg_rpkm_2 > " + rpkmThreshould;				
			
			ResultSet results = stmt.executeQuery(sql);
			if(results.next())
				noGraphId = results.getInt(1);
		}
		
		catch (Exception e) {
			logger.error("Error getting max AsIds " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore){}
		}
		return noGraphId;		
	}
	
	
	/**
	 * Get splice summaries at the sample level, marking the one with the largest magnitude in each group
	 * as most significant
	 * @param sampleId
	 * @param rangeStart
	 * @param chunkSize
	 * @return splice summaries at a sample level
	 */
	public static ArrayList<SampleSpliceSummary> getSampleSpliceSummaries(int sampleId, int rangeStart, int chunkSize) 
	{
		String sql = null;
		Statement stmt = null;
		ArrayList<SampleSpliceSummary> list = new ArrayList<SampleSpliceSummary>();
		// Maps each summary's group key to the highest-magnitude summary seen so far, within the
		// current page only; rows outside the limit window never compete.
		Map<String, SampleSpliceSummary> MostSigInGroup = new HashMap<String, SampleSpliceSummary>();
		
		try
		{
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();

			// Keeps only events with at least three included and three excluded reads. The left
			// joins keep events whose start or end exon has no exon row; their null ex1/ex2 values
			// become "" below.
			sql = "select c.as_id, g.graph_id, g.symbol, a.exons, a.splice_type, a.novel_splice, c.included_counts, c.excluded_counts, c.psi, " +
						"c.psi_denominator, gc.rpkm, c.magnitude, a.start_ex, a.end_ex, ex1.exon_name as ex1, ex2.exon_name as ex2 " +
						"from as_counts as c use index(sample_id), graph as g, gene_counts as gc, as_ref as a  " +
						"left join exon as ex1 on (a.start_ex = ex1.exon_id) " +
						"left join exon as ex2 on (a.end_ex = ex2.exon_id) " +
						"where c.as_id=a.as_id " +
						"and a.graph_id=g.graph_id " +
						"and c.included_counts>2 and c.excluded_counts>2 " +
						"and gc.graph_id=g.graph_id and gc.sample_id=c.sample_id " +
						"and c.sample_id=" + sampleId +
						" limit " + rangeStart + "," + chunkSize;
			ResultSet results = stmt.executeQuery(sql);
			
			while(results.next()){				
				// novel_splice is read as a boolean and passed on as 1 or 0.
				int novel = 0;
				if(results.getBoolean("novel_splice"))
					novel = 1;					
				
				SampleSpliceSummary summary = new SampleSpliceSummary(
														results.getInt("as_id"),
														results.getInt("graph_id"),
														results.getString("symbol"),
														results.getString("exons"),
														results.getString("splice_type"),
														novel,
														results.getInt("included_counts"),
														results.getInt("excluded_counts"),
														results.getDouble("psi"),
														results.getDouble("psi_denominator"),
														results.getDouble("rpkm"),
														results.getDouble("magnitude"),
														results.getInt("start_ex"),
														results.getInt("end_ex"),
														(results.getString("ex1") == null)? "" : results.getString("ex1"),
														(results.getString("ex2") == null)? "" : results.getString("ex2")
													);
				
				String groupKey = summary.getGroupID();
				if(MostSigInGroup.containsKey(groupKey))
				{
					SampleSpliceSummary current = MostSigInGroup.get(groupKey);
					// The strict less-than keeps the first row on ties: magnitudes 0.4, 0.7, 0.7
					// under one key leave the second row as the winner.
					if(current.magnitude < summary.magnitude)
						MostSigInGroup.put(groupKey, summary);
				}
				else
					MostSigInGroup.put(summary.getGroupID(),summary);
				
				
				list.add(summary);
				
				
			}
			// A second pass is needed because each key's winner is known only after every row of
			// the page has been read. Matching is by asId, so any item that shares the winner's
			// key and asId is flagged.
			for(SampleSpliceSummary item : list)
			{
				if(MostSigInGroup.get(item.getGroupID()).asId == item.asId)
					item.mostSignificant = true;
			}
		}

		catch (Exception e) {
			// If an exception is thrown mid-loop, the partly filled list is returned with no item
			// flagged as most significant.
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {}
		}

		return list;
	}

	/**
	 * Lists per-sample protein-feature rows, one summary per pe_counts row, joined with gene
	 * symbol, exon name, feature text and the sample's gene rpkm. Inner joins drop rows lacking a
	 * gene_counts entry for the same sample. Paging works as in the other list methods.
	 */
	public static ArrayList<SampleUniProtSummary> getSampleUniProtSummaries(
			int sampleId, int graphIdRangeStart, int chunkSize) {
		ArrayList<SampleUniProtSummary> list = new ArrayList<SampleUniProtSummary>();

		String sql = null;
		Statement stmt = null;

		try
		{
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();

			sql = "select c.graph_id, g.symbol, e.exon_name, f.feature_type, f.feature_desc, c.psi, gc.rpkm " +
				  "from pe_counts as c, graph as g, exon as e, protein_feature_ref as f, gene_counts as gc " +
				  "where c.sample_id="+ sampleId +" and " +
				  "c.graph_id=g.graph_id and " +
				  "c.exon_id=e.exon_id and " +
				  "c.feature_id=f.feature_id and " +
				  "gc.sample_id=c.sample_id and " +
				  "gc.graph_id=c.graph_id " +
				  "limit " + graphIdRangeStart + "," + chunkSize;
			ResultSet results = stmt.executeQuery(sql);		

			while(results.next()){								

				SampleUniProtSummary summary = new SampleUniProtSummary(
						results.getInt("graph_id"),
						results.getString("symbol"),
						results.getString("exon_name"),
						results.getString("feature_type"),
						results.getString("feature_desc"),
						results.getDouble("psi"),
						results.getDouble("rpkm")
				);
				list.add(summary);			
			}
		}

		catch (Exception e) {
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {}
		}

		return list;
	}
	
	
	/**
	 * This gene summary list will still be organized by graph ID
	 */
	public static ArrayList<GroupSummary> getGroupByRPKM(int groupId, int rpkmThreshold, int rangeStart, int chunkSize) throws Exception
	{
		String sql = null;
		Statement stmt = null;
		ArrayList<GroupSummary> list = new ArrayList<GroupSummary>();
		Hashtable<Integer, String> spliceeventtable = new Hashtable<Integer, String>();//used to store the graph id and the splice events for this graph
		
		try
		{
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();

			// Only the gene list is limited to the page. The later queries read all events of the
			// group and attach them to this page by graph id.
			sql = "select g.graph_id, symbol, chr, strand, start, stop, avg_reads, " +
						"c.avg_rpkm,  rpkm_std, " +
						"num_samples from graph g, group_gene_counts c " +
						"where c.group_id = " + groupId +
						" and c.graph_id = g.graph_id " +
						"and c.avg_rpkm > " + rpkmThreshold + " " +
						"limit " + rangeStart + "," + chunkSize;
			ResultSet results = stmt.executeQuery(sql);

			while(results.next())
			{
				// charAt(0) throws on a null or empty strand, which ends the method through the
				// catch and rethrow. The placeholders stay as they are unless a later block finds
				// matching events for that graph id.
				GroupSummary summary = new GroupSummary(
					results.getInt("graph_id"),
					results.getString("symbol"),
					results.getString("chr"),
					results.getString("strand").charAt(0),
					results.getInt("start"),
					results.getInt("stop"),
					0,
					(int)results.getDouble("avg_reads"),
					results.getDouble("avg_rpkm"),
					results.getDouble("rpkm_std"),
					(int) results.getInt("num_samples"),
					0.0, 0.0, "", "", 0);
				//0's are placeholders that will be assigned later
				list.add(summary);
			}
			
			//Have a statement to get the splice event of this group
			sql = "select graph_id, group_concat(concat_ws(\";\", splice_type, exons) separator \"|\") as splice_event from as_ref, group_as_counts " +
						"where as_ref.as_id = group_as_counts.as_id and group_as_counts.group_id = " + groupId + " group by graph_id";
			// Executing again on the same Statement closes the previous ResultSet, so each result
			// is read fully before the next query starts. Each value joins "splice_type;exons"
			// pairs with "|", one string per graph.
			results = stmt.executeQuery(sql);
			
			while(results.next())
			{
				// Graphs whose concatenated value is null are skipped, so their summary keeps its
				// empty placeholder.
				if(results.getString("splice_event") != null)
				{
					spliceeventtable.put(results.getInt("graph_id"), results.getString("splice_event"));
				}
			}
			for(GroupSummary sum : list)
			{
				if(spliceeventtable.containsKey(sum.id))
				{
					sum.altSpliceEvents = spliceeventtable.get(sum.id);
				}
			}
			//End block to get group splice event
			
			// Begin block to get group protein features
			HashMap<Integer,String> protEvents = new HashMap<Integer,String>();
			
			// There is no limit here, so every protein event of the group is read and then matched
			// to the current page.
			sql = "select c.graph_id, e.exon_name, f.feature_type from group_pe_counts as c, protein_feature_ref as f, exon as e " +
					"where c.group_id='" + groupId + "' and c.feature_id=f.feature_id " +
					"and e.exon_id=c.exon_id";
			
			results = stmt.executeQuery(sql);

			while(results.next()) {

				int graphId = results.getInt("graph_id");
				String exonName = results.getString("exon_name");
				String featureType = results.getString("feature_type");

				// The Feature is built only to turn the feature_type text into its abbreviation;
				// its other constructor arguments play no part here.
				Feature feature = new Feature(0, 0, featureType, "");
				String peAbbrev = feature.featureType.getAbbreviation();

				// Builds a comma-separated list in row order: two rows for one graph with
				// abbreviations A and B on exons x and y give "A(x), B(y)".
				if(!protEvents.containsKey(graphId)) {

					protEvents.put(graphId, peAbbrev + "(" + exonName + ")");
				} else {

					protEvents.put(graphId, protEvents.get(graphId) + ", " + peAbbrev + "(" + exonName + ")");
				}
			}

			for(GroupSummary sum : list) {

				if(protEvents.containsKey(sum.id)){			
					sum.altProtEvents = protEvents.get(sum.id);
				}
			}

			//end block to get groupspecific protein events
			
			// Begin block to get group novel splice list

			HashMap<Integer,Integer> novelSplices = new HashMap<Integer,Integer>();
			// distinct returns one row per graph with any novel splice in the group. The stored
			// value is always 1, so matching genes get novelSplice 1 and the others keep 0.
			sql = "select distinct a.graph_id from group_as_counts as c, as_ref as a where c.group_id=" + groupId
					+ " and c.as_id=a.as_id and a.novel_splice=1";
			
			results = stmt.executeQuery(sql);
			
			while(results.next()) {

				int graphId = results.getInt("graph_id");	
				novelSplices.put(graphId,1);
			}

			for(GroupSummary sum : list){

				if(novelSplices.containsKey(sum.id)){

					sum.novelSplice = novelSplices.get(sum.id);
				}
			}
			
			//end block to get novel splice events
			
		}
		
		catch (Exception e)
		{
			logger.error("Error getting group summary. " + sql, e);
			// Unlike the other methods, this rethrows so callers see the failure. The logged SQL
			// is the statement of the step that failed, because sql is reassigned before each
			// query.
			throw e;
		}
		finally
		{
			try {
				stmt.close();
			} catch (Throwable ignore) {}
		}

		return list;
	}

	/**
	 * Get splice summaries at the group level, marking the one with the largest magnitude in each group
	 * as most significant
	 * @param groupId
	 * @param rangeStart
	 * @param chunkSize
	 * @return splice summaries at a group level
	 */
	
	public static ArrayList<GroupSpliceSummary> getGroupSpliceSummaries(int groupId, int rangeStart, int chunkSize) 
	{
		String sql = null;
		Statement stmt = null;
		ArrayList<GroupSpliceSummary> list = new ArrayList<GroupSpliceSummary>();
		Map<String, GroupSpliceSummary> MostSigInGroup = new HashMap<String, GroupSpliceSummary>();
		
		
		try
		{
			Connection conn = getConnection(DB.getSGName());
			stmt = conn.createStatement();

			//get the group size
			sql = "select count(*) from group_memb where group_id = " + groupId;
			// count(*) always returns one row, so groupsize is the member count, or 0 for an
			// unknown group id. It is passed into every summary alongside numOccur.
			ResultSet results = stmt.executeQuery(sql);
			int groupsize = 0;
			if(results.next())
			{
				groupsize = results.getInt(1);
			}
			
			//Then get the splices, skipping those with a psi of exactly 0, -1 or 1
			sql = "select c.as_id, g.graph_id, g.symbol, a.exons, a.splice_type, a.novel_splice, c.psi, " +
					"c.psi_denominator,  gc.avg_rpkm, c.magnitude, a.start_ex, a.end_ex, " +
					"ex1.exon_name as ex1, ex2.exon_name as ex2, numOccur " +
					"from group_as_counts as c, graph as g, group_gene_counts as gc, as_ref as a  " +
					"left join exon as ex1 on (a.start_ex = ex1.exon_id) " +
					"left join exon as ex2 on (a.end_ex = ex2.exon_id) " +
					"where c.as_id=a.as_id " +
					"and a.graph_id=g.graph_id " +
					"and gc.graph_id=g.graph_id "+
					"and c.psi != 0 and c.psi != -1 and c.psi != 1" +
					" and numOccur > 1"+
					" and c.group_id=" + groupId +
					" and gc.group_id = "+ groupId + " " +
					"limit " + rangeStart + "," + chunkSize;
			
			// Filtering gc on the same group ties each event to that group's average rpkm. Without
			// it, an event would be repeated for every group that has counts for the gene.
			results = stmt.executeQuery(sql);
			
			while(results.next()){				
				int novel = 0;
				if(results.getBoolean("novel_splice"))
					novel = 1;					
				
				GroupSpliceSummary summary = new GroupSpliceSummary(
								results.getInt("as_id"),
								results.getInt("graph_id"),
								results.getString("symbol"),
								results.getString("exons"),
								results.getString("splice_type"),
								novel,
								results.getDouble("psi"),
								results.getDouble("psi_denominator"),
								results.getInt("numOccur"),
								groupsize,
								results.getDouble("avg_rpkm"),
								results.getDouble("magnitude"),
								results.getInt("start_ex"),
								results.getInt("end_ex"),
								(results.getString("ex1") == null)? "" : results.getString("ex1"),
								(results.getString("ex2") == null)? "" : results.getString("ex2")
							);
				

				String groupKey = summary.getGroupID();
				if(MostSigInGroup.containsKey(groupKey))
				{
					GroupSpliceSummary current = MostSigInGroup.get(groupKey);
					// The same tie rule applies: an equal magnitude does not replace the current
					// winner.
					if(current.magnitude < summary.magnitude)
					{
						MostSigInGroup.put(groupKey, summary);
					}
				}
				else
					MostSigInGroup.put(summary.getGroupID(), summary);
				
				list.add(summary);
				
			}
			// The winners are flagged after all rows of the page are read, matching by asId as in
			// the sample-level method.
			for(GroupSpliceSummary item : list)
			{
				if(MostSigInGroup.get(item.getGroupID()).asId == item.asId)
				{
					item.mostSignificant = true;
				}
			}
		}

		catch (Exception e) {
			logger.error("Error getting splice IDs " + sql, e);
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {}
		}

		return list;
	}
		
	
}
