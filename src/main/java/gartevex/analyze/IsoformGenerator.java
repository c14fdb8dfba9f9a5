/*
 * Builds isoforms for every splice graph of one sample that has reads, and bulk-loads the results
 * into the database through tab-separated staging files. main loads the configuration, resolves
 * the study and sample, then calls processGenes. processGenes opens the five load files, runs
 * attribRPKM, isoformValues and updateGeneCounts on each graph in turn, then closes the writers,
 * loads each file and deletes it. The writers and the running isoform id counter are instance
 * state shared by these steps, so openGeneLoadFiles must run before any per-graph method writes,
 * and any step returning false ends the run.
 */
package gartevex.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import gartevex.analyze.util.AnalyzeDB;
import gartevex.analyze.util.IsoformAnnotator;
import gartevex.analyze.util.IsoformTool;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SGIsoformExon;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.util.DB;

/*
 * Generate isoforms for all genes with reads in a sample, and put the results into the database.
 * As well as isoforms, we also put the attribute RPKM values into the database and update the
 * gene counts.
 */
public class IsoformGenerator
{
  protected Logger logger = Logger.getRootLogger();
  private String species;
  private String sampleName;
  private String study;
  private int sampleID;
  /**
   * Graphs whose rpkm is below this value get no isoforms; the constructor replaces it with
   * Isoform_RPKM_Min from the configuration and keeps 10 if that lookup throws.
   */
  private int ISOFORM_RPKM_THRESHOLD = 10;
  
  private String attribCountsFile;
  private BufferedWriter attribWriter;
  
  private String isoDataFile;
  private String isoExDataFile;
  private String isoCountsDataFile;
  private String isoFeatureDataFile;
  private BufferedWriter isoLoad;
  private BufferedWriter isoExLoad;
  private BufferedWriter isoCntLoad;
  private BufferedWriter isoFtrLoad;
  private int isoformID; // next id to assign to a new isoform written to the load files
  
  /**
   * Created on the first isoformValues call and then reused for every later graph.
   */
  private IsoformAnnotator annotator;

  public static boolean testMode = false;

  public IsoformGenerator(String species, String study, String sampleName, int sampleID)
  {
    this.species = species;
    this.sampleName = sampleName;
    this.study = study;
    this.sampleID = sampleID;
    try {
      Configuration config = Configuration.getDefault();
      ISOFORM_RPKM_THRESHOLD = config.getInteger("Isoform_RPKM_Min", 10);
    } catch (Exception e) {
      logger.error("ImportReads could not get the minimum overlap value from the config file. ", e);
    }
  }

  /*
   * Process every graph of the sample that has reads: write attribute RPKMs and isoforms
   * to the load files, update the gene counts, then load the files into the database.
   */
  public boolean processGenes()
  {
    logger.info("Starting isoform generation");
    int gene_count = 0;

    try
    {
      // If opening fails partway, the finally block still closes whichever writers were already
      // created.
      if (!openGeneLoadFiles())
        return false;
        
      // loop through and do all genes, all labels
      ArrayList<Integer> graphIDs = AnalyzeDB.getAllGraphIDsWithReads(sampleID);
      for (int graphID : graphIDs)
      {
        // Read in final sg from database
        SampleSpliceGraph sg = DB.getSampleSpliceGraph(sampleID, graphID);

        // isoformValues must run before updateGeneCounts, because it sets
        // sg.isoforms_below_threshold, which updateGeneCounts stores.
        if (!attribRPKM(sg)) return false;
        if (!isoformValues(sg)) return false;
        if (!updateGeneCounts(sg)) return false;
        
        gene_count++;
        if (gene_count%1000 == 0) logger.info("  Completed " + gene_count + " genes.");
      }
      
      // Loading happens once, after all graphs, so an early failure leaves the staging files
      // unloaded, while gene counts already written per graph stay in the database.
      if (!loadGeneLoadFiles()) return false;
      
    } catch (Exception e) {
      logger.error("Error processing genes. ", e);
      return false;
    } finally {
      // Runs even after loadGeneLoadFiles has closed the writers; closing a BufferedWriter a
      // second time does nothing.
      closeGeneLoadFiles();
    }
    
    logger.info("Finished isoform generation");
    return true;
  }
  
