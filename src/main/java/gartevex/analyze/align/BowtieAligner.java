package gartevex.analyze.align;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import gartevex.common.config.Configuration;

/**
 * This class is responsible for executing the Bowtie aligner on a set of reads
 * using the specified Bowtie context information set up in the
 * gartevex.properties file. Currently assumes that the context information
 * required for Bowtie exists before align is initiated and it is the responsibility
 * of the caller to make sure that is the case.
 */
public class BowtieAligner extends SGAligner {

  //
  // Types of bowtie sequence databases that can be used
  private static enum TYPE {
    EXON,           // Exon database
    SPLICE;         // Exon junction database
  };


  // Configuration information used by the bowtie
  // executable
  private String resultsDir = Configuration.getDefault().getString("ResultsDir", null);
  private String bowtieExe = Configuration.getDefault().getString("BowtieExe", null);
  private String bowtieParms = Configuration.getDefault().getString("BowtieParms", null);
  private String bowtieDBPath = Configuration.getDefault().getString("BowtieDBPath", null);
  private String bowtieDBBuildExe = Configuration.getDefault().getString("BowtieDBBuildExe", null);

  // Contains the path and file name of the reads
  // that did not align to exons during the last
  // align attempt
  private String unalignedFile = null;

  // Contains the pathe and file name of the reads
  // that aligned to multiple splice graphs during the
  // last align attempt
  private String degenerateFile = null;

  /**
   * Constructor for use with no alignment tool specific
   * parameters. Parameters are set via the context set up
   * in the configuration file.
   *
   * @param species  Species we are performing the align
   *                 for
   * @param readLen  Length of the reads we are aligning
   * @param recLen   Number of reads to pass to the aligner
   *                 at a time
   * @param colorSpace Contains true if reads are in color space
   *                   format and false if they are not
   * @throws Exception If required context information is not
   *                   set up properly
   */
  public BowtieAligner(String species, int readLen, int recLen, boolean colorSpace) 
        throws Exception {
    super(species, readLen, recLen, colorSpace);

    //
    // Make sure we have the needed resources. If not,
    // toss an exception
    if (resultsDir == null) {
      String msg = "Missing property 'ResultsDir'";
      logger.error(msg);
      throw new Exception(msg);
    }

    if (bowtieExe == null) {
      String msg = "Missing property 'BowtieExe'";
      logger.error(msg);
      throw new Exception(msg);
    }

    if (bowtieParms == null) {
      String msg = "Missing property 'BowtieParms'";
      logger.error(msg);
      throw new Exception(msg);
    }

    if (bowtieDBPath == null) {
      String msg = "Missing property 'BowtieDBPath'";
      logger.error(msg);
      throw new Exception(msg);
    }

    if (bowtieDBBuildExe == null) {
      String msg = "Missing property 'BowtieDBBuildExe'";
      logger.error(msg);
      throw new Exception(msg);
    }

    logger.debug("Bowtie Executable = " + bowtieExe);
    logger.debug("Bowtie Parameters = " + bowtieParms);
    logger.debug("Bowtie Database Path = " + bowtieDBPath);
  }

  /**
   * Attempts to align a set of read using Bowtie.
   *
   * @param fileName    Name of the file containing the reads to attmept to align
   * @params seqDBFile  Name of the sequence data file that reads are aligned against
   * @return            Reference to the results from the Bowtie search
   */
  @Override
  public SGAlignResults alignToSeqDB(String fileName, String seqDBFile) {
    logger.debug("Performing align of reads to splice graphs with Bowtie");
    BowtieResults br = null;
    try {
        br = runBowtie(fileName, "", seqDBFile);
    }
    catch (Exception e) {
      String msg = "Error executing Bowtie search";
      logger.error(msg, e);
      return null;
    }

    logger.debug("Complted: align of reads to splice graphs with Bowtie");
    return br;
  }

  /**
   * Attempts to align a set of paired end reads using Bowtie.
   *
   * @param fileName    Name of the file containing the reads to attmept to align
   * @param mateFile    Name of the file containing the mate reads; if empty,
   *                    the reads are aligned unpaired
   * @params seqDBFile  Name of the sequence data file that reads are aligned against
   * @return            Reference to the results from the Bowtie search
   */
  @Override
  public SGAlignResults alignToSeqDB(String fileName, String mateFile, String seqDBFile ) {
    logger.debug("Performing align of reads to splice graphs with Bowtie - paired ends");
    BowtieResults br = null;

    try {
      br = runBowtie(fileName, mateFile, seqDBFile);
    }
    catch (Exception e) {
      String msg = "Error executing Bowtie search";
      logger.error(msg, e);
      return null;
    }

    logger.debug("Complted: align of reads to splice graphs with Bowtie");
    return br;
  }



