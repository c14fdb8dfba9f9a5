package gartevex.analyze.align;

import java.io.File;

import gartevex.common.config.Configuration;

/**
 * Subclass of BowtieAligner that aligns reads against the
 * exon junction database.
 */
public class BowtieNovelSpliceAligner extends BowtieAligner {

  //
  // Parameters used during construction
  protected String species_ = null;
  protected int readLen_ = -1;
  protected int recLen_ = -1;
  protected boolean colorspace_ = false;
  protected String dbName_ = null;


  /**
   * Constructs an instance with the specified parameters.
   *
   * @param species Name of the species we're aligning reads for
   * @param readLen Length the reads being aligned
   * @param recLen  Number of reads to place in the read file
   * @param colorSpace Contains true if reads are in color space
   *                   format and false if they are not
   * @param dbName  Name of the database
   */
  public BowtieNovelSpliceAligner(String species, 
      int readLen, int recLen,
      boolean colorSpace,
      String dbName)
      throws Exception {

    super(species, readLen, recLen, colorSpace);

    //
    // Set up the parameters
    species_ = species;
    readLen_ = readLen;
    recLen_ = recLen;
    colorspace_ = colorSpace;
    dbName_ = dbName;
  }

  /**
   * Looks for the Bowtie database file with the given base name
   *
   * @param basename The base of the file we are looking for
   * @return True if the file exists and false otherwise
   */
  @Override
  public boolean dbExists (String basename) {
    File f = new File (basename + ".1.ebwt");
    return f.exists();
  }

  /**
   * Run bowtie for exon junctions. This will look for the bowtie results
   * file (extension .rslt) and if it does not exist, run bowtie. In either case return the
   * results object.
   * 
   * @param readFile Name of the file containing the reads to search against
   */
  @Override
  protected BowtieNovelSpliceResults runBowtie(String readFile, String mateFile, String seqDBFile) throws Exception {
    BowtieNovelSpliceResults ret = new BowtieNovelSpliceResults();

    // If the results file does not exist, run BowtieAligner's version
    // of bowtie to create it.
    File resultsFile = new File(readFile + ".rslt");
    if (! resultsFile.exists()) {
      BowtieAligner aligner = new BowtieAligner(species_, readLen_, recLen_, colorspace_);
      SGAlignResults results = aligner.runBowtie(readFile, mateFile, seqDBFile);

      //
      // Attach to the file the aligner produced
      ret.attach(results.getResultsFile(), recLen_);
    } else {
      logger.warn("Bowtie already run for " + readFile);
      ret.attach(resultsFile, recLen_);
    }

    return ret;
  }

  /**
   * Gets the full path and file name of the file that contains the
   * sequence data to search against.
   *
   * @return  Full path and file name of the sequence data
   */
  @Override
  public String getSeqDBName(String version) {
    String dbName = null;

    try {
      Configuration config = Configuration.getDefault();
      String dbDir = config.getString("BowtieDBPath", null);
      String seqDB = config.getString("SeqDB", "SeqDB");
 
      dbName = dbDir + File.separator +
               File.separator + species + "." +
               seqDB +"." + recLen + "." + version;


      // 
      // If the data is in colorspace, then add .C as a suffix
      if (colorSpace) {
        dbName = dbName + ".C";
      }

      dbName = dbName + ".exonjunction";
    }
    catch (Exception e) {
      logger.error("Error getting the sequence data file name. ", e);
    }

    return dbName;
  }
}