  private void closeGeneLoadFiles()
  {
    for (BufferedWriter w : new BufferedWriter[] {attribWriter, isoLoad, isoExLoad, isoCntLoad, isoFtrLoad})
    {
      // A writer is null when openGeneLoadFiles failed before creating it.
      if (w == null) continue;
      try {
        w.close();
      } catch (Exception e) {
        logger.error("Error closing gene load file", e);
      }
    }
  }
  
 
  private boolean openGeneLoadFiles() 
  { 
    try {
      Configuration conf = Configuration.getDefault();
      // Each path is ResultsDir, a separator, the sample name and an extension; for example,
      // sample S1 gives ResultsDir/S1.attrib.
      attribCountsFile = conf.getString("ResultsDir", null) + File.separator + sampleName + ".attrib";
      attribWriter = new BufferedWriter(new FileWriter(attribCountsFile));
      
      isoDataFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + sampleName + ".iso";
      isoExDataFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + sampleName + ".isoex";
      isoCountsDataFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + sampleName + ".isocnt";
      isoFeatureDataFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + sampleName + ".isoftr";
      isoLoad = new BufferedWriter(new FileWriter(isoDataFile));
      isoExLoad = new BufferedWriter(new FileWriter(isoExDataFile));
      isoCntLoad = new BufferedWriter(new FileWriter(isoCountsDataFile));
      isoFtrLoad = new BufferedWriter(new FileWriter(isoFeatureDataFile));
      // New isoforms are numbered from one past the value getLastID returns; for example, 500
      // gives 501 to the first new isoform.
      isoformID = AnalyzeDB.getLastID("isoform_id", "isoform");
      isoformID = isoformID + 1;

    } catch (Exception e) {
      logger.error("Error opening gene load files", e);
      return false;
    }
    
    return true;
  }
  
  
  private boolean loadGeneLoadFiles() 
  {
    try {
      // Each writer is closed before its file is loaded, so buffered lines reach the disk first.
      attribWriter.close();
      AnalyzeDB.insertAttribCounts(attribCountsFile);
      
      isoLoad.close();
      isoExLoad.close();
      isoCntLoad.close();
      isoFtrLoad.close();
      // The isoform rows are loaded before the exon, count and feature rows that carry their ids.
      AnalyzeDB.loadIsoformData(isoDataFile);
      AnalyzeDB.loadIsoExData(isoExDataFile);
      AnalyzeDB.insertIsoCounts(isoCountsDataFile);
      AnalyzeDB.loadIsoFeatures(isoFeatureDataFile);
      
      // The files are deleted only after every load succeeded; on an exception they stay on disk.
      new File(attribCountsFile).delete();
      new File(isoDataFile).delete();
      new File(isoExDataFile).delete();
      new File(isoCountsDataFile).delete();
      new File(isoFeatureDataFile).delete();
      
    } catch (Exception e) {
      logger.error("Error opening gene load files", e);
      return false;
    }
    
    return true;
  }
  
  // Generate RPKM values for the first exon/last exon attributes
  public boolean attribRPKM(SampleSpliceGraph sg)
  {
    try {
      // Each exon is cast to SampleExon; FIRST_EXON wins when an exon has both attributes, and
      // exons with neither are skipped.
      for (SGExon sgexon : sg.exons)
      {
        SampleExon exon = (SampleExon) sgexon;
        
        // first exon or last exon attribute
        int attrib_id;
        if (exon.hasAttrib(AttribType.FIRST_EXON)) { 
          attrib_id = exon.getAttrib(AttribType.FIRST_EXON).id;
        }
        else if (exon.hasAttrib(AttribType.LAST_EXON)) {
          attrib_id = exon.getAttrib(AttribType.LAST_EXON).id;
        }
        else {
          continue;
        }
        
        // Only exons with reads get a row: sample id, attribute id, total reads and rpkm.
        if (exon.total_reads > 0)
          attribWriter.write(sampleID + "\t" + attrib_id + "\t" + exon.total_reads + "\t" + exon.rpkm + "\n");
      }
    } catch (Exception e) {
      logger.error("Error generating RPKM values for attributes. ", e);
      return false;
    }
    
    return true;
  }
  
