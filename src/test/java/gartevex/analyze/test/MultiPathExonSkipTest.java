/*
 * Builds a nine-exon splice graph, loads per-test read counts onto it and checks the exon-skip
 * events that AltSpliceDetector reports. In this graph exon 2 can reach exon 8 either directly or
 * through exons 4 and 6, with or without exon 7. Configuration, a sample description and the
 * detector are set up once in beforeClass and shared by all tests. Each test builds a fresh graph,
 * fills its counts by id with setSampleCounts and runs DetectEvents. It then asserts the include
 * and exclude counts of three events, picked out by their string labels. TestNG's dependsOnMethods
 * fixes the run order, and a test is skipped if a test it depends on fails.
 */
package gartevex.analyze.test;

import java.io.File;
import java.util.ArrayList;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.analyze.splicedetect.AltSpliceDetector;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SampleExon;
import gartevex.common.sciobject.SampleSplice;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.sciobject.SpliceEvent;
import gartevex.common.sciobject.SpliceType;
import gartevex.common.sciobject.exonattrib.AttribType;
import gartevex.common.sciobject.exonattrib.ExonAttribute;
import gartevex.common.sciobject.querydata.SampleData;

public class MultiPathExonSkipTest {
	Configuration config = null;
	/**
	 * Created once and reused by every test. Each test passes it a newly built graph.
	 */
	AltSpliceDetector altSpDetect;
	/**
	 * Passed with every graph: read length 102 and 10,000,000 aligned reads.
	 */
	SampleData samp1;
	
	@BeforeClass
	public void beforeClass() throws Exception {
		
        // Setup default configuration.
        try
        {
            config = new PropertiesConfiguration();
            config.setConfigurationName("SGAnalyzer");
            // Results go to a build directory one level above the working directory; the path is
            // built with the platform separator.
            config.setString( "ResultsDir", ".."+File.separator+"build");
            config.setInteger( "Min_Overlap", 4 );
            // Set both configuration (just use the config from SGAnalyzer by default)
            Configuration.setConfiguration("SGAnalyzer", config);
            // The same object is registered both under the name SGAnalyzer and as the default, so
            // lookups by either route see these settings.
            Configuration.setDefaultConfiguration(config);
            Configuration.setConfiguration("SGAnalyzer", config);
            
            samp1 = new SampleData();
            samp1.readLength_= 102;
            samp1.alignedReads_=10000000; 
        }
        catch (Exception e)
        {
        	// Any failure is printed and rethrown as a plain Exception. A failing @BeforeClass
        	// makes TestNG skip every test in the class.
        	System.out.println( "Could not load SGAnalyzer configuration " + e.getMessage() );
            throw new Exception("Could not load SGAnalyzer configuration");
        }		
        // Constructed only after the configuration is registered. It sits outside the try, so an
        // exception from it is not wrapped.
        altSpDetect = new AltSpliceDetector();
	}

	/**
	 * build a SSG with a simulated skipped multi-exon scenario
	 * */
	private SampleSpliceGraph createSSG(int exonWidth) {
		// Exons sit side by side on the same coordinates for graph and chromosome. Each spans
		// exonWidth and is followed by a one-position gap, so exon k starts at 1 +
		// (k-1)*(exonWidth+1).
		SampleSpliceGraph ssg = new SampleSpliceGraph();
		int pos = 1;
		ssg.geneSymbol = "Mikerator";
		
		SampleExon se1 = new SampleExon();
		se1.id=1; se1.name="1";
		// Exons 1 to 3 are tagged FIRST_EXON and exons 8 and 9 LAST_EXON. Exons 4 to 7 carry no
		// attribute.
		se1.addAttrib( new ExonAttribute(1,AttribType.FIRST_EXON,1) );
		// With exonWidth 199, se1 gets start 1 and stop 200, and pos moves to 201 for se2 (stop
		// 400). With 89, se1 is 1..90 and se2 starts at 91.
		se1.graphStartPos = pos; se1.chrStartPos = pos; pos+=exonWidth;
		se1.graphStopPos  = pos; se1.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se1);
		