  /**
   * Executes Bowtie.
   *
   * @param readFile Name of the file containing the reads to search against
   * @param mateFile Name of the file containing the mate reads to search
   *                 against. If null or empty, the reads are not paired.
   * @return Reference to a BowtieResults object that contains information and methods
   *         for processing the results from the Bowtie search or null if search failed
   * @throws Exception
   */
  protected BowtieResults runBowtie(String readFile, String mateFile, String seqDBFile) throws Exception {
    BowtieResults results = null;
    boolean success = false;

    //
    // Get the base of the file name. Strip off any directory path information
    // and then use that as the file name for the results file. Append .rslt to
    // it so we can easily identify the file as a bowtie results file.
    String fileName = readFile.substring(readFile.lastIndexOf(File.separator) +1);

    String resultsPath = resultsDir + File.separator + fileName + ".rslt";
    File resultsFile = new File(resultsPath);

    String cmdline = "";

    boolean paired = false;
    if (mateFile != null && !mateFile.equals(""))
      paired = true;

    // Set up the file that will be used to contain all the reads
    // that did not align to exons
    unalignedFile = readFile + ".unaligned";


    logger.debug("Running Bowtie");
    Process p = null;

    try {
	  File f = new File(resultsDir);
	  if (!f.exists())
	     f.mkdir();

      //
      // Before running bowtie, make sure we have not already aligned. If
      // that is the case, just return a reference to a results object.
      // We assume here that the caller has taken care of the resource
      // locking.
      if (new File(resultsPath).exists()) {
        logger.warn("Bowtie has already been run for " + readFile);
        results = new BowtieResults(true);
        results.attach(resultsFile, recLen);
        return results;
      }

      //
      // Add the read format flags to the context parameters
      String parms = bowtieParms;
      if (fastaFile(readFile)) {
        parms = parms + " -f ";
      }

      // Colorspace reads
      if (colorSpace) {
        parms = parms + " -C ";
      }

      //
      // Unless the configuration asks not to, have the aligner write the reads
      // that did not align to a file
      if (Configuration.getDefault().getString("BowtieUnaligned", "YES").toUpperCase().equals("YES") &&
          !readFile.endsWith("unaligned")) {
         parms = parms +" --un " + readFile + ".unaligned";
      }

      //
      // Call bowtie. Assume we only get here if Bowtie has not already
      // been run.
      if (paired) {
        cmdline = bowtieExe + " " + parms +  " "
            + seqDBFile + " " + readFile + "," + mateFile + " " + resultsFile.getPath();
      }
      else {
    	cmdline = bowtieExe + " " + parms + " " + seqDBFile + " " + readFile + " " + resultsFile.getPath();
      }   

      logger.debug("Command line=" +cmdline);

      p = Runtime.getRuntime().exec(cmdline);
      BufferedReader output = new BufferedReader(new InputStreamReader(p.getErrorStream()));

      // Make sure this is a valid bowtie status line and not an error message.
      // Valid status messages fall into two categories:
      //    Warning:  Skipping...          This is followed but other tokens, ie: fastq
      //                                   files are automatically detected.
      //
      //    Blank line:                    This comes when there is redirection of stderr to a
      //                                   file and so is not a problem
      
      String line = output.readLine();
      
      while (line != null) {
        if (!line.toLowerCase().contains("skipping"))
            break;
        line = output.readLine();
      }

      if ((line != null && line.toLowerCase().contains("warning"))
           || (line != null && line.toLowerCase().contains("error"))) {
        while (line != null) {
          logger.error("     " + line);
          line = output.readLine();
        }
      }
      else {
        success = true;
        while (line != null) {
          logger.debug("     " + line);
          line = output.readLine();
        }
      }
      //
      // Get error messages from the exec stream as bowtie writes them
      // there.
      output = new BufferedReader(new InputStreamReader(p.getInputStream()));

      line = output.readLine();
      while (line != null) {
        logger.error("     " + line);
        line = output.readLine();
      }
      
      output.close();

      // bowtie 1.3 prints a notice before any error, so trust its exit status too
      if (p.waitFor() != 0)
        success = false;

      if (!success) {
        logger.error("Bowtie did not run correctly: ");
        logger.error("Command line=" + cmdline);
        resultsFile.delete();
        return null;
      }

      results = new BowtieResults(true);
      results.attach(resultsFile, recLen);
    } 
    catch (Exception err) {
      logger.error("Error executing bowtie search. ", err);
      logger.error("Command: " + cmdline);
      return null;
    }
    finally {
      if (p != null) {
        try { p.getErrorStream().close(); } catch (Exception e) {}
        try { p.getInputStream().close(); } catch (Exception e) {}
        try { p.getOutputStream().close(); } catch (Exception e) {}
      }
    }

    return results;
  }