  public boolean updateGeneCounts(SampleSpliceGraph sg)
  {
    try {
      AnalyzeDB.updateGeneCounts(sg.sample_id, sg.id, sg.isoforms_below_threshold, sg.isoforms_with_broken_path);
    } catch (Exception e) {
      logger.error("Error updating gene counts. ", e);
      return false;
    }
    
    return true;
  }
  
  
  public boolean isoformValues(SampleSpliceGraph sg)
  {
    try {
      if (annotator == null) annotator = new IsoformAnnotator();
      // For example, rpkm 7 against threshold 10 marks the graph and returns without writing any
      // isoform rows for it.
      if (sg.rpkm < ISOFORM_RPKM_THRESHOLD)
      {
        sg.isoforms_below_threshold = 1;
        return true;
      }

      IsoformTool it = new IsoformTool(sg);
      // Fills sg.isoforms; existing isoforms carry a positive id.
      it.generateIsoforms();    

      
      for (SGIsoform iso : sg.isoforms)
      {
        if (iso.id <= 0)  // if the isoform is new (not in the db)
        {
          // The same id is written to the isoform, exon and feature rows, and the counter advances
          // only after all three.
          iso.id = isoformID;
          // Row: isoform id, graph id, exon list, protein sequence, and NMD as 1 or 0.
          String isoStr = iso.id + "\t" + sg.id + "\t" + iso.exonList + "\t" + iso.protSeq + "\t" + (iso.NMD ? 1 : 0) + "\n";
          isoLoad.write(isoStr);
  
          for (SGIsoformExon isoEx : iso.isoExons)
          {
            String isoExStr = iso.id + "\t" + isoEx.exName + "\t" + isoEx.frame + "\t" + isoEx.start_pos + "\t" + isoEx.stop_pos + "\n";
            isoExLoad.write(isoExStr);          
          }

          // An annotator failure is only logged, so the isoform keeps its rows and the counter
          // still advances.
          try {
            // write the feature annotations of the isoform
            annotator.writeIsoformFeatureAnnotationController(sg, iso, iso.protSeq, isoFtrLoad);
          } catch (Exception e) {
            logger.error("  Isoform annotator blew up on " + sg.geneSymbol + " isoform: " + iso.id);
            e.printStackTrace();
          }

          isoformID++;  // increment the isoform counter        
        }
                
        // A count row is written for every isoform, whether new or already in the database.
        String isoCntStr = sampleID + "\t" + iso.id + "\t" + iso.pct + "\t" + iso.predSplice + "\n";
        isoCntLoad.write(isoCntStr);
      }
    } catch (Exception e) {
      logger.error("Error generating gene isoforms. ", e);
      return false;
    }
    
    return true;
  }
      

  /*
   * Returns the ID of the sample name / id, or -1 if it is not valid
   */
  public static int sampleID(int studyID, String arg) throws Exception
  {
    // The argument is tried first as a numeric id, accepted when getSampleName gives a non-empty
    // name; otherwise it is looked up as a sample name in the study.
    boolean numeric = true;
    int id = -1;
    
    try {
      id = Integer.parseInt(arg);
    } catch (NumberFormatException e) {
      numeric = false;
    }
    
    // For "42", sample 42 is checked; for "liver1", parsing fails, numeric is false, and only the
    // name lookup runs, and a number that is no valid id also falls through to it.
    if (numeric && !"".equals(AnalyzeDB.getSampleName(id)))
    {
      return id;
    } else {
      // check if the number is actually a sample name in the database for this study
      id = AnalyzeDB.getSampleID(studyID, arg);
      // Only a positive id counts as found; anything else ends in -1.
      if (id > 0) return id;
    }

    return -1;
  }
  


  /*
   * Generate the isoforms of one sample given its study, species and sample name or id.
   */
  public static void main(String[] args) 
  {
    Logger logger = Logger.getRootLogger();

    // Three arguments are needed: study, species, and sample name or id.
    if (args.length < 3) { 
      logger.error("Missing required parameters to ImportReads");
      System.out.println("Usage: IsoformGenerator  <Study> <species> <Sample Name>");
      System.out.println("Supported species: H_sapiens and M_musculus");
      System.exit(1);
    } 
    
    try {
      // Both configurations must be set before the constructor or any AnalyzeDB call, since the
      // default one supplies ResultsDir and Isoform_RPKM_Min.
      Configuration config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");    
      config.load(true);
      Configuration.setDefaultConfiguration(config);
      
      config = new PropertiesConfiguration();
      config.setConfigurationName("DB");
      config.load(true);
      Configuration.setConfiguration("DB", config);
      
    } catch (Exception e) {
      logger.error("IsoformGenerator could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }

    String study = args[0];
    String species = args[1];
    String sampleName = args[2];
    int studyid = 0;
    try {
      // Any failure resolving the study ends the process with status 1.
      studyid = AnalyzeDB.getSampleStudyID(args[0]);
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e.toString());
      System.exit(1);
    }
    
    // verify the sample id
    int sample_id = 0;
    try {
      sample_id = sampleID(studyid, sampleName);
    } catch (Exception e) {
      logger.error("Could not get verify sample name / ID ", e);
      e.printStackTrace();
      System.exit(1);
    }
        
    if (sample_id == -1) {
      logger.error("Sample name or ID is not valid " + args[1] + " " + args[2]);
      System.exit(1);
    }


    // sampleName is the raw argument, possibly a numeric id, and it also names the load files.
    IsoformGenerator impRd = new IsoformGenerator(species, study, sampleName, sample_id);
    if (!impRd.processGenes())
      System.exit(1);
    
    logger.info("Isoform Generation Complete");
  }
}
