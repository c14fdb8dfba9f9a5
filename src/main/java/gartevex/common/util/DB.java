/*
 * Runs SQL for a splice-analysis tool against the database named by getSGName(). It checks
 * connectivity and whether tables exist, lists tables and grants, and reads per-sample splice and
 * exon statistics for a group. It also maintains groups, group membership, group comparisons,
 * annotation rows and protein feature lookups. Every method follows one pattern: reassign the
 * shared static conn from getConnection(getSGName()), create a statement, read or update, then
 * close the statement in a finally block while the connection stays open. Apart from
 * connectionValid, failures are logged through the root logger and rethrown wrapped in a plain
 * Exception, with the original error kept as the cause.
 *
 * Runs read-only SQL queries against tables of studies, samples, sample annotations, comparisons,
 * groups and splice graphs, and turns the rows into the tool's data objects. Every method stores a
 * connection from getConnection(getSGName()) in the shared static conn field, runs its query, and
 * walks the ResultSet. It closes its statement in finally, ignoring any close error. Failures are
 * logged with the SQL text and rethrown, in most methods wrapped in a new Exception.
 * getSampleAnnotationsForGroup first gets its columns from getAllAnnotationsForGroup, which calls
 * getCategories for each categorical annotation, and only then fills in values.
 *
 * Reads splice-graph data and per-sample summaries from a relational database over JDBC and turns
 * the rows into the program's science objects. Most methods get a connection with
 * getConnection(getSGName()), build SQL text by concatenating their arguments, run one or more
 * queries on a single Statement, and close that Statement in a finally block. getSpliceGraph
 * stores its connection in the static conn field, and getExonName reads that field directly, so
 * getExonName must be called after getSpliceGraph. Some methods log and rethrow failures, while
 * the annotation and counting methods log them and return default values.
 *
 * Runs JDBC queries against the splice-analysis tables and returns either graph-id counts or pages
 * of summary objects. Every method gets a connection through getConnection(DB.getSGName()) and
 * runs its queries on a single Statement. That statement is closed in a finally block, and any
 * failure while closing is ignored. When a query fails, the SQL is logged; count methods then
 * return 0 and list methods return whatever they built so far, except getGroupByRPKM, which
 * rethrows. List methods page with "limit offset,count", so callers step rangeStart by chunkSize,
 * and the splice-summary methods then flag the largest-magnitude entry per group key within each
 * page.
 *
 * Reads splice-graph data from a MySQL database through static methods and turns the rows into
 * domain objects for callers. Each method gets a connection from getConnection for the name
 * returned by getSGName, builds SQL text from its integer arguments, runs one or more queries on a
 * single Statement, and closes that Statement in a finally block. getSampleSpliceGraph builds a
 * graph in stages: gene row, event string, exons, attributes, splices, usage shares, then optional
 * isoforms. Exons are held in an id-keyed map so later rows can find their owner. getCompareByRPKM
 * pages gene comparisons, then adds event text to each row through per-graph lookup maps.
 *
 * Reads splice-comparison data from a SQL database through JDBC and maps the rows into the
 * sciobject types. Each method gets a connection from getConnection(getSGName()) and opens one
 * Statement. It runs SQL built from its integer arguments, maps the rows, and closes the Statement
 * in a finally block. The summary methods page with "limit offset,count", log failures and return
 * whatever rows were collected. The graph methods log failures and rethrow. getCompareSpliceGraph
 * builds its graph in a fixed order: exons are loaded first and indexed by id, and the attribute
 * and splice rows are then attached through that index.
 *
 * Loads splice-graph data from a relational database into in-memory objects, and writes one
 * summary row back. getGroupSpliceGraph runs a fixed series of queries on one Statement: gene
 * header, joined splice events, exons, exon attributes and splices, then optionally isoforms with
 * their exon segments and protein features. Each later step finds exons or isoforms in maps filled
 * by an earlier step, so the query order matters. updateGroupEvents stores computed event values
 * for one group and graph. getGroupCompareByRPKM pages through genes compared between two groups
 * and adds splice events, protein events and a novel-splice flag to each summary by graph id.
 *
 * Reads group-comparison results for splice graphs from a SQL database over JDBC and builds the
 * sciobject types that callers receive. The two summary methods each run one paged LIMIT query and
 * map each row to a summary object. The splice-summary method then flags, for each group key, the
 * rows whose magnitude equals the group maximum. The graph loader runs a fixed sequence of queries
 * on one statement: group ids first, because later joins need them, then gene data, splice events,
 * exons, attributes and splices, and optionally isoforms with their exons and protein features,
 * ending with a merge of equal isoforms.
 *
 * Static helpers for a splice-graph database, all sharing one JDBC connection held in static
 * fields. Each query method asks getConnection for the database named by getSGName; getConnection
 * reuses the open connection while the name matches and reopens it otherwise, so only one database
 * is open at a time. Query results become strings, alignment objects or maps of sample values.
 * disconnectDB closes the connection and clears the cached database name, so the next query reads
 * the name from configuration again.
 */
package gartevex.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import org.apache.log4j.Logger;
import gartevex.common.sciobject.GroupStatus;
import gartevex.common.sciobject.SampleStat;
import gartevex.common.sciobject.querydata.GroupCompareData;
import gartevex.common.sciobject.querydata.GroupData;
import java.util.HashMap;
import gartevex.common.file.arff.Attribute;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;
import gartevex.common.sciobject.GraphSummary;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.sciobject.querydata.CompareData;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.sciobject.querydata.SampleStudyData;
import java.sql.SQLException;
import java.util.Hashtable;
import gartevex.common.sciobject.Feature;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleSummary;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.exonattrib.NtAttribute;
import gartevex.common.sciobject.exonattrib.ProteinAttribute;
import java.util.Map;
import gartevex.common.sciobject.GroupSpliceSummary;
import gartevex.common.sciobject.GroupSummary;
import gartevex.common.sciobject.SampleSpliceSummary;
import gartevex.common.sciobject.SampleUniProtSummary;
import java.util.Iterator;
import gartevex.common.config.Configuration;
import gartevex.common.sciobject.CompType;
import gartevex.common.sciobject.CompareSummary;
import gartevex.common.sciobject.GroupUniProtSummary;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.CompareSpliceSummary;
import gartevex.common.sciobject.CompareUniProtSummary;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.GroupCompareSummary;
import gartevex.common.sciobject.GroupExon;
import gartevex.common.sciobject.GroupSplice;
import gartevex.common.sciobject.GroupCompareExon;
import gartevex.common.sciobject.GroupCompareSplice;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.GroupCompareSpliceSummary;
import gartevex.common.sciobject.GroupCompareUniProtSummary;
import java.sql.DriverManager;
import java.util.Date;
import gartevex.common.config.PropertiesConfiguration;

