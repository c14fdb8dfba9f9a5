/*
 * Sets up the analyzer and database configurations, writes them to the settings files while
 * keeping what those files held, opens the test database helper and looks up the ids of Study1 and
 * Samp1 once for all tests. Each test runs one program against that data and checks the rows or
 * the file it leaves. novelASPatches runs only after the novel junction and Group3 exist.
 * afterClass removes the rows the tests added and restores the files; saveSettings and
 * restoreSettings are also used by AnalysisControllerTest.
 */
package gartevex.analyze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.analyze.splicedetect.run.CompareNovelASPatch;
import gartevex.analyze.splicedetect.run.GroupNovelASPatch;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.test.TestDBHelper;

/**
 * The jobs of the analysis programs the chain does not run, on the chain's Study1 in the test
 * database. The novel junction comes from the reads of test_rd1.fa over TST1 exon 1 -> exon 4.
 * The programs that read their settings from the working folder find the test settings there;
 * the database and the folder are left as found.
 */
public class AnalysisProgramsTest
{
	Configuration config = null;
	Configuration dbConfig = null;
	TestDBHelper testDB = null;
	/**
	 * Id of Study1, looked up in beforeClass; Study1 must already be in the test database.
	 */
	int studyID;
	int samp1;
	byte[][] savedFiles = null;
	/**
	 * Names relative to the working folder; entry i of a saved array belongs to files[i].
	 */
	static String[] files = {"SGAnalyzer.properties", "DB.properties"};

	@BeforeClass
	public void beforeClass() throws Exception
	{
		config = new PropertiesConfiguration();
		config.setConfigurationName("SGAnalyzer");
		config.setString("BowtieExe", "bowtie");
		config.setString("BowtieDBBuildExe", "bowtie-build");
		config.setString("BowtieParms", "--best --strata -k 10 -v 2 -m 9");
		config.setString("BowtieDBPath", ".."+File.separator+"build"+File.separator+"H_sapiens"+File.separator+"SeqDB");
		config.setString("ResultsDir", ".."+File.separator+"build");
		config.setString("SeqDB", "GraphSeqDB");
		// Registered both as the default and under SGAnalyzer, so either lookup finds it.
		Configuration.setDefaultConfiguration(config);
		Configuration.setConfiguration("SGAnalyzer", config);

		dbConfig = new PropertiesConfiguration();
		dbConfig.setConfigurationName("DB");
		dbConfig.setString("DBURL", "jdbc:mysql://localhost");
		dbConfig.setString("SGDatabase", "test");
		dbConfig.setString("DBUser", "test");
		dbConfig.setString("DBPassword", "tpass");
		Configuration.setConfiguration("DB", dbConfig);

		// Comes after both configurations are complete, because it writes them to disk.
		savedFiles = saveSettings(config, dbConfig);

		testDB = new TestDBHelper("test", "jdbc:mysql://localhost", "test", "tpass");
		studyID = AnalyzeDB.getSampleStudyID("Study1");
		samp1 = AnalyzeDB.getSampleID(studyID, "Samp1");
	}

	@AfterClass
	public void afterClass() throws Exception
	{
		// Deletion order matters: the splice_counts delete finds its rows through novel splice
		// ids, so the novel splice rows must still exist when it runs.
		testDB.runSQL("delete from as_ref where novel_splice = 1");
		testDB.runSQL("delete from splice_counts where splice_id in (select splice_id from splice where novel = 1)");
		testDB.runSQL("delete from splice where novel = 1");
		testDB.runSQL("delete from sample_study where study_name = 'Study2'");
		AnalyzeDB.deleteGroupFull("Study1", "Group3");
		restoreSettings(savedFiles);
	}

	/**
	 * Saves the settings files the programs load, as the viewer writes them
	 * @return the files' earlier contents, null where there was none
	 */
	static byte[][] saveSettings(Configuration config, Configuration dbConfig) throws Exception
	{
		// Entries stay null for files that do not exist yet, which tells restoreSettings to delete
		// them.
		byte[][] saved = new byte[files.length][];
		for (int i = 0; i < files.length; i++)
			if (new File(files[i]).exists())
				saved[i] = Files.readAllBytes(new File(files[i]).toPath());
		// The old bytes have to be read before these calls overwrite the files.
		config.save();
		dbConfig.save();
		return saved;
	}

