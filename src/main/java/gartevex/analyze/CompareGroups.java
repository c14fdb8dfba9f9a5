/*
 * Compares two sample groups of one study and loads the results into the database. main resolves
 * the study and both groups from the command line, then runs one CompareGroups instance through a
 * fixed order of steps: create tables, register the comparison, load per-gene stats, then compare
 * exons, splices, attributes, isoforms and genes. Each element comparison looks up its gene record
 * in geneStats by graph_id. It computes a log2 splicing index and, when reads allow, a t-test
 * p-value, and attaches the element to that gene record. It writes tab-separated lines to a file
 * under ResultsDir and bulk-loads that file through AnalyzeDB. The state these steps share is
 * gpcompID, the group sample counts and geneStats, so insertGroupCompare and loadGeneInfo must run
 * before any compare method.
 */
package gartevex.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.analyze.sciobj.group.AttribGroupCounts;
import gartevex.analyze.sciobj.group.ExonGroupCounts;
import gartevex.analyze.sciobj.group.GeneGroupCounts;
import gartevex.analyze.sciobj.group.IsoformGroupCounts;
import gartevex.analyze.sciobj.group.SpliceGroupCounts;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.analyze.util.StatTest;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.querydata.SampleStudyData;

public class CompareGroups extends SampleStudyData {

	protected Logger logger = Logger.getRootLogger();

	private int group1, group2;

	/**
	 * Filled by insertGroupCompare and passed to every t-test as the sample sizes; they stay 0
	 * until that call.
	 */
	private int numSamples_gp1, numSamples_gp2;

	/**
	 * Identifier of the comparison row; it is the first column of every output line, so the
	 * compare methods write 0 there if insertGroupCompare has not run.
	 */
	public int gpcompID;

	private int studyID;

	/**
	 * Keyed by gene graph id; compare methods skip any element whose graph_id has no entry, and
	 * add the elements they process to the matching record.
	 */
	private HashMap<Integer, GeneGroupCounts> geneStats;

	/**
	 * Keeps at most five fractional digits and drops trailing zeros, so 0.1234567 prints as
	 * 0.12346 and 1.0 as 1.
	 */
	private DecimalFormat nf = new DecimalFormat("#.#####");

	/**
	 * Defaults kept when the SGAnalyzer settings cannot be read.
	 */
	private double ISOFORM_THRESHOLD = 0.005, MIN_GENE_RPKM = 1.0, SI_OPKM_FLOOR = 0.1;

	/**
	 * Determines whether groups 1 and 2 differ on level of splicing
	 *
	 * @param group1
	 *            - ID of group 1
	 * @param group2
	 *            - ID of group 2
	 * @param studyid
	 *            - ID of the sample study
	 */
	public CompareGroups(int group1, int group2, int studyid) {
		super();
		this.group1 = group1;
		this.group2 = group2;
		this.studyID = studyid;
		// The three settings are read in order; an exception stops the remaining reads, so later
		// values keep their defaults, and the error is only logged while construction goes on.
		try {
			this.MIN_GENE_RPKM = new Double(Configuration.get("SGAnalyzer")
					.getString("Min_Gene_RPKM", "1.0")).doubleValue();
			this.ISOFORM_THRESHOLD = new Double(Configuration.get("SGAnalyzer")
					.getString("ISOFORM_PCT_THRESHOLD", "0.005"))
					.doubleValue();
			this.SI_OPKM_FLOOR = new Double(Configuration.get("SGAnalyzer")
					.getString("SI_OPKM_Floor", "0.1")).doubleValue();
		} catch (Exception e) {

			logger.error("Could not get configuration from properties", e);
		}
	}

	/**
	 * Creates the necessary tables for comparisons of groups
	 *
	 * @return boolean, indicating successfully completion
	 */

	public boolean createCompareTables() {

		try {

			System.out.println("Creating group comparison tables if needed.");

			// A failure here returns false, which makes main exit before any data is touched.
			AnalyzeDB.createGroupCompareTables();

			System.out.println("Completed: Create group comparison tables.");

		} catch (Exception e) {
			logger.error("Error creating group comparison schema", e);
			return false;
		}
		return true;

	}

