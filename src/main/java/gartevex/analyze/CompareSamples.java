package gartevex.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.math.stat.inference.TestUtils;
import org.apache.log4j.Logger;

import gartevex.analyze.sciobj.AttribCounts;
import gartevex.analyze.sciobj.ExonCounts;
import gartevex.analyze.sciobj.GeneCounts;
import gartevex.analyze.sciobj.IsoformCounts;
import gartevex.analyze.sciobj.SpliceCounts;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.querydata.SampleStudyData;

/**
 * This loads two samples of a sample study and compares read counts between
 * corresponding attributes.
 */
public class CompareSamples extends SampleStudyData {
  protected Logger logger = Logger.getRootLogger();

  // species, two samples to compare, comparison ID and sample study id
  private String species;

  private int sample1;

  private int sample2;

  public int compID;

  private int studyID;

  // Gene ID to GeneCount object
  private HashMap<Integer, GeneCounts> geneStats;

  private DecimalFormat nf = new DecimalFormat("#.#####");

  // To disregard low abundance isoforms below a percentage threshold (of gene)
  private double ISOFORM_THRESHOLD = 0.005;

  private double MIN_GENE_RPKM = 1.0;

  // This is the Opkm value that's used for all SI calc scores that have an very
  // low Opkm, but and underlying RPKM that's non-zero
  private double SI_OPKM_FLOOR = 0.1;

  // Constructor
  public CompareSamples(int sample1, int sample2, int studyid)
  {
    this.sample1 = sample1;
    this.sample2 = sample2;
    this.studyID = studyid;
    try {
      this.species = AnalyzeDB.getSpecies(sample1);
      this.MIN_GENE_RPKM = new Double(Configuration.get("SGAnalyzer").getString("Min_Gene_RPKM", "1.0")).doubleValue();
      this.ISOFORM_THRESHOLD =
          (new Double(Configuration.get("SGAnalyzer").getString("ISOFORM_PCT_THRESHOLD", "0.005"))).doubleValue();
      this.SI_OPKM_FLOOR = (new Double(Configuration.get("SGAnalyzer").getString("SI_OPKM_Floor", "0.1"))).doubleValue();
    } catch (Exception e) {
      logger.error("Error looking up species for a sample" + e.getMessage());
    }
  }

  // Create database schema
  public boolean createCompareTables()
  {
    try {
      System.out.println("Creating comparison tables if needed.");
      AnalyzeDB.createCompareTables();
      System.out.println("Completed: Create comparison tables.");
      return true;
    } catch (Exception e) {
      logger.error("Error creating comparison schema", e);
      return false;
    }
  }

  // Generate comparison ID
  public boolean insertCompare()
  {
    try {
      String description = AnalyzeDB.getSampleName(sample1) + " to " + AnalyzeDB.getSampleName(sample2);
      int id = AnalyzeDB.getCompareID(studyID, sample1, sample2);
      if (id != -1) {
        logger.info("Comparison already exists.  Deleting previous comparison.");
        AnalyzeDB.deleteComparison(id);
        logger.info("Delete complete.");
      }
      this.compID = AnalyzeDB.insertComparison(this.species, sample1, sample2, description, this.studyID);
      return true;
    } catch (Exception e) {
      logger.error("Error comparing samples: " + e.getMessage());
      return false;
    }
  }

  // Load gene-level information from both samples
  public boolean loadGeneInfo()
  {
    try {
      System.out.println("Getting read count stats for all genes.");
      this.geneStats = AnalyzeDB.getGeneCompStats(sample1, sample2);
      System.out.println("Completed: Get read stats.");
      return true;
    } catch (Exception e) {
      logger.error("Error loading gene information", e);
      return false;
    }
  }

