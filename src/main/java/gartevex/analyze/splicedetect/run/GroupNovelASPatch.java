/*
 * Fills in read counts for novel alternative splice events across the samples of one group, for
 * samples where the event was not detected. main loads the SGAnalyzer and DB configurations,
 * resolves the study and then the group through groupID, and maps each sample name in the group to
 * an id. Events reported by any sample are collected together with the set of samples that
 * reported them. For each remaining sample, its splice graph is searched for the event's inclusion
 * and exclusion paths, and their counts and ratio are written to a tab-separated file that is
 * bulk-loaded and then deleted. No group-level events are rebuilt here.
 */
package gartevex.analyze.splicedetect.run;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import gartevex.analyze.splicedetect.data.ASInfo;
import gartevex.analyze.splicedetect.data.NovelASPatchSampleSpliceGraphQuerier;
import gartevex.analyze.splicedetect.data.SampleSplicePath;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceEvent;
import gartevex.common.sciobject.SpliceType;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.util.DB;

public class GroupNovelASPatch {

    /**
     * Resolves a group argument to an id. A numeric argument is returned when
     * AnalyzeDB.getGroupName gives a non-empty name for it; anything else, including a numeric id
     * with no name, is looked up as a group name in the study. Only a positive id is returned,
     * otherwise -1. Example: "12" returns 12 if group 12 has a name, while "control" fails to
     * parse and goes to the name lookup.
     */
    public static int groupID(int studyid, String arg) throws Exception {
        boolean numeric = true;
        int id = -1;
        try {
            id = Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            numeric = false;
        }
        //Check the ID is valid
        if (numeric && !"".equals(AnalyzeDB.getGroupName(id))) {
            return id;
        } else {
            //Check the name is valid
            id = AnalyzeDB.getGroupID(studyid, arg);
            if (id > 0) {
                return id;
            }
            return -1;
        }
    }

