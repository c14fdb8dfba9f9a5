/*
 * Runs the read-import pipeline for one sample against a local MySQL test database, then runs the
 * same chain for three more samples. beforeClass registers the analyzer and database
 * configurations globally, drops the per-sample tables and builds four ImportReads instances over
 * FASTA files in the working directory. TestNG dependsOnMethods orders the single-sample steps:
 * alignment, exon sizes, RPKM, degenerate-read allocation, exon/splice values, gene counts,
 * isoforms, splice detection and bio scoring. degenerateRead tests allocation on its own by
 * writing an alignment result file and injecting gene RPKM values through reflection. Every check
 * is a Java assert, so a check can only fail when the JVM runs with assertions enabled (-ea).
 */
package gartevex.analyze.test;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.ImportReads;
import gartevex.analyze.IsoformGenerator;
import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.util.bioscorer.SampleBioScorer;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

public class ImportReadsTest
{
	/**
	 * Holds the "DB" connection settings, which are read back after the try block to open the
	 * TestDBHelper.
	 */
	Configuration dbConfig = null;
	Configuration config = null;
	/**
	 * One importer per sample: impRd_1 is driven step by step through separate test methods, and
	 * the other three are driven by loadSample2 to loadSample4.
	 */
	ImportReads impRd_1 ;
	ImportReads impRd_2 ;
	ImportReads impRd_3 ;
	ImportReads impRd_4 ;
	
	/**
	 * A single splice detector and a single bio scorer are shared by all four samples.
	 */
	AltSpliceDetector ss;
	SampleBioScorer bs;
	
	TestDBHelper testDB = null;

	
	// ======== Initialize actual Testing Class ======== // 