/**
 * All members are static, so callers never create an instance, and the logger and conn field are
 * shared by every call.
 *
 * All members are static, so callers share the class-level conn field and need no instance.
 *
 * Methods for accessing the Splice Graph database 
 *
 *
 * All members are static, so callers use the class directly without creating an instance.
 */
public class DB {

  /**
   * Every error path writes e.toString() here before rethrowing, so the log holds only the message
   * text, not the stack trace.
   */
  static Logger logger = Logger.getRootLogger();
	/**
	 * Every method overwrites this field with a fresh getConnection(getSGName()) result before
	 * using it, so it always holds whatever the most recent call obtained, and concurrent callers
	 * share it.
	 */
	static Connection conn = null;
	static String currentDB="";
	static String sgDatabase;
	public static boolean usingRatway = false;

  /**
   * Returns true only when "select 1" yields at least one row. Any Exception, including one from
   * getConnection, is logged and turned into a false result instead of being propagated.
   */
  public static boolean connectionValid() throws Exception{
    boolean connectionexists=false;
    Statement stmt = null;
    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "select 1";
      ResultSet results = stmt.executeQuery(sql);
      // One row is enough; the loop only sets the flag and reads no columns.
      while (results.next()) {
        connectionexists=true;
      }
    } catch (Exception e) {
      logger.error(e.toString());
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
    return connectionexists;
  }