  // Compare read counts for all exons
  public boolean compareExons()
  {
    BufferedWriter writer = null;
    try {
      System.out.println("Comparing exons from the samples.");
      String exCmpFile =
          Configuration.getDefault().getString("ResultsDir", null) + File.separator + "Cmp" + sample1 + "." + sample2
              + ".ex";
      writer = new BufferedWriter(new FileWriter(exCmpFile));
      ArrayList<ExonCounts> exList = AnalyzeDB.getExonCompStats(sample1, sample2);
      for (ExonCounts exCounts : exList) {
        int compType = 0;
        if (exCounts.reads_samp1 > 0 && exCounts.reads_samp2 > 0)
          compType = 1;// common
        else if (exCounts.reads_samp1 > 0)
          compType = 2;// New in Samp1
        else if (exCounts.reads_samp2 > 0)
          compType = 3;// New in Samp2;

        GeneCounts geneCounts = this.geneStats.get(exCounts.graph_id);
        if (geneCounts == null)
          continue;

        // Calculate SI using gene values from the gene file
        exCounts.si = calcSI(exCounts.rpkm_samp1, geneCounts.rpkm_samp1, exCounts.rpkm_samp2, geneCounts.rpkm_samp2);

        // Calculate p-value for exon
        exCounts.p_val = 1.0d;
        if (geneCounts.reads_samp1 > 0 && geneCounts.reads_samp2 > 0) {
          // if neither gene has 0 reads
          long[][] counts = {{exCounts.reads_samp1, geneCounts.reads_samp1}, {exCounts.reads_samp2,
              geneCounts.reads_samp2}};
          exCounts.p_val = TestUtils.chiSquareTest(counts);
        }

        // Add to HashMap on gene that holds all exons, attributes, splices,
        // etc.
        geneCounts.addExon(exCounts);
        writer.write(this.compID + "\t" + exCounts.exon_id + "\t" + compType + "\t" + nf.format(exCounts.si) + "\t"
            + nf.format(exCounts.p_val) + "\n");
      }
      writer.close();

      // Insert comparison file
      AnalyzeDB.insertExonCmp(exCmpFile);

      System.out.println("Completed: Exon comparison.");

      return true;
    } catch (Exception e) {
      logger.error("Error comparing exon counts", e);
      try {
        writer.flush();
        writer.close();
      } catch (Exception err) {
      }
      return false;
    }
  }

  // Compare read counts for all splices
  public boolean compareSplices()
  {
    BufferedWriter writer = null;
    try {
      System.out.println("Comparing splices from the samples.");
      String spCmpFile =
          Configuration.getDefault().getString("ResultsDir", null) + File.separator + "Cmp" + sample1 + "." + sample2
              + ".sp";
      writer = new BufferedWriter(new FileWriter(spCmpFile));
      ArrayList<SpliceCounts> spList = AnalyzeDB.getSpliceCompStats(sample1, sample2);
      for (SpliceCounts spCounts : spList) {
        int compType = 0;
        if (spCounts.reads_samp1 > 0 && spCounts.reads_samp2 > 0)
          compType = 1;// common
        else if (spCounts.reads_samp1 > 0)
          compType = 2;// Only in Samp1
        else if (spCounts.reads_samp2 > 0)
          compType = 3;// Only in Samp2

        GeneCounts geneCounts = this.geneStats.get(spCounts.graph_id);
        if (geneCounts == null)
          continue;

        // Calculate SI using gene values from the gene file
        spCounts.si = calcSI(spCounts.rpkm_samp1, geneCounts.rpkm_samp1, spCounts.rpkm_samp2, geneCounts.rpkm_samp2);

        // Calculate p-value for splice
        spCounts.p_val = 1.0d;
        if (geneCounts.reads_samp1 > 0 && geneCounts.reads_samp2 > 0) {
          // if neither gene has 0 reads
          long[][] counts = {{spCounts.reads_samp1, geneCounts.reads_samp1}, {spCounts.reads_samp2,
              geneCounts.reads_samp2}};
          spCounts.p_val = TestUtils.chiSquareTest(counts);
        }

        // Add to HashMap on gene that holds all exons and attributes.
        geneCounts.addSplice(spCounts);

        writer.write(this.compID + "\t" + spCounts.splice_id + "\t" + compType + "\t" + nf.format(spCounts.si) + "\t"
            + nf.format(spCounts.p_val) + "\n");
      }
      writer.close();

      // Insert comparison file
      AnalyzeDB.insertSpliceCmp(spCmpFile);

      System.out.println("Completed: Splice comparison.");
      return true;
    } catch (Exception e) {
      logger.error("Error comparing splice counts", e);
      try {
        writer.flush();
        writer.close();
      } catch (Exception err) {
      }
      return false;
    }
  }