	/**
	 * Inserts comparison between groups
	 *
	 */

	public boolean insertGroupCompare() {

		try {

			String description = AnalyzeDB.getGroupName(group1) + " to " + AnalyzeDB.getGroupName(group2);

			// Check to see if the group comparison has already been run
			int id = AnalyzeDB.getGroupCompareID(studyID, group1, group2);
			// A previous comparison of the same study and group pair is removed first, so
			// re-running replaces results instead of adding a second set.
			if (id != -1) {
				logger.info("Group Comparison already exists.  Deleting previous comparison");
				AnalyzeDB.deleteGroupComparison(id);
				logger.info("Completed delete.");
			}

			// The new id is stored here because every output file line written later begins with
			// it.
			this.gpcompID = AnalyzeDB.insertGroupComparison(group1, group2,
					description, studyID);

			// Sample counts per group feed the unequal-variance t-tests in the element
			// comparisons.
			this.numSamples_gp1 = AnalyzeDB.getNumSamples(group1);
			this.numSamples_gp2 = AnalyzeDB.getNumSamples(group2);

		} catch (Exception e) {
			logger.error("Error comparing groups: " + e.getMessage());
			return false;
		}
		return true;

	}

	/**
	 * loads gene information for each group
	 */

	public boolean loadGeneInfo() {
		try {

			System.out.println("Getting read count stats for all genes.");
			// This map must be loaded before any compare method, since all of them dereference
			// geneStats.
			this.geneStats = AnalyzeDB.getGeneGroupStats(group1, group2);
			System.out.println("Completed: Get read stats.");
		} catch (Exception e) {
			logger.error("Error loading gene information", e);
			return false;
		}
		return true;
	}

	/**
	 * Compares the splicing ratios between groups for all exons
	 *
	 */