  /**
   * Queries information_schema.TABLES for a table named sample in the schema from getSGName() and
   * returns true if any row comes back. The double-quoted literals rely on the server accepting
   * double quotes as string delimiters, as MySQL does by default.
   */
  public static boolean sampleTableExist() throws Exception{
    boolean grouptablesexist=false;
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql="SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=\""+
              getSGName()+"\" AND TABLE_NAME like \"sample\"";
      ResultSet results = stmt.executeQuery(sql);

      while (results.next()) {
        grouptablesexist=true;
      }
      return grouptablesexist;
    }catch (Exception e) {
      logger.error(e.toString());
      // Wrapping in new Exception(e) keeps the SQL error reachable through getCause(); the finally
      // block still runs and closes the statement.
      throw new Exception(e);
    } finally{
      // Close failures are swallowed so they cannot hide the returned value or replace the
      // exception already being thrown.
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Same table-presence check as sampleTableExist, with comparison as the table name.
   */
  public static boolean comparisonTableExist() throws Exception{

    boolean grouptablesexist=false;
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql="SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=\""+
              getSGName()+"\" AND TABLE_NAME like \"comparison\"";
      ResultSet results = stmt.executeQuery(sql);

      while (results.next()) {
        grouptablesexist=true;
      }
      return grouptablesexist;
    }catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Same table-presence check as sampleTableExist, with group_comparison as the table name.
   */
  public static boolean groupComparisonTableExist() throws Exception{

    boolean grouptablesexist=false;
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql="SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=\""
        +getSGName()+"\" AND TABLE_NAME like \"group_comparison\"";
      ResultSet results = stmt.executeQuery(sql);

      while (results.next()) {
        grouptablesexist=true;
      }
      return grouptablesexist;
    }catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Same table-presence check as sampleTableExist, with groups as the table name.
   */
  public static boolean groupsTableExist() throws Exception{

    boolean grouptablesexist=false;
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql="SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=\""
              +getSGName()+"\" AND TABLE_NAME like \"groups\"";
      ResultSet results = stmt.executeQuery(sql);

      while (results.next()) {
        grouptablesexist=true;
      }
      return grouptablesexist;
    }catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Returns the names of every table in the schema from getSGName(), in the order the server lists
   * them, or an empty list when the schema has none.
   */
  public static ArrayList<String> showTables() throws Exception {
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=\""
              +getSGName()+"\"";
      ResultSet results = stmt.executeQuery(sql);
      ArrayList<String> grantstrings= new ArrayList<String>();
      while (results.next()) {
        grantstrings.add(results.getString(1));
      }
      return grantstrings;
    }catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  /**
   * Each row of SHOW GRANTS carries one complete GRANT statement in column 1. All of them are
   * returned as text in server order.
   */
  public static ArrayList<String> showGrantsForCurrentUser() throws Exception {
    Statement stmt = null;
    try{
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "show grants for current_user";
      ResultSet results = stmt.executeQuery(sql);
      ArrayList<String> grantstrings= new ArrayList<String>();
      while (results.next()) {
        grantstrings.add(results.getString(1));
      }
      return grantstrings;
    }catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  /**
   * Inner-joins the group's members with their sample names, their splice_counts row for splice_id
   * and their gene_counts row for graph_id. A member sample missing either count row gets no
   * SampleStat. The fourth column is splice rpkm divided by gene rpkm for the same sample; for
   * example 12.0 / 48.0 gives a ratio of 0.25. A SQL NULL in that column is read by getDouble as
   * 0.0.
   */
  public static ArrayList<SampleStat> getSpliceStatForGroup(int group_id, int graph_id,
                                                            int splice_id) throws Exception {

    Statement stmt = null;

    try {

      conn=getConnection(getSGName());

      stmt = conn.createStatement();

      String sql="select ec.sample_id, ec.tot_reads, ec.rpkm, ec.rpkm/g.rpkm, s.name as ratio FROM splice_counts ec, gene_counts g, group_memb m, sample s "+
              "where m.group_id = "+group_id+" and m.sample_id = ec.sample_id "+
              "and m.sample_id = s.sample_id and ec.sample_id = g.sample_id and "+
              "g.graph_id = "+graph_id+" and ec.splice_id= "+splice_id;

      ResultSet results = stmt.executeQuery(sql);

      ArrayList<SampleStat> datapoints = new ArrayList<SampleStat>();

      while (results.next()) {
        SampleStat pt = new SampleStat();

        // id and graphid come from the arguments, not the row, so every point carries the ids the
        // caller asked for.
        pt.id = splice_id;
        pt.graphid = graph_id;
        pt.sampleid = results.getInt(1);
        pt.total_reads = results.getInt(2);
        pt.rpkm = results.getDouble(3);
        pt.ratio= results.getDouble(4);
        pt.samplename=results.getString(5);

        datapoints.add(pt);

      }

      return datapoints;
    } catch (Exception e) {

      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Mirrors getSpliceStatForGroup, but joins exon_counts on exon_id, so the ratio is exon rpkm
   * over gene rpkm within each sample.
   */
  public static ArrayList<SampleStat> getExonStatForGroup(int group_id, int graph_id,
                                                          int exon_id) throws Exception {

    Statement stmt = null;

    try {

      conn=getConnection(getSGName());

      stmt = conn.createStatement();

      String sql="select ec.sample_id, ec.tot_reads, ec.rpkm, ec.rpkm/g.rpkm, s.name as ratio FROM exon_counts ec, gene_counts g, group_memb m, sample s "+
              "where m.group_id = "+group_id+" and m.sample_id = ec.sample_id "+
              "and m.sample_id = s.sample_id and ec.sample_id = g.sample_id and "+
              "g.graph_id = "+graph_id+" and ec.exon_id= "+exon_id;

      ResultSet results = stmt.executeQuery(sql);

      ArrayList<SampleStat> datapoints = new ArrayList<SampleStat>();

      while (results.next()) {
        SampleStat pt = new SampleStat();

        pt.id = exon_id;
        pt.graphid = graph_id;
        pt.sampleid = results.getInt(1);
        pt.total_reads = results.getInt(2);
        pt.rpkm = results.getDouble(3);
        pt.ratio= results.getDouble(4);
        pt.samplename=results.getString(5);

        datapoints.add(pt);

      }

      return datapoints;
    } catch (Exception e) {

      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }


  /**
   * First resolves the sample name to its sample_id with a parameterized query, then deletes the
   * matching group_memb row. Only membership is removed; the sample and group rows are untouched.
   */
  public static void removeSampleFromGroup( String sample_name, int group_id) throws Exception{
    Statement stmt = null;
    PreparedStatement query = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      query = conn.prepareStatement("SELECT sample_id FROM sample "+
              "WHERE sample.name = ?");
      query.setString(1, String.valueOf(sample_name));
      ResultSet results = query.executeQuery();

      // -1 marks "name not found". It stays -1 if no sample row matches, and the DELETE then
      // targets sample_id -1.
      int sample_id=-1;

      // If several samples share the name, the loop keeps the last row's id, so the result depends
      // on the order the rows come back.
      while (results.next()) {
        sample_id = results.getInt(1);
      }
      String sql= "DELETE FROM group_memb WHERE sample_id = "+sample_id+
              " AND group_id = "+group_id;
      stmt.executeUpdate(sql);

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      // The prepared query is closed first; each close has its own try so a failure in one cannot
      // skip the other.
      try{
        if (query != null)
          query.close();
      }catch(Throwable e){}
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }


  /**
   * Uses the same name-to-id lookup as removeSampleFromGroup, then inserts the (sample_id,
   * group_id) pair. When the name is unknown, the -1 marker is what gets inserted. Nothing here
   * checks for an existing membership; whether a repeat insert is rejected depends on the table's
   * constraints.
   */
  public static void addSampleToGroup( String sample_name, int group_id) throws Exception{
    Statement stmt = null;
    PreparedStatement query = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      query = conn.prepareStatement("SELECT sample_id FROM sample "+
              "WHERE sample.name = ?");
      query.setString(1, String.valueOf(sample_name));
      ResultSet results = query.executeQuery();

      int sample_id=-1;

      while (results.next()) {
        sample_id = results.getInt(1);
      }

      String sql= "INSERT INTO group_memb(sample_id, group_id) VALUES("+
              sample_id+", "+group_id+")";
      stmt.executeUpdate(sql);

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (query != null)
          query.close();
      }catch(Throwable e){}
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Parameterized update of group_name. An unknown group_id updates zero rows without error.
   * String.valueOf turns a null name into the text "null" rather than SQL NULL.
   */
  public static void renameGroup(int group_id, String new_group_name) throws Exception{
    PreparedStatement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.prepareStatement("UPDATE groups SET group_name = ? WHERE group_id = ?");
      stmt.setString(1, String.valueOf(new_group_name));
      stmt.setInt(2, group_id);
      stmt.executeUpdate();

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Inserts only group_name, so every other column of the new row takes the table's default. The
   * new group's id is not read back.
   */
  public static void addGroup( String group_name) throws Exception{
    PreparedStatement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.prepareStatement("INSERT INTO groups(group_name) VALUES(?)");
      stmt.setString(1, String.valueOf(group_name));
      stmt.executeUpdate();

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Same as the one-argument addGroup, but also stores study_id, which getGroups later exposes as
   * parent_.
   */
  public static void addGroup( String group_name, int study_id) throws Exception{
    PreparedStatement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.prepareStatement("INSERT INTO groups(group_name, study_id) VALUES(?,?)");
      stmt.setString(1, String.valueOf(group_name));
      stmt.setInt(2, study_id);
      stmt.executeUpdate();

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Stores status.getAbbreviation() as the group_status text. A null status throws
   * NullPointerException inside the try; it is logged together with the still-null sql and
   * rethrown wrapped.
   */
  public static void updateGroupStatus( int group_id, GroupStatus status) throws Exception{
    Statement stmt = null;
    // Declared outside the try so the catch block can append the statement text to the log
    // message.
    String sql=null;
    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();

      sql= "UPDATE groups SET group_status = '"+
              status.getAbbreviation()+"' WHERE group_id = "+group_id;
      stmt.executeUpdate(sql);
    } catch (Exception e) {
      logger.error(e.toString()+sql);
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Removes the groups row for group_id. An id that matches nothing is not an error.
   */
  public static void deleteGroup(int group_id) throws Exception{
    Statement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();

      String sql= "DELETE FROM groups WHERE group_id = "+group_id;
      stmt.executeUpdate(sql);

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Returns only the member sample names from column 2; group_name is selected but never read. A
   * group with no members, or an unknown id, gives an empty list.
   */
  public static ArrayList<String> getCompGroupSamples(int group_id) throws Exception{
    Statement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "SELECT group_name, s.name FROM groups c, group_memb m, sample s " +
              "WHERE c.group_id=m.group_id AND s.sample_id = m.sample_id AND c.group_id" +
              " = "+group_id;
      ResultSet results = stmt.executeQuery(sql);
      ArrayList<String> compgroups= new ArrayList<String>();

      while (results.next()) {
        compgroups.add(results.getString(2));
      }
      return compgroups;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  /**
   * count(*) always returns exactly one row, so the if branch runs and an empty or unknown group
   * yields 0.
   */
  public static int getCompGroupSampleNum(int group_id) throws Exception{
    Statement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "SELECT count(*) FROM group_memb WHERE group_id = "+group_id;
      ResultSet results = stmt.executeQuery(sql);
      int numberofsamples=0;

      if (results.next()) {
        numberofsamples= results.getInt(1);
      }
      return numberofsamples;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  /**
   * Returns the empty string when no group has this id, so callers cannot tell that apart from a
   * group whose name is empty.
   */
  public static String getGroupNameById(int GroupId) throws Exception {
    Statement stmt = null;
    try {
      conn = getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "SELECT group_name FROM groups WHERE group_id = " + GroupId;
      ResultSet results = stmt.executeQuery(sql);
      String name = "";
      if (results.next()) {
        name = results.getString(1);
      }
      return name;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable e) {
      }
    }
  }

  /**
   * A null stat returns every group; otherwise only groups whose status column equals
   * stat.getAbbreviation() are returned.
   */
  public static ArrayList<GroupData> getGroups(GroupStatus stat) throws Exception{
    Statement stmt = null;
    try {
      conn = getConnection(getSGName());
      stmt = conn.createStatement();
      String sql = "SELECT group_id, group_name, group_status, study_id FROM groups";
      if (stat != null){
        sql += " WHERE group_status = '"+stat.getAbbreviation()+"'";
      }
      ResultSet results = stmt.executeQuery(sql);
      ArrayList<GroupData> compgroups= new ArrayList<GroupData>();
      while (results.next()) {
        GroupData gp= new GroupData(results.getInt(1),
        results.getString(2), results.getString(3));
        // parent_ receives study_id; getInt reads a NULL study_id as 0.
        gp.parent_ = results.getInt(4);
        compgroups.add(gp);
      }
      return compgroups;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Loads every comparison row, wiring group1_id and group2_id into the object and study_id into
   * parent_, with NULL read as 0.
   */
  public static ArrayList<GroupCompareData> getGroupCompares() throws Exception{
    Statement stmt = null;
    try {
      conn=getConnection(getSGName());

      stmt = conn.createStatement();
      String sql = "SELECT gpcomp_id, group1_id, group2_id, description, study_id FROM group_comparison";
      ResultSet results = stmt.executeQuery(sql);
      ArrayList<GroupCompareData> compgroups= new ArrayList<GroupCompareData>();
      while (results.next()) {
        GroupCompareData gp= new GroupCompareData(results.getInt(1),
                results.getInt(2), results.getInt(3), results.getString(4));
          gp.parent_ = results.getInt(5);
        compgroups.add(gp);
      }
      return compgroups;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }

  /**
   * Returns null when no comparison has this id, so callers must check before use. Only the first
   * matching row is read.
   */
  public static GroupCompareData getGroupCompare(int compareid) throws Exception{

    Statement stmt = null;

    try {
      conn=getConnection(getSGName());

      stmt = conn.createStatement();
      String sql = "SELECT gpcomp_id, group1_id, group2_id, description, study_id FROM group_comparison" +
      " where gpcomp_id = "+compareid;
      ResultSet results = stmt.executeQuery(sql);
      GroupCompareData gp =null;
      if (results.next()) {
          gp= new GroupCompareData(results.getInt(1),
                results.getInt(2), results.getInt(3), results.getString(4));
          gp.parent_ = results.getInt(5);
      }
      return gp;
    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }


  /**
   * Deletes every anno row whose study_id equals the argument. Zero matching rows is not an error.
   */
  public static void clearAnnoTablesForGroup( int study_id) throws Exception{

    Statement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();

      stmt.executeUpdate("DELETE FROM anno WHERE study_id = "+study_id);

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  public static int getTotalNumberOfFeature() throws Exception {

    Statement stmt = null;

    try {
      conn=getConnection(getSGName());
      stmt = conn.createStatement();

      // The result of next() is not tested; count(*) always yields one row, so column 1 is the row
      // count of protein_feature_ref.
      ResultSet results = stmt.executeQuery("select count(*) from protein_feature_ref");

      results.next();
      return results.getInt(1);

    } catch (Exception e) {
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }

  }

  /**
   * Looks up a feature by exact type, description and priority, returning the feature_id of the
   * first match or -1 when none matches. Double quotes in the description are replaced by single
   * quotes before matching, so 'a "b"' is searched as "a 'b'". Stored descriptions only match if
   * they were written with the same replacement.
   */
  public static int getExistingFeatureId(String type, String description, int priority) throws Exception{
    PreparedStatement stmt = null;

    try {
      conn=getConnection(getSGName());

      int retrievedFeatureId = -1;
      stmt = conn.prepareStatement("select feature_id from protein_feature_ref where feature_type=?"+
        " and feature_desc=? and priority=?");
      stmt.setString(1, String.valueOf(type));
      stmt.setString(2, description.replace('"', '\''));
      stmt.setInt(3, priority);
      ResultSet results = stmt.executeQuery();

      if(results.next()) {
        retrievedFeatureId = results.getInt(1);
      } else {
        retrievedFeatureId =-1 ;
      }

      return retrievedFeatureId;

    } catch (Exception e) {
      // This prints an equivalent literal SQL text to stdout purely for diagnosis; the string is
      // never executed.
      System.out.println("sql="+"select feature_id from protein_feature_ref where feature_type=\""+
        type+"\" and feature_desc=\""+description.replace('"', '\'')+"\" and priority="+priority);
      logger.error(e.toString());
      throw new Exception(e);
    } finally{
      try{
        if (stmt != null)
          stmt.close();
      }catch(Throwable e){}
    }
  }




	
	/**
	 * This gives the value for each of the annotation attributes of the study
	 * that was used to store information for this sample, for each of the samples in
	 * the selected sample group (all samples of the study if group_id is -1)
	 * @param study_id
	 * @param group_id
	 */
	public static AttributeRelation getSampleAnnotationsForGroup(int study_id, int group_id) throws Exception
	{
		// The relation is built as a table: one row per sample and one column per annotation, with
		// the sample name in column 0.
		AttributeRelation result = new AttributeRelation("from database");
		/*
		 * note annotation is already sorted according to sample as query
		 * returns ordered by sample
		 */
		Statement stmt = null;
		String sql = null;
		try
		{
			// The sample-name column must be added before the annotation columns so that it sits
			// at index 0, which samplecol_ records.
			StringAttribute att = new StringAttribute("sample");
			result.addAttribute(att);
			result.samplecol_ = 0;
			// The annotations come back in anno_id order, which is the same order the value query
			// below sorts each sample's rows by.
			ArrayList<Attribute> attributelist = getAllAnnotationsForGroup(study_id);
			
			// Every value set later names one of these columns, so they must all exist before the
			// result rows are read.
			for (Attribute thisattrib : attributelist)
			{
				result.addAttribute(thisattrib);
			}

			/*
			 * retrieve values for each sample for each attribute
			 */
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// samplerow is the output row index and currentsample is the name on that row. Rows
			// arrive grouped by sample, so a change of name moves to the next row. For example,
			// rows named A, A, B fill row 0 with A and row 1 with B.
			int samplerow = 0;
			String currentsample = "";

			// join samples with their annotations and annotation categories
			sql = "select t.name, anno_name, anno_type, cat_name, t.str_val, t.num_val " +
					"from ((";

			// A group_id of -1 takes every sample in the study; any other value keeps only the
			// samples listed in group_memb for that group. The right join keeps samples that have
			// no annotations, and gives them null annotation columns.
			if (group_id != -1)
				sql += "select group_memb.group_id, sample.sample_id, sample.name, sample_anno.anno_id, " +
						"sample_anno.cat_id, sample_anno.str_val, sample_anno.num_val " +
						"from sample_anno right join " +
						"sample on sample.sample_id = sample_anno.sample_id, " +
						"group_memb " +
						"where study_id = " + study_id +" and " +
						"group_memb.sample_id = sample.sample_id and " +
						"group_memb.group_id = " + group_id;
			else
				sql += "select sample.sample_id, sample.name, sample_anno.anno_id, " +
						"sample_anno.cat_id, sample_anno.str_val, sample_anno.num_val from sample_anno " +
						"right join sample on " +
						"sample.sample_id = sample_anno.sample_id " +
						"where study_id = " + study_id;

			// The left joins add the annotation name and type from anno and the category name from
			// anno_cat. Sorting by sample_id keeps each sample's rows together, which the row
			// counting below depends on.
			sql += ") as t left join anno on t.anno_id = anno.anno_id) left join anno_cat on " +
					"t.anno_id = anno_cat.anno_id and t.cat_id = anno_cat.cat_id order by sample_id, t.anno_id;";

			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{

				// The first row of the result fills row 0.
				if (currentsample == "")
				{
					currentsample = results.getString(1);
					result.setValue(samplerow, "sample", results.getString(1));
				}
				else if (!(currentsample.equals(results.getString(1))))
				{
					samplerow++;
					currentsample = results.getString(1);
					result.setValue(samplerow, "sample", results.getString(1));
				}

				// anno_type is null for a sample that has no annotations. In that case only the
				// sample name is recorded and its annotation columns stay unset.
				String catstring = results.getString(3);
				if (!results.wasNull()) // if null then don't want to add this to
				// result
				{
					// The value column depends on the annotation type: "string" reads str_val
					// (column 5), "numeric" reads num_val (column 6), and any other type reads the
					// category name (column 4). The column is chosen by annotation name (column
					// 2).
					if (catstring.equals("string"))
						result.setValue(samplerow, results.getString(2),
								results.getString(5));
					else
						if (catstring.equals("numeric"))
							result.setValue(samplerow, results.getString(2), results
									.getDouble(6));
						else
							// assume it is a CategoricalAttribute
							result.setValue(samplerow, results.getString(2), results
									.getString(4));
				}

			}

		} catch (Exception e)
		{
			// If the failure happens in getAllAnnotationsForGroup, before sql is assigned, the
			// message ends in "null".
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			// Closing the Statement also closes its ResultSet under JDBC. Close errors are ignored
			// so that they cannot replace the result or the original exception.
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return attribute objects for each annotation attribute in
	 * a particular group
	 * @param study_id
	 */
	public static ArrayList<Attribute> getAllAnnotationsForGroup(int study_id) throws Exception
	{
		// Only study_id is used, so this returns every annotation of the study, whatever the
		// group.
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Sorted by anno_id to match the column order expected by
			// getSampleAnnotationsForGroup.
			sql = "SELECT anno_id, anno_type, anno_name FROM anno WHERE study_id = " + study_id
					+ " ORDER BY anno_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				Attribute thisAttribute;
				// The type is read as "string" → StringAttribute, "numeric" → NumericalAttribute,
				// and any other value → CategoricalAttribute. A null anno_type would throw here,
				// and the catch would wrap that error.
				if (results.getString(2).equals("string"))
					thisAttribute = new StringAttribute(results.getString(3));
				else
				{
					if (results.getString(2).equals("numeric"))
						thisAttribute = new NumericalAttribute(results.getString(3));
					else
					{
						thisAttribute = new CategoricalAttribute(results.getString(3));
						// Runs one extra query for each categorical annotation, finding its
						// categories by name within the same study.
						ArrayList<String> cats = getCategories(thisAttribute.name_, study_id);
						for (String cat : cats)
							((CategoricalAttribute) thisAttribute).addCategory(cat);
					}
				}

				result.add(thisAttribute);
			}
		} catch (Exception e)
		{
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns the category names, in cat_id order, for the annotation with this name in this
	 * study. The list is empty if there is no match. The name is bound as a parameter; study_id is
	 * concatenated into the SQL.
	 */
	public static ArrayList<String> getCategories(String cat_attrib_name, int study_id)
			throws Exception
	{
		ArrayList<String> result = new ArrayList<String>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// Get all the possible categories for that attribute
			sql = "SELECT cat_name FROM anno, anno_cat"
					+ " WHERE anno_cat.anno_id = anno.anno_id"
					+ " AND anno_name = ?"
					+ " AND study_id = " + study_id
					+ " ORDER BY cat_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, cat_attrib_name);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				result.add(results.getString(1));
			}
		} catch (Exception e)
		{
			String msg = "Error retrieving list of properties from property table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * This will return a complete list of all the sample groups in the database
	 */
	public static ArrayList<SampleStudyData> getSampleGroups() throws Exception
	{
		// One SampleStudyData object per sample_study row, with no filtering and no ORDER BY.
		ArrayList<SampleStudyData> result = new ArrayList<SampleStudyData>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT study_id, study_name, parent_id FROM sample_study";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				SampleStudyData data = new SampleStudyData();
				data.id_ = results.getInt(1);
				data.name_ = results.getString(2);
				// Under JDBC getInt returns 0 for a SQL NULL, so a study with no parent_id gets
				// parent_ 0.
				data.parent_ = results.getInt(3);
				result.add(data);
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving study data from sample_study table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * This will return a single sample, null if none exists
	 * @param sampleid
	 */
	public static SampleData getSample(int sampleid) throws Exception
	{
		SampleData result = null;
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT sample_id, species, name, description, readLen, alignedReads, study_id FROM sample"
					+ " where sample_id = " + sampleid;
			ResultSet results = stmt.executeQuery(sql);
			// Only the first matching row is used; if there is none, the method returns null.
			if (results.next())
			{
				SampleData data = new SampleData();
				data.id_ = results.getInt(1);
				data.species_ = results.getString(2);
				data.name_ = results.getString(3);
				data.description_ = results.getString(4);
				data.readLength_ = results.getInt(5);
				data.alignedReads_ = results.getInt(6);
				// parent_ holds the sample's study_id, so samples can be placed under their study.
				data.parent_ = results.getInt(7); // study_id
				result = data;
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of sample ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return a complete list of all the samples in the local db
	 */
	public static ArrayList<SampleData> getSamples() throws Exception
	{
		// Same column mapping as getSample, applied to every row of the sample table.
		ArrayList<SampleData> result = new ArrayList<SampleData>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT sample_id, species, name, description, readLen, alignedReads, study_id FROM sample";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
			{
				SampleData data = new SampleData();
				data.id_ = results.getInt(1);
				data.species_ = results.getString(2);
				data.name_ = results.getString(3);
				data.description_ = results.getString(4);
				data.readLength_ = results.getInt(5);
				data.alignedReads_ = results.getInt(6);
				data.parent_ = results.getInt(7); // study_id
				result.add(data);
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of sample ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * This will return a compare for the given compid, null if none exists
	 * @param compid
	 */
	public static CompareData getCompare(int compid) throws Exception
	{
		// Stays null unless a comparison row matches compid.
		CompareData result = null;
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT comp_id, sample1_id, sample2_id, species, description, study_id FROM comparison"
					+ " WHERE comp_id =" + compid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{
				CompareData data = new CompareData();
				data.compId_ = results.getInt(1);
				data.sample1Id_ = results.getInt(2);
				data.sample2Id_ = results.getInt(3);
				data.species_ = results.getString(4);
				data.description_ = results.getString(5);
				// Both studyId_ and parent_ come from study_id (column 6), so a comparison is
				// placed under its study in the same way a sample is.
				data.studyId_ = results.getInt(6);
				data.parent_ = results.getInt(6); // studyid
				result = data;
			}
	
		} catch (Exception e)
		{
			String msg = "Error retrieving list of compare ID's from sample table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

    /**
     * This will return a complete list of all the compares in the local db
     */
    public static ArrayList<CompareData> getCompares() throws Exception {
            // Same mapping as getCompare, applied to every comparison row.
            ArrayList<CompareData> result = new ArrayList<CompareData>();
            Statement stmt = null;
            String sql = null;
            try
            {
                    conn = getConnection(getSGName());
                    stmt = conn.createStatement();
                    sql = "SELECT comp_id, sample1_id, sample2_id, species, description, study_id FROM comparison";
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next())
                    {
                            CompareData data = new CompareData();
                            data.compId_ = results.getInt(1);
                            data.sample1Id_ = results.getInt(2);
                            data.sample2Id_ = results.getInt(3);
                            data.species_ = results.getString(4);
                            data.description_ = results.getString(5);
                            data.studyId_ = results.getInt(6);
                            data.parent_ = results.getInt(6); // studyid
                            result.add(data);
                    }

            } catch (Exception e)
            {
                    String msg = "Error retrieving list of compare ID's from sample table: " + sql;
                    logger.error(msg);
                    throw new Exception(msg, e);
            } finally
            {
                    try
                    {
                            if (stmt != null)
                            {
                                    stmt.close();
                            }
                    } catch (Throwable e)
                    {
                    }
            }
            return result;
    }
    
	/**
	 * Returns the names of the two compared samples, sample1 first and then sample2.
	 */
	public static ArrayList<String> getCompareSamples(int compID) throws Exception
	{

		ArrayList<String> names = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;

		try
		{

			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// The sample table is joined twice, once per side of the comparison. Because the joins
			// are inner, the list is empty if compID does not exist or if either sample id has no
			// sample row.
			sql = "SELECT s1.name, s2.name from comparison c, sample s1, sample s2 WHERE c.comp_id = "
					+ compID + " and c.sample1_id = s1.sample_id " + "and c.sample2_id = s2.sample_id";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{

				names.add(results.getString(1));
				names.add(results.getString(2));

			}
		} catch (Exception e)
		{
			String msg = "Error retrieving sample names: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return names;
	}


	/**
	 * This will return the names of the two groups of the given group comparison,
	 * an empty list if none exists
	 * @param gpcompID
	 */
	public static ArrayList<String> getGroupCompareSamples(int gpcompID) throws Exception
	{

		ArrayList<String> names = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;

		try
		{

			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Same two-way self join as getCompareSamples, but using group_comparison and groups.
			// The result is [group1 name, group2 name], or an empty list.
			sql = "SELECT s1.group_name, s2.group_name from group_comparison c, groups s1, groups s2 WHERE c.gpcomp_id = "
					+ gpcompID + " and c.group1_id = s1.group_id " + "and c.group2_id = s2.group_id";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
			{
				names.add(results.getString(1));
				names.add(results.getString(2));
			}

		} catch (Exception e)
		{
			String msg = "Error retrieving group names: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return names;
	}
	
	public static ArrayList<String> getSpecies() throws Exception
	{
		ArrayList<String> result = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Each species that has at least one graph appears once; without an ORDER BY the order
			// is up to the database.
			sql = "SELECT DISTINCT(species) FROM graph";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next())
				result.add(results.getString(1));
		} catch (Exception e)
		{
			String msg = "Error retrieving list of unique species names from graph table: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * Returns one page of graph summaries for a species, rangeStart rows in and at most chunkSize
	 * long.
	 */
	public static ArrayList<GraphSummary> getSpliceGraphBases(String species, int rangeStart, int chunkSize)
			throws Exception
	{
		ArrayList<GraphSummary> result = new ArrayList<GraphSummary>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// The limit uses the offset,count form. For example, rangeStart 200 and chunkSize 100
			// return the 201st to 300th grouped rows. Exons are counted per graph_id, and the
			// inner join with exon leaves out graphs that have no exons. With no ORDER BY, what
			// each page holds depends on the order the database returns.
			sql = "SELECT g.graph_id, symbol, chr, strand, start, stop, species, count(exon_id) from graph g, exon e"
					+ " where species = ? and g.graph_id = e.graph_id group by g.graph_id limit "+rangeStart+","+chunkSize;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				GraphSummary base = new GraphSummary();
				base.id = results.getInt(1);
				base.geneSymbol = results.getString(2);
				base.chr = results.getString(3);
				// Only the first character of strand is kept. A null or empty strand throws here,
				// and the catch wraps that error.
				base.strand = results.getString(4).charAt(0);
				base.geneStartPos = results.getInt(5);
				base.geneStopPos = results.getInt(6);
				base.species = results.getString(7);
				base.numExons = results.getInt(8);
				result.add(base);
			}
		} catch (Exception e)
		{
			String msg = "Error selecting splice graph information by species: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}

	public static ArrayList<Integer> getSpliceGraphID(String species)
			throws Exception
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			// Returns every graph id for the species, with no paging or ordering.
			sql = "SELECT graph_id from graph where species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
				result.add(results.getInt(1));
		} catch (Exception e)
		{
			String msg = "Error selecting splice graph id by species: " + sql;
			logger.error(msg);
			throw new Exception(msg, e);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			} catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns the graph id for the given gene symbol and species, -1 if none exists
	 */
	public static int getSpliceGraphIDFromSymbol(String species, String symbol)
			throws Exception
	{
		// Stays -1 when no graph matches the symbol and species; if several match, the first row
		// returned wins.
		int id = -1;
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());
			sql = "SELECT graph_id from graph where symbol = ?" + " and species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, symbol);
			stmt.setString(2, species);
			ResultSet results = stmt.executeQuery();
			if (results.next())
				id = results.getInt(1);
		} catch (Exception e)
		{
			// Unlike the methods above, this rethrows the original exception without wrapping it.
			logger.error("Error getting graph ID: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				// There is no null check here. If prepareStatement failed, the resulting
				// NullPointerException is absorbed by the catch below.
				stmt.close();
			} catch (Throwable e)
			{
			}
		}
		return id;
	}

	/**
	 * Finds the graph id for the symbol and species, then loads the full graph through
	 * getSpliceGraph. Returns null if no graph matches.
	 */
	public static SpliceGraph getSpliceGraphByGeneSymbol(String species, String symbol) throws Exception
	{
		SpliceGraph graph = null;
		PreparedStatement stmt = null;
		String sql = null;

		try
		{
			conn = getConnection(getSGName());
			int id = -1;
			sql = "SELECT graph_id FROM graph WHERE symbol = ?"
					+ " AND species = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, symbol);
			stmt.setString(2, species);
			ResultSet results = stmt.executeQuery();
			if (results.next())
			{
				id = results.getInt(1);
				// getSpliceGraph runs while this method's statement is still open, and the shared
				// conn may be reassigned during that call.
				graph = getSpliceGraph(id);
			}
		} catch (Exception e)
		{
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
			} catch (Throwable e)
			{
			}
		}
		return graph;
	}
	
	/**
	 * Hash map from graph_id to gene symbol for a particular species.
	 * @param species
	 */
	public static HashMap<Integer, String> getSgGraphIdSymbolList(String species)
			throws Exception
	{
		// Each graph_id of the species maps to its gene symbol.
		HashMap<Integer, String> graphIdSymbols = new HashMap<Integer, String>();

		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());

			sql = "select graph_id, symbol from graph where species=?";
			logger.debug("  Selecting graph ids and gene symbols: " + sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				// graph_id is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException, which is logged and rethrown.
				int graphId = Integer.parseInt(results.getString("graph_id"));
				String symbol = results.getString("symbol");
				graphIdSymbols.put(graphId, symbol);
			}

		} catch (Exception e)
		{
			logger.error("Error selecting gene symbols: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
				// Only the two symbol-map methods call releaseConnection. It shares a try block
				// with stmt.close, so a failed close skips it.
				releaseConnection();
			} catch (Throwable e)
			{
			}
		}

		return graphIdSymbols;

	}
	
	/**
	 * Hash map from gene symbol to graph_id for a particular species.
	 * @param species
	 */
	public static HashMap<String, Integer> getSgSymbolGraphIdList(String species)
			throws Exception
	{
		// Each symbol maps to one graph_id for the species.
		HashMap<String, Integer> symbolGraphIds = new HashMap<String, Integer>();

		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			conn = getConnection(getSGName());

			sql = "select graph_id, symbol from graph where species=?";
			logger.debug("  Selecting graph ids and gene symbols: " + sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);
			ResultSet results = stmt.executeQuery();
			while (results.next())
			{
				int graphId = Integer.parseInt(results.getString("graph_id"));
				String symbol = results.getString("symbol");
				// If two graphs of the species share a symbol, the later row overwrites the
				// earlier one, so which id is kept depends on the order of the rows.
				symbolGraphIds.put(symbol, graphId);
			}

		} catch (Exception e)
		{
			logger.error("Error selecting gene symbols: " + sql, e);
			throw e;
		} finally
		{
			try
			{
				stmt.close();
				// As in getSgGraphIdSymbolList, releaseConnection runs only if stmt.close
				// succeeds.
				releaseConnection();
			} catch (Throwable e)
			{
			}
		}

		return symbolGraphIds;

	}



	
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
			sql = "select g.graph_id, i.prot_seq, c.percentage from isoform_counts as c, isoform as i, graph as g where g.graph_id=i.graph_id and i.isoform_id=c.isoform_id and c.sample_id="+sampleId;
			// This query reads every graph of the sample; only graphs on the page are used below. Percentages of isoforms with the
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
		Statement stmt = null;
		
		try
		{
			stmt = conn.createStatement();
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
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (Throwable ignore) {}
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
					results.getInt("num_samples"),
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
		
	

	// **************************************************************************************************
	// Member Variables
	// **************************************************************************************************
		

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
		return stmt.executeQuery(sql);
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
				graph.isoforms_below_threshold =results.getDouble(9) * 100;
				graph.isoforms_with_broken_path =results.getDouble(10) * 100;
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
				int iso_id = results.getInt(1);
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
				int isoform_id = results.getInt(1);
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
					SGIsoform iso = graph.isoforms.remove(0);
					temp.add(iso);
					
					for(Iterator<SGIsoform> iter = graph.isoforms.iterator(); iter.hasNext();) {
						SGIsoform curIso = iter.next();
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
					// gene of 10 gives 25. A gene RPKM of 0 gives 0.
					iso.pct = graph.RPKM_1 > 0 ? (iso.rpkm_1/graph.RPKM_1)*100 : 0;
					iso.pct_2 = graph.RPKM_2 > 0 ? (iso.rpkm_2/graph.RPKM_2)*100 : 0;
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
					// 25.0. A gene average of 0 gives 0.
					iso.pct = graph.avg_RPKM_1 > 0 ? (iso.rpkm_1/graph.avg_RPKM_1)*100.0 : 0;
					iso.pct_2 = graph.avg_RPKM_2 > 0 ? (iso.rpkm_2/graph.avg_RPKM_2)*100.0 : 0;
					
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




	public static String getSGName() {
		// The name is cached after the first successful read; if reading the configuration throws,
		// it stays null and the next call tries again.
		if (sgDatabase == null) {
			try {
				sgDatabase = Configuration.get("DB").getString("SGDatabase", "SpliceGraph");
			} catch (Exception e) {
				logger.error("Couldn't get SGDatabase name from config", e);
			}
		}
		return sgDatabase;
	}

	public static String getJDBCServerString() {
		String serverstring = "";
		try {
			// Falls back to a local MySQL URL if the DB configuration has no DBURL entry; any
			// exception is logged and an empty string is returned.
			serverstring = Configuration.get("DB").getString("DBURL", "jdbc:mysql://localhost/");
		} catch (Exception e) {
			logger.error("Couldn't get Server name from config", e);
		}

		return serverstring;
	}

	protected static Connection getConnection(String dbname) throws SQLException, ClassNotFoundException, Exception
	{
		// Asking for a different database closes the open connection first, so callers that
		// alternate names reconnect every time.
		if (conn != null && !dbname.equals(currentDB)) {
			releaseConnection();
		}
		if (conn == null) {
			if (dbname == null || dbname.length() < 1) {
				String msg  = "  Error: Invalid database name provide to getConnection(): " + dbname;
				logger.error(msg);
				throw new Exception(msg);
			}

			String url = Configuration.get("DB").getString("DBURL", null);
			String user = Configuration.get("DB").getString("DBUser", null);
			String password = Configuration.get("DB").getString("DBPassword", null);

			if(url.charAt(url.length() - 1) == '/')
				url = url.substring(0, url.length() - 1);

			String dbconnectstring = url + "/" + dbname + "?user=" + user + "&password=" + password;
			// For a "ratway" URL the user and password are left out of the connect string.
			if(url.contains("ratway"))
				dbconnectstring = url + "/" + dbname;
			// Load the matching JDBC driver if none is registered for this URL yet
			try {
					DriverManager.getDriver(dbconnectstring);
			} catch (Throwable t) {
				if(url.contains("ratway")) {
					Class.forName("SewerRat.SewerRat");
					usingRatway = true;
				} else if(url.contains("mysql")) {
					Class.forName("com.mysql.jdbc.Driver");
					usingRatway = false;
				}
			}
			try {
				// currentDB is set only when the connection succeeds; on failure the exception is
				// logged and swallowed, and the method returns null instead of throwing.
				conn = DriverManager.getConnection(dbconnectstring);
				currentDB = dbname;
			}
			catch (Exception e) {
					conn = null;
					e.printStackTrace();
					logger.error("  Failed to create DB Connection");
			}
			logger.debug("  Got DB.getConnection() " + url + " "+ dbname);
		}
		return conn;
	}

	public static void releaseConnection() throws SQLException {
		conn.close();
		conn = null;
		currentDB = "";
		logger.debug("  DB.releaseConnection()");
	}

	/**
	 * Closes the current connection, if any
	 * @throws SQLException
	 */
	public static void disconnectDB() throws SQLException {
		// Any exception from releaseConnection is ignored, including the case where no connection
		// is open, so the cached database name is always cleared.
		try {
			releaseConnection();
		} catch (Exception e) {
		}
		sgDatabase = null;
	}


	public static void main(String[] args) {

		Configuration config;

		try {
			// Loads the "DB" properties configuration and registers it as both the named and the
			// default configuration before connecting, because getConnection and getSGName read
			// their settings from it.
			Configuration.setApplicationName("SpliceSeq");
			config = new PropertiesConfiguration();
		    config.setConfigurationName("DB");
		    config.load(true);
		    Configuration.setConfiguration("DB", config);
		    Configuration.setDefaultConfiguration(config);

	    	DB.getConnection(config.getString("SGDatabase"));

		    new Date();
			getSampleSpliceGraph(1, 16687);
		    new Date();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUniProtProtSeq(String uniProtId) throws Exception {

		Statement stmt = null;
		String sql = null;
		String prot_seq = null;

		try {
			Connection conn = getConnection(getSGName());

			sql = "select prot_seq from uniprot_prot_seq where uniprot_id = ?";

			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, uniProtId);

			ResultSet results = pstmt.executeQuery();

			// Only the first matching row is used; if there is none, the result stays null.
			if (results.next()) {
				prot_seq = results.getString("prot_seq");
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt protein sequence "+sql, e);
			throw e;
		}
		finally {
			try { stmt.close(); } catch (Throwable e1) { }
		}

		return prot_seq;
	}

	public static String getUniProtIdForGraphId(int graphId) throws Exception {

		Statement stmt = null;
		String sql = null;
		// Returns an empty string, not null, when no mapping row exists for the graph id.
		String uniProtId = "";

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select uniprot_id from graph_uniprot_map where graph_id = "+graphId;

			ResultSet results = stmt.executeQuery(sql);

			if (results.next()) {
				uniProtId = results.getString("uniprot_id");
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt ID "+sql, e);
			throw e;
		}
		finally {
			try { stmt.close(); } catch (Throwable e1) { }
		}

		return uniProtId;
	}

	public static UniProtExonAlignment getUniProtExonAlignment(String uniProtId) throws Exception {

		PreparedStatement stmt1 = null;
		Statement stmt2 = null;
		String sql1 = null, sql2 = null;
		UniProtExonAlignment uniProtExonAlignment = new UniProtExonAlignment(uniProtId);

		try {
			// Both calls return the same shared connection, so stmt2 runs each exon-name lookup on
			// it while results1 is still being read.
			Connection conn1 = getConnection(getSGName());
			Connection conn2 = getConnection(getSGName());
			
			stmt2 = conn2.createStatement();

			sql1 = "select exon_id, start, stop from uniprot_exon_align where uniprot_id = ?";

			stmt1 = conn1.prepareStatement(sql1);
			stmt1.setString(1, uniProtId);

			ResultSet results1 = stmt1.executeQuery();

			while (results1.next()) {

				int exonId = results1.getInt("exon_id");
				int start = results1.getInt("start");
				int stop = results1.getInt("stop");

				sql2 = "select exon_name from exon where exon_id="+exonId;

				ResultSet results2 = stmt2.executeQuery(sql2);
				String exonName = "";
				if(results2.next()) {
					exonName = results2.getString("exon_name");
				}
				// An exon with no row or a null name is still added to the alignment, with an
				// empty name.
				if(exonName == null)
					exonName = "";

				uniProtExonAlignment.addUniProtExonElement(exonName, start, stop);
			}

			// The second query reuses stmt1 to gather feature ranges joined to their type and
			// description; distinct removes repeated rows.
			sql1 = "select distinct uf.start, uf.stop, pf.feature_type, pf.feature_desc from uniprot_feature_ref as uf, protein_feature_ref as pf where uf.uniprot_id=? and uf.feature_id=pf.feature_id";

			stmt1.close();
			stmt1 = conn1.prepareStatement(sql1);
			stmt1.setString(1, uniProtId);

			ResultSet results3 = stmt1.executeQuery();

			while(results3.next()) {

				int start = results3.getInt("start");
				int stop = results3.getInt("stop");
				String featureType = results3.getString("feature_type");
				String featureDesc = results3.getString("feature_desc");

				Feature feature = new Feature(start, stop, featureType, featureDesc);

				uniProtExonAlignment.features.add(feature);
			}
		}
		catch (Exception e) {
			logger.error("Error getting UniProt - exon alignment "+sql1+", "+sql2, e);
			throw e;
		}
		finally {
			try { if (stmt1 != null) stmt1.close(); } catch (Throwable e1) { }
			try { if (stmt2 != null) stmt2.close(); } catch (Throwable e1) { }
		}

		return uniProtExonAlignment;
	}
	
	public static HashMap<String, Double> getSamplePSIsForGroupEvent(int groupID, int asID) {

		Statement stmt = null;
		String sql = null;
		HashMap<String, Double> output = new HashMap<String, Double>();
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// Only samples with at least two included or two excluded counts for this event are
			// returned, so events with few reads are left out.
			sql = "SELECT sample.name, as_counts.psi FROM as_counts, group_memb, sample " + 
				  "WHERE group_memb.sample_id = as_counts.sample_id " + 
				  "AND group_memb.group_id = "+groupID+ " " +
				  "AND (as_counts.included_counts >= 2 OR as_counts.excluded_counts >= 2) " +
				  "AND as_counts.as_id = " + asID + " " +
				  "AND sample.sample_id = as_counts.sample_id";

			ResultSet results = stmt.executeQuery(sql);

			while (results.next()) {
				// Keys are sample names, so a later row with the same name replaces the earlier
				// value.
				output.put(results.getString("name"), results.getDouble("psi"));
			}
		}
		catch (Exception e) {
			// Errors are printed rather than thrown, so callers get whatever rows were read before
			// the failure, or an empty map.
			e.printStackTrace();
		}
		finally {
			try { if (stmt != null) stmt.close(); } catch (Throwable e1) { }
		}

		return output;
	}

}
