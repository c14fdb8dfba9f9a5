package gartevex.analyze.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import gartevex.analyze.ImportReads;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGIsoform;
import gartevex.common.sciobject.SampleSpliceGraph;
import gartevex.common.util.DB;

/**
 * Class used to test GarteVex functionality use to identify
 * isoforms w/in alternative spliced genes.  This class
 * reads a text script defining genes and their isoforms and
 * generates a series of test reads using wgsim.  The scripts
 * definition file establishes below. The wgsim utility, located in
 * the script's directory, extracts sequences from the 
 * specified gene/isoforms and wraps with read headers, location and
 * auto-generated header numbers.  The script's directory also holds
 * the sequences of the gene isoforms used for reads generation.
 * 
 * Inputs for this test are:
 *  1. Location of the script definition file
 *  2. Length of generated reads, using wgsim parameter -1 
 *  3. Number of tests to run
 *  
 * The definition file follows:
 *  Col 1 - Genes
 *  Col 2 - Gene ID
 *  Col 3 - Gene RPKM
 *  
 *  Isoforms (under the current gene definition are prefaced by I)
 *  Col 1 - Isoforms
 *  Col 2 - Isoform Sequence File Name
 *  Col 3 - Isoform expression as % of gene RPKM
 *  
 *  Lines starting with # are comment lines.
 */
public class IsoformSim {

	
	String script;			//location of the test script
	String directory;		//base directory from which the script lives, used to locate additional resources
	int readLen;			//Nucleotide length of the read to generate
	int numRuns;			//Number of test runs to execute
	
    /** Nested class to maintain the gene as defined w/in the test script **/
	class Gene {
		public String symbol;
		public int rpkm;
		ArrayList<Isoform> isoforms = new ArrayList<Isoform>();
		public double[] detectedRPKM;
	}
	
    /** Nested class to maintain the isoform as defined w/in the test script **/
	class Isoform {
		public String trans;
		public int percent;
		public String sequence;
		public double[] detectedPct;
	}
	
	ArrayList<Gene> testGenes = new ArrayList<Gene>();			//Genes defined w/in the test scipt
	
	public IsoformSim(String script, String directory, int readLen, int numRuns)
	{
		/** Save the parameters used to execute the test **/
		this.script = script;
		this.directory = directory;
		this.readLen = readLen;
		this.numRuns = numRuns;
	}
	
