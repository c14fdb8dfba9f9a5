/*
 * Fills in PSI values for novel alternative-splice events that were found in only one sample of a
 * comparison, by measuring the same event in the other sample's splice graph. It gathers the novel
 * events of both samples into a map from AS ID to the samples already holding it. For each missing
 * sample it locates the event's start, end and skipped exons, queries the graph for the exclusion
 * and inclusion paths, and computes read counts and PSI. Results go to a tab-separated file in
 * ResultsDir that is bulk-loaded with AnalyzeDB.insertSampleAS and then deleted.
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

import gartevex.analyze.CompareSamples;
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
import gartevex.common.sciobject.querydata.CompareData;
import gartevex.common.sciobject.querydata.SampleData;
import gartevex.common.util.DB;

public class CompareNovelASPatch {

  /** 
   * Fill in PSI values for novel AS events that are not characterized 
   * in both samples of a comparison.
   */
  public static void main(String[] args) {
    Logger logger = Logger.getRootLogger();
    
    if (args.length != 3) {
      logger.error("Incorrect parameters to CompareNovelASPatch");
      System.out.println("Usage: CompareNovelASPatch <Sample Study Name> <Sample Id 1> <Sample Id 2>   --OR-- " +
                   "CompareNovelASPatch <Sample Study Name> <Sample Name 1> <Sample Name 2>");
      System.out.println("To be executed prior to loading comparison AS events.");
      System.exit(1);
    }

    Configuration config;
    try {
      /* load default configuration file */
      config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.load(true);
      Configuration.setDefaultConfiguration(config);
      Configuration.setConfiguration("SGAnalyzer", config);

      // MIN_OVERLAP is read from the SGAnalyzer configuration before config is reused for the DB
      // settings; it defaults to 4 and is used both by the path querier and in the PSI length
      // normalisation.
      final int MIN_OVERLAP = config.getInteger("Min_Overlap", 4);
            
      /* load DB configuration file */
      config = new PropertiesConfiguration();
      config.setConfigurationName("DB");
      config.load(true);
      Configuration.setConfiguration("DB", config);      

      int studyid = AnalyzeDB.getStudyIDByName(args[0]);
      
      /* need to get IDs of samples if user passes in Names */
      int sample1 = 0 , sample2 = 0;
      try {
        sample1 = CompareSamples.sampleID(studyid, args[1]);
        sample2 = CompareSamples.sampleID(studyid, args[2]);
      } catch (Exception e) {
        logger.error("Could not get verify sample name / ID ", e);
        e.printStackTrace();
        System.exit(1);
      }

      if (sample1 == -1 || sample2 == -1) {
        logger.error(new StringBuilder("Sample name or ID is not valid ").append(args[1]).append(" ").append(args[2]).toString());
        System.exit(1);
      }
      
      int compareid = AnalyzeDB.getCompareID(studyid, sample1, sample2);
      if (compareid < 1) {
        logger.error(new StringBuilder("Comparison for sample id ").append(sample1).append(" and sample id ").append(sample2).append(" not found").toString());
        System.exit(1);
      }
      if (compareid > 0) {
        try {
          CompareData compdat = DB.getCompare(compareid);

          logger.info(new StringBuilder("Filling in novel splice events for comparison ").append(compdat.compId_).toString());    


          /* build map of AS IDs to list of samples */
          Map<Integer, Set<Integer>> novelASMemb = new HashMap<Integer, Set<Integer>>();
          Map<Integer, ASInfo> novelASDesc = new HashMap<Integer, ASInfo>();
          ArrayList<Integer> samples = new ArrayList<Integer>();
          samples.add(compdat.sample1Id_);
          samples.add(compdat.sample2Id_);
          for (Integer sampleid : samples) {
            logger.debug(new StringBuilder("Collecting all novel splice events for sample ").append(sampleid).toString());
            List<ASInfo> entries = AnalyzeDB.getNovelEventsForSampleID(sampleid);
            for (ASInfo asevt : entries) {
              // An event reported by both samples ends with a two-element set and is therefore
              // never patched below.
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
          
          logger.debug(new StringBuilder("There are ").append(novelASDesc.size()).append(" novel AS events for comparison ").append(compareid).toString());
          String resultspath = Configuration.getDefault().getString("ResultsDir", null);
          // One file is written per comparison, for example ResultsDir/compare7_novel.sas for
          // comparison 7, each line holding AS ID, sample ID, path1 count, path2 count, PSI and
          // PSI denominator separated by tabs.
          String asSamplesFile = resultspath + File.separator + "compare" + compareid + "_novel.sas";
          BufferedWriter asSamplesWriter = new BufferedWriter(new FileWriter(asSamplesFile));
          for (int as_id : novelASDesc.keySet()) {
            ASInfo evt = novelASDesc.get(as_id);
            
            logger.debug(new StringBuilder("Filling in the blanks for AS event ").append(as_id).toString());
            for (int sampleid : samples) {
              // Only samples that lack the event are measured, using that sample's splice graph
              // for the event's graph ID.
              if (!novelASMemb.get(as_id).contains(sampleid)) {
                SampleData samp = DB.getSample(sampleid);
                SampleSpliceGraph ssg = DB.getSampleSpliceGraph(sampleid, evt.graphID, false, false);
                
                /* if some paths are not picked up, are we using the same min_overlap? */
                NovelASPatchSampleSpliceGraphQuerier query = new NovelASPatchSampleSpliceGraphQuerier(ssg, samp, MIN_OVERLAP);
                
                // Only these four splice types are patched; events of any other type write no line
                // and log nothing.
                if (evt.spliceType == SpliceType.ALT_DONOR || evt.spliceType == SpliceType.ALT_ACCEPTOR || evt.spliceType == SpliceType.EXON_SKIP ||
                    evt.spliceType == SpliceType.RETAINED_INTRON) {
                  SGExon startex = null, endex = null;
                  List<SGExon> skippedExons = new ArrayList<SGExon>();
                  // evt.exons is a colon-separated list of exon names; skipped exons are matched
                  // by name, while the start and end exons are matched by ID.
                  List<String> skippedExonsNames = Arrays.asList(evt.exons.split(":"));
                  
                  // Because of the else-if chain, an exon matching startEx or endEx is never
                  // counted as skipped; skippedExons keeps the order of ssg.exons, which the
                  // inclusion check below compares position by position.
                  for (SGExon ex : ssg.exons) {
                    if (ex.id == evt.startEx) {
                      startex = ex;
                    } else if (ex.id == evt.endEx) {
                      endex = ex;
                    } else if (skippedExonsNames.contains(ex.name)) {
                      skippedExons.add(ex);
                    }
                  }
                  // All paths from the start exon to the end exon are requested, and the two
                  // needed ones are told apart by their exon count.
                  List<SampleSplicePath> allpaths = query.FindPaths(startex, endex);
                  SampleSplicePath expath = null, inpath = null;
                  
                  for (SampleSplicePath path : allpaths) {
                    // A two-exon path joins start and end directly and is taken as the exclusion
                    // path; a later two-exon path replaces it until an inclusion path has also
                    // been found, after which the loop stops.
                    if (path.ExonsInvolved.size() == 2) {
                      expath = path;
                      if (inpath != null) {
                        break;
                      }
                    } else if (path.ExonsInvolved.size() == 2 + skippedExons.size()) {
                      /* check if exons involved are same as the skipped exons */
                      boolean isIncludePath = true;
                      // A candidate with two plus the skipped count of exons is the inclusion path
                      // only if its interior exons equal the skipped exons in the same order, e.g.
                      // start, A, B, end for skipped exons A and B.
                      for (int i = 0; i < skippedExons.size(); i++) {
                        if (!path.ExonsInvolved.get(1+i).equals(skippedExons.get(i))) {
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
                  
                  // A result line is written only when both paths were found.
                  if (inpath != null && expath != null) {
                    SGExon lastInExon = inpath.ExonsInvolved.get(inpath.ExonsInvolved.size() - 1);
                    SGExon lastExExon = expath.ExonsInvolved.get(expath.ExonsInvolved.size() - 1);
                    SpliceEvent se = new SpliceEvent(evt.spliceType);
                    // Each count is assigned only when its path ends at endex; otherwise that
                    // count keeps whatever value the new SpliceEvent starts with.
                    if (lastInExon.equals(endex)) {
                      /* path 1 is the inclusive path */
                      se.path1counts = inpath.getInternalReads();
                    }
                    if (lastExExon.equals(endex)) {
                      /* path 2 is the exclusive path */
                      se.path2counts = expath.getInternalReads();
                    }

                    // Each count is divided by an effective length: the exclusion path has only
                    // its junction, 2 × (read length − MIN_OVERLAP), while the inclusion path adds
                    // its internal length. With read length 100, MIN_OVERLAP 4, internal length
                    // 108, 96 exclusion reads and 150 inclusion reads, both normalise to 0.5 and
                    // PSI is 0.5 / 1.0 = 0.5.
                    double normshorterpathread = (double) se.path2counts / (2 * (query.sampData.readLength_ - MIN_OVERLAP));
                    double normlongerpathread = (double) se.path1counts / (inpath.getInternalLength() + 2 * (query.sampData.readLength_ - MIN_OVERLAP));
                    se.PSI_denominator =  normshorterpathread + normlongerpathread;
                    // With no reads on either path the denominator is 0, and PSI is set to 0.0
                    // instead of dividing by zero.
                    if (se.PSI_denominator == 0) {
                      se.PSI = 0.0;
                    } else {
                      se.PSI = normlongerpathread / (normshorterpathread + normlongerpathread);
                    }

                    asSamplesWriter.write(as_id + "\t" + sampleid + "\t" + se.path1counts + "\t" + se.path2counts + "\t" + se.PSI + "\t" + se.PSI_denominator + "\n");
                  } else if (inpath == null) {
                    logger.error(new StringBuilder("Cannot find included path for sample ID:").append(sampleid).append(", ASID:").append(as_id).toString());
                  }
                  if (expath == null) {
                    logger.error(new StringBuilder("Cannot find excluded path for sample ID:").append(sampleid).append(", ASID:").append(as_id).toString());
                  }
                }
              }
            }
          }
          // The writer is closed before the bulk load so that every buffered line reaches the
          // file; the file is removed only after insertSampleAS returns.
          asSamplesWriter.close();
          logger.debug("Loading entries into table");
          AnalyzeDB.insertSampleAS(asSamplesFile);
          new File(asSamplesFile).delete();                    
          logger.info(new StringBuilder("  Completed detecting novel AS splice events for comparison ").append(compdat.compId_).toString());                    
        } catch (Exception e) {
          logger.error("Error encountered: ", e);
          System.exit(1);
        }
      } else {
        logger.error(new StringBuilder("Comparison ").append(compareid).append(" not found").toString());
        System.exit(1);
      }
    } catch (Exception e) {
      logger.error("StudyNovelASDetect could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }    
  }
}
