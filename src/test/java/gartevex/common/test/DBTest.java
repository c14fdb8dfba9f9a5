/*
 * Checks, under TestNG, that the static loaders of DB rebuild splice graphs from a prepared test
 * database with the expected numbers on each exon and splice. beforeClass first registers a
 * connection Configuration. Each data provider then supplies rows of ids and expected values. The
 * paired test loads a graph (per sample, per group, pairwise comparison, group comparison or plain
 * structure), finds the exon or outgoing splice named in the row and compares its fields: floating
 * values within the shared epsilon, counts exactly. The checks are Java assert statements, so they
 * fail a run only when the JVM has assertions enabled.
 */
package gartevex.common.test;

import java.util.ArrayList;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.CompareExon;
import gartevex.common.sciobject.CompareSplice;
import gartevex.common.sciobject.CompareSpliceGraph;
import gartevex.common.sciobject.GroupCompareExon;
import gartevex.common.sciobject.GroupCompareSplice;
import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.common.sciobject.GroupExon;
import gartevex.common.sciobject.GroupSplice;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

/**
 * Each test method runs once per row of its data provider, and TestNG maps the row's elements to
 * the parameters in order, so a row needs as many elements, of matching types, as the test takes.
 */
public class DBTest   {

	/**
	 * Built in the constructor; the test methods themselves reach the database through static DB
	 * methods.
	 */
	protected DB db;
	/**
	 * Absolute tolerance for every floating comparison: an expected -9.0727 accepts any loaded
	 * value strictly between -9.0737 and -9.0717, and an expected p-value of 0 accepts anything
	 * whose magnitude is below 0.001.
	 */
	protected double epsilon = 0.001;
	/**
	 * Null until beforeClass fills it.
	 */
	Configuration config = null;
	
	/**
	 * TestNG creates the instance through this no-argument constructor before beforeClass runs.
	 */
	public DBTest(){
		db = new DB();
	}
	
	/**
	 * TestNG calls this once, after constructing the instance and before the first test method of
	 * the class, so the configuration is in place before any DB call.
	 */
	@BeforeClass
	public void beforeClass(){
		config = new PropertiesConfiguration();
		try {
			// The name and keys set here make up the connection settings: a MySQL JDBC URL naming
			// only the local host, two database names, a user and a password.
			config.setConfigurationName("DB");
			config.setString("DBURL", "jdbc:mysql://localhost");
			config.setString("BuildDatabase", "test_build");
			config.setString("SGDatabase", "test");
			config.setString("DBUser", "test");
			config.setString("DBPassword", "DB_PASSWORD");
	        // Registered both under the name "DB" and as the default, so a lookup by that name and
	        // a lookup of the default return this same object.
	        Configuration.setConfiguration("DB", config);
	        Configuration.setDefaultConfiguration(config);
		} catch (ConfigurationException e) {
			// A ConfigurationException is printed and then turned into a failing assertion. With
			// assertions enabled, that AssertionError escapes the setup method, and TestNG then
			// skips the tests of the class.
			e.printStackTrace();
			assert(false);
		}
        
	}
	
