/*
 * Loads the "SpliceSeq" properties configuration, installs it as the default, then fetches one
 * sample splice graph from the database and prints its composite isoform. Exons print first, as
 * name, percentage, the first ten sequence characters and the first flag; then each composite
 * position gets a row listing the features that touch it.
 */
package gartevex.test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGIsoformComposite;
import gartevex.common.sciobject.SGIsoformExonComposite;
import gartevex.common.sciobject.SGIsoformFeatureComposite;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.util.DB;

// testing access to tables and composite isoform methods
public class TestCompositeIsoform {

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// Any failure in loading the configuration or reading the database is printed with its
		// stack trace instead of being propagated.
		try {
			// load the default configuration
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SpliceSeq"); // this will read the
			// config file with name
			// set to "SpliceSeq"
			config.load(true);
			// Installed as the default before any database access below.
			Configuration.setDefaultConfiguration(config);
			
			SampleSpliceGraph sg = DB.getSampleSpliceGraph(5,25554);
			SGIsoformComposite isoComp = sg.getCompositeIsoform(); // does the work for compiling exons and features

			for (SGIsoformExonComposite ex : isoComp.isoExons) {
				// Math.min keeps substring from throwing on short sequences; a 4-character
				// sequence prints all four characters.
				System.out.println(ex.exName + "\t"+ ex.pct +"\t" + ex.sequence.substring(0,Math.min(ex.sequence.length(), 10)) + ". . . \t" + ex.first);
			}
			for (int i = 0; i < isoComp.compositeSeqSize; i++) {
				System.out.print("" + i + ": " );
				for (SGIsoformFeatureComposite ftr : isoComp.isoFeatures) {
					// A feature covering positions 3 to 5 with firstPosition 3 prints
					// "abbreviation:pct " on row 3 and a bar on rows 4 and 5.
					if (ftr.compositePosition.contains(i)) {
						if (ftr.firstPosition == i) {
							System.out.print( ftr.featureType.getAbbreviation() + ":" + ftr.pct + " " );
							}
						else {
							System.out.print("|");
						}
					}
				}
				System.out.print("\n");
			}
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());         
			e.printStackTrace(); 
		} 
	} 
}