	static void restoreSettings(byte[][] saved) throws Exception
	{
		// Expects an array from saveSettings, as long as files; a file that existed gets its old
		// bytes back, one that did not is deleted.
		for (int i = 0; i < files.length; i++)
			if (saved[i] != null)
				Files.write(new File(files[i]).toPath(), saved[i]);
			else
				new File(files[i]).delete();
	}

	private int count(String sql) throws Exception
	{
		ResultSet rs = testDB.runSelect(sql);
		// The result of next() is not checked, so this only suits queries that always return one
		// row, such as count(*).
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void studyCreator() throws Exception
	{
		assert new StudyCreator("Study2").insertStudy();
		assert AnalyzeDB.getSampleStudyID("Study2") > 0 : "Study2 not stored";
	}

	@Test
	public void groupCreator() throws Exception
	{
		GroupCreator gpCr = new GroupCreator("Study1", "Group3");
		// && stops at the first step that returns false, so the steps after it do not run.
		assert gpCr.createGroupTables() && gpCr.deleteGroup() && gpCr.insertGroup();
		assert gpCr.addSampleToGroup("Samp1") && gpCr.addSampleToGroup("Samp2");
		// groupID is read from the creator after insertGroup; exactly Samp1 and Samp2 must be
		// members.
		assert count("select count(*) from group_memb where group_id = " + gpCr.groupID) == 2 : "Group3 members not stored";
		try {
			gpCr.addSampleToGroup("NoSuchSample");
			// AssertionError is an Error, not an Exception, so the catch below lets it through and
			// the test fails if the unknown sample is accepted.
			assert false : "unknown sample added";
		} catch (Exception e) {
			assert e.getMessage().equals("Invalid sample name or group ID") : e;
		}
	}

	@Test
	public void novelSpliceDetect() throws Exception
	{
		new NovelSpliceDetect("H_sapiens", "Samp1", "Study1", 50, false, "test_rd1.fa").alignNovelSplices();
		assert count("select count(*) from splice s, splice_counts c where s.splice_id = c.splice_id and s.novel = 1"
				+ " and s.exon_id = 1 and s.splice_to_exon_id = 4 and c.sample_id = " + samp1 + " and c.tot_reads = 20") == 1
				: "Novel junction TST1 exon 1 -> 4 not stored";
	}

	/**
	 * TestNG skips this test unless both tests it depends on pass, because it needs the novel
	 * junction of Samp1 and Group3.
	 */
	@Test(dependsOnMethods = {"novelSpliceDetect", "groupCreator"})
	public void novelASPatches() throws Exception
	{
		assert new AltSpliceDetector().detectASInSample(samp1);
		// Counts the novel events over all samples; each sample filled in below must end with the
		// same number of counts.
		int novel = count("select count(*) from as_ref where novel_splice = 1");
		assert novel > 0 : "No novel splice event for Samp1";

		// Samp1 to Samp3 is a comparison of the chain; Group3 holds Samp1 and Samp2
		CompareNovelASPatch.main(new String[] {"Study1", "Samp1", "Samp3"});
		GroupNovelASPatch.main(new String[] {"Study1", "Group3"});
		// Samp3 is filled in by the comparison patch and Samp2 by the group patch.
		for (String sample : new String[] {"Samp3", "Samp2"})
			assert count("select count(*) from as_counts c, as_ref r where c.as_id = r.as_id and r.novel_splice = 1 and c.sample_id = "
					+ AnalyzeDB.getSampleID(studyID, sample)) == novel : "Novel events not filled in for " + sample;
	}

	@Test
	public void duplicateReadRemove() throws Exception
	{
		File reads = new File(".." + File.separator + "build" + File.separator + "dup_test.fq");
		FileWriter writer = new FileWriter(reads);
		// Three FASTQ records, where @a and @b share the sequence ACGT and @c has TTTT.
		writer.write("@a\nACGT\n+\nIIII\n@b\nACGT\n+\nIIII\n@c\nTTTT\n+\nIIII\n");
		writer.close();
		File sortFile = new DuplicateReadRemove(reads.getPath()).createSortFile();
		BufferedReader reader = new BufferedReader(new FileReader(sortFile));
		// The sort file must hold one line per record, each starting with the read name and a
		// space, in the order a, b, c; a fourth line fails the next check.
		assert reader.readLine().startsWith("@a ") && reader.readLine().startsWith("@b ") && reader.readLine().startsWith("@c ");
		assert reader.readLine() == null;
		reader.close();
		// Only reached when the checks pass; a failure leaves both files in the build folder.
		sortFile.delete();
		reads.delete();
	}
}