	public boolean compareExons() {

		BufferedWriter writer = null;

		try {

			System.out.println("Comparing exons from the groups.");

			// For groups 3 and 7 this names the file GpCmp3.7.ex inside ResultsDir; the other
			// compare methods use the same pattern with their own suffix.
			String exCmpFile = Configuration.getDefault().getString("ResultsDir", null) + File.separator + "GpCmp"
					+ this.group1 + "." + this.group2 + ".ex";

			writer = new BufferedWriter(new FileWriter(exCmpFile));
			ArrayList<ExonGroupCounts> exList = AnalyzeDB.getExonGroupStats(
					group1, group2);

			GeneGroupCounts geneCounts;
			ExonGroupCounts exCounts;

			for (int i = 0; i < exList.size(); ++i) {

				exCounts = exList.get(i);
				// compType records where reads exist: 1 for both groups, 2 for group 1 only, 3 for
				// group 2 only, 0 for neither.
				int compType = 0;

				if ((exCounts.avg_reads_gp1 > 0) && (exCounts.avg_reads_gp2 > 0)) {
					compType = 1;
				} else if (exCounts.avg_reads_gp1 > 0) {
					compType = 2;
				} else if (exCounts.avg_reads_gp2 > 0) {
					compType = 3;
				}

				geneCounts = geneStats.get(exCounts.graph_id);
				// Exons of genes missing from geneStats are neither written to the file nor
				// attached to a gene.
				if (geneCounts == null) {
					continue;
				}

				exCounts.si = this.calcSI(exCounts.avg_ratio_gp1,
						geneCounts.avg_rpkm_gp1, exCounts.avg_ratio_gp2,
						geneCounts.avg_rpkm_gp2);

				// 1.0 is the value kept when the test below is not run.
				exCounts.p_val = 1.0;

				// The test runs only when the gene has reads in both groups and the exon has reads
				// in at least one of them.
				if ((geneCounts.avg_reads_gp1 > 0)
						&& (geneCounts.avg_reads_gp2 > 0)
						&& ((exCounts.avg_reads_gp1 > 0) || (exCounts.avg_reads_gp2 > 0))) {

					// Variances are derived by squaring the stored standard deviations of the
					// splicing ratios.
					exCounts.p_val = StatTest.tTestUnequal(
							exCounts.avg_ratio_gp1, exCounts.avg_ratio_gp2,
							Math.pow(exCounts.ratio_std_gp1, 2),
							Math.pow(exCounts.ratio_std_gp2, 2),
							this.numSamples_gp1, this.numSamples_gp2, true);
				}
				geneCounts.addExon(exCounts);

				// Columns are comparison id, exon id, compType, splicing index and p-value.
				writer.write(this.gpcompID + "\t" + exCounts.exon_id + "\t"
						+ compType + "\t" + nf.format(exCounts.si) + "\t"
						+ nf.format(exCounts.p_val) + "\n");

			}
			// The writer is closed before the bulk load so that the whole file is flushed to disk.
			writer.close();
			AnalyzeDB.insertExonGroupCmp(exCmpFile);

			System.out.println("Completed: Exon comparison.");

		} catch (Exception e) {

			logger.error("Error comparing exon counts", e);

			// On failure the method closes the writer if it can, ignores any error from that, and
			// returns false so main stops.
			try {
				writer.flush();
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;

	}

	/**
	 * Applies the exon procedure to splices: same compType rule, gene lookup, splicing index,
	 * p-value condition and column layout, written to a .sp file and loaded with
	 * insertSpliceGroupCmp.
	 */
	public boolean compareSplices() {

		BufferedWriter writer = null;

		try {

			System.out.println("Comparing splices from the groups.");

			String spCmpFile = Configuration.getDefault().getString(
					"ResultsDir", null)
					+ File.separator
					+ "GpCmp"
					+ this.group1
					+ "." + this.group2 + ".sp";

			writer = new BufferedWriter(new FileWriter(spCmpFile));

			ArrayList<SpliceGroupCounts> spList = AnalyzeDB.getSpliceGroupStats(
					group1, group2);

			GeneGroupCounts geneCounts;
			SpliceGroupCounts spCounts;

			for (int i = 0; i < spList.size(); ++i) {

				spCounts = spList.get(i);
				int compType = 0;

				if ((spCounts.avg_reads_gp1 > 0) && (spCounts.avg_reads_gp2 > 0)) {
					compType = 1;
				} else if (spCounts.avg_reads_gp1 > 0) {
					compType = 2;
				} else if (spCounts.avg_reads_gp2 > 0) {
					compType = 3;
				}

				geneCounts = geneStats.get(spCounts.graph_id);
				if (geneCounts == null) {
					continue;
				}

				spCounts.si = this.calcSI(spCounts.avg_ratio_gp1,
						geneCounts.avg_rpkm_gp1, spCounts.avg_ratio_gp2,
						geneCounts.avg_rpkm_gp2);

				spCounts.p_val = 1.0;

				if ((geneCounts.avg_reads_gp1 > 0)
						&& (geneCounts.avg_reads_gp2 > 0)
						&& ((spCounts.avg_reads_gp1 > 0) || (spCounts.avg_reads_gp2 > 0))) {

					spCounts.p_val = StatTest.tTestUnequal(
							spCounts.avg_ratio_gp1, spCounts.avg_ratio_gp2,
							Math.pow(spCounts.ratio_std_gp1, 2),
							Math.pow(spCounts.ratio_std_gp2, 2),
							this.numSamples_gp1, this.numSamples_gp2, true);
				}
				geneCounts.addSplice(spCounts);

				writer.write(this.gpcompID + "\t" + spCounts.splice_id + "\t"
						+ compType + "\t" + nf.format(spCounts.si) + "\t"
						+ nf.format(spCounts.p_val) + "\n");

			}
			writer.close();
			AnalyzeDB.insertSpliceGroupCmp(spCmpFile);

			System.out.println("Completed: Splice comparison.");

		} catch (Exception e) {

			logger.error("Error comparing group splice counts", e);
			try {
				writer.flush();
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Compares attribute counts for each group in a study
	 *
	 */

	public boolean compareAttributes() {

		BufferedWriter writer = null;

		try {

			System.out.println("Comparing attributes from the groups.");

			String attrCmpFile = Configuration.getDefault().getString(
					"ResultsDir", null)
					+ File.separator
					+ "GpCmp"
					+ this.group1
					+ "." + this.group2 + ".attr";

			writer = new BufferedWriter(new FileWriter(attrCmpFile));
			ArrayList<AttribGroupCounts> attribList = AnalyzeDB
					.getAttribGroupStats(group1, group2);

			GeneGroupCounts geneCounts;
			AttribGroupCounts attrCounts;

			for (int i = 0; i < attribList.size(); ++i) {

				attrCounts = attribList.get(i);
				int compType = 0;

				if ((attrCounts.avg_reads_gp1 > 0) && (attrCounts.avg_reads_gp2 > 0)) {
					compType = 1;
				} else if (attrCounts.avg_reads_gp1 > 0) {
					compType = 2;
				} else if (attrCounts.avg_reads_gp2 > 0) {
					compType = 3;
				}

				geneCounts = geneStats.get(attrCounts.graph_id);
				if (geneCounts == null) {
					continue;
				}

				attrCounts.si = this.calcSI(attrCounts.avg_ratio_gp1,
						geneCounts.avg_rpkm_gp1, attrCounts.avg_ratio_gp2,
						geneCounts.avg_rpkm_gp2);

				attrCounts.p_value = 1.0;
				attrCounts.p_value = 1.0;

				if ((geneCounts.avg_reads_gp1 > 0)
						&& (geneCounts.avg_reads_gp2 > 0)
						&& ((attrCounts.avg_reads_gp1 > 0) || (attrCounts.avg_reads_gp2 > 0))) {

					attrCounts.p_value = StatTest.tTestUnequal(
							attrCounts.avg_ratio_gp1, attrCounts.avg_ratio_gp2,
							Math.pow(attrCounts.ratio_std_gp1, 2),
							Math.pow(attrCounts.ratio_std_gp2, 2),
							this.numSamples_gp1, this.numSamples_gp2, true);
				}
				geneCounts.addAttrib(attrCounts);

				writer.write(this.gpcompID + "\t" + attrCounts.attrib_id + "\t"
						+ compType + "\t" + nf.format(attrCounts.si) + "\t"
						+ nf.format(attrCounts.p_value) + "\n");

			}
			writer.close();
			AnalyzeDB.insertAttribGroupCmp(attrCmpFile);

			System.out.println("Completed: Attrib comparison.");

		} catch (Exception e) {
			logger.error("Error comparing attribute counts", e);
			try {
				writer.flush();
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Calculates the splicing index between the two groups based on the
	 * splicing ratios and the average gene RPKMs of each group
	 *
	 * @return double, the log2 splicing index, or 0 if either gene RPKM is
	 *         below the minimum
	 */
	private double calcSI(double ratioGroup1, double avgRPKMGene1,
			double ratioGroup2, double avgRPKMGene2) {

		// Filters out genes that need to be discarded
		if (avgRPKMGene1 < MIN_GENE_RPKM || avgRPKMGene2 < MIN_GENE_RPKM) {
			// The cut is strict, so a gene RPKM exactly equal to MIN_GENE_RPKM still gets an
			// index; passing it also keeps both RPKMs positive for the divisions below.
			return 0;
		}

		double maxDenom1, maxDenom2, si;

		// Derives the ratio floors from the smaller of the gene RPKMs
		if (avgRPKMGene1 < avgRPKMGene2) {
			maxDenom1 = this.SI_OPKM_FLOOR / avgRPKMGene1;
			maxDenom2 = (this.SI_OPKM_FLOOR * (avgRPKMGene2 / avgRPKMGene1))
					/ avgRPKMGene2;
		} else {
			maxDenom2 = this.SI_OPKM_FLOOR / avgRPKMGene2;
			maxDenom1 = (this.SI_OPKM_FLOOR * (avgRPKMGene1 / avgRPKMGene2))
					/ avgRPKMGene1;
		}
		// Each ratio is raised to at least its floor, which keeps the quotient finite and
		// positive. With ratios 0.2 and 0.01 and floors of 0.05, the quotient is 0.05 / 0.2 = 0.25
		// and the index is -2, so a negative value means the ratio is higher in group 1.
		si = Math.max(maxDenom2, ratioGroup2) / Math.max(maxDenom1, ratioGroup1);
		si = Math.log(si) / Math.log(2);
		return si;
	}

	/**
	 * Compares changes in isoforms from sample group to group for each gene
	 */

	public boolean compareIsoforms() {

		BufferedWriter writer = null;

		try {

			System.out.println("Comparing isoforms from the groups.");

			String isoCmpFile = Configuration.getDefault().getString(
					"ResultsDir", null)
					+ File.separator
					+ "GpCmp"
					+ this.group1
					+ "." + this.group2 + ".iso";

			writer = new BufferedWriter(new FileWriter(isoCmpFile));
			ArrayList<IsoformGroupCounts> isoList = AnalyzeDB
					.getIsoformGroupStats(group1, group2);

			GeneGroupCounts geneCounts;
			IsoformGroupCounts isoCounts;

			for (int i = 0; i < isoList.size(); ++i) {

				isoCounts = isoList.get(i);

				geneCounts = geneStats.get(isoCounts.graph_id);
				if (geneCounts == null) {
					continue;
				}

				// Filters out isoforms that are below the percentage threshold in both groups
				if (!((isoCounts.pct_gp1 < ISOFORM_THRESHOLD)
						&& (isoCounts.pct_gp2 < ISOFORM_THRESHOLD))) {

					// Isoform RPKM is its share of the gene times the gene RPKM, for example 0.25
					// of 8 gives 2.0.
					isoCounts.avg_rpkm_gp1 = isoCounts.pct_gp1
							* geneCounts.avg_rpkm_gp1;
					isoCounts.avg_rpkm_gp2 = isoCounts.pct_gp2
							* geneCounts.avg_rpkm_gp2;

					double pct_change = 0;

					geneCounts.addIsoform(isoCounts);
					// Columns are comparison id, isoform id, the change value (written as 0 here),
					// and the two isoform RPKMs, printed unformatted.
					writer.write(this.gpcompID + "\t" + isoCounts.isoform_id
							+ "\t" + nf.format(pct_change) + "\t"
							+ isoCounts.avg_rpkm_gp1 + "\t"
							+ isoCounts.avg_rpkm_gp2 + "\n");
				}

			}
			writer.close();
			AnalyzeDB.insertIsoformGroupCmp(isoCmpFile);

			System.out.println("Completed: Isoform comparison.");
		} catch (Exception e) {
			logger.error("Error comparing isoform counts", e);
			try {
				writer.flush();
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}

		return true;
	}

	/**
	 * Compares changes in RPKM gene indices from sample group to group for each
	 * gene
	 */

	public boolean compareGenes() {

		BufferedWriter writer = null;

		try {

			System.out.println("Comparing genes from the groups.");
			String geneCmpFile = Configuration.getDefault().getString(
					"ResultsDir", null)
					+ File.separator
					+ "GpCmp"
					+ this.group1
					+ "." + this.group2 + ".gene";

			writer = new BufferedWriter(new FileWriter(geneCmpFile));

			// Genes come out in HashMap key order, which is unspecified, so output line order can
			// vary between runs.
			Iterator it = geneStats.keySet().iterator();
			GeneGroupCounts geneCounts;
			int geneID;
			while (it.hasNext()) {

				geneID = ((Integer) it.next()).intValue();
				geneCounts = geneStats.get(geneID);
				int compType = 0;

				// The same compType rule as for elements, applied to the gene's average reads.
				if ((geneCounts.avg_reads_gp1 > 0) && (geneCounts.avg_reads_gp2 > 0)) {
					compType = 1;
				} else if (geneCounts.avg_reads_gp1 > 0) {
					compType = 2;
				} else if (geneCounts.avg_reads_gp2 > 0) {
					compType = 3;
				}
				double rpkm_ratio = geneCounts.avg_rpkm_gp1
						/ geneCounts.avg_reads_gp2;
				rpkm_ratio = Math.log(rpkm_ratio) / Math.log(2);

				// Columns are comparison id, gene id, compType, the two average RPKMs and the two
				// per-gene sample counts.
				writer.write(this.gpcompID + "\t" + geneID + "\t" + compType + "\t"
						+ nf.format(geneCounts.avg_rpkm_gp1) + "\t"
						+ nf.format(geneCounts.avg_rpkm_gp2) + "\t"
						+ geneCounts.num_samp_gp1 + "\t"
						+ geneCounts.num_samp_gp2 + "\n");
			}

			writer.close();
			AnalyzeDB.insertGeneGroupCmp(geneCmpFile);

			System.out.println("Completed: Gene comparison.");

		} catch (Exception e) {
			logger.error("Error comparing gene counts", e);
			try {
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Takes a group id or name for a group given the study id and returns the
	 * group id or -1 if the id is invalid
	 *
	 * @param studyid
	 *            study id
	 * @param arg
	 *            group name or id
	 * @throws Exception
	 *
	 */

	private static int groupID(int studyid, String arg) throws Exception {
		try {
			boolean numeric = true;
			int id = -1;
			try {
				// If parsing fails, id stays -1 and the argument is treated only as a group name.
				id = Integer.parseInt(arg);
			} catch (NumberFormatException nfe) {
				numeric = false;
			}
			// A numeric argument is accepted only when the group-name lookup for that id passes
			// this check; otherwise the argument falls through to a lookup by name within the
			// study.
			if (numeric && AnalyzeDB.getGroupName(id) != "") {
				return id;
			} else {
				// check group name
				id = AnalyzeDB.getGroupID(studyid, arg);
				// A name lookup result is accepted only when it is positive; anything else ends in
				// -1.
				if (id > 0) {
					return id;
				}
			}
		} catch (Exception e) {
			// The exception is rethrown so that main can log it and exit.
			throw e;
		}
		return -1;
	}

	/**
	 * Main method for group compare
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Configure the logger
		Logger logger = Logger.getRootLogger();

		// Make sure we have all inputs
		if (args.length < 3) {
			// Three arguments are required: study name, then the two groups, each given as an id
			// or a name.
			logger.error("Missing required parameters to CompareGroups");
			System.out
					.println("Usage: CompareGroups <Sample Study Name> <Group Id 1> <Group Id 2> ");
			System.exit(1);
		}

		// Load up our configuration file
		try {
			// SGAnalyzer is registered both under its name, which the constructor reads, and as
			// the default, which supplies ResultsDir; the DB configuration is registered
			// separately.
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
			logger
					.error(
							"CompareGroups could not load its configuration file: SGAnalyzer.properties",
							e);
			System.exit(1);
		}

		int group1 = 0, group2 = 0, studyid = 0;
		try {
			// The study id must be resolved first because group names are looked up within the
			// study.
			studyid = AnalyzeDB.getSampleStudyID(args[0]);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			System.exit(1);
		}

		try {
			group1 = CompareGroups.groupID(studyid, args[1]);
			group2 = CompareGroups.groupID(studyid, args[2]);
		} catch (Exception e) {
			logger.error("Error validating group ID / Name ", e);
			System.exit(1);
		}

		// groupID returns -1 for an unknown group, and either invalid group stops the run.
		if (group1 < 0 || group2 < 0) {
			logger.error("Invalid group name / ID");
			System.exit(1);
		}

		CompareGroups compGroup = new CompareGroups(group1, group2, studyid);

		// The steps must run in this order because of the state they share, and any failed step
		// ends the process with exit status 1.
		if (!compGroup.createCompareTables()) {
			System.exit(1);
		}

		if(!compGroup.insertGroupCompare()) {
			System.exit(1);
		}

		if (!compGroup.loadGeneInfo()) {
			System.exit(1);
		}

		if (!compGroup.compareExons()) {
			System.exit(1);
		}
		if (!compGroup.compareSplices()) {
			System.exit(1);
		}
		if (!compGroup.compareAttributes()) {
			System.exit(1);
		}
		if (!compGroup.compareIsoforms()) {
			System.exit(1);
		}
		if (!compGroup.compareGenes()) {
			System.exit(1);
		}

		logger.info("Completed Compare of Groups");

	}

}
