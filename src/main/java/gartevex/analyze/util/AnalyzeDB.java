/*
 */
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
import java.io.BufferedWriter;
import java.io.FileWriter;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.exonattrib.AttribType;
import java.sql.SQLException;
import java.util.Map;
import gartevex.analyze.sciobj.AttribCounts;
import gartevex.analyze.sciobj.ExonCounts;
import gartevex.analyze.sciobj.FeatureCounts;
import gartevex.analyze.sciobj.GeneCounts;
import gartevex.analyze.sciobj.IsoformCounts;
import gartevex.analyze.sciobj.SpliceCounts;
import gartevex.common.sciobject.FeatureType;
import java.util.List;
import gartevex.analyze.splicedetect.data.ASInfo;
import gartevex.common.sciobject.SpliceType;
import gartevex.analyze.sciobj.group.ExonGroupCounts;
import gartevex.analyze.sciobj.group.GeneGroupCounts;
import gartevex.analyze.sciobj.group.SpliceGroupCounts;
import java.util.Iterator;
import gartevex.analyze.sciobj.group.AttribGroupCounts;
import gartevex.analyze.sciobj.group.IsoformGroupCounts;
import gartevex.common.file.arff.AttributeRelation;
import gartevex.common.file.arff.CategoricalAttribute;
import gartevex.common.file.arff.NumericalAttribute;
import gartevex.common.file.arff.StringAttribute;
import java.sql.DriverManager;
import gartevex.analyze.splicedetect.data.DataCompareAS;
import gartevex.analyze.splicedetect.data.DataGroupCompareAS;

/**
 * This class provides a set of APIs to access the database
 *
 * Database helpers that load data files and insert, query, clear or create
 * tables for splicing analysis.
 */
public class AnalyzeDB {
    /**
     * Shared logger for the whole class; most failing queries log the SQL text they were running
     * here before the exception is rethrown.
     */
    static Logger logger = Logger.getRootLogger();

    /**
     * Open connections keyed by database name. getConnection hands back a cached entry, and
     * releaseConnection removes and closes it, so the next call opens a fresh one. Methods that
     * release in their finally block force a new connection for the next caller. Methods that do
     * not release leave the connection cached for later calls. The map is a plain HashMap with no
     * locking, so concurrent callers share entries unguarded.
     */
    static HashMap<String, Connection> connections = new HashMap<String, Connection>();
    /**
     * Database name resolved once by getSGName and reused afterwards. It stays null if the
     * configuration lookup failed, so each later call to getSGName retries the lookup.
     */
    static String sgDatabase;
    /**
     * Per-feature-type settings, loaded on first use by getFeaturesForGraphID and kept for every
     * later call. Each value is a comma-separated string whose second field names the
     * identity-cutoff group ("functional" or "structural").
     */
    static Configuration featureTypeConfig = null;
    /**
     * Analyzer settings, loaded on first use by getFeaturesForGraphID. Only the two feature
     * identity cutoffs are read from it in this class.
     */
    static Configuration config = null;
    /**
     * Set by getConnection only when it has to load a driver class by name: true for a URL
     * containing "ratway", false for one containing "mysql". When a driver for the URL is already
     * registered, the flag keeps its previous value.
     */
    public static boolean usingRatway = false;