		SampleExon se2 = new SampleExon();
		se2.id=2; se2.name="2";
		se2.addAttrib( new ExonAttribute(2,AttribType.FIRST_EXON,1) );
		se2.graphStartPos = pos; se2.chrStartPos = pos; pos+=exonWidth;
		se2.graphStopPos  = pos; se2.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se2);

		SampleExon se3 = new SampleExon();
		se3.id=3; se3.name="3";
		se3.addAttrib( new ExonAttribute(3,AttribType.FIRST_EXON,1) );
		se3.graphStartPos = pos; se3.chrStartPos = pos; pos+=exonWidth;
		se3.graphStopPos  = pos; se3.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se3);
		
		SampleExon se4 = new SampleExon();
		se4.id=4; se4.name="4";
		se4.graphStartPos = pos; se4.chrStartPos = pos; pos+=exonWidth;
		se4.graphStopPos  = pos; se4.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se4);
		
		SampleExon se5 = new SampleExon();
		se5.id=5; se5.name="5";
		se5.graphStartPos = pos; se5.chrStartPos = pos; pos+=exonWidth;
		se5.graphStopPos  = pos; se5.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se5);
		
		SampleExon se6 = new SampleExon();
		se6.id=6; se6.name="6";
		se6.graphStartPos = pos; se6.chrStartPos = pos; pos+=exonWidth;
		se6.graphStopPos  = pos; se6.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se6);

		SampleExon se7 = new SampleExon();
		se7.id=7; se7.name="7";
		se7.graphStartPos = pos; se7.chrStartPos = pos; pos+=exonWidth;
		se7.graphStopPos  = pos; se7.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se7);
		
		SampleExon se8 = new SampleExon();
		se8.id=8; se8.name="8";
		se8.addAttrib( new ExonAttribute(8,AttribType.LAST_EXON,1) );
		se8.graphStartPos = pos; se8.chrStartPos = pos; pos+=exonWidth;
		se8.graphStopPos  = pos; se8.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se8);

		SampleExon se9 = new SampleExon();
		se9.id=9; se9.name="9";
		se9.addAttrib( new ExonAttribute(9,AttribType.LAST_EXON,1) );
		se9.graphStartPos = pos; se9.chrStartPos = pos; pos+=exonWidth;
		se9.graphStopPos  = pos; se9.chrStopPos  = pos; pos+=1;
		ssg.exons.add(se9);
		
		
		// Outgoing splices by id: 1 is 1→4, 2 is 2→4, 3 is 2→8, 4 is 3→4, 5 is 4→5, 6 is 4→6, 7 is
		// 4→9, 8 is 6→7, 9 is 6→8 and 10 is 7→8.
		SampleSplice ss = new SampleSplice();
		ss.id=1; ss.exon=se4; se1.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=2; ss.exon=se4; se2.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=3; ss.exon=se8; se2.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=4; ss.exon=se4; se3.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=5; ss.exon=se5; se4.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=6; ss.exon=se6; se4.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=7; ss.exon=se9; se4.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=8; ss.exon=se7; se6.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=9; ss.exon=se8; se6.spliceOut.add(ss);
		ss = new SampleSplice();
		ss.id=10; ss.exon=se8; se7.spliceOut.add(ss);

		// Each edge is added again as a separate object in the target's spliceInto list, pointing
		// back at the source and reusing the same id. setSampleCounts looks counts up by id, so
		// both copies of an edge get the same reads.
		ss = new SampleSplice();
		ss.id=1; ss.exon=se1; se4.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=2; ss.exon=se2; se4.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=4; ss.exon=se3; se4.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=5; ss.exon=se4; se5.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=6; ss.exon=se4; se6.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=8; ss.exon=se6; se7.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=3; ss.exon=se2; se8.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=9; ss.exon=se6; se8.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=10; ss.exon=se7; se8.spliceInto.add(ss);
		ss = new SampleSplice();
		ss.id=7; ss.exon=se4; se9.spliceInto.add(ss);

		return ssg;
	}
	
	/**
	 * assigns sample count values to each splice and exon
	 * @param ssg
	 * @param exonCounts
	 * @param spliceCounts
	 */
	void setSampleCounts(SampleSpliceGraph ssg, int[] exonCounts, int[] spliceCounts) {
		for (SGExon ex : ssg.exons) {
			SampleExon se = (SampleExon)ex;
			// Exon and splice ids start at 1, so exonCounts needs at least 9 entries and
			// spliceCounts at least 10. A shorter array throws ArrayIndexOutOfBoundsException.
			se.total_reads=exonCounts[se.id-1];
			// Exon rpkm is total_reads divided by 0.2 and then by 10, i.e. half the reads: 30
			// reads give 15.0.
			se.rpkm=se.total_reads/0.2/10.0;
			for (SGSplice s : se.spliceOut) {
				SampleSplice ss = (SampleSplice)s;
				ss.total_reads = spliceCounts[ss.id-1];
				// Splice rpkm is set equal to its read count, unlike the halving used for exons.
				ss.rpkm=ss.total_reads;
			}
			for (SGSplice s : se.spliceInto) {
				SampleSplice ss = (SampleSplice)s;
				ss.total_reads = spliceCounts[ss.id-1];
				ss.rpkm=ss.total_reads;
			}
		}
	}
	
	@AfterClass
	public void afterClass() {
	}
	
	@Test
	public void testEX467() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Only exons 2, 4, 6, 7 and 8 and splices 2 (2→4), 3 (2→8), 6 (4→6), 8 (6→7) and 10 (7→8)
		// carry reads. This loads the path 2→4→6→7→8 and the direct 2→8 edge. Exons 1, 3, 5 and 9
		// and the splices touching them stay at zero.
		int[] exonCounts = new int[]{0,10,0,30,0,30,30,10,0};
		int[] spliceCounts = new int[]{0,10,10,0,0,10,0,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX467");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		// Every event is examined, but only exon-skip events are printed. The three labels below
		// are counted wherever they appear in the list.
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==70):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		// The three label checks must match exactly three events in total. A missing label lowers
		// the count and a repeated label raises it, and either fails.
		assert(eventsFound==3):"Failed detecting all events";
	}

	@Test(dependsOnMethods={"testEX467"})
	public void testEX467OutsideIn() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Differs from testEX467 by 10 reads on exon 1 and on splice 1 (1→4), with exon 4 raised
		// to 40. The expected include count for ES;4:6:7 becomes 40 instead of 70; the other
		// checks are unchanged.
		int[] exonCounts = new int[]{10,10,0,40,0,30,30,10,0};
		int[] spliceCounts = new int[]{10,10,10,0,0,10,0,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX467OutsideIn");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==40):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}

	@Test(dependsOnMethods={"testEX467OutsideIn"})
	public void testEX467InsideOut() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Compared with testEX467, exon 9 and splice 7 (4→9) get 10 reads each and exon 4 rises to
		// 40. The expected include count for ES;4:6:7 becomes 60.
		int[] exonCounts = new int[]{0,10,0,40,0,30,30,10,10};
		int[] spliceCounts = new int[]{0,10,10,0,0,10,10,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX467InsideOut");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==60):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}

	@Test(dependsOnMethods={"testEX467InsideOut"})
	public void testEX467InsideStart() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Compared with testEX467, exon 3 and splice 4 (3→4) get 10 reads each. The expected
		// include count for ES;4:6:7 becomes 35.
		int[] exonCounts = new int[]{0,10,10,30,0,30,30,10,0};
		int[] spliceCounts = new int[]{0,10,10,10,0,10,0,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX467InsideStart");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==35):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}

	@Test(dependsOnMethods={"testEX467InsideStart"})
	public void testEX467InsideEnd() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Compared with testEX467, exon 5 and splice 5 (4→5) get 10 reads each. The expected
		// include count for ES;4:6:7 becomes 55.
		int[] exonCounts = new int[]{0,10,0,30,10,30,30,10,0};
		int[] spliceCounts = new int[]{0,10,10,0,10,10,0,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX467InsideEnd");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==55):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}

	
	/**
	 * Depends on testEX467OutsideIn, not on the InsideOut/InsideStart/InsideEnd chain, so a
	 * failure in that chain does not skip it.
	 */
	@Test(dependsOnMethods={"testEX467OutsideIn"})
	public void testEX46() {
		SampleSpliceGraph ssg = createSSG(199);
		
		String spid;
		int eventsFound=0;
		// Exon 7 and splices 8 (6→7) and 10 (7→8) are zero, and splice 9 (6→8) carries 10 reads,
		// so the loaded path is 2→4→6→8. The expectations flip accordingly: ES;4:6 gets include
		// 50, ES;4:6:7 gets include 0, and ES;7 gets exclude 10.
		int[] exonCounts = new int[]{0,10,0,30,0,30,0,10,0};
		int[] spliceCounts = new int[]{0,10,10,0,0,10,0,0,10,0};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testEX46");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==0):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==50):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==0):"ES;7 splice include wrong";
				assert(se.path2counts==10):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}

	@Test(dependsOnMethods={"testEX46"})
	public void testShortEX467() {
		// Exon width 89 instead of 199, with the same counts and expectations as testEX467. For
		// these inputs the exon length must not change any asserted count.
		SampleSpliceGraph ssg = createSSG(89);
		
		String spid;
		int eventsFound=0;
		int[] exonCounts = new int[]{0,10,0,30,0,30,30,10,0};
		int[] spliceCounts = new int[]{0,10,10,0,0,10,0,10,0,10};
		setSampleCounts(ssg, exonCounts, spliceCounts);
		

		System.out.println("testShortEX467");
		ArrayList<SpliceEvent> spEvents = altSpDetect.DetectEvents(ssg,samp1);
		for (SpliceEvent se : spEvents) {
			if (se.eventType==SpliceType.EXON_SKIP)
				System.out.println( se.toString()+ " " + se.path1counts + " " + se.path2counts );
			spid=se.toString();
			if (spid.equals("ES;4:6:7")) {
				assert(se.path1counts==70):"ES;4:6:7 splice include wrong";
				assert(se.path2counts==10):"ES;4:6:7 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;4:6")) {
				assert(se.path1counts==0):"ES;4:6 splice include wrong";
				assert(se.path2counts==10):"ES;4:6 splice exclude wrong";
				eventsFound++;
			}
			if (spid.equals("ES;7")) {
				assert(se.path1counts==30):"ES;7 splice include wrong";
				assert(se.path2counts==0):"ES;7 splice exclude wrong";
				eventsFound++;
			}
			
		}
		assert(eventsFound==3):"Failed detecting all events";
	}
	
}
