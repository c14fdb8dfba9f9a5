package gartevex.analyze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.splicedetect.run.CompareNovelASPatch;
import gartevex.analyze.splicedetect.run.GroupCompareNovelASPatch;
import gartevex.analyze.splicedetect.run.GroupNovelASPatch;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.analyze.util.bioscorer.CompareBioScorer;
import gartevex.analyze.util.bioscorer.GroupBioScorer;
import gartevex.analyze.util.bioscorer.GroupCompareBioScorer;
import gartevex.analyze.util.bioscorer.SampleBioScorer;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.file.arff.Parser;

/**
 * Runs the lines of a study definition file (STUDY, SAMPLE, ANNOTATE, COMPARE, GROUP,
 * COMPARE_GROUPS) in order, as started by the study definition list of the viewer.
 * The novel-event patches run through their own main, whose System.exit(1) on a failure ends the run as failed.
 * Next to the definition it writes <def>.stat (the progress, closed by the EOT character),
 * <def>.job.out (the log) and <def>.running (once the other two are there).
 */
public class AnalysisController {

	private Logger logger = Logger.getRootLogger();
	private boolean reload;
	private String study = null;
	private int studyID = 0;
	private AltSpliceDetector ss = new AltSpliceDetector();

	static PrintStream stat = null;
	static boolean success = false;

	public AnalysisController(boolean reload) {
		this.reload = reload;
	}

	/**
	 * Runs one line of the definition.
	 * @return true if successful, false otherwise.
	 */
	public boolean runLine(String line) throws Exception {
		String[] toks = line.trim().split("\\s+");
		if (toks[0].length() == 0 || toks[0].startsWith("#"))
			return true;
		stat.println(line.trim());
		logger.info("Processing: " + line.trim());
		String command = toks[0].toUpperCase();
		if (command.equals("STUDY"))
			return study(toks[1]);
		else if (command.equals("SAMPLE"))
			return sample(toks);
		else if (command.equals("ANNOTATE"))
			return annotate(toks[1]);
		else if (command.equals("COMPARE"))
			return compare(toks[1], toks[2]);
		else if (command.equals("GROUP"))
			return group(toks);
		else if (command.equals("COMPARE_GROUPS"))
			return compareGroups(toks[1], toks[2]);
		logger.error("Unknown command " + toks[0]);
		return false;
	}

	/**
	 * Creates the study and the sample, comparison and group tables; reload first deletes the study's earlier results.
	 */
	private boolean study(String name) throws Exception {
		study = name;
		AnalyzeDB.createSampleTables();
		AnalyzeDB.createCompareTables();
		AnalyzeDB.createGroupTables();
		AnalyzeDB.createGroupCompareTables();
		if (reload)
			AnalyzeDB.deleteStudyFull(study);
		studyID = AnalyzeDB.insertStudy(study);
		return true;
	}

	/**
	 * SAMPLE species name readLen Y|N reads [mate]: imports the reads, then novel splices, isoforms, splice events and bio scores.
	 */
	private boolean sample(String[] toks) throws Exception {
		int readLen = Integer.parseInt(toks[3]);
		boolean colorSpace = toks[4].toUpperCase().equals("Y");
		ImportReads impRd;
		if (toks.length > 6)
			impRd = new ImportReads(toks[1], toks[2], study, readLen, colorSpace, toks[5], toks[6]);
		else
			impRd = new ImportReads(toks[1], toks[2], study, readLen, colorSpace, toks[5]);
		if (!(impRd.createAlignSeqDB() && impRd.createSampleTables() && impRd.alignReads() && impRd.loadExonSizes()
				&& impRd.setRPKM() && impRd.allocateDegenReads() && impRd.resetRPKM() && impRd.loadRPKMValues()
				&& impRd.loadGeneCounts()))
			return false;
		// the reads bowtie left unaligned (none when every read aligned), over junctions the reference lacks
		if (new File(toks[5] + ".unaligned").exists()) {
			new NovelSpliceDetect(toks[1], toks[2], study, readLen, colorSpace, toks[5]).alignNovelSplices();
			NovelSpliceDetect.cleanUnaligned(toks[5]);
		}
		if (!(new IsoformGenerator(toks[1], study, toks[2], impRd.sampleID).processGenes()
				&& ss.detectASInSample(impRd.sampleID)))
			return false;
		new SampleBioScorer().run(impRd.sampleID);
		return true;
	}

	/**
	 * Loads the sample annotations of an ARFF file and builds the study's annotation table.
	 */
	private boolean annotate(String file) throws Exception {
		AnalyzeDB.loadSampleAnnotationsForGroup(Parser.Parse(file), studyID);
		AnalyzeDB.createStudyAnnot(study);
		return true;
	}

