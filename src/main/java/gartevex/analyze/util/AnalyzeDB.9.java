package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import gartevex.analyze.splicedetect.data.DataCompareAS;
import gartevex.analyze.splicedetect.data.DataGroupCompareAS;
import gartevex.common.config.Configuration;
import gartevex.common.sciobject.SpliceType;

public class AnalyzeDB {
	static Logger logger = Logger.getRootLogger();
	static HashMap<String, Connection> connections = new HashMap<String, Connection>();
	static String sgDatabase;
	public static boolean usingRatway = false;

    /**************************************************************************
     * Creates a novel splice junction containing only a start and end exon
     * Splice type is OTHER which indicates a novel splice.
     * @param exons A length-2 ArrayList containing exon ID's to link
     * @throws Exception
     */
	public static void createNovelSplice(int sampleId, ArrayList<Integer> exons, int hitCount, double rpkm) throws Exception{
		Statement stmt = null;
	    String sql = null;
	    int spliceId = -1;
	    try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        // create the novel splice
	        sql="INSERT INTO splice(exon_id, splice_to_exon_id, model_occur, splice_type, novel) VALUES("
	            +exons.get(0)+", "+exons.get(1)+", 1, \'OTHER\', 1);";
	        stmt.execute(sql);
	        
	        // retrieve the new splice_id
            spliceId = getLastID(conn);
            
            // now add counts for the splice for the given sample
            sql="INSERT INTO splice_counts(sample_id, splice_id, tot_reads, rpkm) VALUES("+
            	sampleId+", "+spliceId+", "+hitCount+", "+rpkm+");";
            stmt.execute(sql);
	    }catch ( Exception e ){
	        logger.error("Error retrieving splice ID for exon junction: "+sql,e);
	        throw e;
	    }finally{
	        try{
		        stmt.close();
		        releaseConnection(getSGName());
	        } catch (Throwable t) {}
	    }
	}
	
	public static void updateNovelSplice(int spliceId, int sampleId, int hitCount, double rpkm) throws Exception{
		Statement stmt = null;
	    String sql = null;
		try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        
            // now add counts for the splice for the given sample
            sql="INSERT INTO splice_counts(sample_id, splice_id, tot_reads, rpkm) VALUES("+
            	sampleId+", "+spliceId+", "+hitCount+", "+rpkm+");";
            stmt.execute(sql);
	    }catch ( Exception e ){
	        logger.error("Error retrieving splice ID for exon junction: "+sql,e);
	        throw e;
	    }finally{
	        try{
		        stmt.close();
		        releaseConnection(getSGName());
	        } catch (Throwable t) {}
	    }
	}
	
    /**************************************************************************
     * Retrieves the total reads for a given exon and sample.
     * @param sample_id
     * @param exon_id
     * @return
     * @throws Exception
     */
	public static int getGraphTotalReadsForExon(int sample_id, int exon_id) throws Exception{
	    Statement stmt = null;
	    String sql = null;
	    int totalReads = -1;
	    try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
            sql="SELECT gc.tot_reads FROM exon e, gene_counts gc "
                +"WHERE gc.graph_id = e.graph_id AND gc.sample_id = "+sample_id+" AND "
                +"e.exon_id = "+exon_id+";";
	        ResultSet results = stmt.executeQuery(sql);
	        if (results.next()) {
		        totalReads = results.getInt(1);
	        }
	    }catch ( Exception e ){
	        logger.error("Error retrieving total reads for sample and exon: "+sql,e);
	        throw e;
	    }finally{
	        try{
		        stmt.close();
		        releaseConnection(getSGName());
	        } catch (Throwable t) {}
	    }
        return totalReads;
	}
	
    /**************************************************************************
     * Retrieves the graph ID for a given exon.
     * @param exon_id
     * @return
     * @throws Exception
     */
	public static int getGraphIDForExon(int exon_id) throws Exception{
	    Statement stmt = null;
	    String sql = null;
	    int graphId = -1;
	    try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        sql="SELECT e.graph_id from exon e WHERE e.exon_id = "+exon_id+";";
	        ResultSet results = stmt.executeQuery(sql);
	        if (results.next()) {
	        	graphId = results.getInt(1);
	        }
	    }catch ( Exception e ){
	        logger.error("Error retrieving graph ID for exon ID: "+sql,e);
	        throw e;
	    }finally{
	        try{
		        stmt.close();
		        releaseConnection(getSGName());
	        } catch (Throwable t) {}
	    }
        return graphId;
	}
	
    /**************************************************************************
     * Get the last auto-increment ID from mysql for the given connection.
     * @param conn
     * @return
     * @throws Exception
     */
	private static int getLastID(Connection conn) throws Exception{
        if (conn == null) return 0;
        Statement stmt = conn.createStatement();
        ResultSet results = stmt.executeQuery("SELECT LAST_INSERT_ID()");
        if (results.next())
            return results.getInt(1);
        else return 0;
	}
	
	/*************************************************************************
	 * Doubly escapes backslash characters.
	 * @param in A string to escape
	 * @return The given string with backslash characters escaped twice
	 */
    private static String doubleEscape(String in) {
		StringBuffer out = new StringBuffer();
		for (int i = 0 ; i < in.length(); i++) {
		    char ch = in.charAt(i);
		    if (ch == '\\')
		    	out.append("\\\\");
		    else out.append(in.charAt(i));
		}
		return out.toString();
    }
    
	private static String getSGName(){
		if(sgDatabase == null){
			try{
				sgDatabase = Configuration.get("DB").getString("SGDatabase", "SpliceGraph");
			} catch (Exception e){
				logger.error("Couldn't get SGDatabase name from config", e);
			}
		}
		return sgDatabase;
	}
  
    
    /*************************************************************************************************
     * Returns a Connection to the specified database
     * @throws Exception in addition to specific exceptions from MySQL and JDBC
     */
    protected static Connection getConnection(String dbname) throws SQLException,
    		ClassNotFoundException, Exception{
    	if (connections.containsKey(dbname)) return
    			connections.get(dbname);
    	if ((dbname == null) || (dbname.length() < 1) ) {
    		String msg = "  Error: Invalid database name provide to getConnection(): "+dbname;
    		logger.error(msg);
	    	throw new Exception ( msg );
	    }	    
    	String url  = Configuration.get("DB").getString("DBURL", null);
    	String user = Configuration.get("DB").getString("DBUser", null);
    	String password = Configuration.get("DB").getString("DBPassword", null);
    	
    	if (url.charAt(url.length()-1) == '/')	// remove trailing slash
    		url = url.substring(0, url.length()-1);
    	String dbconnectstring = url+"/"+dbname
    			+"?user="+user+"&password="+password;
    	if (url.contains("ratway")) {
		    dbconnectstring = url+"/"+dbname;
	    }
    	Connection conn;
    	try {
    	    DriverManager.getDriver(dbconnectstring);
    	} catch (Throwable t) {
    	    if (url.contains("ratway")) {
    	        Class.forName("SewerRat.SewerRat");
    	        usingRatway = true;
    	    } else if (url.contains("mysql")) {
    	        Class.forName("com.mysql.jdbc.Driver");
    	        usingRatway = false;
    	    }
    	}
    	try{
    		conn = DriverManager.getConnection(dbconnectstring);    		
	    	connections.put(dbname, conn);
	    	return conn; 
    	}catch (Exception e) {
    		conn = null;
    		logger.error("  Failed to create DB Connection to "+url+" "
	    			+dbname+" as "+user);
    		throw e;
    	}
	}

    /**
     * Close a connection, if it exists, free the entry from our connections variable.
     * @throws SQLException
     */
    public static void releaseConnection(String dbname ) throws SQLException {
        if ( connections.containsKey(dbname)) {
            Connection conn = connections.remove(dbname);
            conn.close();
        }
    }

    
    /**
     * Free all the connecteions we've saved up
     * @throws SQLException
     */
    public static void releaseAllConnections() throws SQLException {
        for (String dbname : connections.keySet()) {
            Connection conn = connections.get(dbname);
            conn.close();
        }
        connections = new HashMap<String, Connection>();
    }


    /**************************************************************************
     * Get the exon id for a given exon name and a graph id
     * @param graphId
     * @param exonName
     * @return
     */
    public static int getExonIdByName( int graphId, String exonName ) {
        PreparedStatement stmt = null;
        String sql = null;
        int exonId = -1;

		try{
	        Connection conn = getConnection(getSGName());
	        sql = "select exon_id from exon where graph_id="+graphId+" and exon_name=?";
	        stmt = conn.prepareStatement(sql);
	        stmt.setString(1, exonName);
			ResultSet results = stmt.executeQuery();
            if ( results.next() )
                exonId = results.getInt(1);           
		}catch ( Exception e ){
            e.printStackTrace();  
            System.exit(1);
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
		return exonId;
    }

    
    /**
     * Retrieve the rpkm for two samples from the group_gene_cmp table given the gpcomp_id and the graph id.
     * @param gpcompId
     * @param graphId
     * @return
     */
    public static ArrayList<Double> getRpkmFromGroupGeneCmp( int gpcompId, int graphId ) {
        Statement stmt = null;
        String sql = null;
        ArrayList<Double> rpkms = new ArrayList<Double>();
        
        try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        sql = "select avg_rpkm_1, avg_rpkm_2 from group_gene_cmp where gpcomp_id="+gpcompId
	        		+" and graph_id="+graphId;
			ResultSet results = stmt.executeQuery(sql);
			if ( results.next() ) {		
			    double rpkm1 = results.getDouble("avg_rpkm_1");
			    double rpkm2 = results.getDouble("avg_rpkm_2");
			    rpkms.add(rpkm1);
			    rpkms.add(rpkm2);
			}
		}catch ( Exception e ){
            e.printStackTrace();  
            System.exit(1);
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
		return rpkms;
    }
    
    
    
    /**********************************************************************
     * Gets the raw data to create all of the compareAS data composites.
     * @param compareID 	The database key for which comparison entry to use data from
     * @return 				A map from as_id to DataCompareAS entries
     */
    public static Map<Integer, DataCompareAS> getRawCompareASData(int compareID){
    	Map<Integer, DataCompareAS> output = new HashMap<Integer, DataCompareAS>();
    	Statement stmt = null;
	    String sql = null;
        try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        int sample1_id = -1;
	        int sample2_id = -1;
	        sql = "select sample1_id, sample2_id from comparison where comp_id = "+ compareID;
	        ResultSet results = stmt.executeQuery(sql);
			if ( results.next() ){
				sample1_id = results.getInt("sample1_id");
				sample2_id = results.getInt("sample2_id");
			}
			if(sample1_id > -1 && sample2_id > -1){
				sql = "select as_ref.splice_type, as_counts.* from as_counts, as_ref where as_counts.as_id " +
				"= as_ref.as_id and sample_id = "+sample1_id;
				results = stmt.executeQuery(sql);
				while(results.next()){
					DataCompareAS entry = new DataCompareAS();
					int as_id = results.getInt("as_id");
					entry.psi_1 = results.getDouble("psi");
					entry.psi_denom_1 = results.getDouble("psi_denominator");
					entry.splice_type = SpliceType.fromAbbrev(results.getString("splice_type"));
					entry.included_counts_1 = results.getInt("included_counts");
					entry.excluded_counts_1 = results.getInt("excluded_counts");
					entry.magnitude_1 = results.getDouble("magnitude");
					entry.gene_expressed_1 = true;
					output.put(as_id, entry);
				}
				sql = "select as_ref.splice_type, as_counts.* from as_counts, as_ref where as_counts.as_id " +
				"= as_ref.as_id and sample_id = "+sample2_id;
				results = stmt.executeQuery(sql);
				while(results.next()){
					int as_id = results.getInt("as_id");
					DataCompareAS entry = null;
					if(output.containsKey(as_id)){
						entry = output.get(as_id);
					} else {
						entry = new DataCompareAS();
						entry.splice_type = SpliceType.fromAbbrev(results.getString("splice_type"));
						output.put(as_id, entry);
					}
					
					entry.psi_2 = results.getDouble("psi");
					entry.psi_denom_2 = results.getDouble("psi_denominator");
					entry.included_counts_2 = results.getInt("included_counts");
					entry.excluded_counts_2 = results.getInt("excluded_counts");
					entry.magnitude_2 = results.getDouble("magnitude");
					entry.gene_expressed_2 = true;
				}
			}
		}catch ( Exception e ){
            e.printStackTrace();  
            System.exit(1);
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
    	return output;
    }
	
	/**********************************************************************
     * Given a group_id, creates the entries in the group_as_counts table
     * using the default minimum number of reads of 2.
	 * @param groupID A group from the group table
	 * @return If successful, returns true
	 */
	public static boolean generateGroupASEvents(int groupID){
		Statement stmt = null;
	    String sql = null;
        try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        sql = "INSERT INTO group_as_counts " +
	        		"SELECT a.as_id, m.group_id, AVG(a.psi) AS psi," +
	        		"AVG(a.psi_denominator) AS psi_denominator, VAR_SAMP(a.psi) AS psi_var, " +
	        		"COUNT(a.as_id) AS num_occur, AVG(magnitude) AS magnitude " +
	        		"FROM as_counts a,group_memb m " +
	        		"WHERE m.sample_id = a.sample_id " +
	        		"AND m.group_id = "+groupID+" " +
	        		"AND (a.included_counts >= 2 OR a.excluded_counts >= 2) " +
	        		"GROUP BY as_id";
	        stmt.execute(sql);
		}catch ( Exception e ){
            e.printStackTrace();
            return false;
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
		return true;
	}

	/*********************************************************************************
	 * Given two group IDs, returns the union of AS events in both groups
	 * @param groupID1 The first group
	 * @param groupID2 The second group
	 * @return The union of as_ids from the the groups in the comparison
	 */
	public static ArrayList<Integer> getASIDsForGroupCompare(int groupID1, int groupID2){
		Statement stmt = null;
	    String sql = null;
	    ArrayList<Integer> output = new ArrayList<Integer>();
        try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        sql = "SELECT DISTINCT(as_id) FROM group_as_counts WHERE group_id = "+groupID1+" OR group_id = "+groupID2;
	        ResultSet results = stmt.executeQuery(sql);
	        while(results.next()){
	        	output.add(results.getInt("as_id"));
	        }
		}catch ( Exception e ){
            e.printStackTrace();  
            System.exit(1);
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
		return output;
	}
	
	/*********************************************************************************
	 * Returns the raw data from the group_as_counts table for a given as_id to compare
	 * two groups
	 * @param groupID1 The first group
	 * @param groupID2 The second group
	 * @param asid The AS event to look up
	 * @return A DataGroupCompareAS object used to create CompareASEvent objects
	 */
	public static DataGroupCompareAS getRawGroupASEvent(int groupID1, int groupID2, int asid){
		Statement stmt = null;
	    String sql = null;
	    DataGroupCompareAS output = new DataGroupCompareAS();
        try{
	        Connection conn = getConnection(getSGName());
	        stmt = conn.createStatement();
	        
	        // get the ref info on the as event
	        sql = "SELECT * FROM as_ref WHERE as_id = "+asid;
	        ResultSet results = stmt.executeQuery(sql);
	        if(results.next()){
	        	output.splice_type = SpliceType.fromAbbrev(results.getString("splice_type"));
	        }
	        
	        // get data on group 1
	        sql = "SELECT * FROM group_as_counts WHERE group_id = "+groupID1+" and as_id = "+asid;
	        results = stmt.executeQuery(sql);
	        while(results.next()){
   	        	output.psi_1= results.getDouble("psi");
   	        	output.psi_var_1 = results.getDouble("psi_var");
   	        	output.num_occur_1 = results.getInt("numOccur");
   	        	output.magnitude_1 = results.getDouble("magnitude");
	        }
	        
	        // get data on group 2
	        sql = "SELECT * FROM group_as_counts WHERE group_id = "+groupID2+" and as_id = "+asid;
	        results = stmt.executeQuery(sql);
	        while(results.next()){
   	        	output.psi_2= results.getDouble("psi");
   	        	output.psi_var_2 = results.getDouble("psi_var");
   	        	output.num_occur_2 = results.getInt("numOccur");
   	        	output.magnitude_2 = results.getDouble("magnitude");
	        }
		}catch ( Exception e ){
            e.printStackTrace();  
            System.exit(1);
		}finally{
		    try {if ( stmt != null ) stmt.close();} catch ( Throwable t ){}
		}
		return output;
	}
	
}
