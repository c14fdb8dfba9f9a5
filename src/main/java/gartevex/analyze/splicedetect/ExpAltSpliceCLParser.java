package gartevex.analyze.splicedetect;

/**
 * This class parses that commandline parameters for ExperimentalAltSpliceDetector
 */
public class ExpAltSpliceCLParser extends CLParser {

	@Override
	protected void Initialize() {
		this.setProgramName("ExperimentalAltSpliceDetector");
		
		//Add the arguments
		this.addIntegerFlag("-s", "Recompute samples");
		this.addIntegerFlag("-c", "Recompute comparisons");
		
	}
	
	public static void main(String[] args) {
		ExpAltSpliceCLParser test = new ExpAltSpliceCLParser();
		test.printHelp();
	}
}
