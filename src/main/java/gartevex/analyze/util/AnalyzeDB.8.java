package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import gartevex.analyze.sciobj.group.AttribGroupCounts;
import gartevex.analyze.sciobj.group.IsoformGroupCounts;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;

public class AnalyzeDB {
    static Logger logger = Logger.getRootLogger();

    public static ArrayList<AttribGroupCounts> getAttribGroupStats(int groupID_1, int groupID_2) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<AttribGroupCounts> attribList = new ArrayList<AttribGroupCounts>();
        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
            // Get all of the attributes that are in group 1, then add in any
            // attributes that are in group 2 but NOT in group 1.
            sql = "SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, s1.avg_reads, s2.avg_reads, " +
                  "s1.avg_opkm, s2.avg_opkm, s1.avg_ratio, s2.avg_ratio, s1.ratio_std, s2.ratio_std, " +
                  "s1.num_samples, s2.num_samples " +
                  "FROM exon e, attribute a, group_attrib_counts s1 LEFT JOIN group_attrib_counts s2 ON    (s2.group_id =  " +
                  groupID_2 + " and s1.attrib_id = s2.attrib_id) " +
                  "WHERE s1.group_id = " + groupID_1 + "  and s1.attrib_id = a.attrib_id " +
                  "and a.exon_id = e.exon_id";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                AttribGroupCounts ac = new AttribGroupCounts(results.getInt(1), results.getInt(2), results.getInt(3),
                                           results.getString(4), results.getDouble(5), results.getDouble(6),
                                           results.getDouble(7), results.getDouble(8), results.getDouble(9),
                                           results.getDouble(10), results.getDouble(11), results.getDouble(12),
                                           results.getInt(13), results.getInt(14));
                attribList.add(ac);
            }
            // Now add in the ones for group 2 that aren't matched with group 1
            sql = "SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, 0, s2.avg_reads, " +
                  "0, s2.avg_opkm, 0, s2.avg_ratio, 0, s2.ratio_std, 0, s2.num_samples " +
                  "FROM exon e, attribute a, group_attrib_counts s2  WHERE s2.group_id = " +
                  groupID_2 + "  and s2.attrib_id = a.attrib_id " +
                  "and a.exon_id = e.exon_id and s2.attrib_id NOT IN " +
                  "(SELECT attrib_id FROM group_attrib_counts c WHERE c.group_id = " + groupID_1 + ")";
            results = stmt.executeQuery(sql);
            while (results.next()) {
                AttribGroupCounts ac = new AttribGroupCounts(results.getInt(1), results.getInt(2), results.getInt(3),
                                           results.getString(4), results.getDouble(5), results.getDouble(6),
                                           results.getDouble(7), results.getDouble(8), results.getDouble(9),
                                           results.getDouble(10), results.getDouble(11), results.getDouble(12),
                                           results.getInt(13), results.getInt(14));
                attribList.add(ac);
            }

        } catch (Exception e) {
            logger.error("Error getting attribute counts for groups " + sql, e);
            throw e;
        } finally {
            try {
               stmt.close();
            } catch (Throwable e) {
            }
        }

        return attribList;
    }

    public static void insertAttribGroupCmp(String attrCmpFile) throws Exception {
        Statement stmt = null;
        String sql = null;
        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "LOAD DATA LOCAL INFILE '" +
                  doubleEscape(attrCmpFile) +
                  "' INTO TABLE group_attrib_cmp";
            stmt.execute(sql);
        } catch (Exception e) {
            logger.error("Error loading attrib counts file: " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                AnalyzeDB.releaseConnection(getSGName());
            } catch (Throwable e) {}
        }
    }

    public static ArrayList<IsoformGroupCounts> getIsoformGroupStats(int groupID_1, int groupID_2) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<IsoformGroupCounts> isoList = new ArrayList<IsoformGroupCounts>();
        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
             // Get all of the isoforms that are in group 1, then add in any
            // isoforms that are in group 2 but NOT in group 1.
            sql = "select i.graph_id, i.isoform_id, i.nmd, i1.percentage, i2.percentage, i.prot_seq, " +
                  "i1.pct_std, i2.pct_std, i1.num_samples, i2.num_samples " +
                  "from isoform i, group_isoform_counts i1 left join group_isoform_counts i2 on     (i2.group_id =  " +
                  groupID_2 + " and i1.isoform_id = i2.isoform_id) " +
                  "where i1.group_id = " + groupID_1 + " and i.isoform_id = i1.isoform_id ";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                IsoformGroupCounts isoCnt = new IsoformGroupCounts(results.getInt(1), results.getInt(2), results.getInt(3),
                                            results.getDouble(4), results.getDouble(5), results.getString(6),
                                            results.getDouble(7), results.getDouble(8), results.getInt(9), results.getInt(10));
                isoList.add(isoCnt);
            }
            // Now add in the ones for group 2 that aren't matched with group 1
            sql = "select i.graph_id, i.isoform_id, i.nmd, 0.0, i2.percentage, i.prot_seq, 0, i2.pct_std, 0, i2.num_samples " +
                  "from isoform i, group_isoform_counts i2 where i2.group_id = " + groupID_2 + " and i.isoform_id = i2.isoform_id " +
                  "and i2.isoform_id not in (select isoform_id from group_isoform_counts c where c.group_id = " + groupID_1 + ")";
            results = stmt.executeQuery(sql);
            while (results.next()) {
                IsoformGroupCounts isoCnt = new IsoformGroupCounts(results.getInt(1), results.getInt(2), results.getInt(3),
                                            results.getDouble(4), results.getDouble(5), results.getString(6),
                                            results.getDouble(7), results.getDouble(8), results.getInt(9), results.getInt(10));
                isoList.add(isoCnt);
            }

        } catch (Exception e) {
            logger.error("Error getting isoform counts from groups " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {}
        }

        return isoList;
    }

    public static void insertIsoformGroupCmp(String isoCmpFile) throws Exception {
        Statement stmt = null;
        String sql = null;

        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "LOAD DATA LOCAL INFILE '" +
                  doubleEscape(isoCmpFile) +
                  "' INTO TABLE group_isoform_cmp";
            stmt.execute(sql);
        } catch (Exception e) {
            logger.error("Error loading isoform group counts file: " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                AnalyzeDB.releaseConnection(getSGName());
            } catch (Throwable e) {}
        }
    }

    public static void insertGeneGroupCmp(String geneCmpFile) throws Exception {
        Statement stmt = null;
        String sql = null;

        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "LOAD DATA LOCAL INFILE '" +
                  AnalyzeDB.doubleEscape(geneCmpFile) +
                  "' INTO TABLE group_gene_cmp";
            stmt.execute(sql);
        } catch (Exception e) {
            logger.error("Error loading gene counts file: " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                AnalyzeDB.releaseConnection(getSGName());
            } catch (Throwable e) {}
        }
    }

    public static void clearAnnoTablesForGroup(int study_id) throws Exception{
        Statement stmt = null;
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            stmt.executeUpdate("DELETE FROM anno WHERE study_id = "
                    + study_id);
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

    public static void loadSampleAnnotationsForGroup(AttributeRelation atr, int study_id) throws Exception {
        Statement stmt = null;
        String sql = null;

        try {
            clearAnnoTablesForGroup(study_id);
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            HashMap<Integer,HashMap<String,Integer>> annocatdict = new HashMap<Integer,HashMap<String,Integer>>();
            // store the annotation definitions (and categories) of every non-sample column
            for (int i = 0; i < atr.columns_.size();i++){
                if (i == atr.samplecol_){
                    continue;
                }
                String strname = atr.columns_.get(i).attrib_.name_;
                    if (strname.length() > 100){
                        strname = strname.substring(0, 100);
                    }
                if (atr.columns_.get(i).attrib_ instanceof StringAttribute){
                    sql = "INSERT INTO anno SET anno_name = ?, anno_type=\"string\", study_id = ?";
                    executeUpdate(conn, sql, strname, study_id);
                }else if (atr.columns_.get(i).attrib_ instanceof NumericalAttribute){
                    sql = "INSERT INTO anno SET anno_name = ?, anno_type=\"numeric\", study_id = ?";
                    executeUpdate(conn, sql, strname, study_id);
                }else{
                    sql = "INSERT INTO anno SET anno_name = ?, anno_type=\"categorical\", study_id = ?";
                    executeUpdate(conn, sql, strname, study_id);
                    sql = "SELECT anno_id FROM anno WHERE anno_name = ? AND study_id = ?";
                    int annoid = -1;
                    PreparedStatement idStmt = conn.prepareStatement(sql);
                    try {
                        idStmt.setString(1, strname);
                        idStmt.setInt(2, study_id);
                        ResultSet idResults = idStmt.executeQuery();
                        while (idResults.next()){
                           annoid = idResults.getInt(1);
                        }
                    } finally {
                        idStmt.close();
                    }
                    int index = 1;
                    Iterator<String> iter = ((CategoricalAttribute)atr.columns_.get(i).attrib_).Category_.iterator();
                    while (iter.hasNext()){
                        String cat = iter.next();
                        String strcontent = cat;
                        if (strcontent.length() > 50){
                            strcontent = strcontent.substring(0,50);
                        }
                        sql = "INSERT INTO anno_cat SET anno_id = ?, cat_name = ?, cat_id = ?";
                        executeUpdate(conn, sql, annoid, strcontent, index);
                        index++;
                    }
                    // remember the category ids of this annotation
                    HashMap<String,Integer> catdict = new HashMap<String,Integer>();
                    sql = "SELECT cat_name, cat_id FROM anno_cat WHERE anno_id =" + annoid + ";";
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next()){
                        catdict.put(results.getString(1), results.getInt(2));
                    }
                    annocatdict.put(annoid, catdict);
                }
            }
              //read the table that has been created just now and store annotation in a hash map
              HashMap<String,Integer> annodict = new HashMap<String,Integer>();
              sql = "SELECT anno_name, anno_id FROM anno WHERE study_id=" + study_id;
              ResultSet results = stmt.executeQuery(sql);
              while (results.next()){
                  annodict.put(results.getString(1), results.getInt(2));
              }
              HashMap<String,Integer> sampledict = new HashMap<String,Integer>();
              sql = "SELECT name, sample_id FROM sample WHERE study_id=" + study_id;
              results = stmt.executeQuery(sql);
              while (results.next()){
                  sampledict.put(results.getString(1), results.getInt(2));
              }

              //store the annotation values of each known sample row by row
              for (Integer row : atr.rows_){
                 String samplename = (String)atr.columns_.get(atr.samplecol_).getRow(row);
                 if (sampledict.containsKey(samplename)){
                    int sampleid = sampledict.get(samplename);
                    for (int i = 0; i < atr.columns_.size(); i++){
                        if (i == atr.samplecol_){
                            continue;
                        }
                        if (!annodict.containsKey(atr.columns_.get(i).attrib_.name_)){
                            continue;
                        }
                        int annoid = annodict.get(atr.columns_.get(i).attrib_.name_);
                        Object value;
                        if (atr.columns_.get(i).attrib_ instanceof StringAttribute){
                            String strcontent = (String)atr.columns_.get(i).getRow(row);
                            if (strcontent != null && strcontent.length() > 50){
                                strcontent = strcontent.substring(0,50);
                            }
                            sql = "INSERT INTO sample_anno SET sample_id = ?, anno_id = ?, str_val = ?";
                            value = strcontent;
                        }else if (atr.columns_.get(i).attrib_ instanceof NumericalAttribute){
                            sql = "INSERT INTO sample_anno SET sample_id = ?, anno_id = ?, num_val = ?";
                            value = atr.columns_.get(i).getRow(row);
                        }else{
                            sql = "INSERT INTO sample_anno SET sample_id = ?, anno_id = ?, cat_id = ?";
                            value = annocatdict.get(annoid).get(atr.columns_.get(i).getRow(row));
                        }
                        executeUpdate(conn, sql, sampleid, annoid, value);
                    }
                }
            }
        } catch (SQLException se) {
            String msg = "Error in loadSampleAnnotationsForGroup: " + sql;
            logger.error(msg);
        } catch (Exception e) {
            logger.error(e);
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

    private static int executeUpdate(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int p = 0; p < params.length; p++) {
                ps.setObject(p + 1, params[p]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    public static ArrayList<Integer> getSampleFromAnnot(String study, String annoClause) throws Exception {

        Statement stmt = null;
        String table = study + "_anno";
        ArrayList<Integer> samples = new ArrayList<Integer>();

        try {
            Connection conn = AnalyzeDB.getConnection(getSGName());
            stmt = conn.createStatement();
            ResultSet results = stmt.executeQuery("select sample_id from " + table + " where " + annoClause);
            while (results.next()) {
                samples.add(results.getInt(1));
            }
            return samples;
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

    public static void createStudyAnnot(String study) throws Exception {

        Statement stmt = null;
        int study_id = getSampleStudyID(study);

        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            String table = study + "_anno";
            stmt.execute("drop table if exists " + table);
            StringBuffer createTab = new StringBuffer("create table " + table + " (sample_id int");
            ArrayList<String> annos = new ArrayList<String>();
            ResultSet results = stmt.executeQuery("select anno_name, anno_type, anno_id from anno where study_id = " + study_id);
            while (results.next()) {
                createTab.append(", " + quoteIdentifier(results.getString(1)) + " ");
                String type = results.getString(2);
                if (type.equals("numeric")) {
                    createTab.append("FLOAT");
                } else {
                    createTab.append("VARCHAR(100)");
                }
                annos.add(results.getString(1) + ":" + results.getString(2) + ":" + results.getInt(3));
            }
            createTab.append(")");
            stmt.execute(createTab.toString());
            stmt.execute("insert into " + table + " (sample_id) select distinct sample_id from anno a, sample_anno s where a.study_id = " + study_id + " and a.anno_id = s.anno_id");
            for (String anno : annos) {
                String[] annoFields = anno.split(":");
                if (annoFields[1].equals("string")) {
                    stmt.execute("update " + table + " t, sample_anno s set t." + quoteIdentifier(annoFields[0]) + " = s.str_val where t.sample_id = s.sample_id and s.anno_id = " + annoFields[2]);
                } else if (annoFields[1].equals("numeric")) {
                    stmt.execute("update " + table + " t, sample_anno s set t." + quoteIdentifier(annoFields[0]) + " = s.num_val where t.sample_id = s.sample_id and s.anno_id = " + annoFields[2]);
                } else if (annoFields[1].equals("categorical")) {
                    stmt.execute("update " + table + " t, sample_anno s, anno_cat c set t." + quoteIdentifier(annoFields[0]) + " = c.cat_name where t.sample_id = s.sample_id and s.anno_id = " + annoFields[2] + " and s.anno_id = c.anno_id and s.cat_id = c.cat_id");
                }
            }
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

    public static int getSpliceForExons(ArrayList<Integer> exons) throws Exception {

        Statement stmt = null;
        String sql = null;
        int spliceId = -1;

        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select splice_id from splice where exon_id = " + exons.get(0) + " AND splice_to_exon_id = " +
                   exons.get(1) + ";";
            ResultSet results = stmt.executeQuery(sql);
            if (results.next()) {
                spliceId = results.getInt(1);
            }
           
        } catch (Exception e) {
            logger.error("Error retrieving splice ID for exon junction: " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                AnalyzeDB.releaseConnection(getSGName());
            } catch (Throwable e) {
            }
        }

        return spliceId;
    }

}