	/**
	 * Open and read the test script referenced from the class
	 * @return boolean, true if successful
	 */
	public boolean loadTestScript()
	{
		BufferedReader read = null;
		try
		{
			read = new BufferedReader(new FileReader(new File(script)));
			String line = read.readLine();
			String[] toks;							//string parsing values
			while(line != null)
			{
				
				if(line.startsWith("#"))				//comments
				{
					line = read.readLine();										//cycle to next line and iterate
					continue;
				}
					
				toks = line.split("\\s");
				Gene g = new Gene();				//create a new gene and save values
				g.symbol = toks[1];
				g.rpkm = Integer.parseInt(toks[2]);
				g.detectedRPKM = new double[numRuns];
				
				line = read.readLine();
				while(line != null && line.startsWith("I"))			//cycle until we encounter a gene Id or EOF
				{
					toks = line.split("\\s");
					Isoform i = new Isoform();							//create an isoform object and save values
					i.trans = toks[1];
					i.percent = Integer.parseInt(toks[2]);
					i.detectedPct = new double[numRuns];
					g.isoforms.add(i);
					
					line = read.readLine();
				}
				testGenes.add(g);										//add the gene to the test list
			}
			return true;													/**Indicate was successful**/
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;													/**Indicate failed**/
		}
		finally
		{
			try { if(read != null) read.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Read the isoform fasta file to extract the sequence data
	 * @param g
	 * @return Longest sequence length
	 */
	private int loadIsoforms(Gene g)
	{
		double len = -1;													//keep track of whether this is the longest sequence length
		
		for(Isoform i : g.isoforms)
		{
			String isoformFile = directory+File.separator+i.trans+".fa";	//construct the location for the isoform's fasta file
			
			StringBuffer isoTemp = new StringBuffer();						//extract the sequence woithout any line breaks
			
			try
			{

				float isoformSize = 0;
				BufferedReader read = new BufferedReader(new FileReader(isoformFile));
				
				String lineFa = read.readLine();
				String line;
				
				while(lineFa != null)
				{
					line = lineFa;
					if(!line.startsWith(">"))					//skip header, concat to ensure we have the full length sequence
					{
						isoformSize += line.length();
						isoTemp.append(line);
					}
					lineFa = read.readLine();
				} 

				read.close();
				if(isoformSize > len)							//process of re-establishing the longest isoform length
				{
					len = isoformSize;
				}
				i.sequence = isoTemp.toString();
			}
			catch(Exception e)
			{
				System.out.println("Could not open "+isoformFile);
				System.out.println(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		return (int)len;
	}

	/**
	 * Create the file passed to the wgsim utility to generate read sequences, supporting more
	 * than one isoform
	 * 
	 * @param g
	 * @param inputFile
	 * @throws Exception
	 */
	private void createInputSeqs(Gene g, String inputFile ) throws Exception
	{
		BufferedWriter write = new BufferedWriter(new FileWriter(inputFile));		//open the input file
		for(Isoform i : g.isoforms) 												//now write each of the isoforms to the input files containing reference sequence
		{
			for (int num = 0; num < i.percent; num++)
			{
				write.write(">"+i.trans+"\n"+i.sequence+"\n");
			}
		}
		write.close();
	}
	
	/**
	 * Run the wgsim utility to generate the reads into single file for processing
	 * @param numReads
	 * @param inputFile
	 * @param readsFile
	 * @throws Exception
	 */
	private void runReadGenUtility(int numReads, String inputFile, String readsFile) throws Exception
	{
		//run wgsim to generate reads
		ProcessBuilder pb = new ProcessBuilder(directory+File.separator+"wgsim.exe","-N", ""+numReads, "-1", ""+readLen, "-d", "0",inputFile, readsFile, "/dev/null");
		pb.directory(new File(directory));
		pb.redirectErrorStream(true);

		Process process = pb.start();
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line;
		while ((line = br.readLine()) != null) {
			if(line.toLowerCase().contains("error"))
				System.out.println(line);
		}
		br.close();
		process.waitFor();
	}
	
	/**
	 * Utility to generate the simulated reads using wgsim
	 * 
	 * @return Location of the reads file
	 */
	public String generateReads(int runNumber)
	{
		try
		{
			String inputFile = directory+File.separator+"input.fa";
			String tempFile = directory+File.separator+"readstmp.fa";
			String readsFile = directory+File.separator+"reads_"+runNumber+".fa";		//construct unique name for reads file
				
			//open output
			BufferedWriter writeCombined = new BufferedWriter(new FileWriter(readsFile));
			
			for(Gene g : testGenes)			//cycle over test genes
			{
				int geneLen = loadIsoforms(g);										//load all isoforms and establish gene length
				int numReads = (int)(g.rpkm*((double)geneLen/1000))*10;				//compute # reads to generate per scripted rpkm value
				
				createInputSeqs(g, inputFile);										//setup input sequence file and generate the reads
				runReadGenUtility(numReads, inputFile, tempFile);
				
				//append the reads to our combined reads file
				BufferedReader readTmp = new BufferedReader(new FileReader(new File(tempFile)));
				String line = readTmp.readLine();
				while(line != null)
				{
					writeCombined.write(line+"\n");
					line = readTmp.readLine();
				}
				readTmp.close();
			}
			
			writeCombined.close();
			return readsFile;
		}
		catch(Exception e)
		{
			System.out.println("Error generating reads ");
			e.printStackTrace();
			return null;
		}
	}
	

	public int runAlignment(String readsFile)
	{
		String sample = "SimTest";
		String study = "SimGrp";
		int sampleId = -1;
		int studyId = -1;
		
		if(!clearData(study, sample))
		{
			return sampleId;
		}
		
		String[] args = {"H_sapiens", sample, study, ""+readLen, "N", readsFile};
		ImportReads.testMode = true;
		ImportReads.main(args);
		
		
		try{
			AnalyzeDB.releaseAllConnections();
		}
		catch(Exception e){}
		
		
		try
		{
			studyId = AnalyzeDB.getSampleStudyID(study);
			sampleId = AnalyzeDB.getSampleID(studyId,sample);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sampleId = -1;
		}
	
		return sampleId;
	}
	
	public boolean clearData(String study, String sample)
	{
		try
		{
			AnalyzeDB.deleteSample(sample);
			AnalyzeDB.deleteStudy(study);
		}
		catch(Exception e)
		{
			System.out.println("Error deleteing sample / study");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean checkResults(int run, int sampleId)
	{
		try
		{
			SGIsoform iso; 
			NumberFormat nf = new DecimalFormat("#0.0");
			
			for(Gene g : testGenes)
			{
				
				orderIsoforms(g);		//sequence shortest to longest
				int graphId  = DB.getSpliceGraphIDFromSymbol("H_sapiens", g.symbol);
				SampleSpliceGraph sg = DB.getSampleSpliceGraph(sampleId, graphId, false);
				
				System.out.println("\nGene: "+g.symbol+"Test RPKM: "+g.rpkm+" Detected RPKM: "+sg.rpkm);		/** capture gene information to maintain across multiple runs **/
				g.detectedRPKM[run] = sg.rpkm;
	
				orderSGIsoforms(sg);
				
				for(int i = 0; i<sg.isoforms.size(); i++)
				{
					iso = sg.isoforms.get(i);
					
					
					String sgIsoformSeq = iso.getIsoNtSeq(sg);
					
					boolean match = false;
					
					for(Isoform i2 : g.isoforms)
					{
						if(sgIsoformSeq.contains(i2.sequence) || i2.sequence.contains(sgIsoformSeq))		//match either sequence containing the other
						{
							System.out.println("   "+i2.trans+"  Test Percent: "+i2.percent+" Detected: "+nf.format(iso.pct));
							i2.detectedPct[run] += iso.pct;
							match = true;
							break;
						}
					}
					
					if(!match)
					{
						System.out.println("    Unmatched isoform: "+iso.exonList+"\t"+nf.format(iso.pct)+"\t"+sgIsoformSeq);
					}
				}
			}
			
		}
		catch(Exception e)
		{
			System.out.println("Trouble verifying results");
			e.printStackTrace();
			return false;
		}
		finally
		{
			try { DB.releaseConnection(); } catch(Exception e) {}
		}
		return true;
	}
	
	private void orderSGIsoforms(SampleSpliceGraph sg)
	{
		for(SGIsoform iso : sg.isoforms)
			iso.setIsoNtSize(sg);
		
		class IsoComparator implements Comparator<SGIsoform>{
			@Override
			public int compare(SGIsoform iso1, SGIsoform iso2) {
				if (iso1.ntSize > iso2.ntSize)
					return 1;
				else if (iso1.ntSize < iso2.ntSize)
					return -1;
				else
					return 0;
			}
		}
		Collections.sort(sg.isoforms, new IsoComparator());
		
	}
	
	private void orderIsoforms(Gene g)
	{
		class IsoformComparator implements Comparator<Isoform>{
			@Override
			public int compare(Isoform iso1, Isoform iso2) {
				if (iso1.sequence.length() > iso2.sequence.length())
					return 1;
				else if (iso1.sequence.length() < iso2.sequence.length())
					return -1;
				else
					return 0;
			}
		}
		Collections.sort(g.isoforms, new IsoformComparator());
	}
	
	
	public boolean printResults()
	{
		NumberFormat nf = new DecimalFormat("#0.0");
		System.out.println("\n\nSummary:\n");
		
		for(Gene g : testGenes)
		{
			System.out.print("\n"+g.symbol+"\tScript RPKM:\t"+g.rpkm+"\tTest RPKM:\t");
			for(Double rpkm : g.detectedRPKM)
				System.out.print("\t"+nf.format(rpkm));
			System.out.println();
							
			for(Isoform i : g.isoforms)
			{
				System.out.print("\t"+i.trans+"\tScript Pct:\t"+i.percent+"\tTest Pct:\t");
				for(Double pct : i.detectedPct)
					System.out.print("\t"+nf.format(pct));
				System.out.println();
			}
		}		
		
		return true;
	}
	
	
	public static void main(String[] args)
	{
		if(args.length<3)
		{
			System.out.println("Usage IsoformSim <script file> <read length> <number of runs>");
			System.exit(1);
		}
		
		
		String script = args[0];															// capture location of fully qualified script file location
		String directory = args[0].lastIndexOf(File.separator) < 0 ? "." : args[0].substring(0,args[0].lastIndexOf(File.separator));		// strip off the trailing name
		int readLen = Integer.parseInt(args[1]);											// capture the length of the read requested
		int numRuns = Integer.parseInt(args[2]);											// capture the number of test runs requested
		
		
		/** Handle loading of the Configuration files **/
		
		try{
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
		}
		catch (Exception e){
			System.out.println("Could not load its configuration file: "+ "SGAnalyzer.properties");
			e.printStackTrace();
			System.exit(1);
		}
		
		IsoformSim is = new IsoformSim(script, directory, readLen, numRuns);		//create a new test class instance
		
		if(!is.loadTestScript())													//parse the test script
		{
			System.out.println("Could not parse script file");
			System.exit(1);
		}

		for(int i = 0; i<numRuns; i++)
		{
			System.out.println("Run: "+i+"\n");
			
			String readsFile = is.generateReads(i);									//generate sequence reads for this run
			if(readsFile == null)
			{
				System.out.println("Could not generate reads file");
				System.exit(1);
			}
			
			int sampleID = is.runAlignment(readsFile);								//run alignment of generated reads
			if(sampleID == -1)
			{
				System.out.println("Could not align reads");
				System.exit(1);
			}
			
			if(!is.checkResults(i, sampleID))										//process the results into testable form
			{
				System.out.println("Could not check results");
				System.exit(1);
			}
			
			
		}
		
		is.printResults();

	}
	
}
