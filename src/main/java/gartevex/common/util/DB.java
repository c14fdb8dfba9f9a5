/*
 * Runs SQL for a splice-analysis tool against the database named by getSGName(). It checks
 * connectivity and whether tables exist, lists tables and grants, and reads per-sample splice and
 * exon statistics for a group. It also maintains groups, group membership, group comparisons,
 * annotation rows and protein feature lookups. Every method follows one pattern: reassign the
 * shared static conn from getConnection(getSGName()), create a statement, read or update, then
 * close the statement in a finally block while the connection stays open. Apart from
 * connectionValid, failures are logged through the root logger and rethrown wrapped in a plain
 * Exception, with the original error kept as the cause.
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
      int noFeature=results.getInt(1);
      return noFeature;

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
}