  // Compare read counts for all attributes
  public boolean compareAttributes()
  {
    BufferedWriter writer = null;
    try {
      System.out.println("Comparing attributes from the samples.");
      String attrCmpFile =
          Configuration.getDefault().getString("ResultsDir", null) + File.separator + "Cmp" + sample1 + "." + sample2
              + ".attr";
      writer = new BufferedWriter(new FileWriter(attrCmpFile));
      ArrayList<AttribCounts> attribList = AnalyzeDB.getAttribCompStats(sample1, sample2);
      for (AttribCounts attrCounts : attribList) {
        // Calculate common, New in sample 1, or New in sample 2
        int compType = 0;
        if (attrCounts.reads_samp1 > 0 && attrCounts.reads_samp2 > 0)
          compType = 1;// common
        else if (attrCounts.reads_samp1 > 0)
          compType = 2;// Only in Samp1
        else if (attrCounts.reads_samp2 > 0)
          compType = 3;// Only in Samp2

        GeneCounts geneCounts = this.geneStats.get(attrCounts.graph_id);
        if (geneCounts == null)
          continue;

        // Calculate SI using gene values from the gene file
        attrCounts.si =
            calcSI(attrCounts.rpkm_samp1, geneCounts.rpkm_samp1, attrCounts.rpkm_samp2, geneCounts.rpkm_samp2);

        // Calculate p-value for attribute
        attrCounts.p_value = 1.0d;
        if (compType > 0) {
          // If the attribute has reads in at least one sample
          long[][] counts = {{attrCounts.reads_samp1, geneCounts.reads_samp1}, {attrCounts.reads_samp2,
              geneCounts.reads_samp2}};
          attrCounts.p_value = TestUtils.chiSquareTest(counts);
        }

        // Add to HashMap on gene that holds all exons and attributes.
        geneCounts.addAttrib(attrCounts);

        writer.write(this.compID + "\t" + attrCounts.attrib_id + "\t" + compType + "\t" + nf.format(attrCounts.si)
            + "\t" + nf.format(attrCounts.p_value) + "\n");
      }
      writer.close();

      // Insert comparison file
      AnalyzeDB.insertAttribCmp(attrCmpFile);

      System.out.println("Completed: Attrib comparison.");
      return true;
    } catch (Exception e) {
      logger.error("Error comparing attribute counts", e);
      try {
        writer.flush();
        writer.close();
      } catch (Exception err) {
      }
      return false;
    }
  }

  // Method to calculate the log2 SI score
  private double calcSI(double opkmSamp1, double rpkmGene1, double opkmSamp2, double rpkmGene2)
  {
    // If the gene RPKM doesn't meet the minimum, return 0 as the results are
    // untrustworthy
    if (rpkmGene1 < MIN_GENE_RPKM || rpkmGene2 < MIN_GENE_RPKM)
      return 0;

    // Calculate ccf
    double floor1, floor2;
    if (rpkmGene1 < rpkmGene2) {
      floor1 = this.SI_OPKM_FLOOR; // lower in sample 1
      floor2 = this.SI_OPKM_FLOOR * (rpkmGene2 / rpkmGene1);// higher in sample
                                                            // 2, so
                                                            // adjust
    } else {
      floor2 = this.SI_OPKM_FLOOR;
      floor1 = this.SI_OPKM_FLOOR * (rpkmGene1 / rpkmGene2);
    }

    double si = (Math.max(floor2, opkmSamp2) / rpkmGene2) / (Math.max(floor1, opkmSamp1) / rpkmGene1);
    // change to log2 value
    si = Math.log(si) / Math.log(2);

    return si;
  }

