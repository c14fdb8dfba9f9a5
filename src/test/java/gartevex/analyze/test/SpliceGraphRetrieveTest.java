/*
 * Loads comparison splice graphs over JDBC from a database whose name comes from the "DB"
 * configuration, and times how long it takes to retrieve all graphs of comparison 1. main
 * registers that configuration first, then getCompareGraphIDs lists the graph ids, and
 * getCompareSpliceGraph builds each graph from a series of queries. Both methods go through
 * getConnection, which caches a single static Connection keyed by database name in conn and
 * currentDB. Each method closes only its own Statement, so the connection stays open across calls
 * until releaseConnection or disconnectDB closes it.
 */
package gartevex.analyze.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.CompType;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;

public class SpliceGraphRetrieveTest {

	static Logger logger	= Logger.getRootLogger ();
	/**
	 * Shared by every method: getConnection reuses conn while the requested name equals currentDB
	 * and replaces it otherwise.
	 */
	static Connection conn = null;
	static String currentDB = "";
	static String sgDatabase; // set by call to getSGName
	
	/**
	 * Returns the graph_id of every gene_cmp row for the comparison, in the order the database
	 * returns them, or an empty list when there are none.
	 */
	public static ArrayList<Integer> getCompareGraphIDs(int compID) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		ArrayList<Integer> IDs = new ArrayList<Integer>();
		ResultSet results;
		try {
			conn = getConnection (getSGName());
			stmt = conn.createStatement();
			sql = "SELECT graph_id from gene_cmp where comp_id =  " + compID;
			results = stmt.executeQuery(sql);
			
			while (results.next ()) {
				IDs.add(results.getInt(1));
			}
		} catch (Exception e) {
			logger.error ("Error retrieving comparison graph ids: " + sql, e);
			throw e;
		} finally {
			// If getConnection threw before stmt was assigned, stmt.close() fails on null;
			// catching Throwable absorbs that so the original exception is the one rethrown.
			try { stmt.close(); } catch (Throwable ignore) {}
		}
		return IDs;
	}
	
	/**
	 * Steps run in a fixed order because later ones depend on earlier ones: exons fill exonMap
	 * before attributes and splices look exons up, and isoforms fill isoMap before isoform exons
	 * and features are attached.
	 */
	public static CompareSpliceGraph getCompareSpliceGraph (int compID, int graphID) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		ResultSet results;
		try {
			conn = getConnection (getSGName());
			stmt = conn.createStatement();
			
			CompareSpliceGraph graph = new CompareSpliceGraph();
			int sample1 = 0;
			int sample2 = 0;
			HashMap<Integer, SGExon> exonMap = new HashMap<Integer, SGExon>();
			
			// Retrieve sample/library IDs
			sql = "SELECT sample1_id, sample2_id from comparison where comp_id = " + compID;
			// One Statement runs every query; under JDBC, executing the next query closes the
			// previous ResultSet. If the comparison row is missing, sample1 and sample2 stay 0 and
			// the count joins below use sample_id 0.
			results = stmt.executeQuery(sql);
			if (results.next()) {
				sample1 = results.getInt(1);
				sample2 = results.getInt(2);
			}
			
			// Retrieve the basic gene information. This will not be null as long as the gene exists in the DB.
			sql = "SELECT species, symbol, chr, strand, start, stop, comp_type, rpkm_1, rpkm_2, rpkm_ratio, alt_splice_score, bio_impact_score "
					+ "FROM graph g LEFT JOIN gene_cmp c ON (g.graph_id = c.graph_id and c.comp_id = " + compID + ") "
					+ "WHERE g.graph_id = " + graphID;
			results = stmt.executeQuery(sql);
			// With no graph row, the graph keeps default field values, so RPKM_1 and RPKM_2 stay 0
			// and every isoform pct below becomes 0.
			if (results.next()) {
				graph.id = graphID;
				graph.comp_id = compID;
				graph.species = results.getString("species");
				graph.geneSymbol = results.getString("symbol");
				graph.chr = results.getString("chr");
				// Only the first character of the strand text is kept, for example "+" or "-".
				graph.strand = results.getString("strand").charAt(0);
				graph.geneStartPos = results.getInt("start");
				graph.geneStopPos = results.getInt("stop");
				graph.compType = CompType.fromOrd(results.getInt("comp_type"));
				graph.RPKM_1 = results.getDouble("rpkm_1");
				graph.RPKM_2 = results.getDouble("rpkm_2");
				graph.RPKM_Ratio = results.getDouble("rpkm_ratio");
				graph.alt_splice_score = results.getDouble("alt_splice_score");
				graph.bio_impact_score = results.getDouble("bio_impact_score");
			}
			
			// Each event becomes splice_type and direction joined, then ";" and the exons, with
			// events separated by "|"; for instance type "A", direction "+", exons "3,4" gives
			// "A+;3,4". With no matching rows, splice_events is not assigned here.
			sql = "SELECT GROUP_CONCAT(CONCAT_WS(\";\", CONCAT(splice_type, direction), exons) SEPARATOR \"|\") "
					+ "FROM as_ref, as_cmp WHERE as_ref.as_id = as_cmp.as_id and as_cmp.comp_id = " + compID + " and as_ref.graph_id = " + graphID + " group by graph_id";
			results = stmt.executeQuery(sql);
			if (results.next()) {
				if (results.getString(1) != null)
				{
					graph.splice_events = results.getString(1);
				}
				else graph.splice_events = "";
			}	
						
			////////////////
			// Exons
			sql = "SELECT e.exon_id, chr_start, chr_stop, exon_name, graph_start, graph_stop, model_occur, nucleic_seq, comp_type, si, p_value, "
					+ "s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm "
					+ "FROM exon e LEFT JOIN exon_cmp c  ON (e.exon_id = c.exon_id and c.comp_id = " + compID + ") "
					+ "            LEFT JOIN exon_counts s1 ON (e.exon_id = s1.exon_id and s1.sample_id = " + sample1 + ") "
					+ "            LEFT JOIN exon_counts s2 ON (e.exon_id = s2.exon_id and s2.sample_id = " + sample2 + ") "
					+ "WHERE e.graph_id = " + graphID;
			// The LEFT JOINs keep every exon of the graph even without comparison or count rows;
			// getInt and getDouble return 0 for SQL NULL, so missing values read as zero.
			results = stmt.executeQuery(sql);
			
			while(results.next()) {
				CompareExon exon = new CompareExon();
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
			
			////////////////
			// Exon Attributes
			sql = "SELECT e.exon_id, a.attrib_id, a.attrib_class, a.attrib_type, a.count, a.position from attribute a, exon e where e.graph_id = " + graphID 
					+ " and e.exon_id = a.exon_id";
			results = stmt.executeQuery(sql);
		
			while(results.next()) {
				int exon_id = results.getInt(1);
				// The first letter of attrib_class selects the attribute subclass; any other
				// letter is skipped. Only nucleotide and protein attributes take a position
				// argument.
				switch (results.getString(3).charAt(0)) { 
					case 'N':
						NtAttribute nAttrib = new NtAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
						exonMap.get(exon_id).addAttrib(nAttrib);
						break;
					case 'P':
						ProteinAttribute pAttrib = new ProteinAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5), results.getInt(6));
						exonMap.get(exon_id).addAttrib(pAttrib);
						break;
					case 'E':
						ExonAttribute attrib = new ExonAttribute(results.getInt(2), AttribType.valueOf(results.getString(4)), results.getInt(5));
						exonMap.get(exon_id).addAttrib(attrib);
						break;
				}
			}
			
			////////////////
			// Splices
			sql = "SELECT e.exon_id, s.splice_id, s.splice_to_exon_id, s.model_occur, s.splice_type, c.comp_type, c.si, c.p_value, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm, s.novel "
					+ "FROM exon e, splice s LEFT JOIN splice_cmp c ON (s.splice_id = c.splice_id and c.comp_id = " + compID + ") "
					+ "                      LEFT JOIN splice_counts s1 ON (s.splice_id = s1.splice_id and s1.sample_id = " + sample1 + ") "
					+ "                      LEFT JOIN splice_counts s2 ON (s.splice_id = s2.splice_id and s2.sample_id = " + sample2 + ") "
					+ "WHERE e.graph_id = " + graphID + " and e.exon_id = s.exon_id ORDER BY exon_id, si DESC";
			// Sorting by exon_id and then si descending makes each exon's spliceOut list run from
			// highest to lowest si.
			results = stmt.executeQuery(sql);
				
			while(results.next()) {
				// 1 exon_id int, 2 splice_id int, 3 splice_to_exon_id int, 4 model_occur int, 5 splice_type varchar(50), 6 comp_type int, 7 si double, 8 p_value double, 
				// 9 s1.tot_reads int, 10 s1.rpkm double, 11 s2.tot_reads int, 12 s2.rpkm double, 13 novel int
				int exon_id = results.getInt(1);
				CompareSplice splice = new CompareSplice();			
				splice.id = results.getInt(2);
				// Here exon is the target exon, taken from splice_to_exon_id, not the exon the
				// splice leaves.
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
				splice.novel = results.getInt(13) > 0;
					
				exonMap.get(exon_id).spliceOut.add(splice);
				// Now copy the splice to spliceInto of the target exon
				CompareSplice splice2 = new CompareSplice();
				splice2.id = splice.id;
				splice2.exon = exonMap.get(exon_id); // This allows the recursive ref to point to the right exon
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
			
			////////////////
			// Isoforms
			sql = "SELECT i.isoform_id, exon_string, prot_seq, nmd, pct_change, rpkm_1, rpkm_2 FROM isoform i, isoform_cmp c where c.comp_id = " + compID + " and " +
					"i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id  " + "order by rpkm_1 DESC";
			results = stmt.executeQuery(sql);
			HashMap<Integer, SGIsoform> isoMap = new HashMap<Integer, SGIsoform>();
			while(results.next()) {
				// int id, String exonList, String protSeq, boolean nmd, double pct
				boolean nmd = (results.getInt(4) == 1);
				
				// The constructor receives pct_change scaled by 100; pct itself is then recomputed
				// from RPKM shares.
				SGIsoform iso = new SGIsoform(results.getInt(1), results.getString(2), results.getString(3), nmd, results.getDouble(5)*100.00);
				iso.rpkm_1 = results.getDouble(6);
				iso.rpkm_2 = results.getDouble(7);
				// calculate relative contributions of rpkm to whole gene
				iso.pct = graph.RPKM_1 > 0 ? (iso.rpkm_1 / graph.RPKM_1) * 100 : 0;
				iso.pct_2 = graph.RPKM_2 > 0 ? (iso.rpkm_2 / graph.RPKM_2) * 100 : 0;
	
				graph.isoforms.add(iso);
				isoMap.put(iso.id, iso);
			}
			
			// Loop again to get isoform exons, ordered by prot_start
			
			sql = "SELECT i.isoform_id, s.exon_name, s.prot_start, s.prot_stop, s.frame FROM isoform i, isoform_cmp c, isoform_ex_seq s where c.comp_id = " + compID + " and " +  
					" i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id and i.isoform_id = s.isoform_id " +
					"ORDER BY i.isoform_id, prot_start";	
			results = stmt.executeQuery(sql);
			while(results.next()) {
				// String exon_name, int prot_start, int prot_stop, int frame
				int isoform_id = results.getInt(1); 
				SGIsoformExon isoEx = new SGIsoformExon(results.getString(2), results.getInt(3), results.getInt(4), results.getInt(5));
				// Rows arrive ordered by isoform and prot_start, so each isoform's isoExons are
				// appended in protein order.
				isoMap.get(isoform_id).isoExons.add(isoEx);
			}
			// Called again after merging, since merging changes the isoform list.
			graph.setExonMaxSeqLen();
				
			////////////////
			// Isoform Features, sorted by isoform and start position
			sql = "SELECT i.isoform_id, p.feature_id, p.feature_type, p.feature_desc, f.start, f.stop, f.identity, p.priority, f.location, f.exon_name FROM isoform i, isoform_cmp c, protein_feature_ref p, isoform_feature f where c.comp_id = " + compID + " and " +  
					" i.graph_id = " + graphID + " and i.isoform_id = c.isoform_id " +
					" and i.isoform_id = f.isoform_id " +
					" and f.feature_id = p.feature_id " +
					"and start > 0 and stop > 0 ORDER BY isoform_id, start";	
			results = stmt.executeQuery(sql);
			while(results.next()) {
				int isoform_id = results.getInt(1);
				// Only features with positive start and stop are loaded, appended per isoform in
				// start order.
				isoMap.get(isoform_id).addIsoFeature(results.getInt(2), results.getString(3), results.getString(4), results.getInt(5), results.getInt(6), results.getDouble(7), results.getInt(8), results.getString(9), results.getString(10));    
			}
			
			// MERGE ISOFORMS!
			ArrayList<SGIsoform> temp = new ArrayList<SGIsoform>();
			while(graph.isoforms.size() > 0) {
				SGIsoform iso = graph.isoforms.remove(0);			
				temp.add(iso); // Add this ONE TIME ONLY, to the temp list
				
				Iterator<SGIsoform> iter = graph.isoforms.iterator();	
				while(iter.hasNext()) {
					SGIsoform curIso = iter.next();
					
					if(curIso.equals(iso)) {
						iso.rpkm_1 += curIso.rpkm_1;
						iso.rpkm_2 += curIso.rpkm_2;
						iso.pct += curIso.pct;
						iso.pct_2 += curIso.pct_2;
						
						String exonList = iso.exonList;
						iso.exonList = exonList + "|" + curIso.exonList;
						// Removing through the iterator avoids a ConcurrentModificationException
						// on graph.isoforms.
						iter.remove();
					}
				}
			}
			graph.isoforms = temp;
			graph.setExonMaxSeqLen();	
			return graph;
			
		} catch (Exception e) {
			logger.error ("Error retrieving comparison splice graph: " + sql, e);
			throw e;
		} finally {
			try { stmt.close (); } catch (Throwable ignore) { }
		}
	}
	
	/**
	 * Returns the cached connection when dbname matches currentDB; otherwise closes it and opens a
	 * new one from the DBURL, DBUser and DBPassword settings.
	 */
	protected static Connection getConnection(String dbname) throws SQLException, ClassNotFoundException, Exception {
		if (conn != null) {
			if (!dbname.equals(currentDB)) {
				releaseConnection();
			}
		}
		
		if (conn == null) {
			if (dbname == null || dbname.length() < 1) {
				String msg = "  Error: Invalid database name provide to getConnection(): " + dbname;
				logger.error(msg);
				throw new Exception(msg);
			}
			String url = Configuration.get ("DB").getString("DBURL", null);
			String user = Configuration.get("DB").getString ("DBUser", null);
			String password = Configuration.get("DB").getString ("DBPassword", null);
			if (url.charAt(url.length()-1) == '/') {
				url = url.substring(0, url.length()-1);
			}
			String dbconnectstring = url + "/" + dbname + "?user=" + user + "&password=" + password;
			
			// For URLs containing this host string the connect string carries no user or password
			// parameters.
			if(url.contains("sghost.example")){
				dbconnectstring = url + "/" + dbname;
			}
			
			try {
				// getDriver throws when no registered driver accepts the URL; loading the MySQL
				// driver class then registers one.
				DriverManager.getDriver(dbconnectstring);
			} catch (Throwable t) {
				//If Class.forName throws a ClassNotFoundException, it will just propagate that exception.
				Class.forName ("com.mysql.jdbc.Driver");
			}

			try {
				conn = DriverManager.getConnection (dbconnectstring);
				currentDB = dbname;
			} catch (Exception e) {
				// Clearing conn makes the next call try a fresh connection rather than reuse a
				// failed one.
				conn = null;
				e.printStackTrace();
				logger.error("  Failed to create DB Connection");
				throw e;
			}
			logger.debug("  Got DB.getConnection() " + url + " " + dbname);
		}
		return conn;
	}
	/**
	 * Requires an open connection; it also resets currentDB so the next getConnection reconnects.
	 */
	public static void releaseConnection() throws SQLException {
		conn.close();
		conn = null;
		currentDB = "";
		logger.debug("  DB.releaseConnection()");
	}
	
	/**
	 * Errors from releasing, including when no connection exists, are ignored; clearing sgDatabase
	 * makes getSGName read the configuration again next time.
	 */
	public static void disconnectDB() throws SQLException {
		try {
			releaseConnection();
		} catch (Exception e) {} // assume it succeeded		
		
		sgDatabase = null;
	}
	
	/**
	 * Read lazily from the "DB" configuration, defaulting to "SpliceGraph". If the lookup throws,
	 * the name stays null and getConnection rejects it.
	 */
	public static String getSGName() {
		// Check to make sure sgDatabase has not been set, and if not set it
		if (sgDatabase == null) {
			try {
				sgDatabase = Configuration.get("DB").getString( "SGDatabase", "SpliceGraph");	
			} catch(Exception e) {
				logger.error("Couldn't get SGDatabase name from config", e);
			}			
		}
		
		return sgDatabase;
		
	}
	
	
	public static void main (String[] args) throws Exception {
		// The "DB" configuration must be registered before any query, since getSGName and
		// getConnection both read it.
		Configuration config = new PropertiesConfiguration();
		config.setConfigurationName("DB");
		(config).load(true);
		Configuration.setConfiguration("DB", config);

		System.out.println("Getting graph IDs");
		ArrayList<Integer> graphIDs = getCompareGraphIDs(1);
		System.out.println("Got them");
		System.out.println("Getting each graph");
		// measure time
		long startTime = System.currentTimeMillis();
		int count = 0;
		for(int graphID : graphIDs) {
			CompareSpliceGraph sg = getCompareSpliceGraph(1, graphID);
			System.out.println(sg.id);
			count++;
			// Prints progress every 1000 graphs, for example after graphs 1000 and 2000.
			if (count % 1000 == 0) System.out.println("  Retrieved " + count);
		}
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		// Integer division truncates: 2500 ms prints as 2 seconds.
		System.out.println("Done getting graphs. Elapsed time in seconds: " + duration /1000);
	}
}