    /*************************
     *
     * get version information and basic db/sample info
     *
     ***********************/
    public static String getVersion() throws Exception {
        // Reads the current column of the version table and keeps only the first row; an empty
        // table gives "". The finally block closes the statement and releases the cached
        // connection. If the connection could not be opened, stmt is still null, so the close
        // throws and the release is skipped along with it.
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

    /**
     * Looks up the species stored for one sample id and returns "" when no sample has that id.
     * Like getVersion, it releases the connection afterwards, so the next database call
     * reconnects.
     */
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

    /**
     * Returns the name of the sample with this id, or "" when the id is unknown. The connection is
     * released in the finally block.
     */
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

    /**
     * Resolves a sample name inside a study to its sample_id and returns -1 when nothing matches.
     * The lookup is by name and study together, because the same study id is concatenated into the
     * query.
     */
    public static int getSampleID(int studyID, String sampleName) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        int id = -1;
        try {				// maybe the name IS the id
            // A name that parses as an integer is returned as the id with no query and no check
            // against studyID. For example, "42" gives 42 even if no sample 42 exists in that
            // study.
            id = Integer.valueOf(sampleName);
        } catch (NumberFormatException e) {
            try {
                Connection conn = getConnection(getSGName());
                // The name is bound as a parameter, while the numeric study id is concatenated
                // into the SQL text.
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
                throw e1;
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

    /**
     * Returns alignedReads for one sample, or 0 when the sample does not exist. insertSample
     * writes this column with setLong into an INT column.
     */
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

    /**
     * Unlike its neighbours, this method declares no exception. A failure is logged and "" is
     * returned, and the connection stays cached because nothing here releases it.
     */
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

    /**
     * Finds the comparison whose sample1_id and sample2_id match in that order, within a study.
     * Swapping samp1 and samp2 looks up a different pair. Returns -1 when no row matches.
     */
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
        // Maps each exon of a species to its length in graph coordinates, counting both ends. For
        // example, graph_start 100 and graph_stop 149 give 50. The species filter is applied
        // through the exon's graph.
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

    /**
     * Like getExonSizes, but each length is padded by junction length. Exons that both receive and
     * emit a splice get the full spliceLen added. All other exons get half of it.
     */
    public static HashMap<Integer, Integer> getOPKMExonSizes(String species, int spliceLen) throws Exception {
        PreparedStatement stmt = null;
        String sql = null;
        HashMap<Integer, Integer> exSizes = new HashMap<Integer, Integer>();
        // Exon ids that appear both as a splice source and as a splice target; filled by the first
        // query.
        TreeSet<Integer> middleExons = new TreeSet<Integer>();
        try {
            Connection conn = getConnection(getSGName());
            // An exon qualifies when some splice leaves it (s1.exon_id) and some splice enters it
            // (s2.splice_to_exon_id). DISTINCT collapses the repeats produced by joining two
            // splice rows per exon.
            sql = "select distinct e.exon_id from graph g, exon e, splice s1, splice s2 where e.graph_id = " +
                            "g.graph_id and g.species = ? " +
                            "and e.exon_id = s1.exon_id and e.exon_id = s2.splice_to_exon_id";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            ResultSet results = stmt.executeQuery();
            while (results.next()) {
                middleExons.add(results.getInt(1));
            }
            // The first statement is closed here before stmt is reassigned, because the finally
            // block only closes the second one.
            stmt.close();

            sql = "select exon_id, graph_stop - graph_start + 1 from exon e, graph g where e.graph_id = " +
                            "g.graph_id and g.species = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, species);
            results = stmt.executeQuery();
            while (results.next()) {
                int exonId = results.getInt(1);
                // Example with spliceLen 75 and an exon 100 long: a middle exon maps to 175, and
                // any other exon maps to 100 + 37 = 137, because 75 / 2 is integer division.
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

    /**
     * Returns every graph id of a species in the order the database yields them. The connection is
     * left cached.
     */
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

    /**
     * Graph ids that have a gene_counts row for this sample. The table is not joined with graph,
     * so ids are returned whether or not the graph row still exists; getGraphIDsForSample adds
     * that join.
     */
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

    /**
     * Graph ids with a group_gene_counts row for the group, read straight from that table without
     * joining graph.
     */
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

    /**
     * Graph ids present in gene_cmp for one sample comparison, without a join to graph.
     */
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

    /**
     * Graph ids present in group_gene_cmp for one group comparison, without a join to graph.
     */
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

    /**
     * All exon ids of one graph. The query is the same as in getAllExonId.
     */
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
        // Loads the whole graph-to-UniProt table into memory. If a graph has several rows, the row
        // read last overwrites the earlier ones in the map.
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

    /**
     * Graphs with at least one exon_counts row for the sample. The ids come from the exon table
     * through the join, and DISTINCT returns each graph once.
     */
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

    /**
     * Returns -1 when no study has this name, whereas getSampleStudyID returns 0 in the same case,
     * so callers must test the sentinel of the method they used. Only the first matching row is
     * read.
     */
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

    /**
     * Builds the protein features for a graph's UniProt entry, then filters them by the
     * feature-type configuration. Three statements are used because executing a statement again
     * closes its open ResultSet. descStmt is re-run for every feature while featureResults is
     * still being read, so it cannot share a statement with it.
     */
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
            // Only the first mapped UniProt id is used; any further mapping rows are ignored.
            while (mapResults.next()) {
                uniProtID = mapResults.getString("uniprot_id");
                break;
            } // at most one uniprot id
            // Without a mapping, the list stays empty. The configuration is still loaded below and
            // an empty list is returned.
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
                    // A feature is added only when it has a row in protein_feature_ref. The break
                    // keeps just the first description row, so each feature is added at most once.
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
            // Any database failure here ends the JVM with status 1 instead of reaching the caller.
            e.printStackTrace();
            System.exit(1); // Something is very rotten.
        } finally {
            mapStmt.close();
            featureStmt.close();
            descStmt.close();
        }
        // filter out unreliable features
        if (config == null) {
            // Both configurations are loaded only on the first call and stored in static fields,
            // so every later call, from any caller, reuses the same settings until the process
            // ends.
            config = new PropertiesConfiguration();
            config.setConfigurationName("SGAnalyzer");
            config.load(true);
        }
        // Load the protein_feature_identity_cutoff configuration.
        if (featureTypeConfig == null) {
            // The property names in this configuration are the protein_feature_ref feature_type
            // strings; feature.sType is the key looked up below.
            featureTypeConfig = new PropertiesConfiguration();
            featureTypeConfig.setConfigurationName("protein_feature_identity_cutoff");
            featureTypeConfig.load(true);
        }
        // The index only advances when the current feature is kept. remove(i) shifts the next
        // feature into position i, so advancing after a removal would skip it.
        for (int i = 0; i < features.size();) {
            Feature feature = features.get(i);
            String value = featureTypeConfig.getString(feature.sType, null);
            // Feature types with no entry in the cutoff configuration are dropped from the result.
            if (value == null) {
                features.remove(i);
                continue;
            }
            // The value must contain at least two comma-separated fields, and the second one
            // selects the cutoff group. Example: "x,functional" gives FUNCTIONAL with the
            // FeatureIdentityCutoffFunctional value. A group that is neither "functional" nor
            // "structural" keeps the feature, but nature and dIdentityCutoff are not set here.
            String[] tokens = value.split(",");
            String identityCutoffGroup = tokens[1];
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
        // Returns all exon ids of a graph; the query is identical to getExonIDs. The connection is
        // not released.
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

    /**
     * Splice ids whose source exon belongs to the graph. The graph is reached through the source
     * exon only, never through the target exon.
     */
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


	/**
	 * This method gets all the splice graph splice denoted by the {@code spliceOut}
	 * parameter.
	 * 
	 * @param spliceOut
	 *            If this is true returns splice outs, otherwise returns splice ins.
	 * @throws Exception
	 */
	public static HashMap<Integer, ArrayList<Integer>> getAllSpliceByExon(int graphID, boolean spliceOut) 
		throws Exception {
		// Builds a map from exon id to the splice ids touching it. Example: splice 7 runs from
		// exon 3 to exon 5; with spliceOut true it is listed under key 3, and with false under key
		// 5. Exons with no splice in the chosen direction get no key.
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, ArrayList<Integer>> spliceList = new HashMap<Integer, ArrayList<Integer>>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Switching the join column decides whether e.exon_id is the source or the target of
			// each splice.
			String exonColumn = "exon_id";
			if (!spliceOut) {
				exonColumn = "splice_to_exon_id";
			}
			sql = "select e.exon_id, splice_id ";
			sql += "from splice s, exon e where e.graph_id = " + graphID + " ";
			sql += "and s." + exonColumn + " = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int exonID = results.getInt(1);
				int spliceID = results.getInt(2);
				if (spliceList.containsKey(exonID)) {
					spliceList.get(exonID).add(spliceID);
				} else {
					ArrayList<Integer> sIDs = new ArrayList<Integer>();
					sIDs.add(spliceID);
					spliceList.put(exonID, sIDs);
				}
			}
		} catch (Exception e) {
			logger.error("Error getting splice IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return (spliceList);
	}

	/**
	 * Fills a {@code HashMap} with all the attribute Ids of attribute type
	 * {@code type} on splice graph with id {@code graphID}, each mapped to its exon Id.
	 * 
	 * @param attribIDs
	 *            The map of attrib IDs to exon IDs that will be filled.
	 * @param graphID
	 *            The ID of the {@code SpliceGraph} that is being accessed
	 * @param type
	 *            The type of attribute that's needed.
	 * @throws Exception
	 */
	public static void getAttribId(HashMap<Integer, Integer> attribIDs, int graphID, AttribType type) throws Exception {
		// Adds entries to the caller's map instead of returning a new one. An entry with the same
		// attribute id is overwritten and other entries stay. The type's toString() text is placed
		// inside quotes in the SQL as the attrib_type value.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select attrib_id, a.exon_id from attribute a, exon e where e.graph_id = " + graphID;
			sql += " and a.exon_id = e.exon_id ";
			sql += "and attrib_type = '" + type.toString() + "'";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				attribIDs.put(results.getInt(1), results.getInt(2));
			}
		} catch (Exception e) {
			logger.error("Error getting attrib IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Tells whether the exon of id {@code exonID} has an attribute of
	 * type {@code type}
	 * 
	 * @param exonID
	 *            The id of the exon
	 * @param type
	 *            The type of the attribute need
	 * @return true if such an attribute exists.
	 */
	public static boolean hasAttrib(int exonID, AttribType type) throws Exception {
		// Only checks whether a first row exists. The return inside try still runs the finally
		// block, which closes the statement.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select attrib_id from attribute a where a.exon_id = " + exonID;
			sql += " and attrib_type = '" + type.toString() + "'";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error("Error getting attribs for exon " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}
	
	/**
	 * Gets the isoform id given the exon string
	 */
	public static int getIsoformId(int graphID, String exonString) throws Exception {
		// Matches exon_string exactly within one graph. Returns -1 when there is no match and the
		// first row when several match.
		PreparedStatement stmt = null;
		String sql = null;
		int isoformID = -1;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select isoform_id from isoform where graph_id = " + graphID ;
			sql += " and exon_string = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, exonString);
			ResultSet results = stmt.executeQuery();
			if (results.next()) {
				isoformID = results.getInt(1);
			} 
		} catch (Exception e) {
			logger.error("Error getting isoform ID " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return(isoformID);
	}
	

	/**
	 * Load the features of the isoform.
	 */
	public static void loadIsoformFeatures(SGIsoform iso) throws Exception {
		// Calls addIsoFeature once per isoform_feature row joined with its reference row, passing
		// columns in select order. Rows with no protein_feature_ref entry are dropped by the join.
		// Each call passes every row again; any deduplication is up to addIsoFeature.
		Statement stmt = null;
		String sql = null;

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select f.feature_id, r.feature_type, r.feature_desc, f.start, f.stop, f.identity, " +
					"r.priority, f.location, f.exon_name from " +
					"isoform_feature f, protein_feature_ref r where f.isoform_id = " + iso.id;
			sql += " and f.feature_id = r.feature_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int feature_id = results.getInt(1);
				String feature_type = results.getString(2);
				String feature_desc = results.getString(3);
				int start = results.getInt(4);
				int stop = results.getInt(5);
				double identity = results.getDouble(6);
				int priority = results.getInt(7);
				String location = results.getString(8);
				String exon_name = results.getString(9);
				iso.addIsoFeature(feature_id, feature_type, feature_desc, start, stop, identity, priority, location, exon_name);

			}
		} catch (Exception e) {
			logger.error("Error getting isoform features " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Load the boolean value NMD for the isoform
	 */
	public static void loadIsoformNMD(SGIsoform iso) throws Exception {
		// Sets NMD to true only when the column holds 1. It never sets false, so a value already
		// true on the object stays true; a missing isoform row leaves the object unchanged.
		Statement stmt = null;
		String sql = null;

		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select nmd from isoform where isoform_id = " + iso.id;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				int nmd = results.getInt(1);
				if(nmd == 1)
					iso.NMD = true;
			}
		} catch (Exception e) {
			logger.error("Error getting isoform nmd " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Return isoform IDs for a given graph ID
	 */

	public static ArrayList<Integer> getIsoformIDs(int graphID) throws Exception{
		// Returns every isoform id of a graph, in database order.
		ArrayList<Integer> isoformIDs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select isoform_id from isoform where graph_id = " + graphID;
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				isoformIDs.add(results.getInt(1));
			}
		} catch (Exception e) {
			logger.error("Error getting isoform IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return isoformIDs;
	}

	/**
	 * Return isoform UniProt IDs for a given graph ID
	 */
	public static ArrayList<String> getIsoformUniProtIds(int graphID) throws Exception
	{
		// Returns the raw isoform_uniprot_ids column once per mapping row of the graph, without
		// splitting it.
		ArrayList<String> isoformUniProtIds = new ArrayList<String>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select isoform_uniprot_ids from graph_uniprot_map where graph_id = " + graphID;
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				isoformUniProtIds.add(results.getString("isoform_uniprot_ids"));
			}
		} catch (Exception e) {
			logger.error("Error getting isoform IDs " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return isoformUniProtIds;
	}

	/**
	 * Return isoform protein seqs for a given isoform ID
	 */
	public static String getIsoformProtSeq(int isoformId) throws Exception
	{
		// Returns null when no isoform has this id, and the first row's prot_seq otherwise.
		Statement stmt = null;
		String sql = null;
		String protSeq = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select prot_seq from isoform where isoform_id = " + isoformId;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				protSeq = results.getString("prot_seq");
			}
		} catch (Exception e) {
			logger.error("Error getting isoform protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return protSeq;
	}

	/**
	 * Return Uniprot ID for a given graph ID
	 */
	public static String getUniProtIdForGraphId(int graphId) throws Exception
	{
		// Returns "" when the graph has no mapping, and the first mapped id otherwise.
		// getFeaturesForGraphID reads the same column.
		Statement stmt = null;
		String sql = null;
		String uniProtId = "";
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select uniprot_id from graph_uniprot_map where graph_id = " + graphId;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				uniProtId = results.getString("uniprot_id");
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt ID " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return uniProtId;
	}

	/**
	 * Write all UniProt IDs and their protein sequence to a FASTA file
	 */
	public static void writeAllUniProtProtSeqToAFastaFile(String filename) throws Exception
	{
		// The output file is created or truncated before the query runs, so a failed query leaves
		// an empty or partial file. Each record is a '>' header line with the UniProt id followed
		// by the sequence on one line, both ending in "\n".
		Statement stmt = null;
		String sql = null;
		BufferedWriter wf = new BufferedWriter(new FileWriter(filename));
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select uniprot_id, prot_seq from uniprot_prot_seq";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				String uniprot_id = results.getString("uniprot_id");
				String prot_seq = results.getString("prot_seq");
				wf.write(">" + uniprot_id + "\n");
				wf.write(prot_seq + "\n");
			}
			// This close flushes the buffered output. The second close in finally has no effect on
			// a writer that is already closed.
			wf.close();
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				wf.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Return UniProt protein sequence for a given UniProtID
	 */
	public static String getUniProtProtSeq(String uniProtId) throws Exception
	{
		// Returns null when the id is not in uniprot_prot_seq. The id is bound as a parameter.
		PreparedStatement stmt = null;
		String sql = null;
		String prot_seq = null;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select prot_seq from uniprot_prot_seq where uniprot_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, uniProtId);
			ResultSet results = stmt.executeQuery();
			if (results.next()) {
				prot_seq = results.getString("prot_seq");
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return prot_seq;
	}

	/**
	 * Return UniProt features (homologous to SGIsoform features) for a given UniProtID
	 */
	public static ArrayList<Feature> getFeaturesForUniProtId (String uniProtId) throws Exception
	{
		// Both statements are created before the try, so a failure while obtaining them propagates
		// without being logged and without being closed.
		PreparedStatement stmt = null;
		Statement sub_stmt = null;
		String sql = null;
		String sub_sql = null;
		Connection conn = getConnection(getSGName());
		sql = "select feature_id, start, stop from uniprot_feature_ref where uniprot_id = ?";
		stmt = conn.prepareStatement(sql);	
		sub_stmt = conn.createStatement();

		ArrayList<Feature> features = new ArrayList<Feature>();
		try {
			stmt.setString(1, uniProtId);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				int featureId = results.getInt("feature_id");
				int start = results.getInt("start");
				int stop = results.getInt("stop");
				
				// sub_stmt is re-run for each feature. It is a separate statement from stmt so
				// that results stays open while the loop reads it.
				sub_sql = "select feature_type, feature_desc, priority from protein_feature_ref where feature_id = '" + featureId + "'";
				ResultSet sub_results = sub_stmt.executeQuery(sub_sql);
				String feature_type = null;
				String feature_desc = null;
				int priority = -1;

				// A feature with no reference row is still returned, with null type and
				// description and priority -1. getFeaturesForGraphID drops such features instead.
				if (sub_results.next()) {
					feature_type = sub_results.getString("feature_type");
					feature_desc = sub_results.getString("feature_desc");
					priority = sub_results.getInt("priority");
				}
				
				Feature feature = new Feature();
				feature.sType = feature_type;
				feature.sDescription = feature_desc;
				feature.iPriority = priority; 
				feature.iId = featureId;
				// Positions are stored as strings in sBegin and sEnd, not in the integer iBegin
				// and iEnd that getFeaturesForGraphID fills.
				feature.sBegin = String.valueOf(start);
				feature.sEnd = String.valueOf(stop);
				feature.sUniProtId = uniProtId;

				features.add(feature);
			}
		} catch (Exception e) {
			logger.error("Error getting UniProt protein sequence " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				sub_stmt.close();
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
		return features;
	}

	/**
	 * Write to a FASTA file exon sequences of all the graphs from a species.
	 * @param fileName
	 * @param species
	 * @throws Exception
	 */
	public static void writeSGExonSeq(String fileName, String species) throws Exception {
		// Writes one FASTA record per exon of the species. Exons with an empty sequence are
		// excluded, and records are ordered by graph and then exon. Each header is
		// ">graphId:exonId", and lines end in CRLF.
		PreparedStatement stmt = null;
		String sql = null;
		BufferedWriter writer = null;
		try {
			Connection conn = getConnection(getSGName());
			writer = new BufferedWriter(new FileWriter(fileName));

			sql = "select e.graph_id, e.exon_id, e.nucleic_seq from exon e, graph g where ";
			sql += "g.species = ? and g.graph_id = e.graph_id ";
			sql += "and e.nucleic_seq <> '' ";
			sql += "order by graph_id, exon_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);

			logger.debug("  Selecting exon sequrences " + sql);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				writer.write(">" + results.getInt(1) + ":" + results.getInt(2) + "\r\n");
				writer.write(results.getString(3) + "\r\n");
			}
		} catch (Exception e) {
			logger.error("Error writing exon sequence alignment DB: " + sql, e);
			throw e;
		} finally {
			try {
				writer.close();
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}

	/**
	 * Writes to a FASTA file splice sequences of all the graphs from a species.
	 * @param fileName
	 * @param species
	 * @throws Exception
	 */
	public static void writeSGSpliceSeq(String fileName, String species, int fragmentSize) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		BufferedWriter writer = null;
		try {
			Connection conn = getConnection(getSGName());
			writer = new BufferedWriter(new FileWriter(fileName));

			// The junction sequence is the tail of the upstream exon followed by the head of the
			// downstream exon, each at most fragmentSize long. MySQL SUBSTRING with a negative
			// start counts from the end, and greatest() clamps that start to the exon length. With
			// a 30-base exon and fragmentSize 50, the start becomes -30 and the whole exon is
			// kept; an unclamped -50 would yield an empty string. With fragmentSize 20, the last
			// 20 bases are kept.
			sql = "select g.graph_id, s.splice_id, concat(substring(e1.nucleic_seq, greatest(-1*length(e1.nucleic_seq), -1*" + fragmentSize + ")), substring(e2.nucleic_seq, 1, " + fragmentSize + ")) ";
			sql = sql + "from splice s, graph g, exon e1, exon e2 ";
			// Only the upstream exon is tied to the graph and its species; the downstream exon is
			// reached through splice_to_exon_id.
			sql = sql + "where g.species = ? and g.graph_id = e1.graph_id ";
			sql = sql + "and e1.exon_id = s.exon_id and e2.exon_id = s.splice_to_exon_id ";
			sql = sql + "order by graph_id, splice_id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, species);

			logger.debug("  Selecting splice junction sequrences " + sql);
			ResultSet results = stmt.executeQuery();
			while (results.next()) {
				writer.write(">" + results.getInt(1) + ":" + results.getInt(2) + "\r\n");
				writer.write(results.getString(3) + "\r\n");
			}
		} catch (Exception e) {
			logger.error("Error writing splice junction sequence alignment DB: " + sql, e);
			throw e;
		} finally {
			try {
				writer.close();
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {
				/* Do nothing if fails here */
			}
		}
	}



	/**
	 * This function creates the sample related tables
	 * @throws Exception if database error occurs
	 */
	public static void createSampleTables() throws Exception {
		// Every CREATE uses IF NOT EXISTS, so running this method again keeps existing tables and
		// their data. The order matters because later tables hold foreign keys to earlier ones:
		// sample_study, then sample, then the count tables; anno, then anno_cat and sample_anno;
		// groups, then group_memb; as_ref, then as_ref_exon and as_counts. The graph, exon,
		// splice, attribute, isoform and protein_feature_ref tables are referenced but not created
		// here, so they must exist first.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// basic sample info --
			sql = "CREATE TABLE IF NOT EXISTS sample_study ( " + "study_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_name VARCHAR(32) NOT NULL, " + "parent_id INT DEFAULT NULL, "
					+ "primary key(study_id)) ENGINE=INNODB";
			stmt.execute(sql);
			sql = "CREATE TABLE IF NOT EXISTS sample ( " + "sample_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_id int, "
					+ "species VARCHAR(30) NOT NULL, "
					+ "name    VARCHAR(40)  NOT NULL, "
					+ "description VARCHAR(255), "
					+ "readLen INT NOT NULL, "
					+ "alignedReads INT NOT NULL, "
					+ "FOREIGN KEY (study_id) REFERENCES sample_study(study_id), "
					+ "primary key(sample_id)) ENGINE=INNODB";
			stmt.execute(sql);
			try {  // the index may already exist
				// The unique index is on name alone, across all studies, so a sample name
				// identifies one sample. deleteSample relies on this when it deletes by name.
				sql = "CREATE UNIQUE INDEX name_idx ON sample(name)";
				stmt.execute(sql);
			} catch (SQLException sqlE) {
				// ignore duplicate key name error (index already exists)
				if(sqlE.getErrorCode()!= 1061) throw sqlE;
			}

			// ON DELETE CASCADE on sample_id here and in the other per-sample tables means
			// deleting a sample also removes its counts, annotations, memberships and AS rows.
			sql = "CREATE TABLE IF NOT EXISTS gene_counts ( "
					+ "sample_id INT NOT NULL, "
					+ "graph_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, "
					+ "rpkm FLOAT NOT NULL, "
					+ "isoform_below_threshold FLOAT, "
					+ "isoform_broken_path FLOAT, "
					+ "FOREIGN KEY (graph_id) REFERENCES graph(graph_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, graph_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS exon_counts ( " + "sample_id INT NOT NULL, " + "exon_id INT NOT NULL, " 
					+ "tot_reads INT NOT NULL, " + "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (exon_id) REFERENCES exon(exon_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, exon_id)) ENGINE=INNODB";
			stmt.execute(sql);

			
			sql = "CREATE TABLE IF NOT EXISTS splice_counts ( "
					+ "sample_id INT NOT NULL, "
					+ "splice_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, "
					+ "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (splice_id) REFERENCES splice(splice_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, splice_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS attrib_counts ( " 
					+ "sample_id INT NOT NULL, " + "attrib_id INT NOT NULL, "
					+ "tot_reads INT NOT NULL, " + "rpkm FLOAT NOT NULL, "
					+ "FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, attrib_id)) ENGINE=INNODB";
			stmt.execute(sql);

			
			sql = "CREATE TABLE IF NOT EXISTS isoform_counts ( " + "sample_id INT NOT NULL, "
					+ "isoform_id INT NOT NULL, " + "percentage FLOAT NOT NULL, pred_splice INT DEFAULT 0, "
					+ "FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(sample_id, isoform_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS isoform_feature (isoform_id INT, feature_id INT, "
					+ "start INT, stop INT, identity REAL, location VARCHAR(20), exon_name VARCHAR(10), "
					+ "FOREIGN KEY (feature_id) REFERENCES protein_feature_ref(feature_id), "
					+ "FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id) ON DELETE CASCADE ) ENGINE=INNODB";
			stmt.execute(sql);
			try {
				sql = "CREATE INDEX isoform_feature_idx ON isoform_feature(isoform_id)";
			stmt.execute(sql);
			} catch (SQLException sqlE) {
				// ignore duplicate key name error (index already exists)
				if(sqlE.getErrorCode()!= 1061) throw sqlE;
			}

			// group annotation tables --
			sql = "CREATE TABLE IF NOT EXISTS anno(" + "anno_id INT NOT NULL AUTO_INCREMENT, "
					+ "study_id INT NOT NULL, " + "anno_type ENUM('categorical', 'string', 'numeric') NOT NULL, "
					+ "anno_name VARCHAR(100) NOT NULL, "
					+ "FOREIGN KEY (study_id) REFERENCES sample_study(study_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (anno_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS anno_cat("
					+ "anno_id INT NOT NULL, "
					+ "cat_id INT NOT NULL, " + "cat_name VARCHAR(50) NOT NULL, "
					+ "FOREIGN KEY (anno_id) REFERENCES anno(anno_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (anno_id, cat_id) ) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS sample_anno(" + "sample_id INT NOT NULL, " + "anno_id INT NOT NULL, "
					+ "cat_id INT DEFAULT NULL, " + "str_val VARCHAR(50) DEFAULT NULL, "
					+ "num_val DOUBLE DEFAULT NULL, "
					+ "FOREIGN KEY (anno_id) REFERENCES anno(anno_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY (sample_id, anno_id)) ENGINE=INNODB";
			stmt.execute(sql);

			// groups --
			sql = "CREATE TABLE IF NOT EXISTS groups("
					+ "group_id INT NOT NULL AUTO_INCREMENT, "
					+ "group_name VARCHAR(50) NOT NULL, "
					+ "group_status CHAR(1) DEFAULT 'N', "
					+ "study_id int default null, "
					+ "PRIMARY KEY(group_id)) ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_memb("
					+ "group_id INT NOT NULL, "
					+ "sample_id INT NOT NULL, " 
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "PRIMARY KEY(group_id, sample_id)) ENGINE=INNODB";
			stmt.execute(sql);

			// The unique key uq_evt covers exons_hash rather than the exons text.
			// insertAltSpliceEvents fills the hash with md5(exons), and its IGNORE clause relies
			// on this key to skip events that are already stored.
			sql = "CREATE TABLE IF NOT EXISTS as_ref ("
					+ "as_id INT NOT NULL AUTO_INCREMENT, " 
				    + "graph_id INT NOT NULL, " 
					+ "splice_type VARCHAR(10) DEFAULT NULL,  "
					+ "start_ex INT DEFAULT NULL, "
					+ "end_ex INT DEFAULT NULL, " 
					+ "novel_splice TINYINT(1) DEFAULT 0, " 
					+ "exons VARCHAR(7000), " 
					+ "exons_hash CHAR(32) DEFAULT NULL, " 
					+ "FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE, " 
					+ "PRIMARY KEY (as_id), " 
					+ "FOREIGN KEY (start_ex) REFERENCES exon(exon_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (end_ex) REFERENCES exon(exon_id) ON DELETE CASCADE, "
					+ "CONSTRAINT uq_evt UNIQUE (graph_id,splice_type,exons_hash,start_ex,end_ex,novel_splice))"
					+ "  ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS as_ref_exon ("
					+ "as_id INT NOT NULL, " 
					+ "exon_id INT NOT NULL, " 
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE, " 
					+ "FOREIGN KEY (exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE) "
					+ " ENGINE=INNODB";
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS  as_counts ("
					+ "as_id INT NOT NULL, " 
					+ "sample_id INT NOT NULL, "
					+ "psi FLOAT DEFAULT NULL, " 
					+ "psi_denominator FLOAT DEFAULT NULL, "
					+ "included_counts INT DEFAULT NULL, " 
					+ "excluded_counts INT DEFAULT NULL, "
					+ "magnitude FLOAT DEFAULT NULL, " 
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " 
					+ " ENGINE=INNODB";
			stmt.execute(sql);

			// pe_counts has no primary key, so loading the same rows twice duplicates them.
			// insertSampleBioScore deletes the sample's rows before each load for this reason.
			sql = "CREATE TABLE IF NOT EXISTS pe_counts ("
					+ "sample_id INT, "
					+ "graph_id INT, "
					+ "exon_id INT, "
					+ "feature_id INT, "
					+ "start_uniprot INT, "
					+ "psi FLOAT, "
					+ "FOREIGN KEY (sample_id) REFERENCES sample(sample_id) ON DELETE CASCADE"
					+ ") ENGINE=INNODB";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error creating sample tables: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This function retrieves the gene list that has been loaded for a sample
	 * @param sampleID database ID for the sample
	 * @return list of graphs for a sample
	 * @throws Exception if database error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForSample(int sampleID) throws Exception {
		// The join with graph keeps only ids that still exist there. The list is returned from
		// inside try, and the finally block still closes the statement.
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, gene_counts c where " + "c.sample_id = " + sampleID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a sample comparison
	 *
	 * @param compID comparison ID in database
	 * @return list of graphs in a sample comparison
	 * @throws Exception if database error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForCompare(int compID) throws Exception {
		// Graph ids in gene_cmp for the comparison, restricted by the join to graphs that still
		// exist.
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, gene_cmp c where " + "c.comp_id = " + compID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a group
	 * @param groupID group ID in database
	 * @return ArrayList containing the gene IDs for this group
	 * @throws Exception if SQL error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForGroup(int groupID) throws Exception {
		// Graph ids in group_gene_counts for the group, restricted by the join to existing graphs.
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, group_gene_counts c where " + "c.group_id = " + groupID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * This gets all the graph ids for a group pairwise comparison
	 * 
	 * @param gpcompID - group comparison id in database
	 * @return list of graph ID ids
	 * @throws Exception if SQL error occurs
	 */
	public static ArrayList<Integer> getGraphIDsForGroupCompare(int gpcompID) throws Exception {
		// Graph ids in group_gene_cmp for the group comparison, restricted by the join to existing
		// graphs.
		ArrayList<Integer> graphs = new ArrayList<Integer>();
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select g.graph_id from graph g, group_gene_cmp c where " + "c.gpcomp_id = " + gpcompID
					+ " and c.graph_id = g.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				graphs.add(results.getInt(1));
			}
			return graphs;
		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * Registers the sample in the database (will create a new study
	 * if necessary)
	 *
	 * @param species        name of the species
	 * @param sampleName     name of the sample
	 * @param sampleStudy    name of the study that this belongs to
	 * @param readLen        length of the reads
	 * @param alignedReads   total number of aligned (and counted) reads
	 * @return Id of the sample
	 * @throws Exception if SQL error occurs
	 */
	public static int insertSample(String species, String sampleName, String sampleStudy, int readLen,
			long alignedReads) throws Exception {
		// getSampleStudyID returns 0 for an unknown study, which triggers creation of the study.
		// Both new ids come from LAST_INSERT_ID on this same connection. That value is per
		// connection, so it has to be read before the finally block releases the connection.
		// Because of the unique name index, inserting a sample name that already exists fails.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			int studyID = getSampleStudyID(sampleStudy);

			// create the study entry
			if (studyID == 0) {
				sql = "INSERT INTO sample_study (study_name) values (?)";
				PreparedStatement studyStmt = conn.prepareStatement(sql);
				stmt = studyStmt;
				studyStmt.setString(1, String.valueOf(sampleStudy));
				studyStmt.execute();
				// Closed here because stmt is reassigned to the sample statement below, and
				// finally only closes whatever stmt holds last.
				stmt.close();
				studyID = getLastID(conn);
			}

			sql = "INSERT INTO sample (study_id, species, name, readLen, alignedReads) values (?, ?, ?, ?, ?)";
			PreparedStatement sampleStmt = conn.prepareStatement(sql);
			stmt = sampleStmt;
			sampleStmt.setInt(1, studyID);
			sampleStmt.setString(2, String.valueOf(species));
			sampleStmt.setString(3, String.valueOf(sampleName));
			sampleStmt.setInt(4, readLen);
			sampleStmt.setLong(5, alignedReads);
			sampleStmt.execute();
			return getLastID(conn);
		} catch (Exception e) {
			logger.error("Error inserting sample record: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * Loads in the studies path to exon scores calculation
	 * @param sampleId database id for sample
	 * @param loadFile Name of the file with the data
	 * @throws Exception if SQL error occurs
	 */
	public static void insertSampleBioScore(int sampleId,  String loadFile) throws Exception {
		// Replaces this sample's pe_counts rows with the contents of the file. With JDBC's default
		// auto-commit, the delete is committed before the load starts, so a failed load leaves the
		// sample with no rows. Only rows keyed by sampleId are removed, so file rows carrying
		// another sample id are not replaced on the next load.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			
			stmt = conn.createStatement();
			// delete old rows
			sql = "DELETE from pe_counts where sample_id="+sampleId;
			stmt.execute(sql);

			// doubleEscape doubles each backslash in the path, because the path sits inside a
			// quoted SQL string literal. File columns are read in the listed order, with LOAD
			// DATA's default tab and newline separators.
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE pe_counts " +
					"(sample_id, graph_id, exon_id, feature_id, start_uniprot, psi)";
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * create a study
	 * @param study name of study
	 * @return id of the study in the database
	 * @throws Exception if SQL error occurs
	 */
	public static int insertStudy( String study) throws Exception {
		// Returns the existing id when the study name is already present, otherwise inserts it and
		// returns LAST_INSERT_ID. When the study exists, stmt stays null, so the close in finally
		// throws inside its try and the release is skipped.
		Statement stmt = null;
		String sql = null;
		int studyID = 0;
		try {
			Connection conn = getConnection(getSGName());
			 studyID = getSampleStudyID(study);

			// create the study entry
			if (studyID == 0) {
				sql = "INSERT INTO sample_study (study_name) values (?)";
				PreparedStatement studyStmt = conn.prepareStatement(sql);
				stmt = studyStmt;
				studyStmt.setString(1, String.valueOf(study));
				studyStmt.execute();
				studyID = getLastID(conn);
			}
		} catch (Exception e) {
			logger.error("Error inserting study record: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
		return studyID;
	}

	/**
	 * deletes a study including comparisons and groups
	 * @param study name of study
	 * @throws Exception on SQL error
	 */
	public static void deleteStudyFull( String study) throws Exception {
		// An unknown study (id 0) returns before any connection is opened. getSampleStudyID leaves
		// the connection cached, and the getConnection below reuses it.
		Statement stmt = null;
		String sql = null;
		int studyID = getSampleStudyID(study);
		if (studyID == 0 )
			return;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			
			// Each of the first three deletes tolerates an SQLException with a warning, for
			// example when that table was never created. The sample and study deletes below are
			// not guarded.
			try {
				sql = "DELETE FROM group_comparison where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from group_comparision " + e.getMessage());
			}
			
			try {
				sql = "DELETE FROM groups where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from groups " + e.getMessage());
			}

			try {
				sql = "DELETE FROM comparison where study_id = " + studyID;
				stmt.execute(sql);
			} catch (SQLException e) {
				logger.warn("Could not delete from comparision "  + e.getMessage());
			}

			// Samples go before the study because sample.study_id references sample_study without
			// a cascade. Their counts, memberships and annotations go with them through the
			// cascading keys. Deleting the study also cascades to its anno rows.
			sql = "DELETE FROM sample where study_id = " + studyID;
			stmt.execute(sql);
			
			sql = "DELETE FROM sample_study where study_id = " + studyID;
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error deleting study: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * deletes a study
	 * @param study name of study
	 * @throws Exception on SQL error
	 */
	public static void deleteStudy( String study) throws Exception {
		// Deletes by name only. The sample table references sample_study without a cascade, so the
		// database refuses this delete while any sample still belongs to the study;
		// deleteStudyFull removes the samples first.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			// delete the study entry
			sql = "DELETE FROM sample_study where study_name = ?";
			PreparedStatement deleteStmt = conn.prepareStatement(sql);
			stmt = deleteStmt;
			deleteStmt.setString(1, String.valueOf(study));
			deleteStmt.execute();
		} catch (Exception e) {
			logger.error("Error deleting study: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * deletes a sample
	 * @param sample name of sample
	 * @throws Exception on SQL error
	 */
	public static void deleteSample( String sample) throws Exception {
		// Deletes by name. The unique name index means at most one row matches, and the cascading
		// keys remove that sample's counts, memberships, annotations, as_counts and pe_counts
		// rows.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			// delete the sample entry
			sql = "DELETE FROM sample where name = ?";
			PreparedStatement deleteStmt = conn.prepareStatement(sql);
			stmt = deleteStmt;
			deleteStmt.setString(1, String.valueOf(sample));
			deleteStmt.execute();
		} catch (Exception e) {
			logger.error("Error deleting sample: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * gets the study ID for a study name
	 * @param studyName name of the study
	 * @return database id of the study
	 * @throws Exception if SQL error occurs
	 */
	public static int getSampleStudyID(String studyName) throws Exception {
		// Returns 0 when no study has the name. String.valueOf turns a null name into the text
		// "null", which is then searched for literally. The connection is not released.
		Statement stmt = null;
		String sql = null;
		int id = 0;
		try {
			Connection conn = getConnection(getSGName());
			sql = "select study_id from sample_study where study_name = ?";
			PreparedStatement queryStmt = conn.prepareStatement(sql);
			stmt = queryStmt;
			queryStmt.setString(1, String.valueOf(studyName));
			ResultSet results = queryStmt.executeQuery();
			if (results.next()) {
				id = results.getInt(1);
			}

		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return id;
	}
	
	/**
	 * gets a study name 
	 * @param studyID database id of study
	 * @return name  the study
	 * @throws Exception if SQL error occurs
	 */
	public static String getSampleStudyName(int studyID) throws Exception {
		// Returns "" for an unknown study id.
		Statement stmt = null;
		String sql = null;
		String output = "";
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select study_name from sample_study where study_id = " + studyID;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				output =  results.getString(1);
			}

		} catch (Exception e) {
			logger.error("Error getting study id: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable ignore) {
			}
		}
		return output;
	}
	
	/**
	 * deletes a comparison 
	 * @param compID database id of comparison
	 * @throws Exception on SQL error
	 */
	public static void deleteComparison(int compID) throws Exception {
		// Removes the comparison row. The cascading keys on comp_id then clear its gene_cmp,
		// exon_cmp, splice_cmp, attrib_cmp, isoform_cmp, as_cmp and pe_cmp rows.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			sql = "DELETE FROM comparison where comp_id = " + compID;
			stmt.execute(sql);
		} catch (SQLException e) {				
			logger.warn("Could not delete from comparision "  + e.getMessage());
			logger.error("Error deleting comp: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	
	/**
	 * deletes a group comparison
	 * @param grpCompID database id of group comparison
	 * @throws Exception on SQL error
	 */
	public static void deleteGroupComparison(int grpCompID) throws Exception {
		// Removes the group comparison row. The cascading keys on gpcomp_id clear every
		// group_*_cmp row for it.
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());

			stmt = conn.createStatement();
			sql = "DELETE FROM group_comparison where gpcomp_id = " + grpCompID;
			stmt.execute(sql);
		} catch (SQLException e) {				
			logger.warn("Could not delete from group_comparision "  + e.getMessage());
			logger.error("Error deleting group comp: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable ignore) {
			}
		}
	}
	



	
/**
 * With no column list, file columns must follow the table order of exon_counts: sample_id,
 * exon_id, tot_reads, rpkm.
 */
public static void insertExonCounts(String exCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(exCountFile) + "' INTO TABLE exon_counts";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

		
	/**
	 * With no column list, file columns must follow splice_counts order: sample_id, splice_id,
	 * tot_reads, rpkm. The error message reuses the exon wording.
	 */
	public static void insertSpliceCounts(String spliceCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(spliceCountFile) + "' INTO TABLE splice_counts";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	
	
	/**
	 * Builds a text key for every stored AS event and maps it to its as_id. Example: graph 12,
	 * splice_type "typeX", start_ex 5, end_ex 9, exons "6,7", novel_splice 0 gives
	 * "12-typeXD5T9;6,7-f". A null start_ex, end_ex or exons simply leaves out its part of the
	 * key.
	 */
	public static Map<String, Integer> getAltSpliceEventIDs() throws Exception {

		Map<String, Integer> output = new HashMap<>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex from as_ref";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				StringBuffer outstring = new StringBuffer(1000);
				outstring.append(results.getInt("graph_id"));
				outstring.append('-');
				outstring.append(results.getString("splice_type"));
				// start_ex
				int startex = results.getInt("start_ex");
				// getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// start exon from exon id 0.
				if (!results.wasNull()) {
					outstring.append('D');
					outstring.append(startex);
				}
				// end_ex
				int endex = results.getInt("end_ex");
				if (!results.wasNull()) {
					outstring.append('T');
					outstring.append(endex);
				}
				// exons
				if (results.getString("exons") != null) {
					outstring.append(';');
					outstring.append(results.getString("exons"));
				}
				//novel_splice
				if (results.getInt("novel_splice") == 0)
					outstring.append("-f");
				else
					outstring.append("-t");
				
				// Two events producing the same key overwrite each other, and the as_id read last
				// wins.
				output.put(outstring.toString(), results.getInt("as_id"));
			}
			return output;
			
		} catch (Exception e) {
			logger.error("Error getting splice events id: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * as_ref is loaded before as_ref_exon because as_ref_exon.as_id references as_ref. The as_id
	 * values come from the file rather than from AUTO_INCREMENT. IGNORE makes the load skip rows
	 * that would duplicate a key instead of failing, and exons_hash is computed during the load
	 * for the uq_evt key.
	 */
	public static void insertAltSpliceEvents(String asFile, String asExonFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(asFile) + 
					"' IGNORE INTO TABLE as_ref (as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex) set exons_hash = md5(exons)";
			stmt.execute(sql);
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(asExonFile) + 
					"' IGNORE INTO TABLE as_ref_exon (as_id, exon_id)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	/**
	 * The file's column order (as_id, sample_id, included, excluded, psi, psi_denominator,
	 * magnitude) differs from the table's, which is why the column list is given.
	 * clearASEventsForSample removes earlier rows, since as_counts has no key preventing
	 * duplicates.
	 */
	public static void insertSampleAS(String sampleASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(sampleASFile) + "' INTO TABLE as_counts (as_id, sample_id, included_counts, excluded_counts, psi, psi_denominator, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * Loads per-comparison AS results into as_cmp in the listed column order. The table is created
	 * by createCompareTables.
	 */
	public static void insertCompareAS(String compareASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(compareASFile) + "' INTO TABLE as_cmp (as_id, comp_id, " +
					"direction, delta_psi, p_value, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	/**
	 * Removes every as_counts row of the sample; used before reloading with insertSampleAS.
	 */
	public static void clearASEventsForSample(int samp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM as_counts WHERE sample_id = " + samp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for sample " + samp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * Removes every as_cmp row of the comparison before a reload.
	 */
	public static void clearASEventsForComparison(int comp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM as_cmp WHERE comp_id = " + comp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for comparison " + comp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}	
		
	}
	
	
	/**
	 * Removes every group_as_counts row of the group, which generateGroupASEvents or insertGroupAS
	 * fill again.
	 */
	public static void clearASEventsForGroup(int group_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM group_as_counts WHERE group_id = " + group_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for group " + group_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	/**
	 * Removes every group_as_cmp row of the group comparison.
	 */
	public static void clearASEventsForGroupComparison(int gpcomp_id) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE FROM group_as_cmp WHERE gpcomp_id = " + gpcomp_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error clearing AS events for group comparison " + gpcomp_id, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * Loads only four columns, so psi_var, numOccur and magnitude stay NULL for these rows.
	 * generateGroupASEvents fills all seven.
	 */
	public static void insertGroupAS(String groupASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(groupASFile) + "' INTO TABLE group_as_counts (as_id, group_id, psi, psi_denominator)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	

	/**
	 * Averages readLen over the group's member samples. Returns -1 when the group has no members,
	 * because the grouped query then returns no row.
	 */
	public static double getAvgReadLenForGroup(int groupid) throws Exception {

		Statement stmt = null;
		String sql = null;
		
		double readlen = -1;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select avg(readLen) as avg_read_len from sample, group_memb where group_memb.sample_id = sample.sample_id and group_id = " + groupid + 
					" group by group_id;";
			ResultSet results = stmt.executeQuery(sql);
			if (results.next())
				readlen = results.getDouble("avg_read_len");

		} catch (Exception e) {
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
		
		return readlen;
		
	}
	

	/**
	 * Loads group comparison AS results in the listed column order; group_1_pct and group_2_pct
	 * exist only in this table.
	 */
	public static void insertGroupCompareAS(String groupCompareASFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(groupCompareASFile) + "' INTO TABLE group_as_cmp " +
					"(as_id, gpcomp_id, direction, delta_psi, p_value, group_1_pct, group_2_pct, magnitude)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading alternative splices: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * Loads gene counts, including the two isoform fractions that groupGene later averages.
	 */
	public static void insertGeneCounts(String geneCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(geneCountFile) + 
					"' INTO TABLE gene_counts " + 
					"(sample_id, graph_id, tot_reads, rpkm, isoform_below_threshold, isoform_broken_path)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

	
	/**
	 * Overwrites the two isoform fractions for one sample and graph. The doubles are concatenated
	 * as Java decimal text. A missing row updates nothing and raises no error.
	 */
	public static void updateGeneCounts(int sample_id, int graph_id, double isoform_below_threshold, double isoform_broken_path) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "UPDATE gene_counts set isoform_below_threshold = " + isoform_below_threshold + 
					", isoform_broken_path = " + isoform_broken_path + " WHERE sample_id = " + sample_id + 
					" and graph_id = " + graph_id;
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error updating gene counts: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}		
		
	}
	
	
	/**
	 * Loads attribute counts in the listed order into attrib_counts.
	 */
	public static void insertAttribCounts(String attribCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(attribCountFile) + "' INTO TABLE attrib_counts " + 
					"(sample_id, attrib_id, tot_reads, rpkm)";
			stmt.execute(sql);
					
		} catch (Exception e) {
			logger.error("Error loading attrib counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	

	
	/**
	 * Returns the largest stored value of idName, or 0 when the table is empty. It reports the
	 * maximum present, whichever connection inserted it, unlike the private getLastID(Connection),
	 * which reads this connection's last insert.
	 */
	public static int getLastID(String idName, String table) throws Exception {

		Statement stmt = null;
		String sql = null;
		int id = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "select count("+idName+") from " + table;
			ResultSet results = stmt.executeQuery(sql);
			results.next();
			if (results.getInt(1) == 0)
				return 0;
			
			sql = "select max("+idName+") from " + table;
			results = stmt.executeQuery(sql);
			if (results.next())
				id = results.getInt(1);

		} catch (Exception e) {
			logger.error("Error saving splice graph: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
		
		return id;
	}
	
	
	
	/**
	 * Loads isoform rows, with explicit ids, from a file. The connection is not released, unlike
	 * the count loaders.
	 */
	public static void loadIsoformData(String loadFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(loadFile) + "' INTO TABLE isoform (" + 
						"isoform_id, graph_id, exon_string, prot_seq, nmd)";

			stmt.execute(sql);
	
		} catch (Exception e) {
			logger.error("Error loading isoform datafile: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
				
	}
	
	
	/**
	 * Loads per-isoform exon rows (name, frame, protein start and stop) into isoform_ex_seq, which
	 * is not created in this class.
	 */
	public static void loadIsoExData(String loadFile) throws Exception {
			
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(loadFile) + "' INTO TABLE isoform_ex_seq (" + 
						"isoform_id, exon_name, frame, prot_start, prot_stop)";

			stmt.execute(sql);
	
		} catch (Exception e) {
			logger.error("Error loading isoform exon datafile: " + sql, e);
			throw e;
		} finally {
			try {stmt.close();} catch (Throwable t) {}
		}
				
	}
	
	
	/**
	 * Loads isoform percentages per sample, with pred_splice as the fourth file column.
	 */
	public static void insertIsoCounts(String isoCountFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(isoCountFile) + "' INTO TABLE isoform_counts (sample_id, isoform_id, percentage, pred_splice)";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading isoform counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}

	/**
	 * Loads isoform feature rows in the listed order. loadIsoformFeatures and the feature totals
	 * read these rows back.
	 */
	public static void loadIsoFeatures(String isoFeatureFile) throws Exception {
			
			Statement stmt = null;
			String sql = null;
			
			try {
				Connection conn = getConnection(getSGName());
				stmt = conn.createStatement();
			
				sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(isoFeatureFile) + "' INTO TABLE isoform_feature (isoform_id , feature_id, start, stop, identity, location, exon_name)";
				stmt.execute(sql);
				
			} catch (Exception e) {
				logger.error("Error loading isoform feature file: " + sql, e);
				throw e;
			} finally {
				try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
			}
					
		}
	
	
	/**
	 * comparison is created first because every other table here references it. as_cmp also
	 * references as_ref, which createSampleTables creates, so that method has to run before this
	 * one.
	 */
	public static void createCompareTables() throws Exception {

		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TABLE IF NOT EXISTS comparison ( " + 
					"comp_id INT NOT NULL AUTO_INCREMENT, " + 
					"sample1_id INT NOT NULL, " + 
					"sample2_id INT NOT NULL, " + 
					"species VARCHAR(30) NOT NULL, " + 
					"description VARCHAR(255), " + 
					"study_id INT DEFAULT NULL," + 
					"primary key(comp_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS gene_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"graph_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"rpkm_1 FLOAT, " + 
					"rpkm_2 FLOAT, " + 
					"rpkm_ratio FLOAT, " + 
					"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, graph_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS exon_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"exon_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT, " + 
					"p_value FLOAT, " + 
					"FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, exon_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS splice_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"splice_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT, " + 
					"p_value FLOAT, " + 
					"FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, splice_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS attrib_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"attrib_id INT NOT NULL, " + 
					"comp_type TINYINT NOT NULL, " + 
					"si FLOAT NOT NULL, " + 
					"p_value FLOAT, " +
					"FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, attrib_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS isoform_cmp ( " + 
					"comp_id INT NOT NULL, " + 
					"isoform_id INT NOT NULL, " + 
					"pct_change FLOAT NOT NULL, " + 
					"rpkm_1 FLOAT, " + 
					"rpkm_2 FLOAT, " + 
					"FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"PRIMARY KEY(comp_id, isoform_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS  as_cmp (" + 
					"as_id INT NOT NULL, " + 
					"comp_id INT NOT NULL, " + 
					"direction VARCHAR(1) NOT NULL DEFAULT '', " + 
					"delta_psi FLOAT DEFAULT NULL, " + 
					"p_value FLOAT DEFAULT NULL, " + 
					"magnitude FLOAT DEFAULT NULL," + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE, " + 
					"FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " + 
					" ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS pe_cmp (" + 
					"comp_id INT, graph_id INT, exon_id INT, feature_id INT, start_uniprot INT, delta_psi FLOAT, " + 
					"FOREIGN KEY (comp_id) REFERENCES comparison(comp_id) ON DELETE CASCADE) ENGINE=INNODB";
			stmt.execute(sql);
						
		} catch (Exception e) {
			logger.error("Error creating comparison tables: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
				
	}
	
	
	/**
	 * With no column list, the file must follow exon_cmp order: comp_id, exon_id, comp_type, si,
	 * p_value.
	 */
	public static void insertExonCmp(String exCmpFile) throws Exception {
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "LOAD DATA LOCAL INFILE '" +doubleEscape(exCmpFile) + "' INTO TABLE exon_cmp";
			stmt.execute(sql);
			
		} catch (Exception e) {
			logger.error("Error loading exon counts file: " + sql, e);
			throw e;
		} finally {
			try {stmt.close(); AnalyzeDB.releaseConnection(getSGName());} catch (Throwable t) {}
		}
		
	}
	


	
	/**
	 * Bulk load the splice comparison file into the splice_cmp table
	 * @param spCmpFile
	 * @throws Exception
	 */
	public static void insertSpliceCmp(String spCmpFile) throws Exception {
		// The file must follow splice_cmp column order: comp_id, splice_id, comp_type, si,
		// p_value.
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(spCmpFile) + "' INTO TABLE splice_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading splice counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the attribute comparison file into the attrib_cmp table
	 * @param attrCmpFile
	 * @throws Exception
	 */
	public static void insertAttribCmp(String attrCmpFile) throws Exception {
		// The file must follow attrib_cmp order: comp_id, attrib_id, comp_type, si, p_value; si is
		// NOT NULL there.
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(attrCmpFile) + "' INTO TABLE attrib_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading attrib counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the isoform comparison file into the isoform_cmp table
	 * @param isoCmpFile
	 * @throws Exception
	 */
	public static void insertIsoformCmp(String isoCmpFile) throws Exception {
		// The file must follow isoform_cmp order: comp_id, isoform_id, pct_change, rpkm_1, rpkm_2.
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(isoCmpFile) + "' INTO TABLE isoform_cmp";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading isoform counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Bulk load the gene comparison file into the gene_cmp table
	 * @param geneCmpFile
	 * @throws Exception
	 */
	public static void insertGeneCmp(String geneCmpFile) throws Exception {
		// Unlike the other comparison loaders, this one names the columns explicitly.
		Statement stmt = null;
		String sql = null;
		
		try {
			// load in the analysis file into the database
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(geneCmpFile) + "' INTO TABLE gene_cmp " + 
				  "(comp_id, graph_id, comp_type, rpkm_1, rpkm_2, rpkm_ratio)";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading gene counts file: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Delete old ranking data and replace with this new file
	 * @param compId
	 * @param loadFile
	 * @throws Exception
	 */
	public static void insertCompareBioScore(int compId, String loadFile) throws Exception {
		// Replaces the comparison's pe_cmp rows. The delete is committed before the load, and the
		// connection stays cached.
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// first delete the records for the old file
			sql = "DELETE from pe_cmp where comp_id=" + compId;
			stmt.execute(sql);
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE pe_cmp " + 
		  	  "(comp_id, graph_id, exon_id, feature_id, start_uniprot, delta_psi)";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}
	
	/**
	 * Return a list of all gene counts for two samples
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, GeneCounts> getGeneCompStats(int sampleID_1, int sampleID_2) throws Exception {
		// Uses an inner join, so only genes counted in both samples appear; exon, splice,
		// attribute and isoform stats also keep one-sided entries. GeneCounts receives reads 1,
		// reads 2, rpkm 1, rpkm 2, which is why columns are read as 2, 4, 3, 5.
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, GeneCounts> geneList = new HashMap<Integer, GeneCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = 	"select s1.graph_id, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " +
					"from gene_counts s1, gene_counts s2 "+
					"where s1.sample_id = " + sampleID_1 + " and " + 
					"s2.sample_id =  " + sampleID_2 + 
					" and s1.graph_id = s2.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graph_id = results.getInt(1);
				GeneCounts gc = new GeneCounts(results.getInt(2), results.getInt(4), results.getDouble(3), results.getDouble(5));
				geneList.put(graph_id, gc);
			}
			return geneList;
		} catch (Exception e) {
			logger.error("Error getting gene counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all exon counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ExonCounts> getExonCompStats(int sampleID_1, int sampleID_2) throws Exception {
		// The first query keeps every exon of sample 1. The left join fills sample 2 values where
		// they exist, and getInt and getDouble turn its NULLs into 0. The second query adds exons
		// seen only in sample 2, with literal zeros for sample 1. For example, an exon in both
		// samples gives one entry, and an exon only in sample 2 gives an entry with reads1 0 and
		// rpkm1 0.
		Statement stmt = null;
		String sql = null;
		ArrayList<ExonCounts> exList = new ArrayList<ExonCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get the exons of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, e.exon_id, e.exon_name, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " + 
					"FROM exon e, exon_counts s1 " + 
					"LEFT JOIN exon_counts s2 ON " + 
					"   (s2.sample_id =  " + sampleID_2 + " and s1.exon_id = s2.exon_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + " and s1.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				ExonCounts gc = new ExonCounts(results.getInt(1), results.getInt(2), results.getString(3), results.getInt(4),
										       results.getInt(6), results.getDouble(5), results.getDouble(7));
				exList.add(gc);
			}
			
			// add all the ones from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, 0, 0, s2.tot_reads, s2.rpkm " + 
			      "FROM exon e, exon_counts s2 " + 
			      " WHERE s2.sample_id = " + sampleID_2 + " and s2.exon_id = e.exon_id and " + 
			      "  s2.exon_id not in (select exon_id from exon_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				ExonCounts gc = new ExonCounts(results.getInt(1), results.getInt(2), results.getString(3), results.getInt(4),
										       results.getInt(6), results.getDouble(5), results.getDouble(7));
				exList.add(gc);
			}
			
			return exList;
		} catch (Exception e) {
			logger.error("Error getting exon counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all splice counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<SpliceCounts> getSpliceCompStats(int sampleID_1, int sampleID_2) throws Exception {
		// Same union as getExonCompStats, over splices. The NO_SPLICE test on splice_type and
		// novel > 0 become the two boolean arguments. The graph is taken from the splice's source
		// exon.
		Statement stmt = null;
		String sql = null;
		ArrayList<SpliceCounts> spList = new ArrayList<SpliceCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// get the splices of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, sp.splice_id, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm, " +
							"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " + 
					"FROM exon e, splice sp, splice_counts s1 " + 
					"LEFT JOIN splice_counts s2 ON " + 
					"  (s2.sample_id =  " + sampleID_2 + " and s1.splice_id = s2.splice_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + " and s1.splice_id = sp.splice_id " + 
					"and sp.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				SpliceCounts sc = new SpliceCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getInt(5),
								      results.getDouble(4), results.getDouble(6), results.getInt(7), results.getInt(8),
								      results.getString(9).equals("NO_SPLICE"),
								      results.getInt(10) > 0);
				spList.add(sc);
			}
			
			// add all records from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, sp.splice_id, 0, 0, s2.tot_reads, s2.rpkm, sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " + 
				  " FROM exon e, splice sp, splice_counts s2 "+
				  "WHERE s2.sample_id =  " + sampleID_2 + " and s2.splice_id = sp.splice_id and sp.exon_id = e.exon_id and " + 
				  "s2.splice_id not in (select splice_id from splice_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				SpliceCounts sc = new SpliceCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getInt(5),
					      results.getDouble(4), results.getDouble(6), results.getInt(7), results.getInt(8),
					      results.getString(9).equals("NO_SPLICE"),
					      results.getInt(10) > 0);
				spList.add(sc);
			}
			
			return spList;
		} catch (Exception e) {
			logger.error("Error getting exon counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	
	
	/**
	 * Return all attribute counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the tot_reads and rpkm values of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<AttribCounts> getAttribCompStats(int sampleID_1, int sampleID_2) throws Exception {
		// Same union over attributes. attrib_type is passed as its raw string, and the graph comes
		// from the attribute's exon.
		Statement stmt = null;
		String sql = null;
		ArrayList<AttribCounts> attribList = new ArrayList<AttribCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get the attribute values of sample 1, joined with sample 2 where present
			sql = 	"SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, s1.tot_reads, s1.rpkm, s2.tot_reads, s2.rpkm " + 
					"FROM exon e, attribute a, attrib_counts s1 " + 
					"LEFT JOIN attrib_counts s2 ON " + 
					"   (s2.sample_id =  " + sampleID_2 + " and s1.attrib_id = s2.attrib_id) " + 
					"WHERE s1.sample_id = " + sampleID_1 + "  and s1.attrib_id = a.attrib_id " + 
					"and a.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				AttribCounts ac = new AttribCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getString(4),
								      results.getInt(5), results.getInt(7),
								      results.getDouble(6), results.getDouble(8));
				attribList.add(ac);
			}
			
			// add all records from sample 2 that are not in sample 1
			sql = "SELECT e.graph_id, a.attrib_id, e.exon_id, a.attrib_type, 0, 0, s2.tot_reads, s2.rpkm " + 
				  "FROM exon e, attribute a, attrib_counts s2 "+
				  " WHERE s2.sample_id = " + sampleID_2 + "  and s2.attrib_id = a.attrib_id " + 
				  "and a.exon_id = e.exon_id and s2.attrib_id NOT IN " +
				  "(SELECT attrib_id FROM attrib_counts WHERE sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				AttribCounts ac = new AttribCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getString(4),
						          results.getInt(5), results.getInt(7),
						          results.getDouble(6), results.getDouble(8));
				attribList.add(ac);
			}
			
			return attribList;
		} catch (Exception e) {
			logger.error("Error getting attribute counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}	

	/**
	 * Return all isoform counts from 2 samples.  Those found in both samples are combined
	 * into a single entry holding the percentage of each.
	 * @param sampleID_1
	 * @param sampleID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<IsoformCounts> getIsoformCompStats(int sampleID_1, int sampleID_2) throws Exception {
		// Same union over isoforms, using percentage only. Isoforms only in sample 2 get 0.0 for
		// sample 1 from the literal in the second query.
		Statement stmt = null;
		String sql = null;
		ArrayList<IsoformCounts> isoList = new ArrayList<IsoformCounts>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// get records of sample 1, joined with sample 2 where present
			sql = "select i.graph_id, i.isoform_id, i.nmd, i1.percentage, i2.percentage, i.prot_seq " +
				  "from isoform i, isoform_counts i1 " +
				  "left join isoform_counts i2 on " +
				  "    (i2.sample_id =  " + sampleID_2 + " and i1.isoform_id = i2.isoform_id) " + 
				  "where i1.sample_id = " + sampleID_1 + " and i.isoform_id = i1.isoform_id ";
			ResultSet results = stmt.executeQuery(sql);			
			while(results.next()) {
				IsoformCounts isoCnt = new IsoformCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getDouble(4), results.getDouble(5), results.getString(6));
				isoList.add(isoCnt);
			}

			// non-matching records (sample 2 only)
			
			sql = "select i.graph_id, i.isoform_id, i.nmd, 0.0, i2.percentage, i.prot_seq " +
				  "from isoform i, isoform_counts i2 " +
				  "where i2.sample_id = " + sampleID_2 + " and i.isoform_id = i2.isoform_id " + 
				  "and i2.isoform_id not in " +
				  "(select isoform_id from isoform_counts where sample_id = " + sampleID_1 + ")";
			results = stmt.executeQuery(sql);			
			while(results.next()) {
				IsoformCounts isoCnt = new IsoformCounts(results.getInt(1), results.getInt(2), results.getInt(3), results.getDouble(4), results.getDouble(5), results.getString(6));
				isoList.add(isoCnt);
			}
			return isoList;
		} catch (Exception e) {
			logger.error("Error getting isoform counts from samples " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Return the summed isoform percentage per graph for a sample or group, counting
	 * only isoforms above the threshold
	 * @param ID sample or group id
	 * @param isoThreshold
	 * @param includeNMD
	 * @param group true if ID is a group id
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, Double> getIsoformTotal(int ID, double isoThreshold, boolean includeNMD,
			boolean group) throws Exception {
		// Sums percentages per graph, counting only isoforms strictly above isoThreshold. Example:
		// isoforms at 40, 35 and 5 with threshold 10 give 75. With includeNMD false, isoforms
		// whose nmd is not 0 are left out. Graphs with no qualifying isoform get no key.
		Statement stmt = null;
		String sql = null;
		String table = null;
		String idCol = null;
		HashMap<Integer, Double> isoTotal = new HashMap<Integer, Double>();
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			// Samples and groups use different count tables and id columns. The choice only
			// changes the table and column names spliced into the SQL.
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select graph_id, sum(percentage) from isoform i, " + table + " c " +
				  "where i.isoform_id = c.isoform_id and c." + idCol + " = " + ID +
				  " and c.percentage > " + isoThreshold;
			if (!includeNMD) {
				sql += " and i.nmd = 0";
			}
			sql += " group by graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				isoTotal.put(results.getInt(1), results.getDouble(2));
			}
			return isoTotal;
		} catch (Exception e) {
			logger.error("Error getting isoform totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Return the protein feature percentages per graph for a sample or group, normalized
	 * by the graph's isoform total.  Features are keyed by "featureID|location".
	 * @param ID sample or group id
	 * @param identityThreshold
	 * @param isoThreshold
	 * @param isoTotal isoform totals per graph
	 * @param group true if ID is a group id
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, HashMap<String, FeatureCounts>> getNormalizedFeatureTotal(int ID,
			double identityThreshold, double isoThreshold, HashMap<Integer, Double> isoTotal, boolean group)
			throws Exception {
		// Sums, per graph and per feature and location, the percentages of qualifying isoforms
		// that carry the feature above identityThreshold. The sum is then divided by that graph's
		// isoform total. NMD isoforms are always excluded here, whatever includeNMD was when
		// isoTotal was built. priority, feature_type and min(exon_name) come from each group's
		// rows.
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, HashMap<String, FeatureCounts>> ftrTotal = new HashMap<Integer, HashMap<String, FeatureCounts>>();
		String table = null;
		String idCol = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select i.graph_id, f.feature_id, f.location, r.priority, r.feature_type, sum(ic.percentage), min(exon_name) " +
				  "from isoform i, isoform_feature f, " + table + " ic,  protein_feature_ref r " +
				  "where i.isoform_id = ic.isoform_id and ic." + idCol + " = " + ID +
				  " and i.isoform_id = f.isoform_id and f.identity > " + identityThreshold +
				  " and ic.percentage > " + isoThreshold + " and i.nmd = 0 " +
				  " and f.feature_id = r.feature_id " +
				  " group by i.graph_id, f.feature_id, f.location";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphID = results.getInt(1);
				FeatureType type = FeatureType.fromUniProtType(results.getString(5));
				// Feature types that FeatureType does not recognise are logged and skipped, so
				// they never reach the map.
				if (type == null) {
					logger.error("Unknown Uniprot feature type: " + results.getString(5));
					continue;
				}
				double pct = results.getDouble(6);
				double isoformTotal = 0.0;
				if (isoTotal.containsKey(graphID)) {
					isoformTotal = isoTotal.get(graphID).doubleValue();
				}
				// A graph missing from isoTotal, or with a zero total, keeps the raw summed
				// percentage. Example: features summing to 30 in a graph whose total is 60 give
				// 0.5.
				if (isoformTotal > 0.0) {
					pct /= isoformTotal;
				}
				FeatureCounts fc = new FeatureCounts(results.getInt(2), results.getString(3), results.getString(7),
						results.getInt(4), type, pct, 0.0);
				// The key joins feature id and location, so one feature at two locations produces
				// two entries; getSecondNormalizedFeatureTotal builds the same key to merge.
				String featureKey = fc.featureID + "|" + fc.location;
				HashMap<String, FeatureCounts> fList = ftrTotal.get(graphID);
				if (fList == null) {
					fList = new HashMap<String, FeatureCounts>();
					ftrTotal.put(graphID, fList);
				}
				fList.put(featureKey, fc);
			}
			return ftrTotal;
		} catch (Exception e) {
			logger.error("Error getting protein feature totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}

	/**
	 * Add the normalized protein feature percentages of a second sample or group to
	 * an existing feature map, setting pct2 on features already present and adding
	 * new entries for the rest.
	 * @param ftrTotal feature map to update
	 * @param ID sample or group id
	 * @param identityThreshold
	 * @param isoThreshold
	 * @param isoTotal isoform totals per graph
	 * @param group true if ID is a group id
	 * @throws Exception
	 */
	public static void getSecondNormalizedFeatureTotal(HashMap<Integer, HashMap<String, FeatureCounts>> ftrTotal,
			int ID, double identityThreshold, double isoThreshold, HashMap<Integer, Double> isoTotal, boolean group)
			throws Exception {
		// Runs the same query as getNormalizedFeatureTotal for a second sample or group and merges
		// it into the caller's map, so the first call must fill ftrTotal. Graphs not yet in the
		// map get a new inner map.
		Statement stmt = null;
		String sql = null;
		String table = null;
		String idCol = null;
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			if (!group) {
				table = "isoform_counts";
				idCol = "sample_id";
			} else {
				table = "group_isoform_counts";
				idCol = "group_id";
			}
			sql = "select i.graph_id, f.feature_id, f.location, r.priority, r.feature_type, sum(ic.percentage), min(exon_name) " +
				  "from isoform i, isoform_feature f, " + table + " ic, protein_feature_ref r " +
				  "where i.isoform_id = ic.isoform_id and ic." + idCol + " = " + ID +
				  " and i.isoform_id = f.isoform_id and f.identity > " + identityThreshold +
				  " and ic.percentage > " + isoThreshold + " and i.nmd = 0 " +
				  " and f.feature_id = r.feature_id " +
				  " group by i.graph_id, f.feature_id, f.location";
			ResultSet results = stmt.executeQuery(sql);
			while(results.next()) {
				int graphID = results.getInt(1);
				FeatureType type = FeatureType.fromUniProtType(results.getString(5));
				if (type == null) {
					logger.error("Unknown Uniprot feature type: " + results.getString(5));
					continue;
				}
				double pct = results.getDouble(6);
				double isoformTotal = 0.0;
				if (isoTotal.containsKey(graphID)) {
					isoformTotal = isoTotal.get(graphID).doubleValue();
				}
				if (isoformTotal > 0.0) {
					pct /= isoformTotal;
				}
				HashMap<String, FeatureCounts> fList = ftrTotal.get(graphID);
				if (fList == null) {
					fList = new HashMap<String, FeatureCounts>();
					ftrTotal.put(graphID, fList);
				}
				String featureKey = results.getInt(2) + "|" + results.getString(3);
				FeatureCounts fc = fList.get(featureKey);
				// A feature already present only gets pct2. One found only in the second set is
				// added with pct1 0.0.
				if (fc != null) {
					fc.pct2 = pct;
					continue;
				}
				fc = new FeatureCounts(results.getInt(2), results.getString(3), results.getString(7), results.getInt(4),
						type, 0.0, pct);
				fList.put(featureKey, fc);
			}
			return;
		} catch (Exception e) {
			logger.error("Error getting Second protein feature totals from samples/groups " + sql, e);
			throw e;
		} finally {
			try { stmt.close(); } catch (Throwable th) {}
		}
	}


	

	/**
	 * Get a list of all alternate splice events that are in the
	 * database for a particular sample ID that were novel (i.e. not found in
	 * an annotated isoform)
	 * @param sampleID sample id to pull from
	 * @return list of novel AS events
	 */
	public static List<ASInfo> getNovelEventsForSampleID(int sampleID) {
		// Only events with novel_splice 1 that have a count row for the sample are returned;
		// novelSplice is therefore set to true without reading it. A null start_ex or end_ex
		// becomes 0. Failures are rethrown unchecked.
		List<ASInfo> output = new ArrayList<ASInfo>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select as_ref.as_id, graph_id, splice_type, exons, novel_splice, start_ex, end_ex "
			    + "from as_counts, as_ref "
			    + "where as_counts.as_id = as_ref.as_id and novel_splice = 1 and sample_id=" + sampleID;
			
					
			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next()) {
				ASInfo entry = new ASInfo();
				entry.ASID = results.getInt("as_id");
				entry.exons = results.getString("exons");
				entry.graphID = results.getInt("graph_id");
				entry.spliceType = SpliceType.fromAbbrev((results.getString("splice_type")));
				entry.novelSplice = true;
				entry.startEx = results.getInt("start_ex");
				entry.endEx = results.getInt("end_ex");
				
				output.add(entry);
			}
		}
		catch (Exception e) {
			logger.error("Error getting list of novel AS events in sample " + sampleID, e);
			throw new RuntimeException(e);
		}
		finally {
			try {
				stmt.close();
			} catch (Throwable t) {
			}
		}
		
		return output;
	}


	/**
	 * Get a list of sample IDs for all samples in a study
	 * @param studyID study to query
	 * @return list of integer ids
	 */
	public static List<Integer> getSampleIDsInStudy(int studyID) {
		// Returns sample ids of the study; failures are wrapped in RuntimeException, and an
		// unknown study gives an empty list.
		List<Integer> output = new ArrayList<Integer>();
		
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "select sample_id from sample where study_id=" + studyID;

			ResultSet results = stmt.executeQuery(sql);
			
			while (results.next()) {
				output.add(results.getInt("sample_id"));
			}
		}
		catch (Exception e) {
			logger.error("Error getting list of samples in study " + studyID, e);
			throw new RuntimeException(e);
		}
		finally {
			try {
				stmt.close();
			} catch (Throwable t) {
			}
		}
		
		return output;
	}

	
	/**
	 * Inserts a comparison row and returns its new comp_id from LAST_INSERT_ID, read before the
	 * finally block releases the connection. No check is made for an existing pair; getCompareID
	 * is the lookup.
	 */
	public static int insertComparison (String species, int sample1, int sample2, String description, int study_id) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		int id;
		
		try {
			Connection conn = getConnection(getSGName());
			
			sql = "INSERT INTO comparison (species, sample1_id, sample2_id, description, study_id) values (?, ?, ?, ?, ?)";
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, species);
			pstmt.setInt(2, sample1);
			pstmt.setInt(3, sample2);
			pstmt.setString(4, description);
			pstmt.setInt(5, study_id);
			
			pstmt.execute();
			
			id = getLastID(conn);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting sample record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	
		
		return id;
	}
	
	/**
	 * getGroupID returns -1 when the name is not found. That value passes the check below, and the
	 * deletes then match only rows keyed by -1. getGroupID also releases the cached connection, so
	 * a new one is opened here.
	 */
	public static void deleteGroupFull (String study, String group) throws Exception
	{
		Statement stmt = null;
		String sql = null;
				
		int studyID = getSampleStudyID(study);
		int groupID = getGroupID(studyID, group);

		if (groupID == 0)
			return;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// delete any comparisons
			sql = "DELETE FROM group_comparison where group1_id = " + groupID;
	
			// group_comparison has no foreign key to groups, so comparisons naming the group in
			// either slot must be deleted explicitly. Deleting the group row then cascades to
			// group_memb and the group_* count tables.
			stmt.execute(sql);
			
			sql = "DELETE FROM group_comparison where group2_id = " + groupID;
			
			stmt.execute(sql);
			
			// delete the group itself
			sql = "DELETE FROM groups where group_id = " + groupID;
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error deleting group: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	}

	/**
	 * Returns the existing group id or inserts a new group. A group name that parses as an integer
	 * is taken as the id by getGroupID and is never inserted.
	 */
	public static int insertGroup (String study, String group) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		int studyID = getSampleStudyID(study);
		int groupID = getGroupID(studyID, group);
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			// don't double-insert the group
			if (groupID < 1)
			{
				// Reached when getGroupID returned -1 (not found) or another value below 1. The
				// new id comes from LAST_INSERT_ID on the same connection.
				sql = "INSERT INTO groups (group_name, study_id) values (?, ?)";
				
				PreparedStatement pstmt = conn.prepareStatement(sql);
				try {
					pstmt.setString(1, group);
					pstmt.setInt(2, studyID);
					
					pstmt.execute();
				} finally {
					pstmt.close();
				}
				
				groupID = getLastID(conn);
			}
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}
	
		
		return groupID;
	}

	/**
	 * The sample name is resolved through getSampleID, so a numeric name is used as the id
	 * directly.
	 */
	public static void insertGroupMember (int studyID, int groupID, String sample) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		int sampleID = getSampleID(studyID, sample);
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			// getSampleID reports a missing sample as -1, hence the test for values below 1. The
			// exception is thrown inside try so that it gets logged like a database error.
			if (groupID == 0 || sampleID < 1)
				throw new Exception ("Invalid sample name or group ID");

			sql = "INSERT INTO group_memb (group_id, sample_id) values (" +
				groupID + "," + sampleID + ")";
				
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group member record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	/**
	 * Only zero ids are rejected here; negative ids reach the insert, where the foreign keys to
	 * groups and sample reject unknown ids.
	 */
	public static void insertGroupMember (int groupID, int sample_id) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();

			if (groupID == 0 || sample_id == 0)
				throw new Exception ("Invalid sample name or group ID");

			sql = "INSERT INTO group_memb (group_id, sample_id) values (" +
				groupID + "," + sample_id + ")";
				
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error inserting group member record: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	/**
	 * groups and the count, isoform and as_ref tables must already exist, since these tables
	 * reference them. group_as_counts columns are in the order that the INSERT in
	 * generateGroupASEvents depends on, because that INSERT has no column list.
	 */
	public static void createGroupTables() throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TABLE IF NOT EXISTS group_gene_counts ( " +
					"group_id INT NOT NULL, " +
					"graph_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_rpkm FLOAT NOT NULL, " +
					"rpkm_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"isoform_below_threshold FLOAT, " +
					"isoform_broken_path FLOAT, " +
					"isoform_samples INT DEFAULT 0, " +
					"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, graph_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS group_exon_counts ( " +
					"group_id INT NOT NULL, " +
					"exon_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, exon_id)) ENGINE=INNODB";
			
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_splice_counts ( " +
					"group_id INT NOT NULL, " +
					"splice_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, splice_id)) ENGINE=INNODB";
			
			stmt.execute(sql);

			sql = "CREATE TABLE IF NOT EXISTS group_attrib_counts ( " +
					"group_id INT NOT NULL, " +
					"attrib_id INT NOT NULL, " +
					"avg_reads FLOAT NOT NULL, " +
					"avg_opkm FLOAT NOT NULL, " +
					"avg_ratio FLOAT NOT NULL, " +
					"ratio_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, attrib_id)) ENGINE=INNODB";
			
			stmt.execute(sql);
				
			sql = "CREATE TABLE IF NOT EXISTS group_isoform_counts ( " +
					"group_id INT NOT NULL, " +
					"isoform_id INT NOT NULL, " +
					"percentage FLOAT NOT NULL, " +
					"pct_std FLOAT NOT NULL, " +
					"num_samples INT NOT NULL, " +
					"FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " +
					"FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, " +
					"PRIMARY KEY(group_id, isoform_id)) ENGINE=INNODB";
			
			stmt.execute(sql);	
			
			sql = "CREATE TABLE IF NOT EXISTS  group_as_counts (as_id INT NOT NULL, "
					+ "group_id INT NOT NULL, psi FLOAT DEFAULT NULL, "
					+ "psi_denominator FLOAT DEFAULT NULL, "
					+ "psi_var FLOAT DEFAULT NULL, "
					+ "numOccur INT DEFAULT NULL, "
					+ "magnitude float DEFAULT NULL, "
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE, "
					+ "FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) "
					+ " ENGINE=INNODB";
			
			stmt.execute(sql);	
			
			sql ="CREATE TABLE IF NOT EXISTS group_pe_counts (group_id INT,"
					+ " graph_id INT, exon_id INT, feature_id INT, start_uniprot INT, psi FLOAT, "
					+ "FOREIGN KEY (group_id) REFERENCES groups(group_id) ON DELETE CASCADE)"
					+ " ENGINE=INNODB";			
			
			stmt.execute(sql);	
		}
		catch (Exception e) 
		{
			logger.error("Error creating group compare tables: " + sql, e);
			throw e;
		}
		
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	/**
	 * Replaces the group's group_pe_counts rows. The delete is committed before the load, so a
	 * failed load leaves none.
	 */
	public static void insertGroupBioScore(int groupId, String loadFile) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "DELETE from group_pe_counts where group_id=" + groupId;
			
			stmt.execute(sql);
			
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) + "' INTO TABLE group_pe_counts " +
					"(group_id, graph_id, exon_id, feature_id, start_uniprot, psi)";
			
			stmt.execute(sql);		
		}
		catch (Exception e) 
		{
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
			} catch (Throwable t) { }
		}
	}
	
	/**
	 * Three statements must run in this order: the insert creates the rows, then the isoform
	 * fractions and the corrected spread are filled in. Later group methods depend on it:
	 * groupAttrib reads num_samples and groupIsoform reads isoform_samples from group_gene_counts.
	 * Running it twice for a group violates the primary key unless deleteGroupStats ran first.
	 */
	public static void groupGene (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
		
			// Averages divide by numSamples, so members without a row count as zero. Example: 3
			// members, gene counted in 2 with rpkm 4 and 8, gives avg_rpkm 12/3 = 4 and
			// num_samples 2. stddev_samp uses only the present samples and is NULL for one sample,
			// which IFNULL turns into 0.
			sql = "INSERT INTO group_gene_counts (group_id, graph_id, avg_reads, avg_rpkm, rpkm_std, num_samples) " +
					"SELECT " + groupId + ", graph_id, sum(tot_reads)/" + numSamples + ", sum(rpkm)/" + numSamples + ", IFNULL(stddev_samp(rpkm),0), " +
					"count(graph_id) " +
					"FROM gene_counts g, group_memb m " +
					"where m.group_id = " + groupId + " and m.sample_id = g.sample_id " +
					"group by graph_id";

			stmt.execute(sql);
			
			// for the total percentage, group the results first
			sql = "UPDATE group_gene_counts ggc " +
						"INNER JOIN " +
						"( " +
							"SELECT gc.graph_id, sum(isoform_below_threshold) as bt, sum(isoform_broken_path) as bp, count(*) as iso_cnt " +
							"FROM gene_counts gc, group_memb m " +
							" WHERE m.group_id = " + groupId + " and m.sample_id = gc.sample_id and " +
								"gc.isoform_below_threshold+gc.isoform_broken_path < 0.995 " +
							" GROUP BY gc.graph_id " +
						")" +
						" as tots ON tots.graph_id = ggc.graph_id " +
					"SET ggc.isoform_below_threshold = tots.bt / tots.iso_cnt, " +
					"ggc.isoform_broken_path = tots.bp / tots.iso_cnt, " +
					"ggc.isoform_samples = tots.iso_cnt " +
					"WHERE ggc.group_id = " + groupId;
			
			// Only samples whose below-threshold plus broken-path fractions total under 0.995 take
			// part, and the averages are over those samples. Example: qualifying fractions 0.2 and
			// 0.4 give 0.3 with isoform_samples 2. Genes with no qualifying sample keep NULL
			// fractions and isoform_samples 0.
			stmt.execute(sql);
			
			// last pass. Adjust for when the group is missing samples. Multiply by the missing sample number
			sql = "UPDATE group_gene_counts ggc " +
					"SET rpkm_std = " + 
					"(SELECT SQRT((SUM(POW(ggc.avg_rpkm - gc.rpkm,2)) + POW(ggc.avg_rpkm,2)*(" + numSamples + "-ggc.num_samples)) / (" + numSamples + " - 1)) " +
					"FROM gene_counts gc, group_memb m " + 
							"where m.group_id = " + groupId + " and m.sample_id = gc.sample_id and ggc.graph_id = gc.graph_id " +
							"group by gc.graph_id) " +
					"WHERE ggc.group_id = " + groupId + " and ggc.num_samples <> " + numSamples;
		
			// Only genes missing from some members are recomputed, treating each missing sample as
			// a value of 0. Example: avg 4, values 4 and 8, one missing, numSamples 3: (0 + 16 +
			// 16) / 2 = 16, and the square root gives 4. Genes present in every member keep the
			// stddev_samp value.
			stmt.execute(sql);
		}
		catch (Exception e) 
		{
			logger.error("Error generating compare group gene summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	/**
	 * Counts the group's members; returns 0 for an empty or unknown group.
	 */
	public static int getNumSamples (int groupId) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		int id = 0;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
		
			sql = "select count(sample_id) from group_memb where group_id = " + groupId;

			ResultSet results = stmt.executeQuery(sql);
			
			if (results.next())
			{
				id = results.getInt(1);
			}
		}
		catch (Exception e) 
		{
			logger.error("Error getting number of samples: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
			} catch (Throwable t) { }
		}	
		
		return id;
	}

	/**
	 * The per-sample values are staged in a temporary table, which exists only on this connection.
	 * The DROP at the end, and the finally block's release that closes the connection, keep the
	 * fixed table name free for the next call.
	 */
	public static void groupExons (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TEMPORARY TABLE tmp_grp_exon (exon_id int, sample_id int, " +
					" tot_reads int, rpkm float, ratio float, index (exon_id))";
			
			stmt.execute(sql);
			
			// The ratio is the exon's rpkm over its gene's rpkm in the same sample. Exons whose
			// gene has no gene_counts row in that sample are dropped by the join.
			sql = "insert into tmp_grp_exon select ec.exon_id, ec.sample_id, ec.tot_reads, ec.rpkm, ec.rpkm/gc.rpkm " +
					"FROM gene_counts gc, exon e, exon_counts ec, group_memb m " + 
					" where m.group_id = " + groupId + " and gc.sample_id = m.sample_id and ec.sample_id = gc.sample_id and " +
					"e.graph_id = gc.graph_id and ec.exon_id = e.exon_id";
				
			stmt.execute(sql);
			
			// The column order must match group_exon_counts, since there is no column list. Reads
			// and rpkm divide by numSamples, while the ratio is averaged over present samples
			// only. Example: 4 members, exon counted in 2 with rpkm 2 and 6 and ratios 0.5 and
			// 0.3, gives avg_opkm 2, avg_ratio 0.4 and num_samples 2.
			sql = "INSERT INTO group_exon_counts " +
				"SELECT " + groupId + 
				", tg.exon_id, sum(tg.tot_reads)/" + numSamples +
				", sum(tg.rpkm)/" + numSamples + 
				", avg(tg.ratio), IFNULL(stddev_samp(tg.ratio), 0), count(exon_id) " +
				"FROM tmp_grp_exon tg group by exon_id";

			stmt.execute(sql);
			
			sql = "DROP table tmp_grp_exon";
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group exon summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	
	/**
	 * Same procedure as groupExons for splices, with its own temporary table. Each splice's ratio
	 * is its rpkm over the rpkm of the gene owning its source exon.
	 */
	public static void groupSplices (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "CREATE TEMPORARY TABLE tmp_grp_splice (splice_id int, sample_id int, " +
					" tot_reads int, rpkm float, ratio float, index (splice_id))";
			
			stmt.execute(sql);
			
			sql = "INSERT INTO tmp_grp_splice select sc.splice_id, sc.sample_id, sc.tot_reads, sc.rpkm, sc.rpkm/gc.rpkm " +
					"FROM splice_counts sc, splice s, exon e, gene_counts gc, group_memb m " + 
					"where m.group_id = " + groupId + " and m.sample_id = sc.sample_id and sc.splice_id = s.splice_id and " +
					"s.exon_id = e.exon_id and e.graph_id = gc.graph_id and sc.sample_id = gc.sample_id";
			
			stmt.execute(sql);
			
			// Reads and rpkm are averaged over all numSamples members, the ratio over present
			// samples, and the column order follows group_splice_counts.
			sql = "INSERT INTO group_splice_counts " +
				"SELECT " + groupId + ", ts.splice_id, sum(ts.tot_reads)/" + numSamples + ", sum(ts.rpkm)/" + numSamples +
				", avg(ts.ratio), IFNULL(stddev_samp(ts.ratio), 0), count(splice_id) " +
				"FROM tmp_grp_splice ts group by splice_id";

			stmt.execute(sql);
			
			sql = "DROP table tmp_grp_splice";
			
			stmt.execute(sql);
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group splice summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}

	/**
	 * Needs group_gene_counts rows for the group, so groupGene must run first; attributes of genes
	 * without such a row are dropped by the join. avg_ratio divides the summed ratios by the
	 * gene's num_samples rather than by the attribute's own count. Example: ratios 0.2 and 0.4
	 * with the gene in 3 members give 0.2.
	 */
	public static void groupAttrib (int groupId, int numSamples) throws Exception
	{
		Statement stmt = null;
		String sql = null;
		
		try {
			Connection conn = getConnection(getSGName());
			stmt = conn.createStatement();
			
			sql = "INSERT INTO group_attrib_counts " +
					"select " + groupId + ", ac.attrib_id, sum(ac.tot_reads)/" + numSamples + ", sum(ac.rpkm)/" + numSamples +
					", sum(ac.rpkm/gc.rpkm)/ggc.num_samples, IFNULL(stddev_samp(ac.rpkm/gc.rpkm),0), count(ac.attrib_id) " +
					"FROM group_gene_counts ggc, attrib_counts ac, attribute a, exon e, gene_counts gc, group_memb m " +
					"where ggc.group_id = " + groupId + " and m.group_id = " + groupId + " and ggc.graph_id = gc.graph_id  and " +
					"m.sample_id = ac.sample_id and ac.attrib_id = a.attrib_id and a.exon_id = e.exon_id and e.graph_id = gc.graph_id and " +
					"ac.sample_id = gc.sample_id " +
					"group by ac.attrib_id";

			stmt.execute(sql);	
		}
		
		catch (Exception e) 
		{
			logger.error("Error generating compare group attribute summary: " + sql, e);
			throw e;
		}
		finally
		{
			try {	
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable t) { }
		}	
	}
	
	
	


	/**
	 * Generate summary statistics for isoforms at the group level.
	 * @param groupid
	 * @param nsamples
	 * @throws Exception
	 */
	public static void groupIsoform(int groupid, int nsamples) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			// Needs group_gene_counts from groupGene, since percentages are divided by
			// isoform_samples from its second step. Example: percentages 50 and 30 with
			// isoform_samples 2 give 40. The sum covers every member row, including samples left
			// out of isoform_samples by the 0.995 rule. IFNULL maps a null quotient to 0.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "INSERT INTO group_isoform_counts " +
					"select " + groupid + ", ic.isoform_id, " +
					"IFNULL(sum(ic.percentage)/ggc.isoform_samples,0), " +
					"IFNULL(stddev_samp(ic.percentage),0), " +
					"count(ic.isoform_id) " +
					"FROM isoform_counts ic, group_memb m, isoform i, group_gene_counts ggc " +
					"where m.group_id = " + groupid + " and m.sample_id = ic.sample_id " +
					"and i.isoform_id = ic.isoform_id " +
			"and ggc.group_id = " + groupid + " and ggc.graph_id = i.graph_id group by ic.isoform_id";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error generating compare group attribute summary: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}
	

	
	/**
	 * Delete all group stats for a specific group.
	 * @param groupid
	 * @throws Exception
	 */
	public static void deleteGroupStats(int groupid) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			// Clears the five summary tables filled by groupGene, groupExons, groupSplices,
			// groupAttrib and groupIsoform, so they can be rebuilt. group_as_counts and
			// group_pe_counts are cleared elsewhere.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
				sql = "DELETE FROM group_exon_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_splice_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_attrib_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_isoform_counts where group_id = " + groupid;
				stmt.execute(sql);
				sql = "DELETE FROM group_gene_counts where group_id = " + groupid;
				stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error deleting group  statistics: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}

	/**
	 * Create tables in database to hold data for group vs group comparisons
	 * @throws Exception
	 */
	public static void createGroupCompareTables() throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			// group_comparison is created first because every other table here references it. It
			// holds no foreign key to groups, so group ids are not checked on insert, and deleting
			// a group does not remove its comparisons; deleteGroupFull removes them itself.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			//group dimension table
			sql = "CREATE TABLE IF NOT EXISTS group_comparison ( gpcomp_id INT NOT NULL AUTO_INCREMENT, group1_id INT NOT NULL, " +
					"group2_id INT NOT NULL, description VARCHAR(255), study_id INT DEFAULT NULL," +
					"primary key(gpcomp_id)) ENGINE=INNODB";
			stmt.execute(sql);

			// gene level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_gene_cmp ( gpcomp_id INT NOT NULL, graph_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, avg_rpkm_1 FLOAT, avg_rpkm_2 FLOAT, samples_1 INT, samples_2 INT, " +
			"FOREIGN KEY (graph_id) REFERENCES graph(graph_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, graph_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//exon level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_exon_cmp ( gpcomp_id INT NOT NULL, exon_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT, p_value FLOAT, FOREIGN KEY (exon_id) REFERENCES exon(exon_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, exon_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//splice level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_splice_cmp ( gpcomp_id INT NOT NULL, splice_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT, p_value FLOAT, FOREIGN KEY (splice_id) REFERENCES splice(splice_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, splice_id)) ENGINE=INNODB";
			stmt.execute(sql);

			//Attribute level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_attrib_cmp ( gpcomp_id INT NOT NULL, attrib_id INT NOT NULL, " +
			"comp_type TINYINT NOT NULL, si FLOAT NOT NULL, p_value FLOAT, FOREIGN KEY (attrib_id) REFERENCES attribute(attrib_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, attrib_id)) ENGINE=INNODB";
			stmt.execute(sql);
			
			// isoform level comparison stats.
			sql = "CREATE TABLE IF NOT EXISTS group_isoform_cmp ( gpcomp_id INT NOT NULL, isoform_id INT NOT NULL, " +
			"pct_change FLOAT NOT NULL, rpkm_1 FLOAT, rpkm_2 FLOAT, FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id), " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
			"PRIMARY KEY(gpcomp_id, isoform_id)) ENGINE=INNODB";
			stmt.execute(sql);
			//AS Type comparison stats
			sql = "CREATE TABLE IF NOT EXISTS  group_as_cmp (as_id INT NOT NULL, gpcomp_id INT NOT NULL, " + 
					"direction VARCHAR(1) NOT NULL DEFAULT '', " +
					"delta_psi FLOAT DEFAULT NULL, p_value FLOAT DEFAULT NULL, " +
					"group_1_pct FLOAT DEFAULT NULL, group_2_pct FLOAT DEFAULT NULL, " +
					"magnitude FLOAT DEFAULT NULL, " +
					"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE, " +
					"FOREIGN KEY (as_id) REFERENCES as_ref(as_id) ON DELETE CASCADE) " +
					" ENGINE=INNODB";
			stmt.execute(sql);
			//Protein Exon comparison stats
			sql = "CREATE TABLE IF NOT EXISTS group_pe_cmp (" + 
					"gpcomp_id INT, graph_id INT, exon_id INT, feature_id INT, " +
					"start_uniprot INT, delta_psi FLOAT, " +
			"FOREIGN KEY (gpcomp_id) REFERENCES group_comparison(gpcomp_id) ON DELETE CASCADE) ENGINE=INNODB";
			stmt.execute(sql);
		} catch (Exception e) {
			logger.error("Error creating group comparison tables: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}

	}
	/**
	 * Load Protein Exon Comparisons from a file, replacing any existing ones for the comparison.
	 * @param gpcompid
	 * @param loadFile
	 */
	public static void insertGroupCompareBioScore(int gpcompid, String loadFile) throws Exception {
		Statement stmt = null;
		String sql = null;
		try {
			Connection conn = getConnection(getSGName());
			// Replaces the group comparison's group_pe_cmp rows. The delete is committed before
			// the load, and the connection stays cached.
			stmt = conn.createStatement();
			//remove old
			sql = "DELETE from group_pe_cmp where gpcomp_id=" + gpcompid;
			stmt.execute(sql);
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(loadFile) +
			"' INTO TABLE group_pe_cmp " +
			"(gpcomp_id, graph_id, exon_id, feature_id, start_uniprot, delta_psi)";
			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading uniprot exon alignment table: " + sql, e);
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Throwable e) {
			}
		}	
	}

	/**
	 * Return group name given group id.
	 * @param groupid
	 * @return
	 */
	public static String getGroupName(int groupid) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		String name = "";
		try {
			// Returns "" for an unknown group id.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select group_name from groups where group_id = " + groupid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				name = results.getString(1);
			} 
		} catch (Exception e) {
			logger.error("Error selecting group name " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return name;
	}


	/**
	 * Look for a group id for a given group name based on the
	 * study id passed in.  
	 * @param studyid
	 * @param groupname
	 * @return
	 * @throws Exception
	 */
	public static int getGroupID(int studyid, String groupname) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			// A numeric name is taken as the id with no lookup and no study check; otherwise the
			// name is looked up within the study and -1 means not found. Only the lookup path
			// releases the connection.
			id = Integer.valueOf(groupname);
		} catch (NumberFormatException e) {
			//try as string.
			try {
				conn = getConnection(getSGName());
				sql = "select group_id from groups where group_name = ? and study_id = " + studyid;
				PreparedStatement pstmt = conn.prepareStatement(sql);
				stmt = pstmt;
				pstmt.setString(1, groupname);
				ResultSet results = pstmt.executeQuery();
				if (results.next()) {
					id = results.getInt(1);				
				} 
			} catch (Exception ie) {
				logger.error("Error selecting group id " + sql, ie);
				throw ie;
			}finally {
				try{
					stmt.close();
					releaseConnection(getSGName());
				} catch (Throwable ie) {}
			}
		}
		return id;
	}

	/**
	 * Find if a comparison pair has been inserted for a study 
	 * If found the comparisonid is returned otherwise -1 is passed back.
	 * @param studyid
	 * @param grp1_id
	 * @param grp2_id
	 * @return
	 * @throws Exception
	 */
	public static int getGroupCompareID(int studyid, int grp1_id, int grp2_id) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			// Matches group1 and group2 in the given order, so swapped arguments find a different
			// comparison or none.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select gpcomp_id from group_comparison where group1_id = " + grp1_id +
			" and group2_id = " + grp2_id + " and study_id = " + studyid;
			ResultSet results = stmt.executeQuery(sql);
			if (results.next()) {
				id = results.getInt(1);				
			} 
		} catch (Exception e) {
			logger.error("Error selecting group id " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return id;
	}

	/**
	 * Add a group comparison entry to the database table "group_comparison".
	 * @param grp1_id
	 * @param grp2_id
	 * @param desc
	 * @return autogenerated id for inserted entry.
	 * @throws Exception
	 */
	public static int insertGroupComparison(int grp1_id, int grp2_id, String desc, int study_id) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		int id = -1;
		try {
			// Both group ids and the study id are concatenated into the SQL; only the description
			// is bound. The new id comes from LAST_INSERT_ID before the release.
			conn = getConnection(getSGName());
			sql = "INSERT INTO group_comparison (group1_id, group2_id, " +
					"description, study_id) values (" +
					grp1_id + ", " + grp2_id + ",?," + study_id + ")";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, desc);
			pstmt.execute();
			id = getLastID(conn);	
		} catch (Exception e) {
			logger.error("Error inserting group comparison record: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
		return id;
	}

	/**
	 * Get gene group stats for comparison of two groups. Returns a hashmap of the gene group stats
	 * indexed by the graph_id.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static HashMap<Integer, GeneGroupCounts> getGeneGroupStats(int groupID_1, int groupID_2) 
	throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		HashMap<Integer, GeneGroupCounts> geneList = new  HashMap<Integer, GeneGroupCounts>();
		try {
			// Uses an inner join, so only genes summarised for both groups appear, keyed by graph
			// id. Constructor arguments alternate group 1 and group 2 for each measure.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "select s1.graph_id, s1.avg_reads, s2.avg_reads, s1.avg_rpkm, s2.avg_rpkm, " +
			"s1.rpkm_std, s2.rpkm_std, s1.num_samples, s2.num_samples from group_gene_counts s1, " +
			"group_gene_counts s2 where s1.group_id = " + groupID_1 + " and s2.group_id =  " + groupID_2 +
			" and s1.graph_id = s2.graph_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				int graph_id = results.getInt(1);
				GeneGroupCounts gc = new GeneGroupCounts(results.getDouble(2),
						results.getDouble(3),results.getDouble(4), results.getDouble(5),
						results.getDouble(6),results.getDouble(7),results.getInt(8), results.getInt(9));
				geneList.put(graph_id, gc);
			}
		} catch (Exception e) {
			logger.error("Error getting gene counts from groups " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return geneList;
	}

	/**
	 * Get exon group stats for comparison of two groups. Returns a list of the exon group stats.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ExonGroupCounts> getExonGroupStats(int groupID_1, int groupID_2) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		ArrayList<ExonGroupCounts> exList = new  ArrayList<ExonGroupCounts>();
		try {
			// The left join keeps every exon of group 1 and reads absent group 2 values as 0. The
			// second query adds exons only in group 2, with literal zeros for group 1.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, s1.avg_reads, s2.avg_reads, " +
					"s1.avg_opkm, s2.avg_opkm, s1.avg_ratio, s2.avg_ratio, " +
					"s1.ratio_std, s2.ratio_std, s1.num_samples, s2.num_samples " +
					"FROM exon e, group_exon_counts s1 " +
					"LEFT JOIN group_exon_counts s2 ON " +
					"   (s2.group_id =  " + groupID_2 + " and s1.exon_id = s2.exon_id) " +
					"WHERE s1.group_id = " + groupID_1 + " and s1.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) {
				ExonGroupCounts gc = new ExonGroupCounts(results.getInt(1), results.getInt(2), results.getString(3),
						results.getDouble(4),
						results.getDouble(5), results.getDouble(6),results.getDouble(7), results.getDouble(8), 
						results.getDouble(9), results.getDouble(10),results.getDouble(11), results.getInt(12),
						results.getInt(13));
				exList.add(gc);
			}
			// Get union with exons in group 2 not in group 1
			sql = "SELECT e.graph_id, e.exon_id, e.exon_name, 0, s2.avg_reads, " +
			"0, s2.avg_opkm, 0, s2.avg_ratio, " +
			"0, s2.ratio_std, 0, s2.num_samples " +
			"FROM exon e, group_exon_counts s2  " +
			"WHERE s2.group_id = " + groupID_2 + " and s2.exon_id = e.exon_id and " +
			"  s2.exon_id not in (select exon_id from group_exon_counts c where c.group_id = " +
			groupID_1 + ")";
			results = stmt.executeQuery(sql);
			while (results.next()) {
				ExonGroupCounts gc = new ExonGroupCounts(results.getInt(1), results.getInt(2), results.getString(3),
						results.getDouble(4),
						results.getDouble(5), results.getDouble(6),results.getDouble(7), results.getDouble(8), 
						results.getDouble(9), results.getDouble(10),results.getDouble(11), results.getInt(12),
						results.getInt(13));
				exList.add(gc);
			}
		} catch (Exception e) {
			logger.error("Error getting exon counts from groups " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return exList;
	}
	/**
	 * Insert the information for an exon comparison between two groups which is passed in a file.
	 * @param exCmpFile
	 */
	public static void insertExonGroupCmp(String exCmpFile) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {
			// With no column list, the file follows group_exon_cmp order: gpcomp_id, exon_id,
			// comp_type, si, p_value.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(exCmpFile) +
			"' INTO TABLE group_exon_cmp";

			stmt.execute(sql);			
		} catch (Exception e) {
			logger.error("Error loading exon group compare file: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}

	/**
	 * Get splice/exon group stats for comparison of two groups. Returns a ArrayList of the splice group stats.
	 * @param groupID_1
	 * @param groupID_2
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<SpliceGroupCounts> getSpliceGroupStats(int groupID_1, int groupID_2) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		ArrayList<SpliceGroupCounts> spList = new  ArrayList<SpliceGroupCounts>();
		try {
			// Same union pattern as getExonGroupStats for splices. The source and target exons,
			// the NO_SPLICE test and novel > 0 follow the twelve count columns.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();
			sql = "SELECT e.graph_id, sp.splice_id, s1.avg_reads, s2.avg_reads, " +
			"s1.avg_opkm, s2.avg_opkm, s1.avg_ratio, s2.avg_ratio, " +
			"s1.ratio_std, s2.ratio_std, s1.num_samples, s2.num_samples, " +
			"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel " +
			"FROM exon e, splice sp, group_splice_counts s1 " +
			"LEFT JOIN group_splice_counts s2 ON " +
			"  (s2.group_id =  " + groupID_2 + " and s1.splice_id = s2.splice_id) " +
			"WHERE s1.group_id = " + groupID_1 + " and s1.splice_id = sp.splice_id " +
			"and sp.exon_id = e.exon_id";
			ResultSet results = stmt.executeQuery(sql);
			while (results.next()) { 
				SpliceGroupCounts sc = new SpliceGroupCounts(results.getInt(1),
						results.getInt(2), results.getDouble(3),results.getDouble(4),
						results.getDouble(5),results.getDouble(6),results.getDouble(7),
						results.getDouble(8), results.getDouble(9),results.getDouble(10), 
						results.getInt(11), results.getInt(12), results.getInt(13), 
						results.getInt(14), results.getString(15).equals("NO_SPLICE"),
						results.getInt(16) > 0);
				spList.add(sc);
			}
			// Get union with splices from group 2 not in group 1
			sql = "SELECT e.graph_id, sp.splice_id, 0, s2.avg_reads, 0, " +
			"s2.avg_opkm, 0, s2.avg_ratio, 0, " +
			"s2.ratio_std, 0, s2.num_samples, " +
			"sp.exon_id, sp.splice_to_exon_id, sp.splice_type, sp.novel  " +
			"FROM exon e, splice sp, group_splice_counts s2 " +
			"WHERE s2.group_id =  " + groupID_2 + " and s2.splice_id = sp.splice_id " +
			"and sp.exon_id = e.exon_id and " +
			"s2.splice_id not in (select splice_id from group_splice_counts c where c.group_id = " +
			groupID_1 + ")";
			results = stmt.executeQuery(sql);
			while (results.next()) { 
				SpliceGroupCounts sc = new SpliceGroupCounts(results.getInt(1),
						results.getInt(2), results.getDouble(3),results.getDouble(4),
						results.getDouble(5),results.getDouble(6),results.getDouble(7),
						results.getDouble(8), results.getDouble(9),results.getDouble(10), 
						results.getInt(11), results.getInt(12), results.getInt(13), 
						results.getInt(14), results.getString(15).equals("NO_SPLICE"),
						results.getInt(16) > 0);
				spList.add(sc);
			}

		} catch (Exception e) {
			logger.error("Error getting exon counts for group " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
			} catch (Throwable e) {}
		}
		return spList;
	}

	/**
	 * Inserts information for a splice_group to splice_group comparison into table group_splice_cmp.
	 * Information for the comparison is read from a file, whose name is passed as spCmpFile.
	 * @param spCmpFile
	 */
	public static void insertSpliceGroupCmp(String spCmpFile) throws Exception {
		Connection conn;
		Statement stmt = null;
		String sql = null;
		try {

			// The file follows group_splice_cmp column order: gpcomp_id, splice_id, comp_type, si,
			// p_value.
			conn = getConnection(getSGName());
			stmt = conn.createStatement();

			sql = "LOAD DATA LOCAL INFILE '" + doubleEscape(spCmpFile) + 
			"' INTO TABLE group_splice_cmp";

			stmt.execute(sql);

		} catch (Exception e) {
			logger.error("Error loading splice counts file: " + sql, e);
			throw e;
		}finally {
			try{
				stmt.close();
				releaseConnection(getSGName());
			} catch (Throwable e) {}
		}
	}



    public static ArrayList<AttribGroupCounts> getAttribGroupStats(int groupID_1, int groupID_2) throws Exception {
        Statement stmt = null;
        String sql = null;
        ArrayList<AttribGroupCounts> attribList = new ArrayList<AttribGroupCounts>();
        try {
            // Same union pattern over attributes. Missing group 2 values read as 0 from the left
            // join, and missing group 1 values come from literal zeros.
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
            // The file follows group_attrib_cmp order: gpcomp_id, attrib_id, comp_type, si,
            // p_value.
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
            // Same union pattern over isoforms. Isoforms only in group 2 get 0 for group 1's
            // percentage, spread and sample count.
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
            // The file follows group_isoform_cmp order: gpcomp_id, isoform_id, pct_change, rpkm_1,
            // rpkm_2.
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
            // The file follows group_gene_cmp order: gpcomp_id, graph_id, comp_type, avg_rpkm_1,
            // avg_rpkm_2, samples_1, samples_2.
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
            // Deleting the study's anno rows also removes their anno_cat and sample_anno rows
            // through the cascading keys. Failures are wrapped in a plain Exception.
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
            // The study's old annotations are cleared first, so this rebuild replaces them rather
            // than adding to them. The connection that call leaves cached is reused below.
            clearAnnoTablesForGroup(study_id);
            Connection conn = getConnection(getSGName());
            stmt = conn.createStatement();
            HashMap<Integer,HashMap<String,Integer>> annocatdict = new HashMap<Integer,HashMap<String,Integer>>();
            // store the annotation definitions (and categories) of every non-sample column
            for (int i = 0; i < atr.columns_.size();i++){
                // The sample column holds sample names and is not itself an annotation.
                if (i == atr.samplecol_){
                    continue;
                }
                String strname = atr.columns_.get(i).attrib_.name_;
                    // Names are cut to 100 characters to fit anno_name. The second pass cuts them
                    // the same way, so its lookups in annodict match.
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
                    // The id just inserted is found again by name. If two columns share a name
                    // after truncation, whichever matching row comes last is used.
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
                    // Category ids are numbered 1, 2, 3 in the iteration order of Category_, and
                    // each name is cut to the 50 characters of cat_name.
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
                    // Categories are read back so later lookups use the stored, truncated names
                    // with their ids.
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
              // Maps annotation names to ids for this study only, so columns never inserted above
              // are skipped in the second pass.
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
                 // The row's value in the sample column is matched against names of the study's
                 // samples. Rows naming an unknown sample store nothing.
                 String samplename = (String)atr.columns_.get(atr.samplecol_).getRow(row);
                 if (sampledict.containsKey(samplename)){
                    int sampleid = sampledict.get(samplename);
                    for (int i = 0; i < atr.columns_.size(); i++){
                        if (i == atr.samplecol_){
                            continue;
                        }
                        String annoname = atr.columns_.get(i).attrib_.name_;
                        if (annoname.length() > 100){
                            annoname = annoname.substring(0, 100);
                        }
                        if (!annodict.containsKey(annoname)){
                            continue;
                        }
                        int annoid = annodict.get(annoname);
                        Object value;
                        if (atr.columns_.get(i).attrib_ instanceof StringAttribute){
                            String strcontent = (String)atr.columns_.get(i).getRow(row);
                            // String values are cut to the 50 characters of str_val; a null value
                            // is stored as NULL.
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
                            Object catval = atr.columns_.get(i).getRow(row);
                            // Categorical values are cut the same way as stored categories, so
                            // they find their cat_id. A value that is not a known category maps to
                            // null and is stored as a NULL cat_id.
                            if (catval instanceof String && ((String)catval).length() > 50){
                                catval = ((String)catval).substring(0,50);
                            }
                            value = annocatdict.get(annoid).get(catval);
                        }
                        // Each value becomes one sample_anno row. Its primary key on sample and
                        // annotation makes a repeated sample row fail here.
                        executeUpdate(conn, sql, sampleid, annoid, value);
                    }
                }
            }
        } catch (SQLException se) {
            String msg = "Error in loadSampleAnnotationsForGroup: " + sql;
            logger.error(msg, se);
            throw se;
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

    /**
     * Binds each parameter by position with setObject, starting at 1, runs the update, and always
     * closes the statement. Returns the affected row count.
     */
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

    /**
     * Wraps a name in backticks and doubles any backtick inside it. For example, a`b becomes
     * `a``b`, so annotation names are always read as column names.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    public static ArrayList<Integer> getSampleFromAnnot(String study, String annoClause) throws Exception {

        Statement stmt = null;
        // This table is the one built by createStudyAnnot, which must run first. The study name is
        // appended unquoted, and annoClause is inserted as a raw SQL condition over its annotation
        // columns.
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
        // Rebuilds the study's flat annotation table from scratch: one row per annotated sample
        // and one column per annotation. For example, annotations age (numeric) and tissue
        // (categorical) give sample_id int, `age` FLOAT and `tissue` VARCHAR(100). The study id is
        // resolved before the try, so a failure there is not wrapped.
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
                // Each annotation is encoded as name:type:id and split apart again in the fill
                // loop below.
                annos.add(results.getString(1) + ":" + results.getString(2) + ":" + results.getInt(3));
            }
            createTab.append(")");
            stmt.execute(createTab.toString());
            // Rows are created for samples with at least one annotation value. The updates below
            // then fill one column at a time, and values never set stay NULL.
            stmt.execute("insert into " + table + " (sample_id) select distinct sample_id from anno a, sample_anno s where a.study_id = " + study_id + " and a.anno_id = s.anno_id");
            for (String anno : annos) {
                String[] annoFields = anno.split(":");
                if (annoFields[1].equals("string")) {
                    stmt.execute("update " + table + " t, sample_anno s set t." + quoteIdentifier(annoFields[0]) + " = s.str_val where t.sample_id = s.sample_id and s.anno_id = " + annoFields[2]);
                } else if (annoFields[1].equals("numeric")) {
                    stmt.execute("update " + table + " t, sample_anno s set t." + quoteIdentifier(annoFields[0]) + " = s.num_val where t.sample_id = s.sample_id and s.anno_id = " + annoFields[2]);
                } else if (annoFields[1].equals("categorical")) {
                    // Categorical columns receive the category name, found by joining the sample's
                    // cat_id to anno_cat.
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

    /**
     * Uses the first two list elements as source and target exon, so the list needs at least two
     * entries. Returns -1 when no such splice exists.
     */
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
	        // The new splice is created with model_occur 1, type OTHER and the novel flag set. Its
	        // id is read with LAST_INSERT_ID on this same connection before any other insert or
	        // the release.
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
	
	/**
	 * Only adds a count row for an existing splice. Because of the (sample_id, splice_id) primary
	 * key, a second call for the same sample and splice fails.
	 */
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
	    // Returns the gene-level read total for the graph that owns the exon. Returns -1 when the
	    // exon is unknown or the sample has no gene_counts row for that graph.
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
	    // Returns -1 for an unknown exon id and releases the connection afterwards.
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
        // LAST_INSERT_ID is tracked per connection, so this must receive the connection that ran
        // the insert, before it is released. A null connection or no row gives 0.
        if (conn == null) return 0;
        Statement stmt = conn.createStatement();
        try {
            ResultSet results = stmt.executeQuery("SELECT LAST_INSERT_ID()");
            if (results.next())
                return results.getInt(1);
            else return 0;
        } finally {
            try { stmt.close(); } catch (Throwable t) {}
        }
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
		// Read once from the DB configuration, with "SpliceGraph" as the default. On failure, the
		// name stays null and getConnection rejects it.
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
    	// A cached connection is returned before any validation, so only the first request for a
    	// name reads the configuration.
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
    	
    	// A trailing slash is dropped so that joining with "/" + dbname gives a single slash. For
    	// example, a URL ending in "/" plus SpliceGraph yields ".../SpliceGraph" followed by the
    	// user and password parameters.
    	if (url.charAt(url.length()-1) == '/')	// remove trailing slash
    		url = url.substring(0, url.length()-1);
    	String dbconnectstring = url+"/"+dbname
    			+"?user="+user+"&password="+password;
    	// For a ratway URL, the user and password are not appended to the connect string.
    	if (url.contains("ratway")) {
		    dbconnectstring = url+"/"+dbname;
	    }
    	Connection conn;
    	try {
    	    // getDriver throws when no registered driver accepts the string; only then is a driver
    	    // class loaded by name, chosen by what the URL contains. A URL with neither marker
    	    // loads nothing, and DriverManager must then find a driver itself.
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
	    	// Only a successful connection is cached; a failure is logged and rethrown, leaving
	    	// the map unchanged.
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
        // Removes and closes the cached connection so the next getConnection opens a new one. An
        // unknown name does nothing.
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
        // Closes every cached connection, then swaps in an empty map instead of removing entries
        // during the loop. If one close throws, the rest stay open and the old map is kept.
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
        // Looks up an exon by name within one graph and returns -1 when it is absent. A database
        // failure ends the JVM.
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
        // Returns the two average rpkm values in group order, or an empty list when the pair is
        // missing. Callers must check the size before reading. A database failure ends the JVM.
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
    	// Builds one DataCompareAS per AS event, filling the sample-1 fields from the first query
    	// and merging the sample-2 fields from the second. A database failure ends the JVM.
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
			// An unknown comparison leaves both ids at -1, and the method returns an empty map.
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
					// An event seen only in sample 2 gets a new entry. Its sample-1 fields keep
					// their defaults, and gene_expressed_1 is not set here.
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
		// Averages each event over group members that have at least 2 included or 2 excluded
		// reads; samples below that do not count toward num_occur. The INSERT has no column list,
		// so the select order must follow group_as_counts. Example: psi 0.4 and 0.6 give psi 0.5,
		// psi_var 0.02 and num_occur 2. Errors return false instead of throwing.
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
		// Returns the as_id values of both groups together, each once, because of DISTINCT. A
		// database failure ends the JVM.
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
		// Collects the splice type and both groups' summaries for one event. The while loops keep
		// the last row read, and a group without a row leaves its fields at their defaults. A
		// database failure ends the JVM.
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