	/**
	 * Sets the configuration parameters as well as the
	 * connection settings of the database used for all tests.
	 * Immediately following, the database is cleaned out 
	 * to ensure no collisions with testing
	 */
	@BeforeClass
	public void beforeClass() throws Exception 
	{

		// Only the configuration setup is guarded; any failure becomes a generic exception, and a
		// failing @BeforeClass makes TestNG skip every test in the class.
		try{

			config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			
			// Set configurations
			config.setString("DefaultAligner", "Bowtie");
			config.setString("BowtieExe", "bowtie");
			config.setString("BowtieDBBuildExe", "bowtie-build");
			config.setString("BowtieParms", "--best --strata -k 10 -v 2 -m 9");
			// Relative to the working directory, so on Unix this resolves to
			// ../build/H_sapiens/SeqDB.
			config.setString("BowtieDBPath", ".."+File.separator+"build"+File.separator+"H_sapiens"+File.separator+"SeqDB");
			// degenerateRead also writes its hand-made alignment file into this directory.
			config.setString("ResultsDir", ".."+File.separator+"build");
			// All values are stored as strings, including numeric thresholds and the "T" flag.
			config.setString("Min_Overlap", "4");
			config.setString("SeqDB", "GraphSeqDB");
			config.setString("Isoform_RPKM_Min", "10");
			config.setString("FeatureIdentityCutoffFunctional", "0.95");
			config.setString("FeatureIdentityCutoffStructural", "0.35");
			
			config.setString("ISOFORM_PCT_THRESHOLD", "0.005");
			config.setString("NMD_THRESHOLD", "50");
			config.setString("RPKM_FIRST_UPSTREAM_THRESHOLD", "0.2");
			config.setString("RPKM_LAST_DOWNSTREAM_THRESHOLD", "0.2");
			config.setString("RPKM_EXON_THRESHOLD", ".01");
			config.setString("CROSS_BROKEN_PATHS", "T");
			config.setString("MAX_PREDICTED_SPLICE", "2");
			
			// Set Default configuration
			Configuration.setDefaultConfiguration(config);
			// Registered both as the default and under its name, so a lookup by either route finds
			// the same object.
			Configuration.setConfiguration("SGAnalyzer", config);
			
			
			// Initialize database parameters
			dbConfig = new PropertiesConfiguration();
			dbConfig.setConfigurationName("DB");
			dbConfig.setString("DBURL", "jdbc:mysql://localhost");
			dbConfig.setString("SGDatabase", "test");
			dbConfig.setString("DBUser", "test");
			dbConfig.setString("DBPassword", "tpass");
			Configuration.setConfiguration("DB", dbConfig);
			
			
			ss = new AltSpliceDetector();
			bs = new SampleBioScorer();

		}
		catch (Exception e) {
			// The original exception's message is printed here because the rethrown exception
			// carries neither that message nor the original as its cause.
			System.out.println("Could not load SpliceGraphBuilder configuration " + e.getMessage());
			throw new Exception("Could not load SpliceGraphBuilder configuration");
		}
		
		// Connect to the test database and clear out previous items
		testDB = new TestDBHelper(dbConfig.getString("SGDatabase"), dbConfig.getString("DBURL"), dbConfig.getString("DBUser"), dbConfig.getString("DBPassword"));
		// "if exists" keeps each drop from failing on a fresh database, so createSampleTables
		// always starts from empty sample-level tables.
		testDB.runSQL("drop table if exists group_pe_cmp");
		testDB.runSQL("drop table if exists group_as_cmp");
		testDB.runSQL("drop table if exists group_isoform_cmp");
		testDB.runSQL("drop table if exists group_attrib_cmp");
		testDB.runSQL("drop table if exists group_splice_cmp");
		testDB.runSQL("drop table if exists group_exon_cmp");
		testDB.runSQL("drop table if exists group_gene_cmp");
		testDB.runSQL("drop table if exists group_comparison");
		testDB.runSQL("drop table if exists group_pe_counts");
		testDB.runSQL("drop table if exists group_as_counts");
		testDB.runSQL("drop table if exists group_isoform_counts");
		testDB.runSQL("drop table if exists group_attrib_counts");
		testDB.runSQL("drop table if exists group_splice_counts");
		testDB.runSQL("drop table if exists group_exon_counts");
		testDB.runSQL("drop table if exists group_gene_counts");
		testDB.runSQL("drop table if exists pe_cmp");
		testDB.runSQL("drop table if exists as_cmp");
		testDB.runSQL("drop table if exists isoform_cmp");
		testDB.runSQL("drop table if exists attrib_cmp");
		testDB.runSQL("drop table if exists splice_cmp");
		testDB.runSQL("drop table if exists exon_cmp");
		testDB.runSQL("drop table if exists gene_cmp");
		testDB.runSQL("drop table if exists comparison");
		testDB.runSQL("drop table if exists group_memb");
		testDB.runSQL("drop table if exists groups");
		testDB.runSQL("drop table if exists sample_anno");
		testDB.runSQL("drop table if exists anno_cat");
		testDB.runSQL("drop table if exists anno");
		testDB.runSQL("drop table if exists pe_counts");
		testDB.runSQL("drop table if exists as_counts");
		testDB.runSQL("drop table if exists isoform_counts");
		testDB.runSQL("drop table if exists attrib_counts");
		testDB.runSQL("drop table if exists splice_counts");
		testDB.runSQL("drop table if exists exon_counts");
		testDB.runSQL("drop table if exists gene_counts");
		testDB.runSQL("drop table if exists as_ref_exon");
		testDB.runSQL("drop table if exists as_ref");
		testDB.runSQL("drop table if exists isoform_feature");
		testDB.runSQL("drop table if exists sample");
		testDB.runSQL("drop table if exists sample_study");


		// Delete isoform data of the graphs
		testDB.runSQL("delete from isoform_counts");
		testDB.runSQL("delete from isoform");
	
		
		
		
		//create experiment for each test file
		String workingDir = System.getProperty("user.dir");	
		// All four importers use species H_sapiens, study Study1 and read length 50; only the
		// sample name and the FASTA path differ.
		impRd_1 = new gartevex.analyze.ImportReads("H_sapiens", "Samp1", "Study1", 50, false, workingDir + File.separator + "test_rd1.fa");			
		impRd_2 = new gartevex.analyze.ImportReads("H_sapiens", "Samp2", "Study1", 50, false, workingDir + File.separator + "test_rd2.fa");			
		impRd_3 = new gartevex.analyze.ImportReads("H_sapiens", "Samp3", "Study1", 50, false, workingDir + File.separator + "test_rd3.fa");			
		impRd_4 = new gartevex.analyze.ImportReads("H_sapiens", "Samp4", "Study1", 50, false, workingDir + File.separator + "test_rd4.fa");
		//turn on ImportReads test mode
		gartevex.analyze.ImportReads.testMode = true;
		gartevex.analyze.ImportReads.testMode = true;
		gartevex.analyze.ImportReads.testMode = true;
		gartevex.analyze.ImportReads.testMode = true;

	}