	/**
	 * Without an explicit name, TestNG registers the provider under its method name, and that is
	 * the string the test gives in dataProvider. Row fields: comparison id, graph id, exon id,
	 * comparison type, expected si, expected p-value.
	 */
	@DataProvider
	public Object[][] CompareSGExonDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		// The integers are boxed as Integer and the decimals as Double; TestNG's reflective call
		// unboxes them into the test's int and double parameters.
		data.add(new Object[]{1, 1, 1, 1, -9.0727, 0});
		data.add(new Object[]{1, 1, 2, 1, 8.84281, 0});
		data.add(new Object[]{1, 1, 4, 1, -.65497, 0.0017});
		data.add(new Object[]{1, 1, 5, 1, -.1289, 0.39769});
		data.add(new Object[]{1, 1, 6, 1, -.1289, 0.34285});
		data.add(new Object[]{1, 1, 7, 1, -.1289, 0.48389});
		data.add(new Object[]{1, 1, 8, 1, -.1289, 0.48969});
		data.add(new Object[]{1, 1, 9, 1, -.1289, 0.49264});
		data.add(new Object[]{1, 1, 10, 1, -.1289, 0.48969});
		data.add(new Object[]{1, 1, 13, 1, -8.36788, 0});
		data.add(new Object[]{1, 1, 14, 1, 8.23898, 0});
		data.add(new Object[]{1, 1, 15, 1, -.1289, 0.41006});
		data.add(new Object[]{1, 1, 16, 1, -.1289, 0.29712});
		data.add(new Object[]{1, 1, 18, 1, -.1289, 0.32072});
		data.add(new Object[]{1, 1, 19, 1, -.1289, 0.34758});
		data.add(new Object[]{1, 1, 20, 1, -.1289, 0.40795});
		data.add(new Object[]{1, 1, 21, 1, -.1289, 0.48389});
		data.add(new Object[]{1, 1, 22, 1, -.1289, 0.38595});
		data.add(new Object[]{1, 1, 23, 1, -.1289, 0.25373});
		// Expected p-values smaller than epsilon, such as 0.00001 here, are in effect checked as
		// near zero: any loaded value between -0.00099 and 0.00101 passes.
		data.add(new Object[]{1, 1, 25, 1, 0.71498, 0.00001});
		data.add(new Object[]{1, 2, 26, 1, -9.13911, 0});
		data.add(new Object[]{1, 2, 27, 1, 6.88363, 0});
		data.add(new Object[]{1, 2, 28, 1, -9.24884, 0});
		data.add(new Object[]{1, 2, 29, 1, 0.05301, 0.57392});
		data.add(new Object[]{1, 2, 30, 1, 0.32223, 0.0004});
		// Turns the list into an Object[][] with exactly one row per added entry, the shape TestNG
		// expects from a data provider.
		return data.toArray(new Object[][]{});
	}
	
	
	/**
	 * Row fields: comparison id, graph id, exon id, outgoing splice id, comparison type, expected
	 * si, expected p-value. The splice is searched only among that exon's outgoing splices, so the
	 * exon must be the splice's source.
	 */
	@DataProvider
	public Object[][] CompareSGSpliceDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 1, 1, -9.34911, 0});
		data.add(new Object[]{1, 1, 2, 4, 1, 7.89828, 0});
		data.add(new Object[]{1, 1, 3, 5, 1, -1.37683, 3.0E-5});
		data.add(new Object[]{1, 1, 4, 6, 1, -.1289, 0.5525});
		data.add(new Object[]{1, 1, 5, 7, 1, -.1289, 0.49264});
		data.add(new Object[]{1, 1, 6, 8, 1, -.1289, 0.65693});
		data.add(new Object[]{1, 1, 7, 9, 1, -.1289, 0.60629});
		data.add(new Object[]{1, 1, 8, 10, 1, -.1289, 0.63545});
		data.add(new Object[]{1, 1, 9, 11, 1, -.1289, 0.58427});
		// Exon 10 appears in two rows, with splices 12 and 13, so each of its outgoing splices is
		// checked in its own invocation.
		data.add(new Object[]{1, 1, 10, 12, 1, -8.08608, 0});
		data.add(new Object[]{1, 1, 10, 13, 1, 7.95717, 0});
		data.add(new Object[]{1, 1, 13, 17, 1, -8.61215, 0});
		data.add(new Object[]{1, 1, 14, 18, 1, 8.48324,   0});
		data.add(new Object[]{1, 1, 15, 19, 1, -.1289, 0.54152});
		data.add(new Object[]{1, 1, 24, 20, 1, -.1289, 0.50793});
		data.add(new Object[]{1, 1, 18, 22, 1, -.1289, 0.5017});
		data.add(new Object[]{1, 1, 19, 23, 1, -.1289, 0.5143});
		data.add(new Object[]{1, 1, 20, 24, 1, -.1289, 0.65138});
		data.add(new Object[]{1, 1, 21, 25, 1, -.1289, 0.59726});
		data.add(new Object[]{1, 1, 22, 26, 1, -.1289, 0.49562});
		data.add(new Object[]{1, 1, 23, 27, 1, -.1289, 0.49264});
		data.add(new Object[]{1, 2, 26, 30, 1, -8.80255, 0});
		data.add(new Object[]{1, 2, 27, 32, 1, 8.44222, 0});
		data.add(new Object[]{1, 2, 28, 33, 1, -9.21759, 0});
		data.add(new Object[]{1, 2, 29, 34, 1, 0.3121, 0.20218});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Loads the pairwise comparison graph and scans every exon, casting each to CompareExon. A
	 * graph holding any other exon type throws ClassCastException, which the catch reports as a
	 * failure.
	 */
	@Test(dataProvider = "CompareSGExonDataProvider")
	public void getCompareSpliceGraph(int pcomp, int pgraph, int pexon, int pcomptype, double psi, double ppv){
		try {
			// Each invocation reloads the graph; this class keeps nothing between rows.
			CompareSpliceGraph sg = DB.getCompareSpliceGraph(pcomp, pgraph);
			for (SGExon ex : sg.exons){
				CompareExon exon = (CompareExon)ex;
				// There is no break, so every exon with this id is checked. If no exon has the id,
				// nothing is asserted and the row passes.
				if (exon.id == pexon){
					// The asserts run in order, so a si mismatch fails the row before the p-value
					// is looked at.
					assert(Math.abs(exon.si - psi) < epsilon);
					assert(Math.abs(exon.p_value - ppv) < epsilon);
				}
			}
				
		} catch (Exception e) {
			// Exceptions from loading or casting end here as a failure. An AssertionError from the
			// checks above is an Error, not an Exception, so it passes through this catch
			// unchanged.
			assert(false);
		} 
	}

	/**
	 * Finds the source exon by id, then walks its outgoing splices until one has the expected
	 * splice id.
	 */
	@Test(dataProvider = "CompareSGSpliceDataProvider")
	public void getCompareSpliceGraph_Splice(int pcomp, int pgraph, int pexon, int psplice, int pcomptype, double psi, double ppv){
		try {
			CompareSpliceGraph sg = DB.getCompareSpliceGraph(pcomp, pgraph);
			// If findExonById gives null, the loop header throws NullPointerException, and the
			// catch turns that into a failing assertion.
			SGExon thisexon = sg.findExonById(pexon);
			for (SGSplice thissplice : thisexon.spliceOut){
				CompareSplice sgsplice = (CompareSplice)thissplice;
				if (sgsplice.id == psplice){
					assert(Math.abs(sgsplice.si - psi) < epsilon);
					assert(Math.abs(sgsplice.p_value - ppv) < epsilon);
					// Stops at the first splice with the id. A splice id that is not among the
					// outgoing splices leaves the row unchecked and passing.
					break;
				}
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Row fields: group id, graph id, exon id, expected average reads, average opkm, average
	 * ratio, ratio standard deviation, and sample count. Whole reads such as 98 are boxed as
	 * Integer and reach the double parameter through reflective unboxing and widening.
	 */
	@DataProvider
	public Object[][] GroupSGExonDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 98,53.8462, 0.680801,0.323421,2});
		data.add(new Object[]{1, 1, 2, 61, 25.1029,0.210771,0.298076,1});
		data.add(new Object[]{1, 1, 4, 145.5, 92.0886,1.06352,0.12874,2});
		data.add(new Object[]{1, 1, 5, 162, 108.725,1.22073,0.00502351,2});
		data.add(new Object[]{1, 1, 6, 208.5, 87.9747,0.987757,0.00406477,2});
		data.add(new Object[]{1, 1, 7, 108, 64.6707,0.726105,0.00298803,2});
		data.add(new Object[]{1, 1, 8, 105, 61.4035,0.689422,0.00283708,2});
		data.add(new Object[]{1, 1, 9, 103.5, 66.7742,0.749723,0.00308522,2});
		data.add(new Object[]{1, 1, 10, 105, 64.4172,0.723259,0.00297632,2});
		data.add(new Object[]{1, 1, 13, 37, 33.0357,0.417686,0.198425,2});
		data.add(new Object[]{1, 1, 14, 18.5, 16.5179,0.138689,0.196136,1});
		data.add(new Object[]{1, 1, 15, 153, 83.1522,0.933611,0.00384195,2});
		data.add(new Object[]{1, 1, 16, 258, 96.6292,1.08493,0.00446464,2});
		data.add(new Object[]{1, 1, 18, 231, 100.873,1.13258,0.00466074,2});
		data.add(new Object[]{1, 1, 19, 204, 108.511,1.21833,0.00501361,2});
		data.add(new Object[]{1, 1, 20, 154.5, 83.5135,0.937668,0.00385865,2});
		data.add(new Object[]{1, 1, 21, 108, 65.8537,0.739388,0.00304269,2});
		data.add(new Object[]{1, 1, 22, 171, 90,1.0105,0.00415835,2});
		data.add(new Object[]{1, 1, 23, 318, 110.801,1.24405,0.00511945,2});
		data.add(new Object[]{1, 1, 25, 358, 106.231,1.08856,0.433704,2});
		data.add(new Object[]{1, 2, 26, 175, 70,1.53451,0.619726,2});
		data.add(new Object[]{1, 2, 27, 16, 5.90406,0.0924662,0.130767,1});
		data.add(new Object[]{1, 2, 28, 142, 75.5319,1.65578,0.668701,2});
		data.add(new Object[]{1, 2, 29, 310.5, 111.29,2.23436,0.0314495,2});
		data.add(new Object[]{1, 2, 30, 1073.5, 41.8355,0.828178,0.0700016,2});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Same fields as the group exon rows, with the outgoing splice id inserted after the exon id.
	 */
	@DataProvider
	public Object[][] GroupSGSpliceDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 1, 60,     65.2174,  0.824573,   0.391721,   2  });
		data.add(new Object[]{1, 1, 2, 4, 12,     13.0435,  0.109517,   0.15488,    1  });
		data.add(new Object[]{1, 1, 3, 5, 69,     75,       0.892861,   0.217254,   2  });
		data.add(new Object[]{1, 1, 4, 6, 76.5,   83.1522,  0.933611,   0.00384195, 2  });
		data.add(new Object[]{1, 1, 5, 7, 103.5,  112.5,    1.26312,    0.00519793, 2  });
		data.add(new Object[]{1, 1, 6, 8, 42,     45.6522,  0.512571,   0.00210931, 2  });
		data.add(new Object[]{1, 1, 7, 9, 57,     61.9565,  0.695632,   0.00286263, 2  });
		data.add(new Object[]{1, 1, 8, 10, 48,    52.1739,  0.585795,   0.00241064, 2  });
		data.add(new Object[]{1, 1, 9, 11, 64.5,  70.1087,  0.787162,   0.00323929, 2  });
		data.add(new Object[]{1, 1, 10, 12, 25,   27.1739,  0.343572,   0.163217,   2  });
		data.add(new Object[]{1, 1, 10, 13, 12.5, 13.587,   0.11408,    0.161334,   1  });
		data.add(new Object[]{1, 1, 13, 17, 36,   39.1304,  0.494744,   0.235032,   2  });
		data.add(new Object[]{1, 1, 14, 18, 18,   19.5652,  0.164275,   0.232321,   1  });
		data.add(new Object[]{1, 1, 15, 19, 81,   88.0435,  0.988529,   0.00406795, 2  });
		data.add(new Object[]{1, 1, 16, 20, 96,   104.348,  1.17159,    0.00482127, 2  });
		data.add(new Object[]{1, 1, 18, 22, 99,   107.609,  1.2082,     0.00497194, 2  });
		data.add(new Object[]{1, 1, 19, 23, 93,   101.087,  1.13498,    0.00467061, 2  });
		data.add(new Object[]{1, 1, 20, 24, 43.5, 47.2826,  0.530877,   0.00218464, 2  });
		data.add(new Object[]{1, 1, 21, 25, 60,   65.2174,  0.732244,   0.00301329, 2  });
		data.add(new Object[]{1, 1, 22, 26, 102,  110.87,   1.24481,    0.0051226,  2  });
		data.add(new Object[]{1, 1, 23, 27, 103.5,112.5,    1.26312,    0.00519793, 2  });
		data.add(new Object[]{1, 2, 26, 30, 51,   55.4348,  1.21522,    0.490777,   2  });
		data.add(new Object[]{1, 2, 27, 32, 16,   17.3913,  0.272373,   0.385194,   1  });
		data.add(new Object[]{1, 2, 28, 33, 68,   73.913,   1.62029,    0.654369,   2  });
		data.add(new Object[]{1, 2, 29, 34, 88.5, 96.1956,  1.90803,    0.14244,    2  });
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Scans every exon of the group graph, as the comparison exon test does, and checks four
	 * averaged values within epsilon.
	 */
	@Test(dataProvider = "GroupSGExonDataProvider")
	public void getGroupSpliceGraph(int pgroup, int pgraph, int pexon, double preads, double prpkm, double pratio, double pstddev, int pnumsamples){
		try {
			GroupSpliceGraph sg = DB.getGroupSpliceGraph(pgroup, pgraph);
			for (SGExon thisexon : sg.exons){
				GroupExon sgexon = (GroupExon)thisexon;
				if (sgexon.id == pexon){
					assert(Math.abs(sgexon.avg_reads - preads) < epsilon);
					assert(Math.abs(sgexon.avg_opkm - prpkm) < epsilon);
					assert(Math.abs(sgexon.avg_ratio - pratio) < epsilon);
					assert(Math.abs(sgexon.ratio_std - pstddev) < epsilon);
					// The sample count is compared exactly, not within epsilon.
					assert sgexon.num_samples == pnumsamples;
				}
			}
			

		} catch (Exception e) {
			assert(false);
		} 
	}
	
	@Test(dataProvider = "GroupSGSpliceDataProvider")
	public void getGroupSpliceGraph_Splice(int pgroup, int pgraph, int pexon, int psplice, double preads, double prpkm, double pratio, double pstddev, int pnumsamples){
		try {
			GroupSpliceGraph sg = DB.getGroupSpliceGraph(pgroup, pgraph);
			SGExon thisexon = sg.findExonById(pexon);
			// The null case only prints the group and exon ids for diagnosis. Execution continues,
			// so the loop header then throws NullPointerException and the catch below reports it.
			if (thisexon == null){
				System.out.println(pgroup);
				System.out.println(pexon);
			}
			for (SGSplice thissplice : thisexon.spliceOut){
				GroupSplice sgsplice = (GroupSplice)thissplice;
				if (sgsplice.id == psplice){
					assert(Math.abs(sgsplice.avg_reads - preads) < epsilon);
					assert(Math.abs(sgsplice.avg_opkm - prpkm) < epsilon);
					assert(Math.abs(sgsplice.avg_ratio - pratio) < epsilon);
					assert(Math.abs(sgsplice.ratio_std - pstddev) < epsilon);
					assert sgsplice.num_samples == pnumsamples;
					break;
				}
			}
			
		} catch (Exception e) {
			// Unlike the other tests, this catch prints the exception and its stack trace before
			// failing.
			System.out.println(e);
			e.printStackTrace();
			assert(false);
		} 
	}
	
	/**
	 * Row fields: comparison group id, graph id, exon id, comparison type, expected si, expected
	 * p-value.
	 */
	@DataProvider
	public Object[][] GroupCompareSGExonDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 1, -1.59057, 0.39183});
		data.add(new Object[]{1, 1, 2, 1, 1.50575, 0.39296});
		data.add(new Object[]{1, 1, 4, 1, -0.31846, 0.39456});
		data.add(new Object[]{1, 1, 5, 1, -0.0632, 0.47849});
		data.add(new Object[]{1, 1, 6, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 7, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 8, 1, -0.0632, 0.47849});
		data.add(new Object[]{1, 1, 9, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 10, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 13, 1, -1.59057, 0.39183});
		data.add(new Object[]{1, 1, 14, 1, 1.50575, 0.39296});
		data.add(new Object[]{1, 1, 15, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 16, 1, -0.0632, 0.47849});
		data.add(new Object[]{1, 1, 18, 1, -0.06319, 0.4785});
		data.add(new Object[]{1, 1, 19, 1, -0.0632, 0.47847});
		data.add(new Object[]{1, 1, 20, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 21, 1, -0.0632, 0.47847});
		data.add(new Object[]{1, 1, 22, 1, -0.06321, 0.47845});
		data.add(new Object[]{1, 1, 23, 1, -0.0632, 0.47849});
		data.add(new Object[]{1, 1, 25, 1, 0.29909, 0.56872});
		data.add(new Object[]{1, 2, 26, 1, -1.48513, 0.39368});
		data.add(new Object[]{1, 2, 27, 1, 1.69333, 0.39346});
		data.add(new Object[]{1, 2, 28, 1, -1.48513, 0.39368});
		data.add(new Object[]{1, 2, 29, 1, 0.02649, 0.39264});
		data.add(new Object[]{1, 2, 30, 1, 0.16047, 0.39187});

		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Same fields as the group comparison exon rows, with the outgoing splice id after the exon
	 * id.
	 */
	@DataProvider
	public Object[][] GroupCompareSGSpliceDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 1, 1, -1.59057, 0.39183});
		data.add(new Object[]{1, 1, 2, 4, 1, 1.50575, 0.39296});
		data.add(new Object[]{1, 1, 3, 5, 1, -0.64469, 0.39213});
		data.add(new Object[]{1, 1, 4, 6, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 5, 7, 1, -0.0632, 0.47847});
		data.add(new Object[]{1, 1, 6, 8, 1, -0.0632, 0.47847});
		data.add(new Object[]{1, 1, 7, 9, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 8, 10, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 9, 11, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 10, 12, 1, -1.59057, 0.39183});
		data.add(new Object[]{1, 1, 10, 13, 1, 1.50576, 0.39296});
		data.add(new Object[]{1, 1, 13, 17, 1, -1.59057, 0.39183});
		data.add(new Object[]{1, 1, 14, 18, 1, 1.50576, 0.39296});
		data.add(new Object[]{1, 1, 15, 19, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 24, 20, 1, -0.06321, 0.47845});
		data.add(new Object[]{1, 1, 18, 22, 1, -0.06319, 0.47851});
		data.add(new Object[]{1, 1, 19, 23, 1, -0.0632, 0.47846});
		data.add(new Object[]{1, 1, 20, 24, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 21, 25, 1, -0.0632, 0.47848});
		data.add(new Object[]{1, 1, 22, 26, 1, -0.0632, 0.47851});
		data.add(new Object[]{1, 1, 23, 27, 1, -0.0632, 0.47847});
		data.add(new Object[]{1, 2, 26, 30, 1, -1.48513, 0.39368});
		data.add(new Object[]{1, 2, 27, 32, 1, 1.69333, 0.39347});
		data.add(new Object[]{1, 2, 28, 33, 1, -1.48513, 0.39368});
		data.add(new Object[]{1, 2, 29, 34, 1, 0.15625, 0.39271});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Looks the exon up directly instead of scanning. If the lookup gives null, the row fails with
	 * NullPointerException, whereas the scanning tests pass a missing exon silently.
	 */
	@Test(dataProvider = "GroupCompareSGExonDataProvider")
	public void getGroupCompareSpliceGraph_Exon(int pcompgp, int pgraph, int pexon, int pcomptype, double psi, double ppv){
		try {
			GroupCompareSpliceGraph sg = DB.getGroupCompareSpliceGraph(pcompgp, pgraph);
			// The cast throws ClassCastException if the found exon is not a GroupCompareExon; the
			// catch below turns that into a failure.
			GroupCompareExon sgexon = (GroupCompareExon)sg.findExonById(pexon);
			// The assertions run only when the returned exon carries the requested id.
			if (sgexon.id == pexon){
				assert(Math.abs(sgexon.si - psi) < epsilon);
				assert(Math.abs(sgexon.p_value - ppv) < epsilon);
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Uses the same lookup as the pairwise splice test, but reads GroupCompareSplice values.
	 */
	@Test(dataProvider = "GroupCompareSGSpliceDataProvider")
	public void getGroupCompareSpliceGraph_Splice(int pcompgp, int pgraph, int pexon, int psplice, int pcomptype, double psi, double ppv){
		try {
			GroupCompareSpliceGraph sg = DB.getGroupCompareSpliceGraph(pcompgp, pgraph);
			SGExon thisexon = sg.findExonById(pexon);
			for (SGSplice thissplice : thisexon.spliceOut){
				GroupCompareSplice sgsplice = (GroupCompareSplice)thissplice;
				if (sgsplice.id == psplice){
					assert(Math.abs(sgsplice.si - psi) < epsilon);
					assert(Math.abs(sgsplice.p_value - ppv) < epsilon);
					break;
				}
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	
	/**
	 * Row fields: sample id, graph id, exon id, expected total reads, expected rpkm. Samples 3 and
	 * 4 lack some exons that samples 1 and 2 have, so for each sample only the listed exons are
	 * checked.
	 */
	@DataProvider
	public Object[][] SampleSGExonDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1, 1, 1, 98, 53.8462});
		data.add(new Object[]{1, 1, 2, 122, 50.2058});
		data.add(new Object[]{1, 1, 4, 183, 115.823});
		data.add(new Object[]{1, 1, 5, 216, 144.966});
		data.add(new Object[]{1, 1, 6, 278, 117.3});
		data.add(new Object[]{1, 1, 7, 144, 86.2275});
		data.add(new Object[]{1, 1, 8, 140, 81.8713});
		data.add(new Object[]{1, 1, 9, 138, 89.0323});
		data.add(new Object[]{1, 1, 10, 140, 85.8896});
		data.add(new Object[]{1, 1, 13, 37, 33.0357});
		data.add(new Object[]{1, 1, 14, 37, 33.0357});
		data.add(new Object[]{1, 1, 15, 204, 110.87});
		data.add(new Object[]{1, 1, 16, 344, 128.839});
		data.add(new Object[]{1, 1, 18, 308, 134.498});
		data.add(new Object[]{1, 1, 19, 272, 144.681});
		data.add(new Object[]{1, 1, 20, 206, 111.351});
		data.add(new Object[]{1, 1, 21, 144, 87.8049});
		data.add(new Object[]{1, 1, 22, 228, 120});
		data.add(new Object[]{1, 1, 23, 424, 147.735});
		data.add(new Object[]{1, 1, 25, 560, 166.172});
		data.add(new Object[]{1, 2, 26, 175,70});
		data.add(new Object[]{1, 2, 27, 32, 11.8081});
		data.add(new Object[]{1, 2, 28, 142, 75.5319});
		data.add(new Object[]{1, 2, 29, 402, 144.086});
		data.add(new Object[]{1, 2, 30, 1438, 56.0405});
		data.add(new Object[]{2, 1, 1, 98, 53.8462});
		data.add(new Object[]{2, 1, 2, 122, 50.2058});
		data.add(new Object[]{2, 1, 4, 183, 115.823});
		data.add(new Object[]{2, 1, 5, 216, 144.966});
		data.add(new Object[]{2, 1, 6, 278, 117.3});
		data.add(new Object[]{2, 1, 7, 144, 86.2275});
		data.add(new Object[]{2, 1, 8, 140, 81.8713});
		data.add(new Object[]{2, 1, 9, 138, 89.0323});
		data.add(new Object[]{2, 1, 10, 140, 85.8896});
		data.add(new Object[]{2, 1, 13, 37, 33.0357});
		data.add(new Object[]{2, 1, 14, 37, 33.0357});
		data.add(new Object[]{2, 1, 15, 204, 110.87});
		data.add(new Object[]{2, 1, 16, 344, 128.839});
		data.add(new Object[]{2, 1, 18, 308, 134.498});
		data.add(new Object[]{2, 1, 19, 272, 144.681});
		data.add(new Object[]{2, 1, 20, 206, 111.351});
		data.add(new Object[]{2, 1, 21, 144, 87.8049});
		data.add(new Object[]{2, 1, 22, 228, 120});
		data.add(new Object[]{2, 1, 23, 424, 147.735});
		data.add(new Object[]{2, 1, 25, 560, 166.172});
		data.add(new Object[]{2, 2, 26, 175,70});
		data.add(new Object[]{2, 2, 27, 32, 11.8081});
		data.add(new Object[]{2, 2, 28, 142, 75.5319});
		data.add(new Object[]{2, 2, 29, 402, 144.086});
		data.add(new Object[]{2, 2, 30, 1438, 56.0405});
		data.add(new Object[]{3, 1, 1, 98, 53.8462});
		data.add(new Object[]{3, 1, 4, 108, 68.3544});
		data.add(new Object[]{3, 1, 5, 108, 72.4832});
		data.add(new Object[]{3, 1, 6, 139, 58.6498});
		data.add(new Object[]{3, 1, 7, 72, 43.1138});
		data.add(new Object[]{3, 1, 8, 70, 40.9357});
		data.add(new Object[]{3, 1, 9, 69, 44.5161});
		data.add(new Object[]{3, 1, 10, 70, 42.9448});
		data.add(new Object[]{3, 1, 13, 37, 33.0357});
		data.add(new Object[]{3, 1, 15, 102, 55.4348});
		data.add(new Object[]{3, 1, 16, 172, 64.4195});
		data.add(new Object[]{3, 1, 18, 154, 67.2489});
		data.add(new Object[]{3, 1, 19, 136, 72.3404});
		data.add(new Object[]{3, 1, 20, 103, 55.6757});
		data.add(new Object[]{3, 1, 21, 72, 43.9024});
		data.add(new Object[]{3, 1, 22, 114, 60});
		data.add(new Object[]{3, 1, 23, 212, 73.8676});
		data.add(new Object[]{3, 1, 25, 156, 46.2908});
		data.add(new Object[]{3, 2, 26, 175, 70});
		data.add(new Object[]{3, 2, 28, 142, 75.5319});
		data.add(new Object[]{3, 2, 29, 219, 78.4946});
		data.add(new Object[]{3, 2, 30, 709, 27.6306});
		// Sample 4 rows start at exon 2; no row asks for exon 1 of sample 4.
		data.add(new Object[]{4, 1, 2, 122, 50.2058});
		data.add(new Object[]{4, 1, 4, 75, 47.4684});
		data.add(new Object[]{4, 1, 5, 108, 72.4832});
		data.add(new Object[]{4, 1, 6, 139, 58.6498});
		data.add(new Object[]{4, 1, 7, 72, 43.1138});
		data.add(new Object[]{4, 1, 8, 70, 40.9357});
		data.add(new Object[]{4, 1, 9, 69, 44.5161});
		data.add(new Object[]{4, 1, 10, 70, 42.9448});
		data.add(new Object[]{4, 1, 14, 37, 33.0357});
		data.add(new Object[]{4, 1, 15, 102, 55.4348});
		data.add(new Object[]{4, 1, 16, 172, 64.4195});
		data.add(new Object[]{4, 1, 18, 154, 67.2489});
		data.add(new Object[]{4, 1, 19, 136, 72.3404});
		data.add(new Object[]{4, 1, 20, 103, 55.6757});
		data.add(new Object[]{4, 1, 21, 72, 43.9024});
		data.add(new Object[]{4, 1, 22, 114, 60});
		data.add(new Object[]{4, 1, 23, 212, 73.8676});
		data.add(new Object[]{4, 1, 25, 280, 83.0861});
		data.add(new Object[]{4, 2, 27, 32, 11.8081});
		data.add(new Object[]{4, 2, 29, 183, 65.5914});
		data.add(new Object[]{4, 2, 30, 714, 27.8254});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Row fields: sample id, graph id, exon id, outgoing splice id, expected total reads, expected
	 * rpkm. In these rows the rpkm is the reads times the same factor of about 1.08696: 60 reads
	 * give 65.2174, 138 give 150. A change in normalisation therefore shifts every row together.
	 */
	@DataProvider
	public Object[][] SampleSGSpliceDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[]{1,	1,	1,	1,	60,	65.2174});
		data.add(new Object[]{1,	1,	2,	4,	24,	26.087});
		data.add(new Object[]{1,	1,	3,	5,	81,	88.0435});
		data.add(new Object[]{1,	1,	4,	6,	102,110.87});
		data.add(new Object[]{1,	1,	5,	7,	138,150});
		data.add(new Object[]{1,	1,	6,	8,	56,	60.8696});
		data.add(new Object[]{1,	1,	7,	9,	76,	82.6087});
		data.add(new Object[]{1,	1,	8,	10,	64,	69.5652});
		data.add(new Object[]{1,	1,	9,	11,	86,	93.4783});
		data.add(new Object[]{1,	1,	10,	12,	25,	27.1739});
		data.add(new Object[]{1,	1,	10,	13,	25,	27.1739});
		data.add(new Object[]{1,	1,	13,	17,	36,	39.1304});
		data.add(new Object[]{1,	1,	14,	18,	36,	39.1304});
		data.add(new Object[]{1,	1,	15,	19,	108,117.391});
		data.add(new Object[]{1,	1,	16,	20,	128,139.13});
		data.add(new Object[]{1,	1,	18,	22,	132,143.478});
		data.add(new Object[]{1,	1,	19,	23,	124,134.783});
		data.add(new Object[]{1,	1,	20,	24,	58,	63.0435});
		data.add(new Object[]{1,	1,	21,	25,	80,	86.9565});
		data.add(new Object[]{1,	1,	22,	26,	136,147.826});
		data.add(new Object[]{1,	1,	23,	27,	138,150});
		data.add(new Object[]{1,	2,	26,	30,	51,	55.4348});
		data.add(new Object[]{1,	2,	27,	32,	32,	34.7826});
		data.add(new Object[]{1,	2,	28,	33,	68,	73.913});
		data.add(new Object[]{1,	2,	29,	34,	118,128.261});
		data.add(new Object[]{2,	1,	1,	1,	60,	65.2174});
		data.add(new Object[]{2,	1,	2,	4,	24,	26.087});
		data.add(new Object[]{2,	1,	3,	5,	81,	88.0435});
		data.add(new Object[]{2,	1,	4,	6,	102,110.87});
		data.add(new Object[]{2,	1,	5,	7,	138,150});
		data.add(new Object[]{2,	1,	6,	8,	56,	60.8696});
		data.add(new Object[]{2,	1,	7,	9,	76,	82.6087});
		data.add(new Object[]{2,	1,	8,	10,	64,	69.5652});
		data.add(new Object[]{2,	1,	9,	11,	86,	93.4783});
		data.add(new Object[]{2,	1,	10,	12,	25,	27.1739});
		data.add(new Object[]{2,	1,	10,	13,	25,	27.1739});
		data.add(new Object[]{2,	1,	13,	17,	36,	39.1304});
		data.add(new Object[]{2,	1,	14,	18,	36,	39.1304});
		data.add(new Object[]{2,	1,	15,	19,	108,117.391});
		data.add(new Object[]{2,	1,	16,	20,	128,139.13});
		data.add(new Object[]{2,	1,	18,	22,	132,143.478});
		data.add(new Object[]{2,	1,	19,	23,	124,134.783});
		data.add(new Object[]{2,	1,	20,	24,	58,	63.0435});
		data.add(new Object[]{2,	1,	21,	25,	80,	86.9565});
		data.add(new Object[]{2,	1,	22,	26,	136,147.826});
		data.add(new Object[]{2,	1,	23,	27,	138,150});
		data.add(new Object[]{2,	2,	26,	30,	51,	55.4348});
		data.add(new Object[]{2,	2,	27,	32,	32,	34.7826});
		data.add(new Object[]{2,	2,	28,	33,	68,	73.913});
		data.add(new Object[]{2,	2,	29,	34,	118,128.261});
		data.add(new Object[]{3,	1,	1,	1,	60,	65.2174});
		data.add(new Object[]{3,	1,	3,	5,	57,	61.9565});
		data.add(new Object[]{3,	1,	4,	6,	51,	55.4348});
		data.add(new Object[]{3,	1,	5,	7,	69,	75});
		data.add(new Object[]{3,	1,	6,	8,	28,	30.4348});
		data.add(new Object[]{3,	1,	7,	9,	38,	41.3043});
		data.add(new Object[]{3,	1,	8,	10,	32,	34.7826});
		data.add(new Object[]{3,	1,	9,	11,	43,	46.7391});
		data.add(new Object[]{3,	1,	10,	12,	25,	27.1739});
		data.add(new Object[]{3,	1,	13,	17,	36,	39.1304});
		data.add(new Object[]{3,	1,	15,	19,	54,	58.6957});
		data.add(new Object[]{3,	1,	16,	20,	64,	69.5652});
		data.add(new Object[]{3,	1,	18,	22,	66,	71.7391});
		data.add(new Object[]{3,	1,	19,	23,	62,	67.3913});
		data.add(new Object[]{3,	1,	20,	24,	29,	31.5217});
		data.add(new Object[]{3,	1,	21,	25,	40,	43.4783});
		data.add(new Object[]{3,	1,	22,	26,	68,	73.913});
		data.add(new Object[]{3,	1,	23,	27,	69,	75});
		data.add(new Object[]{3,	2,	26,	30,	51,	55.4348});
		data.add(new Object[]{3,	2,	28,	33,	68,	73.913});
		data.add(new Object[]{3,	2,	29,	34,	59,	64.1304});
		data.add(new Object[]{4,	1,	2,	4,	24,	26.087});
		data.add(new Object[]{4,	1,	3,	5,	24,	26.087});
		data.add(new Object[]{4,	1,	4,	6,	51,	55.4348});
		data.add(new Object[]{4,	1,	5,	7,	69,	75});
		data.add(new Object[]{4,	1,	6,	8,	28,	30.4348});
		data.add(new Object[]{4,	1,	7,	9,	38,	41.3043});
		data.add(new Object[]{4,	1,	8,	10,	32,	34.7826});
		data.add(new Object[]{4,	1,	9,	11,	43,	46.7391});
		data.add(new Object[]{4,	1,	10,	13,	25,	27.1739});
		data.add(new Object[]{4,	1,	14,	18,	36,	39.1304});
		data.add(new Object[]{4,	1,	15,	19,	54,	58.6957});
		data.add(new Object[]{4,	1,	16,	20,	64,	69.5652});
		data.add(new Object[]{4,	1,	18,	22,	66,	71.7391});
		data.add(new Object[]{4,	1,	19,	23,	62,	67.3913});
		data.add(new Object[]{4,	1,	20,	24,	29,	31.5217});
		data.add(new Object[]{4,	1,	21,	25,	40,	43.4783});
		data.add(new Object[]{4,	1,	22,	26,	68,	73.913});
		data.add(new Object[]{4,	1,	23,	27,	69,	75});
		data.add(new Object[]{4,	2,	27,	32,	32,	34.7826});
		data.add(new Object[]{4,	2,	29,	34,	59,	64.1304});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Reads are compared exactly as integers; rpkm is compared within epsilon.
	 */
	@Test(dataProvider = "SampleSGExonDataProvider")
	public void getSampleSpliceGraphintintExon(int psample, int pgraph, int pexon, int preads, double prpkm){
		try {
			SampleSpliceGraph sg = DB.getSampleSpliceGraph(psample, pgraph);
			// If findExonById gives null, reading its id throws NullPointerException, and the
			// catch reports a failure.
			SampleExon sgexon = (SampleExon)sg.findExonById(pexon);
			if (sgexon.id == pexon){
				assert(sgexon.total_reads == preads);
				assert(Math.abs(sgexon.rpkm - prpkm) < epsilon);
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	@Test(dataProvider = "SampleSGSpliceDataProvider")
	public void getSampleSpliceGraphintintSplice(int psample, int pgraph, int pexon, int psplice, int preads, double prpkm){
		try {
			SampleSpliceGraph sg = DB.getSampleSpliceGraph(psample, pgraph);
			SampleExon sgexon = (SampleExon)sg.findExonById(pexon);
			for (SGSplice thissplice : sgexon.spliceOut){
				SampleSplice sgsplice = (SampleSplice)thissplice;
				if (sgsplice.id == psplice){
					assert(sgsplice.total_reads == preads);
					assert(Math.abs(sgsplice.rpkm - prpkm) < epsilon);
					break;
				}
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Runs the same rows through the three-argument overload called with false, scanning all
	 * exons. Because the provider is shared, this overload must give the same reads and rpkm as
	 * the two-argument form for every row.
	 */
	@Test(dataProvider = "SampleSGExonDataProvider")
	public void getSampleSpliceGraphintintbooleanExon(int psample, int pgraph, int pexon, int preads, double prpkm){
		try {
			SampleSpliceGraph sg = DB.getSampleSpliceGraph(psample, pgraph, false);
			for (SGExon thisexon : sg.exons){
				SampleExon sgexon = (SampleExon)thisexon;
				if (sgexon.id == pexon){
					assert(sgexon.total_reads == preads);
					assert(Math.abs(sgexon.rpkm - prpkm) < epsilon);
				}
			}
			

		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Splice counterpart of the previous test, using the same overload and the same rows as the
	 * two-argument splice test.
	 */
	@Test(dataProvider = "SampleSGSpliceDataProvider")
	public void getSampleSpliceGraphintintbooleanSplice(int psample, int pgraph, int pexon, int psplice, int preads, double prpkm){
		try {
			SampleSpliceGraph sg = DB.getSampleSpliceGraph(psample, pgraph, false);
			SampleExon sgexon = (SampleExon)sg.findExonById(pexon);
			for (SGSplice thissplice : sgexon.spliceOut){
				SampleSplice sgsplice = (SampleSplice)thissplice;
				if (sgsplice.id == psplice){
					assert(sgsplice.total_reads == preads);
					assert(Math.abs(sgsplice.rpkm - prpkm) < epsilon);
					break;
				}
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Row fields: species, graph id, gene symbol, exon count of the graph, strand character,
	 * chromosome, exon name, chromosome start and stop, graph start and stop, and numbers of
	 * incoming and outgoing splices. On the '-' strand the start exceeds the stop. In each row the
	 * two spans have equal length, for example 19929359 - 19929224 + 1 = 136 = 136 - 1 + 1.
	 */
	@DataProvider
	public Object[][] SGExonDataProvider(){
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		// Exon names are strings such as "9.1", so the test matches them with equals rather than
		// parsing them.
		data.add(new Object[]{"H_sapiens", 1, "TXNRD2", 25, '-', "22",	"1", 19929359,	19929224,	1,	136,	0,	3});
		data.add(new Object[]{"H_sapiens", 1, "TXNRD2", 25, '-', "22",	"4", 19907122,	19907066,	403,459,	2,	1});
		data.add(new Object[]{"H_sapiens", 1, "TXNRD2", 25, '-', "22",	"9.1", 19898970, 19898900,	822,892,	1,	3});
		data.add(new Object[]{"H_sapiens", 2, "UBE2L3", 5, '+', "22",	"1", 21903736,	21903939,	1,	204,	0,	1});
		data.add(new Object[]{"H_sapiens", 2, "UBE2L3", 5, '+', "22",	"3", 21947150,	21947245,	430,525,	2,	1});
		// A plus-strand example: 21978323 - 21975804 + 1 = 2520 = 3232 - 713 + 1, with one
		// incoming and zero outgoing splices.
		data.add(new Object[]{"H_sapiens", 2, "UBE2L3", 5, '+', "22",	"5", 21975804,	21978323,	713,3232,	1,	0});
		return data.toArray(new Object[][]{});
	}
	
	/**
	 * Loads the graph by numeric id, checks the graph's exon count, strand and chromosome, then
	 * the coordinates and splice counts of the named exon.
	 */
	@Test(dataProvider = "SGExonDataProvider")
	public void getSpliceGraphExon(String pspecies, 
								   int pgraphid,
								   String pgene,
								   int pexonnum,
								   char pstr,
								   String pchr,
								   String pexon,
								   int pchrstart,
								   int pchrstop,
								   int pgraphstart,
								   int pgraphstop,
								   int psplicein,
								   int pspliceout){
		try {
			SpliceGraph sg = DB.getSpliceGraph(pgraphid);
			// The graph-level checks run on every row, so rows of the same graph repeat them.
			assert(sg.exons.size() == pexonnum);
			// The char parameter, unboxed from the row's Character, is compared with == against
			// the graph's strand.
			assert(sg.strand == pstr);
			assert(sg.chr.equals(pchr));
			for (SGExon exon : sg.exons){
				// Matched by name with no break, so every exon with that name is checked; a name
				// absent from the graph leaves only the graph-level checks.
				if (exon.name.equals(pexon)){
					assert(exon.chrStartPos == pchrstart);
					assert(exon.chrStopPos == pchrstop);
					assert(exon.graphStartPos == pgraphstart);
					assert(exon.graphStopPos == pgraphstop);
					assert(exon.spliceInto.size() == psplicein);
					assert(exon.spliceOut.size() == pspliceout);
				}
			}
			
		} catch (Exception e) {
			assert(false);
		} 
	}
	
	/**
	 * Same rows and checks, but the graph is found by species and gene symbol, so this lookup must
	 * yield the same graph as the id lookup for each gene.
	 */
	@Test(dataProvider = "SGExonDataProvider")
	public void getSpliceGraphByGeneSymbolExon(String pspecies, 
								   int pgraphid,
								   String pgene,
								   int pexonnum,
								   char pstr,
								   String pchr,
								   String pexon,
								   int pchrstart,
								   int pchrstop,
								   int pgraphstart,
								   int pgraphstop,
								   int psplicein,
								   int pspliceout){
		try {
			SpliceGraph sg = DB.getSpliceGraphByGeneSymbol(pspecies, pgene);
			assert(sg.exons.size() == pexonnum);
			assert(sg.strand == pstr);
			assert(sg.chr.equals(pchr));
			for (SGExon exon : sg.exons){
				if (exon.name.equals(pexon)){
					assert(exon.chrStartPos == pchrstart);
					assert(exon.chrStopPos == pchrstop);
					assert(exon.graphStartPos == pgraphstart);
					assert(exon.graphStopPos == pgraphstop);
					assert(exon.spliceInto.size() == psplicein);
					assert(exon.spliceOut.size() == pspliceout);
				}
			}
			
			

		} catch (Exception e) {
			// Lookup or comparison exceptions end here as a failure; assertion errors pass through
			// unchanged.
			assert(false);
		} 
		
		
	}
	
}