  /**
   * Determines if a database for the desired aligner exists.
   * A database should exist for each combination of species, read length, etc.
   *
   * @param baseName Database files for an alignment base name string to identify the database
   * @return True if a database file exists for the specified name and
   * false otherwise.
   */
  @Override
  public boolean dbExists(String baseName) {

    //
    // All we need to do is see if one of the bowtie database files
    // for the species exist.
    File f = new File(baseName + ".1.ebwt");
    return f.exists();
  }


  /**
   * Reads the read file and determines if its format is Fasta.
   * Fasta format is identified by any of the following:
   *   1. The leading character of the buffer is ">"
   *   2. The leading character of the buffer is ";"
   *
   * Note that if the leading character of the file is @, we assume
   * the file is Fastq. Unfortunately we do not do any further validation
   * of the file. Hoping this is not a big error...
   *
   * @param fileName Contains the name of the read file. The file
   *                 must exist on the file system.
   * @return True if the file has fasta format and false otherwise
   */
  public boolean fastaFile(String fileName) {
    BufferedReader reader = null;

    try {
      reader = new BufferedReader (new FileReader(fileName));
      String line = reader.readLine();
      while (line != null && line.equals("")) {
        line = reader.readLine();
      }

      //
      // Fasta if the first non-blank line starts with '>' or ';'
      return (line != null && !line.equals("") &&
              !line.startsWith("@") &&
              ((line.startsWith(">")) ||
               (line.startsWith(";"))));
    }
    catch (Exception e) {
      logger.error("Could not open read file: " + fileName, e);
    }
    finally {
      try { reader.close(); } catch (Exception e) {};
    }

    return false;
  }

  /**
   * Gets the full path and file name of the file that contains the
   * sequence data to search against.
   *
   * @param   version Contains the version of the database that is used
   *          "Exon" implies dealing with an Exon database and "Splice"
   *          implies dealing with an exon junction database.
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
    }
    catch (Exception e) {
      logger.error("Error getting the sequence data file name. ", e);
    }

    return dbName;
  }

  /**
   * Gets the fully qualified file name of the last set of
   * reads that did not align.
   *
   * @return  Path to the unaligned read file of the last search,
   *          or null if no search has been run
   */
  @Override
  public String getLastUnalignedFile() {
    return unalignedFile;
  }

  /**
   * Gets the fully qualified file name of the last set of
   * reads that aligned to multiple splice graphs.
   *
   * @return  Path to the degenerate read file, or null if none is set
   */
  @Override
  public String getLastDegenerateFile() {
    return degenerateFile;
  }

  /**
   * Creates a Bowtie database. This often take a long time and should only be called
   * when you are sure you need to re-create the database.
   *
   * @param dbName        Base name to use for the new database Ex: Stallion.EXON.25.VB9.2
   * @param sequenceFile  Contains the sequences that will make up the database
   * @return             Returns true if all went well and false otherwise
   */
  @Override
  public boolean createDatabase(String dbName, String sequenceFile) {
    boolean success = true;
    String cmdline = "";

    logger.info("Building Bowtie database: " + dbName);

    try {
      cmdline = bowtieDBBuildExe
                  + " -q"                 // Supresses a lot of status output
                  + " -f ";               // Needed so it knows we're using fasta files

      if (colorSpace) {
        cmdline = cmdline + " -C ";
      }

      cmdline = cmdline
                  + sequenceFile + " "
                  + dbName;

      logger.debug("   Command line= " + cmdline);

      Process p = new ProcessBuilder(cmdline.trim().split("\\s+")).redirectErrorStream(true).start();
      BufferedReader output = new BufferedReader(new InputStreamReader(p.getInputStream()));

      String line = output.readLine();
      while (line != null) {
        if (line.toUpperCase().indexOf("ERROR") > -1) {
          logger.error("  Bowtie error: " + line);
          success = false;
        }
        line = output.readLine();
      }
      output.close();

      //
      // Wait for this to finish. Else, the DB may not be ready when
      // we need to do the align.
      int returnCode = p.waitFor();

      if (!success || returnCode != 0) {
        logger.error("bowtie-build did not run correctly: " + returnCode);
        return false;
      }
    } 
    catch (Exception err) {
      logger.error("Error executing formatrpsdb. ", err);
      logger.error("Command: " + cmdline);
      return false;
    }

    logger.info("  Completed bowtie DB build.");

    return true;
  }
}
