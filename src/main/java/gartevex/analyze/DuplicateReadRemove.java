package gartevex.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.PropertiesConfiguration;

public class DuplicateReadRemove {
  protected Logger logger_ = Logger.getRootLogger();
  private String outputPath_ = null;
  private String readsFileName_ = null;
  private String tempFileName_ = null;
  private long currentInputLine_ = 0L;
  private long currentFilePointerPosition_ = 0L;
  private long recordsWritten_ = 0L;

  /**
   * Private default constructor
   */
  private DuplicateReadRemove() {
  }

  /**
   * Protected constructor
   *
   * @param in name of the reads file
   */
  protected DuplicateReadRemove(String in) throws
                                          ConfigurationException {
    // Load configuration file
    try {
      Configuration config = new PropertiesConfiguration();
      config.setConfigurationName("SGAnalyzer");
      config.load(true);
      Configuration.setConfiguration(
        "SGAnalyzer", config);
      Configuration.setDefaultConfiguration(
        config);
      // Load DB configuration file
      config = new PropertiesConfiguration();
      config.setConfigurationName("DB");
      config.load(true);
      Configuration.setConfiguration(
        "DB", config);
    } catch(Exception e) {
      logger_.error("DuplicateReadRemove could not load its configuration file: "+
                    "SGAnalyzer.properties", e);
      System.exit(1);
    }

    // Determine output directory
    outputPath_ = Configuration.getDefault().getString("ResultsDir", null);
    new File(outputPath_).mkdirs();

    // Set read and temp file names
    readsFileName_ = in;
    tempFileName_ = outputPath_ + File.separator +
      "dupremove.dat";

    // Initialize line number
    currentInputLine_ = 0L;

    // Log settings...
    logger_.info("Reads file location: " +
                 readsFileName_);
    logger_.info("Output file path: " +
                 outputPath_);
    logger_.info("Temporary file location: " +
                 tempFileName_);
  } // End constructor

  /**
   * Reads the reads file as four-line records starting with an '@' header
   * and writes one sort record per read into the temporary sort file.
   */
  protected File createSortFile() throws Exception {
    RandomAccessFile raf = null;
    BufferedWriter bw = null;
    File sortFile = new File(
      tempFileName_);

    try {
      // First, open the readsFileName_ for reading
      raf = new RandomAccessFile(readsFileName_,
                                 "r"); // read only
      // Second, open the writer for the sort file
      FileWriter fw = new FileWriter(
        sortFile);
      bw = new BufferedWriter(
        fw);

      // Third, write a sort record for each header line
      // and skip to the next record's header

      // Read the first line
      String line = readLine(
        raf);

      do {
        // Process header to verify format
        if(line.startsWith("@")) {
          writeSortRecord(bw,
                          line);
          line = readLine(
            raf);
          line = readLine(
            raf);
          line = readLine(
            raf);
          line = readLine(
            raf);
        }
        else { // Error - Out of sequence / missing header
          throw new Exception(
            "Invalid header line read at file line " +
            currentInputLine_
          );
        }

      } while(line != null);
      bw.close();
    } catch(IOException ioe) {
      logger_.error("Error reading input file or writing to output sort file: "+
                    ioe.toString()
      );
      ioe.printStackTrace();
      throw new Exception(
        "Unable to read or write to input and sort files"
      );
    } catch(Exception e) {
      logger_.error("Error reading reads file: "+
                    e.toString());
      e.printStackTrace();
      throw new Exception(
        "Unable to read or write to input and sort files"
      );
    } finally {
      if(raf != null) try {
        raf.close();
      } catch(Throwable t) {}
      if(bw != null) try {
        bw.close();
      } catch(Throwable t) {}
    }

    return sortFile;
  } // End 'createSortFile'

  protected void dumpArgArray(String[] args) {
    logger_.info(
      "   Command line arguments:");
    if(args != null) {
      for(int i = 0; i < args.length; i++) {
        String arg = args[i];
        logger_.info(
          "    args[" + i + "]:\t" +
          arg
        );
      } // End for
    }
  } // End 'dumpArgArray'

  private String readLine(RandomAccessFile raf) throws
                                          IOException {
    String result = raf.readLine();

    currentFilePointerPosition_ = raf.getFilePointer();
    currentInputLine_ += 1L;

    return result;
  }

  /**
   * We should pass (for debugging) the current pointer location and
   * current line number for auditing purposes
   */
  private void writeSortRecord(BufferedWriter bw,
                               String header) throws IOException {
    // Add spacer to provide alignment for parsing and debugging
    String buffer1 = "";
    int count = 80 -
      header.length();
    for(int i = 0; i < count; i++) {
      buffer1+=(" ");
    }

    String offsetString = new
      Long(currentFilePointerPosition_).toString();
    String buffer2 = "";
    count = 30 -
      offsetString.length();
    for(int i = 0; i < count; i++) {
      buffer2+=(" ");
    }

    bw.write(header + buffer1 +
             offsetString + buffer2 +
             currentInputLine_ + "\n");
    recordsWritten_++;
    if(recordsWritten_ % 10000L == 0) {
      System.out.println(recordsWritten_ +
                         " records written...");
    }
  } // End 'writeSortRecord'

  /**
   * The first parameter here is the reads file that
   * should be de-duped.
   */
  public static void main(String[] args) {
    Logger logger = Logger.getRootLogger();
    DuplicateReadRemove readRemove = null;

    try {
      // Initialize DuplicateReadRemove object
      readRemove = new DuplicateReadRemove(args[0]);
      // List command line arguments
      readRemove.dumpArgArray(args);
      // Write the sort file of read record positions
      readRemove.createSortFile();
    } catch(ConfigurationException ce) {
      logger.error(
        "Exception Caught while reading configuration information"
      );
      ce.printStackTrace();

    } catch(Exception e) {
      logger.error(
        "Exception Caught while parsing reads file or writing sort temporary file"
      );
      e.printStackTrace();
    }

    logger.info("Done");
  } // End 'main()'
} // End class definition
