package gartevex.analyze.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.Feature;

public class AnalyzeDB {
    static Logger logger = Logger.getRootLogger();

    static HashMap<String, Connection> connections = new HashMap<String, Connection>();
    static String sgDatabase;
    static Configuration featureTypeConfig = null;
    static Configuration config = null;
    public static boolean usingRatway = false;

    /*************************
     *
     * get version information and basic db/sample info
     *
     ***********************/
    public static String getVersion() throws Exception {
        Statement stmt = null;
        String sql = null;
        String version = "";
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select current from version";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                version = results.getString(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting version " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return version;
    }

    public static String getSpecies(int sample_id) throws Exception {
        Statement stmt = null;
        String sql = null;
        String species = "";
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select species from sample where sample_id = " + sample_id;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                species = results.getString(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting species " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return species;
    }

    public static String getSampleName(int sample_id) throws Exception {
        Statement stmt = null;
        String sql = null;
        String name = "";
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select name from sample where sample_id = " + sample_id;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                name = results.getString(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting sample name " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }

        }
        return name;
    }

    public static int getSampleID(int studyID, String sampleName) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        int id = -1;
        try {				// maybe the name IS the id
            id = Integer.valueOf(sampleName);
        } catch (NumberFormatException e) {
            try {
                Connection conn = getConnection(getSGName());
                sql = "select sample_id from sample where name = ? and study_id = " + studyID;
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, sampleName);
                ResultSet results = stmt.executeQuery();
                while (results.next()) {
                    id = results.getInt(1);
                    break;
                }
            } catch (Exception e1) {
                logger.error("Error selecting sample id " + sql, e1);
                throw e;
            } finally {
                try {
                    stmt.close();
                    releaseConnection(getSGName());
                } catch (Throwable e1) {
                    // ignore
                }
            }
        }
        return id;
    }

    public static int getAlignedReads(int sample_id) throws Exception {
        Statement stmt = null;
        String sql = null;
        int aligned = 0;
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select alignedReads from sample where sample_id = " + sample_id;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                aligned = results.getInt(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting aligned reads for a sample " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return aligned;
    }

    public static String getExonName(int exon_id) {
        Statement stmt = null;
        String sql = null;
        String exon_name = "";
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select exon_name from exon where exon_id = " + exon_id;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                exon_name = results.getString(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting exon number " + sql, e);
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return exon_name;
    }

    public static int getCompareID(int studyID, int samp1, int samp2) throws Exception {
        Statement stmt = null;
        String sql = null;
        int id = -1;
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select comp_id from comparison where sample1_id = " + samp1 + " and sample2_id = " + samp2
                            + " and study_id = " + studyID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                id = results.getInt(1);
                break;
            }
        } catch (Exception e) {
            logger.error("Error selecting sample id " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return id;
    }

    /*************************
     *
     * method for getting exon info
     *
     ***********************/
    public static HashMap<Integer, Integer> getExonSizes(String species) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        HashMap<Integer, Integer> exSizes = new HashMap<Integer, Integer>();
        try {
            Connection conn = getConnection(getSGName());
            sql = "select exon_id, graph_stop - graph_start + 1 from exon e, graph g where e.graph_id = " +
                            "g.graph_id and g.species = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            ResultSet results = stmt.executeQuery();
            while (results.next()) {
                exSizes.put(results.getInt(1), results.getInt(2));
            }
        } catch (Exception e) {
            logger.error("Error getting exons " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return exSizes;
    }

    public static HashMap<Integer, Integer> getOPKMExonSizes(String species, int spliceLen) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        HashMap<Integer, Integer> exSizes = new HashMap<Integer, Integer>();
        TreeSet<Integer> middleExons = new TreeSet<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            sql = "select distinct e.exon_id from graph g, exon e, splice s1, splice s2 where e.graph_id = " +
                            "g.graph_id and g.species = ? " +
                            "and e.exon_id = s1.exon_id and e.exon_id = s2.splice_to_exon_id";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            ResultSet results = stmt.executeQuery();
            while (results.next()) {
                middleExons.add(results.getInt(1));
            }
            stmt.close();

            sql = "select exon_id, graph_stop - graph_start + 1 from exon e, graph g where e.graph_id = " +
                            "g.graph_id and g.species = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            results = stmt.executeQuery();
            while (results.next()) {
                int exonId = results.getInt(1);
                if (middleExons.contains(exonId))
                    exSizes.put(results.getInt(1), results.getInt(2) + spliceLen);
                else
                    exSizes.put(results.getInt(1), results.getInt(2) + spliceLen / 2);

            }
        } catch (Exception e) {
            logger.error("Error getting exons " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
                releaseConnection(getSGName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return exSizes;
    }

    public static ArrayList<Integer> getAllGraphIDs(String species) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            sql = "select graph_id from graph g where g.species = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            ResultSet results = stmt.executeQuery();
            while (results.next()) {
                graphIDs.add(results.getInt(1));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static ArrayList<Integer> getAllGraphIDsFromGeneCountsForSampleID(int sampleID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select graph_id from gene_counts where sample_id = " + sampleID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDs.add(results.getInt("graph_id"));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static ArrayList<Integer> getAllGraphIDsFromGroupGeneCountsForGroupID(int groupID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select graph_id from group_gene_counts where group_id = " + groupID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDs.add(results.getInt("graph_id"));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static ArrayList<Integer> getAllGraphIDsFromGeneCmpForCompID(int compID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select graph_id from gene_cmp where comp_id = " + compID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDs.add(results.getInt("graph_id"));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static ArrayList<Integer> getAllGraphIDsFromGroupGeneCmpForGpcompID(int gpcompID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select graph_id from group_gene_cmp where gpcomp_id = " + gpcompID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDs.add(results.getInt("graph_id"));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static ArrayList<Integer> getExonIDs(int graphID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> exonIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select exon_id from exon e where e.graph_id = " + graphID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                exonIDs.add(results.getInt(1));
            }
        } catch (Exception e) {
            logger.error("Error exon IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return exonIDs;
    }

    /*************************
     *
     * methods for getting protein/feature info
     *
     ***********************/
    public static HashMap<Integer, String> getGraphIDUniProtIDMap() throws Exception {
        Statement stmt = null;
        String sql = null;
        HashMap<Integer, String> graphIDUniProtIDMap = new HashMap<Integer, String>();

        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select graph_id, uniprot_id from graph_uniprot_map";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDUniProtIDMap.put(results.getInt("graph_id"), results.getString("uniprot_id"));
            }
        } catch (Exception e) {
            logger.error("Error getting graphIDUniProtIDMap " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDUniProtIDMap;
    }

    public static ArrayList<Integer> getAllGraphIDsWithReads(int sampleID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> graphIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select distinct(graph_id) from exon e, exon_counts c where c.sample_id = " + sampleID
                            + " and c.exon_id = e.exon_id";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                graphIDs.add(results.getInt(1));
            }
        } catch (Exception e) {
            logger.error("Error getting graph IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return graphIDs;
    }

    public static int getStudyIDByName(String name) throws Exception {
        int studyid = -1;
        PreparedStatement stmt = null;
        String sql = null;
        try {
            Connection conn = getConnection(getSGName());
            sql = "SELECT * FROM sample_study WHERE study_name = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, name);
            ResultSet results = stmt.executeQuery();
            while (results.next()) {
                studyid = results.getInt("study_id");
                break;
            }
        } catch (Exception e) {
            logger.error("Error getting study IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return studyid;
    }

    public static ArrayList<Feature> getFeaturesForGraphID(int graphID) throws Exception {
        String uniProtID = null;
        Statement mapStmt = null;
        Statement featureStmt = null;
        Statement descStmt = null;
        String mapSql = null;
        String featureSql = null;
        String descSql = null;
        ArrayList<Feature> features = new ArrayList<Feature>();
        try {
            Connection conn = getConnection(getSGName());
            mapStmt = conn.createStatement();
            featureStmt = conn.createStatement();
            descStmt = conn.createStatement();
            mapSql = "select uniprot_id from graph_uniprot_map where graph_id = " + graphID;
            ResultSet mapResults = mapStmt.executeQuery(mapSql);
            while (mapResults.next()) {
                uniProtID = mapResults.getString("uniprot_id");
                break;
            } // at most one uniprot id
            if (uniProtID != null) { // has a uniprot id
                featureSql = "select feature_id, start, stop from uniprot_feature_ref where uniprot_id = '"
                                + uniProtID + "'";
                ResultSet featureResults = featureStmt.executeQuery(featureSql);
                while (featureResults.next()) {
                    int featureID = featureResults.getInt("feature_id");
                    int start = featureResults.getInt("start");
                    int stop = featureResults.getInt("stop");
                    Feature feature = new Feature();
                    feature.iId = featureID;
                    feature.iBegin = start;
                    feature.iEnd = stop;
                    descSql = "select feature_type, feature_desc, priority from protein_feature_ref where feature_id = "
                                    + featureID;
                    ResultSet descResults = descStmt.executeQuery(descSql);
                    while (descResults.next()) {
                        String featureType = descResults.getString("feature_type");
                        String featureDesc = descResults.getString("feature_desc");
                        int priority = descResults.getInt("priority");
                        feature.sUniProtId = uniProtID;
                        feature.sType = featureType;
                        feature.sDescription = featureDesc;
                        feature.iPriority = priority;
                        features.add(feature);
                        break;
                    } // only one description/priority per feature
                }
            } // collected all features for graph
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1); // Something is very rotten.
        } finally {
            mapStmt.close();
            featureStmt.close();
            descStmt.close();
        }
        // filter out unreliable features
        if (config == null) {
            config = new PropertiesConfiguration();
            config.setConfigurationName("SGAnalyzer");
            config.load(true);
        }
        // Load the protein_feature_identity_cutoff configuration.
        if (featureTypeConfig == null) {
            featureTypeConfig = new PropertiesConfiguration();
            featureTypeConfig.setConfigurationName("protein_feature_identity_cutoff");
            featureTypeConfig.load(true);
        }
        for (int i = 0; i < features.size();) {
            Feature feature = features.get(i);
            String value = featureTypeConfig.getString(feature.sType, null);
            if (value == null) {
                features.remove(i);
                continue;
            }
            String[] pokens = value.split(",");
            String identityCutoffGroup = pokens[1];
            if (identityCutoffGroup.equals("functional")) {
                feature.nature = Feature.natures.FUNCTIONAL;
                // Get current value of functional feature filter cutoff.
                feature.dIdentityCutoff = config.getDouble("FeatureIdentityCutoffFunctional");
            } else if (identityCutoffGroup.equals("structural")) {
                feature.nature = Feature.natures.STRUCTURAL;
                // Get current value of structural feature filter cutoff.
                feature.dIdentityCutoff = config.getDouble("FeatureIdentityCutoffStructural");
            }
            i++;
        }
        return features;
    }

    /*************************
     *
     * get all the exon and splice IDs within graph
     *
     ***********************/
    public static ArrayList<Integer> getAllExonId(int graphID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> exonIDs = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select exon_id from exon e where e.graph_id = " + graphID;
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                exonIDs.add(results.getInt(1));
            }
        } catch (Exception e) {
            logger.error("Error getting exon IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return exonIDs;
    }

    public static ArrayList<Integer> getAllSpliceId(int graphID) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<Integer> spliceList = new ArrayList<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            sql = "select splice_id from splice s, exon e where e.graph_id = " + graphID
                            + " and s.exon_id = e.exon_id";
            ResultSet results = stmt.executeQuery(sql);
            while (results.next()) {
                int spliceID = results.getInt(1);
                spliceList.add(spliceID);
            }
        } catch (Exception e) {
            logger.error("Error getting splice IDs " + sql, e);
            throw e;
        } finally {
            try {
                stmt.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        return spliceList;
    }
}