  // Calculate isoform differences
  public boolean compareIsoforms()
  {
    BufferedWriter writer = null;
    try {
      System.out.println("Comparing isoforms from the samples.");
      String isoCmpFile =
          Configuration.getDefault().getString("ResultsDir", null) + File.separator + "Cmp" + sample1 + "." + sample2
              + ".iso";
      writer = new BufferedWriter(new FileWriter(isoCmpFile));

      ArrayList<IsoformCounts> isoList = AnalyzeDB.getIsoformCompStats(sample1, sample2);
      for (IsoformCounts isoCounts : isoList) {
        GeneCounts geneCounts = this.geneStats.get(isoCounts.graph_id);
        if (geneCounts == null
            || (isoCounts.pct_samp1 < this.ISOFORM_THRESHOLD && isoCounts.pct_samp2 < this.ISOFORM_THRESHOLD))
          continue;

        // set RPKM values
        isoCounts.rpkm_samp1 = isoCounts.pct_samp1 * geneCounts.rpkm_samp1;
        isoCounts.rpkm_samp2 = isoCounts.pct_samp2 * geneCounts.rpkm_samp2;

        // change in percent from sample 1 to sample 2 is always written as 0
        double pct_change = 0;
        // TODO: calculate p-values

        // Add to HashMap on gene that holds all exons and attributes.
        geneCounts.addIsoform(isoCounts);
        writer.write(this.compID + "\t" + isoCounts.isoform_id + "\t" + nf.format(pct_change) + "\t"
            + nf.format(isoCounts.rpkm_samp1) + "\t" + nf.format(isoCounts.rpkm_samp2) + "\n");
      }
      writer.close();

      // Insert comparison file
      AnalyzeDB.insertIsoformCmp(isoCmpFile);

      System.out.println("Completed: Isoform comparison.");
      return true;
    } catch (Exception e) {
      logger.error("Error comparing isoform counts", e);
      try {
        writer.flush();
        writer.close();
      } catch (Exception err) {
      }
      return false;
    }
  }

  // Compare gene values between sample-pairs
  public boolean compareGenes()
  {
    BufferedWriter writer = null;
    try {
      System.out.println("Comparing genes from the samples.");
      String geneCmpFile =
          Configuration.getDefault().getString("ResultsDir", null) + File.separator + "Cmp" + sample1 + "." + sample2
              + ".gene";
      writer = new BufferedWriter(new FileWriter(geneCmpFile));
      for (int geneID : this.geneStats.keySet()) {
        GeneCounts geneCounts = this.geneStats.get(geneID);

        // Calculate common, New in sample 1, or New in sample 2
        int compType = 0;
        if (geneCounts.reads_samp1 > 0 && geneCounts.reads_samp2 > 0)
          compType = 1;// common
        else if (geneCounts.reads_samp1 > 0)
          compType = 2;// Only in Samp1
        else if (geneCounts.reads_samp2 > 0)
          compType = 3;// Only in Samp2

        double rpkm_ratio = geneCounts.rpkm_samp1 / geneCounts.rpkm_samp2;
        rpkm_ratio = Math.log(rpkm_ratio) / Math.log(2);

        writer.write(this.compID + "\t" + geneID + "\t" + compType + "\t" + nf.format(geneCounts.rpkm_samp1) + "\t"
            + nf.format(geneCounts.rpkm_samp2) + "\t" + nf.format(rpkm_ratio) + "\n");
      }
      writer.close();

      // Insert comparison file
      AnalyzeDB.insertGeneCmp(geneCmpFile);
      new File(geneCmpFile).delete();

      System.out.println("Completed: Gene comparison.");
      return true;
    } catch (Exception e) {
      logger.error("Error comparing gene counts", e);

      try {
        writer.close();
      } catch (Exception err) {
      }
      return false;
    }
  }