	private boolean compare(String sample1, String sample2) throws Exception {
		int id1 = CompareSamples.sampleID(studyID, sample1);
		int id2 = CompareSamples.sampleID(studyID, sample2);
		if (id1 == -1 || id2 == -1) {
			logger.error("Sample name or ID is not valid " + sample1 + " " + sample2);
			return false;
		}
		CompareSamples compSamp = new CompareSamples(id1, id2, studyID);
		if (!(compSamp.createCompareTables() && compSamp.insertCompare() && compSamp.loadGeneInfo()
				&& compSamp.compareExons() && compSamp.compareSplices() && compSamp.compareAttributes()
				&& compSamp.compareIsoforms() && compSamp.compareGenes()))
			return false;
		CompareNovelASPatch.main(new String[] {study, sample1, sample2});
		if (!ss.detectASInCompare(compSamp.compID))
			return false;
		new CompareBioScorer().run(compSamp.compID);
		return true;
	}

	/**
	 * GROUP name sample1 sample2 ... or GROUP name conditions: creates the group with its members, then its statistics.
	 */
	private boolean group(String[] toks) throws Exception {
		GroupCreator gpCr = new GroupCreator(study, toks[1]);
		gpCr.deleteGroup();
		gpCr.insertGroup();
		int groupID = gpCr.groupID;
		if (toks[2].contains("=") || toks[2].contains(">") || toks[2].contains("<")) {
			// the condition's tokens make one clause on the study's annotation table
			gpCr.addSamplesByAttrib(String.join(" ", Arrays.copyOfRange(toks, 2, toks.length)));
		} else {
			for (int i = 2; i < toks.length; i++)
				gpCr.addSampleToGroup(toks[i]);
		}
		GroupNovelASPatch.main(new String[] {study, toks[1]});
		GenerateGroupStats groupStats = new GenerateGroupStats(groupID);
		if (!(groupStats.createCompareGroupTables() && groupStats.generateGroupData() && groupStats.updateStatus()
				&& ss.detectASInGroup(groupID)))
			return false;
		new GroupBioScorer().run(groupID);
		return true;
	}

	private boolean compareGroups(String group1, String group2) throws Exception {
		int id1 = GenerateGroupStats.groupID(studyID, group1);
		int id2 = GenerateGroupStats.groupID(studyID, group2);
		if (id1 < 0 || id2 < 0) {
			logger.error("Invalid group name / ID " + group1 + " " + group2);
			return false;
		}
		CompareGroups compGroup = new CompareGroups(id1, id2, studyID);
		if (!(compGroup.createCompareTables() && compGroup.insertGroupCompare() && compGroup.loadGeneInfo()
				&& compGroup.compareExons() && compGroup.compareSplices() && compGroup.compareAttributes()
				&& compGroup.compareIsoforms() && compGroup.compareGenes()))
			return false;
		GroupCompareNovelASPatch.main(new String[] {study, group1, group2});
		if (!ss.detectASInGroupCompare(compGroup.gpcompID))
			return false;
		new GroupCompareBioScorer().run(compGroup.gpcompID);
		return true;
	}

	/**
	 * @param args 0: study definition file, 1: (optional) reload
	 */
	public static void main(String[] args) {
		Logger logger = Logger.getRootLogger();
		if (args.length < 1) {
			logger.error("Missing required parameters to AnalysisController");
			System.out.println("Usage: AnalysisController <study definition file> [reload]");
			System.exit(1);
		}
		String def = args[0];

		// the stat and log files exist before the semaphore file the viewer waits for
		try {
			stat = new PrintStream(new FileOutputStream(def + ".stat"), true);
			logger.addAppender(new FileAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m%n"), def + ".job.out", false));
			new File(def + ".running").createNewFile();
		} catch (Exception e) {
			logger.error("AnalysisController could not create its output files for " + def, e);
			System.exit(1);
		}

		// every exit, also one from within a step, ends the stat file with EOT (^D);
		// the line the viewer looks for before it only if all lines ran
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (success)
					stat.println("  Successfully Processed");
				stat.write(4);
				stat.close();
			}
		});

		try {
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setConfiguration("SGAnalyzer", config);
			Configuration.setDefaultConfiguration(config);

			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
		} catch (Exception e) {
			logger.error("AnalysisController could not load its configuration file: SGAnalyzer.properties", e);
			System.exit(1);
		}

		AnalysisController controller = new AnalysisController(args.length > 1 && args[1].equals("reload"));
		try {
			BufferedReader reader = new BufferedReader(new FileReader(def));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!controller.runLine(line)) {
					logger.error("Failed: " + line);
					System.exit(1);
				}
			}
			reader.close();
		} catch (Exception e) {
			logger.error("AnalysisController encountered an exception", e);
			System.exit(1);
		}

		success = true;
		logger.info("Completed the study definition " + def);
		System.exit(0);
	}
}