	@AfterClass
	public void afterClass()
	{
	}

	
	/**
	 * This test and createSampleTables have no dependencies, so TestNG does not fix the order
	 * between them.
	 */
	@Test
	public void createAlignSeqDB()
	{
		assert impRd_1.createAlignSeqDB(): "Failed creating sequence alignment database";
	}
	
	@Test
	public void createSampleTables()
	{
		assert impRd_1.createSampleTables(): "Failed to create sample tables";
	}

	/**
	 * Skipped rather than failed if either prerequisite fails, and every later step in the chain
	 * is then skipped too.
	 */
	@Test(dependsOnMethods={"createAlignSeqDB","createSampleTables"})
	public void alignReads()
	{
		assert impRd_1.alignReads() : "Failed to align reads to splicegraphs";
	}
	
	@Test(dependsOnMethods={"alignReads"})
	public void loadExonSizes()
	{
		assert impRd_1.loadExonSizes(): "Failed to load exon sizes";
	}
	
	@Test(dependsOnMethods={"loadExonSizes"})
	public void setRPKM()
	{
		assert impRd_1.setRPKM(): "Failed to set RPKM";
	}
	
	
	@Test(dependsOnMethods={"setRPKM"})
	public void allocateDegenReads()
	{
		assert impRd_1.allocateDegenReads(): "Failed to allocate degen reads";
	}
	
	/**
	 * A read that aligns to genes 5, 7 and 12 (read r12) is shared out over all three genes by
	 * their RPKM, also when these add up to less than 1
	 */
	@Test(dependsOnMethods={"createSampleTables"})
	@SuppressWarnings("unchecked")
	public void degenerateRead() throws Exception
	{
		// Writes one tab-separated line for read r12 per gene, with targets 5|50:0-49, 7|70:0-49
		// and 12|120:0-49; try-with-resources closes the file before alignReads runs.
		try (PrintWriter writer = new PrintWriter(new File(config.getString("ResultsDir"), "r12.fa.rslt"))) {
			for (int gene : new int[] {5, 7, 12})
				writer.print("r12\t+\t" + gene + "|" + gene + "0:0-49\t0\tACGTACGTACGTACGTACGT\tIIIIIIIIIIIIIIIIIIII\t0\n");
		}
		// The reads path r12.fa matches the name of the result file written above, minus the .rslt
		// suffix.
		ImportReads imp = new ImportReads("H_sapiens", "Degen", "Study1", 50, false, "r12.fa");
		assert imp.alignReads();
		// The private geneRPKM map is replaced through reflection so the test controls each gene's
		// weight; it is wrapped in a HashMap because Map.of returns an immutable map.
		Field geneRPKM = ImportReads.class.getDeclaredField("geneRPKM");
		geneRPKM.setAccessible(true);
		// The weights sum to 0.6, so the test also covers gene totals below 1.
		geneRPKM.set(imp, new HashMap<Integer, Double>(Map.of(5, 0.2, 7, 0.2, 12, 0.2)));
		assert imp.allocateDegenReads();
		Field exonCounts = ImportReads.class.getDeclaredField("exonCounts");
		exonCounts.setAccessible(true);
		// The keys are the exon ids taken from the target names, e.g. 5|50 gives exon 50.
		Map<Integer, Double> counts = (Map<Integer, Double>) exonCounts.get(imp);
		// The failure message prints the whole map, so a mismatch shows what was actually
		// allocated.
		assert counts.keySet().equals(Set.of(50, 70, 120)) : counts;
		for (double count : counts.values())
			assert Math.abs(count - 1.0 / 3) < 1e-9 : counts;
	}
	
	@Test(dependsOnMethods={"allocateDegenReads"})
	public void loadExonSpliceOPKM()
	{
		// The test is named for OPKM values but calls loadRPKMValues.
		assert impRd_1.loadRPKMValues(): "Failed to load exon/splice OPKM values";
	}
	
	@Test(dependsOnMethods={"loadExonSpliceOPKM"})
	public void processGenes()
	{
		assert impRd_1.loadGeneCounts(): "Failed to process gene level scores";
	}
	
	@Test(dependsOnMethods={"processGenes"})
	public void isoformGen()
	{
		// Builds the generator from the sample ID stored on impRd_1, so it reads that sample's
		// rows from the earlier steps.
		IsoformGenerator isoGen = new IsoformGenerator("H_sapiens", "Study1","Samp1",impRd_1.sampleID);
		assert isoGen.processGenes(): "Failed to generate isoforms";
	}
	