  /**
   * This method takes an identifier, which can be a sample name or number and
   * it tests and returns a valid sample number.
   */
  static public int sampleID(int studyID, String arg) throws Exception
  {
    boolean numeric = true;
    int id = -1;

    try {
      id = Integer.parseInt(arg);
    } catch (NumberFormatException nfe) {
      numeric = false;
    }

    if (numeric && AnalyzeDB.getSampleName(id) != "")
      return id;

    // else try to lookup sample ID by name
    id = AnalyzeDB.getSampleID(studyID, arg);
    if (id > 0)
      return id;

    return -1;
  }

  /**
   * INPUTS (can be either IDs or Names for Sample1/2) java CompareSamples
   * <Sample Study Name> <Sample Id 1> <Sample Id 2> *** java CompareSamples
   * <Sample Study Name> <Sample Name 1> <Sample Name 2>
   */
  public static void main(String[] args)
  {
    Logger logger = Logger.getRootLogger();

    if (args.length < 3) {
      logger.error("Missing required parameters to CompareSamples");
      System.out
          .println("Usage: CompareSamples <Sample Study Name> <Sample Id 1> <Sample Id 2>   --OR-- CompareSamples <Sample Study Name> <Sample Name 1> <Sample Name 2> ");
      System.exit(1);
    }

    // Load configuration file
    try {
      Configuration config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.load(true);
      Configuration.setConfiguration("SGAnalyzer", config);
      Configuration.setDefaultConfiguration(config);

      // Load configuration file
      config = new PropertiesConfiguration();
      config.setConfigurationName("DB");
      config.load(true);
      Configuration.setConfiguration("DB", config);
    } catch (Exception e) {
      logger.error("CompareSamples could not load its configuration file: SGAnalyzer.properties", e);
      System.exit(1);
    }

    // Get Sample Study ID or terminate program
    int studyid = 0;
    try {
      studyid = AnalyzeDB.getSampleStudyID(args[0]);
    } catch (Exception ee) {
      ee.printStackTrace();
      logger.error(ee.toString());
      System.exit(1);
    }

    // Get Sample IDs or terminate program
    int sample1 = 0, sample2 = 0;
    try {
      sample1 = sampleID(studyid, args[1]);
      sample2 = sampleID(studyid, args[2]);
    } catch (Exception e) {
      logger.error("Could not get verify sample name / ID ", e);
      e.printStackTrace();
      System.exit(1);
    }
    if (sample1 == -1 || sample2 == -1) {
      logger.error("Sample name or ID is not valid " + args[1] + " " + args[2]);
      System.exit(1);
    }

    // Compare sample explanation:
    // 1. get sample info (exons, attributes, etc)
    // 2. make the tables to contain it (not required!)
    // 3. compare all attributes and exons, produce/store SIs, p-values
    // 4. compare full genes, store RPKM and Ratios of RPKMs
    CompareSamples compSamp = new CompareSamples(sample1, sample2, studyid);
    if (!compSamp.createCompareTables())
      System.exit(1);

    // Insert comparison record
    if (!compSamp.insertCompare())
      System.exit(1);

    // Store information on each gene (total reads for gene in both samples)
    if (!compSamp.loadGeneInfo())
      System.exit(1);

    // Compare exon counts between samples
    if (!compSamp.compareExons())
      System.exit(1);

    // Compare splice counts between samples
    if (!compSamp.compareSplices())
      System.exit(1);

    // Compare attribute counts between samples
    if (!compSamp.compareAttributes())
      System.exit(1);

    // Compare isoform values between samples
    if (!compSamp.compareIsoforms())
      System.exit(1);

    // Compare gene values between samples
    if (!compSamp.compareGenes())
      System.exit(1);

    logger.info("Completed Compare of Samples");
  }
}