    /**
     * Expects the study and one group id or name; every failure path exits with status 1.
     */
    public static void main(String[] args) {
        Logger logger = Logger.getRootLogger();

        //Get params

        if (args.length < 2) {

            logger.error("Incorrect parameters to GroupNovelASPatch");
            System.out.println("Usage: GroupNovelASPatch <study> <compare group ID or name>");
            System.out.println("To be executed prior to creating groups.");
            System.exit(1);

        }

        try {

            //Load the configuration file

            Configuration config = new PropertiesConfiguration();
            config.setConfigurationName("SGAnalyzer");
            config.load(true);
            // The SGAnalyzer configuration is made the default because ResultsDir is read from the
            // default below; the DB configuration is registered only by name.
            Configuration.setDefaultConfiguration(config);
            Configuration.setConfiguration("SGAnalyzer", config);

            // Minimum overlap, default 4, subtracted from the sample read length when the path
            // reads are normalized.
            int MIN_OVERLAP = config.getInteger("Min_Overlap", 4);

            //Load the DB config file
            config = new PropertiesConfiguration();
            config.setConfigurationName("DB");
            config.load(true);
            Configuration.setConfiguration("DB", config);

            //Parse the study

            String study = args[0];


            int studyid = -1;
            try {
                // The study is resolved with getSampleStudyID; an exception prints the stack trace
                // and exits.
                studyid = AnalyzeDB.getSampleStudyID(study);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                System.exit(1);
            }

            //Parse the group
            int groupid = 0;

            try {
                groupid = groupID(studyid, args[1]);
            } catch (Exception e) {
                logger.error("Error validating group ID / Name ", e);
                System.exit(1);
            }

            // A negative id from groupID means neither the id nor the name matched.
            if (groupid < 0) {
                logger.error("Invalid group name / ID");
                System.exit(1);
            }

            //Get all samples within the group

            ArrayList<String> groupsamplenames = DB.getCompGroupSamples(groupid);

            ArrayList<Integer> samples = new ArrayList<Integer>();

            // One sample name without a positive id stops the scan and routes control to the
            // not-found branch.
            boolean allPresent = true;
            for (String samplename : groupsamplenames) {
                int sampleid = AnalyzeDB.getSampleID(studyid, samplename);
                if (sampleid > 0) {
                    samples.add(sampleid);
                } else {
                    allPresent = false;
                    break;
                }
            }

            // The group, the study and every sample must resolve; otherwise the group is reported
            // as not found.
            if (groupid > 0 && studyid > 0 && allPresent) {

                try {

                    logger.info("Filling in novel splice events for group " + groupid);

                    //Get all the Novel AS events and list of samples in which it appears
                    Map<Integer, Set<Integer>> novelASMemb = new HashMap<Integer, Set<Integer>>();
                    Map<Integer, ASInfo> novelASDesc = new HashMap<Integer, ASInfo>();
                    for (Integer sampleid : samples) {
                        logger.debug("Collecting all novel splice events for sample " + sampleid);
                        List<ASInfo> entries = AnalyzeDB.getNovelEventsForSampleID(sampleid);
                        for (ASInfo asevt : entries) {
                            if (novelASDesc.containsKey(asevt.ASID)) {
                                novelASMemb.get(asevt.ASID).add(sampleid);
                            } else {
                                novelASDesc.put(asevt.ASID, asevt);
                                Set<Integer> membs = new HashSet<Integer>();
                                membs.add(sampleid);
                                novelASMemb.put(asevt.ASID, membs);
                            }
                        }
                    }

                    logger.debug("There are " + novelASDesc.size() + " novel AS events for study " + studyid);
                    //Fill in the blanks for the group

                    String asSamplesFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + "study" + studyid + "_novel.sas";
                    BufferedWriter asSamplesWriter = new BufferedWriter(new FileWriter(asSamplesFile));

                    for (Integer as_id : novelASDesc.keySet()) {
                        //Get all the ASInfo details for the AS event and figure out the paths. Replicate the logic for detecting alternative splice paths
                        ASInfo evt = novelASDesc.get(as_id);
                        logger.debug("Filling in the blanks for AS event " + as_id);

                        for (Integer sampleid : samples) {
                            // Only samples that did not report this event are filled in.
                            if (!novelASMemb.get(as_id).contains(sampleid)) {
                                SampleData samp = DB.getSample(sampleid);
                                //Retrieve splice graph and get the paths
                                SampleSpliceGraph ssg = DB.getSampleSpliceGraph(sampleid, evt.graphID, false, false);
                                // This querier finds paths on the sample's graph and exposes the
                                // sample data whose read length is used in the normalization.
                                NovelASPatchSampleSpliceGraphQuerier query = new NovelASPatchSampleSpliceGraphQuerier(ssg, samp, MIN_OVERLAP);

                                //Ensure we are dealing with simple alternative splicing events
                                if (!(evt.spliceType == SpliceType.ALT_DONOR || evt.spliceType == SpliceType.ALT_ACCEPTOR || evt.spliceType == SpliceType.EXON_SKIP || evt.spliceType == SpliceType.RETAINED_INTRON)) {
                                    continue;
                                }


                                //Find the two paths
                                SGExon startex = null;
                                SGExon endex = null;
                                List<SGExon> skippedExons = new ArrayList<SGExon>();

                                // evt.exons holds colon-separated exon names; these are matched by
                                // name, while the start and end exons are matched by id.
                                List<String> skippedExonsNames = Arrays.asList(evt.exons.split(":"));

                                //Locate the exons
                                for (SGExon ex : ssg.exons) {
                                    if (ex.id == evt.startEx) {
                                        startex = ex;
                                    } else if (ex.id == evt.endEx) {
                                        endex = ex;
                                    } else {
                                        if (skippedExonsNames.contains(ex.name)) {
                                            skippedExons.add(ex);
                                        }
                                    }
                                }

                                List<SampleSplicePath> allpaths = query.FindPaths(startex, endex);

                                SampleSplicePath expath = null, inpath = null;
                                // The exclusion path has exactly two exons. The inclusion path has
                                // the skipped exons, in order, at positions 1 to n. Example: with
                                // skipped [B, C], A-B-C-D qualifies. The loop stops once both
                                // paths are found; until then, a later match replaces an earlier
                                // one.
                                for (SampleSplicePath path : allpaths) {
                                    if (path.ExonsInvolved.size() == 2) {
                                        expath = path;
                                        if (inpath != null) {
                                            break;
                                        }
                                    } else if (path.ExonsInvolved.size() == 2 + skippedExons.size()) {

                                        boolean isIncludePath = true;
                                        for (int i = 0; i < skippedExons.size(); i++) {
                                            if (!path.ExonsInvolved.get(i + 1).equals(skippedExons.get(i))) {
                                                isIncludePath = false;
                                                break;
                                            }
                                        }
                                        if (isIncludePath) {
                                            inpath = path;
                                            if (expath != null) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (inpath != null && expath != null) {

                                    SGExon lastInExon = inpath.ExonsInvolved.get(inpath.ExonsInvolved.size() - 1);
                                    SGExon lastExExon = expath.ExonsInvolved.get(expath.ExonsInvolved.size() - 1);

                                    SpliceEvent se = new SpliceEvent(evt.spliceType);

                                    // Counts are kept only when the path ends at the event's end
                                    // exon; otherwise the field keeps its value from the
                                    // SpliceEvent constructor.
                                    if (lastInExon.equals(endex)) {
                                        se.path1counts = inpath.getInternalReads();
                                    }
                                    if (lastExExon.equals(endex)) {
                                        se.path2counts = expath.getInternalReads();
                                    }

                                    // Example: read length 50 and overlap 4 give an effective
                                    // length of 92, so 46 exclusion reads give 0.5; 100 inclusion
                                    // reads with internal length 108 give 100/200 = 0.5, so the
                                    // ratio is 0.5.
                                    double normshorterpathread = (double) se.path2counts / (2 * (query.sampData.readLength_ - MIN_OVERLAP));
                                    double normlongerpathread = (double) se.path1counts / ((inpath.getInternalLength()) + 2 * (query.sampData.readLength_ - MIN_OVERLAP));

                                    se.PSI_denominator = normshorterpathread + normlongerpathread;
                                    // Zero when neither path has reads, which avoids NaN from 0/0.
                                    if (se.PSI_denominator == 0) {
                                        se.PSI = 0;
                                    } else {
                                        se.PSI = normlongerpathread / (normshorterpathread + normlongerpathread);
                                    }

                                    asSamplesWriter.write(as_id + "\t" + sampleid + "\t" + se.path1counts + "\t" + se.path2counts + "\t" + se.PSI + "\t" + se.PSI_denominator + "\n");

                                } else {
                                    // A sample without both paths gets no output line; each
                                    // missing path is logged.
                                    if (inpath == null) {
                                        logger.error("Cannot find included path for sample ID:" + sampleid + ", ASID:" + as_id);
                                    }
                                    if (expath == null) {
                                        logger.error("Cannot find excluded path for sample ID:" + sampleid + ", ASID:" + as_id);
                                    }
                                }
                            }
                        }
                    }
                    // The writer must be closed so every buffered line is on disk before the bulk
                    // load; deletion follows only a successful insert.
                    asSamplesWriter.close();
                    logger.debug("Loading entries into table");
                    //Load into db and delete file
                    AnalyzeDB.insertSampleAS(asSamplesFile);
                    (new File(asSamplesFile)).delete();

                    logger.info("  Completed detecting novel AS splice events for group " + groupid);

                } catch (Exception e) {
                    // A failure here exits with status 1 and can leave the result file behind.
                    logger.error("Error encountered: ", e);
                    System.exit(1);
                }
            } else {
                logger.error("Group " + groupid + " not found");
                System.exit(1);
            }

        } catch (Exception e) {
            // Catches failures outside the inner block, including configuration loading, and exits
            // with status 1.
            logger.error("StudyNovelASDetect could not load its configuration file: SGAnalyzer.properties", e);
            System.exit(1);
        }
    }
}