	@Test(dependsOnMethods={"isoformGen"})
	public void spliceDetect()
	{
		assert ss.detectASInSample(impRd_1.sampleID) : "Failed splice event detection";
	}
	
	/**
	 * Converts any exception from the bio scorer into false so the caller can assert on it, and
	 * prints the stack trace for diagnosis.
	 */
	private boolean runBioScore(int sampleID)
	{
		try 
		{
			bs.run(sampleID);
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Test(dependsOnMethods={"spliceDetect"})
	public void protDetect()
	{
		assert runBioScore(impRd_1.sampleID);
	}
	
	//// ==== replication for sample 2 ===============
	@Test(dependsOnMethods={"protDetect"})
	public void loadSample2()
	{
		// Sample 2 reuses the sequence database and sample tables created for sample 1, so only
		// the per-sample steps run here; the first failing assert ends the method.
		assert impRd_2.alignReads() : "Sample2: Failed to align reads to splicegraphs";
		assert impRd_2.loadExonSizes(): "Sample2: Failed to load exon sizes";
		assert impRd_2.setRPKM(): "Sample2: Failed to set RPKM";	
		assert impRd_2.allocateDegenReads(): "Sample2: Failed to allocate degen reads";
		assert impRd_2.loadRPKMValues(): "Sample2: Failed to load exon/splice OPKM values";
		assert impRd_2.loadGeneCounts(): "Sample2: Failed to process gene level scores";
		IsoformGenerator isoGen = new IsoformGenerator("H_sapiens", "Study1","Samp2",impRd_2.sampleID);
		assert isoGen.processGenes(): "Sample2: Failed to generate isoforms";
		assert ss.detectASInSample(impRd_2.sampleID) : "Sample2: Failed splice event detection";
		assert runBioScore(impRd_2.sampleID) : "Sample2: Failed protein event detection";
	}
	
	// ==== replication for sample 3 ===============
	@Test(dependsOnMethods={"loadSample2"})
	public void loadSample3()
	{
		// Same chain as loadSample2; it depends on loadSample2, so the samples load strictly one
		// after another.
		assert impRd_3.alignReads() : "Sample3: Failed to align reads to splicegraphs";
		assert impRd_3.loadExonSizes(): "Sample3: Failed to load exon sizes";
		assert impRd_3.setRPKM(): "Sample3: Failed to set RPKM";	
		assert impRd_3.allocateDegenReads(): "Sample3: Failed to allocate degen reads";
		assert impRd_3.loadRPKMValues(): "Sample3: Failed to load exon/splice OPKM values";
		assert impRd_3.loadGeneCounts(): "Sample3: Failed to process gene level scores";
		IsoformGenerator isoGen = new IsoformGenerator("H_sapiens", "Study1","Samp3",impRd_3.sampleID);
		assert isoGen.processGenes(): "Sample3: Failed to generate isoforms";
		assert ss.detectASInSample(impRd_3.sampleID) : "Sample3: Failed splice event detection";
		assert runBioScore(impRd_3.sampleID) : "Sample3: Failed protein event detection";
	}
	
	// ==== replication for sample 4 ===============
	@Test(dependsOnMethods={"loadSample3"})
	public void loadSample4()
	{
		// Last sample in the chain; it runs only after samples 1 to 3 have completed every step.
		assert impRd_4.alignReads() : "Sample4: Failed to align reads to splicegraphs";
		assert impRd_4.loadExonSizes(): "Sample4: Failed to load exon sizes";
		assert impRd_4.setRPKM(): "Sample4: Failed to set RPKM";	
		assert impRd_4.allocateDegenReads(): "Sample4: Failed to allocate degen reads";
		assert impRd_4.loadRPKMValues(): "Sample4: Failed to load exon/splice OPKM values";
		assert impRd_4.loadGeneCounts(): "Sample4: Failed to process gene level scores";
		IsoformGenerator isoGen = new IsoformGenerator("H_sapiens", "Study1","Samp4",impRd_4.sampleID);
		assert isoGen.processGenes(): "Sample4: Failed to generate isoforms";
		assert ss.detectASInSample(impRd_4.sampleID) : "Sample4: Failed splice event detection";
		assert runBioScore(impRd_4.sampleID) : "Sample4: Failed protein event detection";
	}
}
