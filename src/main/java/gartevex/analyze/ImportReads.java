/*
 * Aligns one sample's reads against an exon and splice sequence database, counts hits per gene,
 * exon and splice, and computes per-gene RPKM values. It then spreads reads that matched several
 * genes in proportion to those values, recomputes the gene values, and bulk-loads counts and RPKM
 * through tab-separated files. main calls the steps in a fixed order, and each step returns false
 * on failure so main exits with status 1. The steps share state through instance fields: the count
 * maps from alignReads, the size maps from loadExonSizes, geneRPKM from setRPKM and sampleID from
 * loadRPKMValues, so each step needs the ones before it.
 */
package gartevex.analyze;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import gartevex.analyze.align.SGAlignResults;
import gartevex.analyze.align.SGAligner;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.analyze.util.SeqDBGen;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.exonattrib.AttribType;

/**
 * Imports and post-processes reads
 */
public class ImportReads {
	
	protected Logger logger = Logger.getRootLogger();
	private String species;
	private int readLen;
	private String sampleName;
	private String study;
	private String readFile;
	private int spliceLen;
	private int recLen;
	private String mateFile;
	private boolean colorSpace;
	SGAligner align=null;
	private String seqDB;
	private String version;
	private boolean paired=false;
	/**
	 * Exon and splice counts are doubles because allocateDegenReads adds fractional shares of
	 * multi-gene reads to them; gene counts stay whole.
	 */
	private TreeMap<Integer,Double> exonCounts;
	private TreeMap<Integer,Double> spliceCounts;
	private HashMap<Integer,Integer> exSizes;
	private HashMap<Integer,Integer> opkmExSizes;
	private HashMap<Integer,Integer> geneCounts;
	private HashMap<Integer,Double> geneRPKM;
	/**
	 * Total alignment results, used as the "per million" divisor in every RPKM formula here.
	 */
	private long alignedReads = 0;
	/**
	 * Set by loadRPKMValues from the inserted sample row and written into every gene row by
	 * loadGeneCounts.
	 */
	public int sampleID;
	
	/**
	 * Fraction of a gene's mean exon density that an exon must exceed to count toward the gene's
	 * RPKM (default 0.25).
	 */
	private double RPKM_MIN_EXON_THRESHOLD;
	/**
	 * Fraction of a gene's reads at or above which one exon is treated as anomalous by
	 * filterAnomalousExons (default 0.9).
	 */
	private double RPKM_MAX_EXON_THRESHOLD;
	
	private File degenReadFile=null;
	
	public static boolean testMode = false;
	
	public ImportReads(String species
			,String sampleName
			,String study
			,int readLen
			,boolean colorSpace
			,String readFile){
		this.species=species;
		this.readLen=readLen;
		this.readFile=readFile;
		this.sampleName=sampleName;
		this.study=study;
		this.colorSpace=colorSpace;
		// Record length passed to the aligner, e.g. readLen 50 gives 99; createAlignSeqDB builds
		// its SeqDBGen with the same 2*readLen-1.
		this.recLen=(2*readLen)-1;
		
		
		//do not prevent the program from instantiating, but log an error
		try{
			// Each failure below returns early, leaving later fields unset; a missing aligner
			// makes createAlignSeqDB and alignReads return false.
			align = SGAligner.getDefaultAligner(species, readLen, recLen, colorSpace);
		}
		catch(Exception e){
			logger.error("ImportReads could not instantiate an aligner. ", e);
			return;
		}

		//use the version from the database
		try {
			version = AnalyzeDB.getVersion();
		} catch (Exception e) {
			logger.error("ImportReads could not get the version from the database. ", e);
			return;
		}
		
		try{
			Configuration config = Configuration.getDefault();
			int minJunctionOverlap = config.getInteger("Min_Overlap", 4);
			// Length used as the kilobase size of every splice and to fetch OPKM exon sizes, e.g.
			// readLen 50 with the default overlap 4 gives 2*(50-4)=92.
			this.spliceLen = 2 *  (readLen-minJunctionOverlap);
			
			RPKM_MIN_EXON_THRESHOLD = config.getDouble("RPKM_MIN_EXON_THRESHOLD", 0.25);
			RPKM_MAX_EXON_THRESHOLD = config.getDouble("RPKM_MAX_EXON_THRESHOLD", 0.9);
		}
		catch(Exception e){
			logger.error("ImportReads could not get the minimum overlap value from the config file. ", e);
			return;
		}
		
		// The database name depends on the version, so it is only set once all three lookups above
		// succeed.
		seqDB = align.getSeqDBName(version);
	}
	
	
	/**
	 * Paired-end variant: runs the single-file setup, then records the mate file so alignReads
	 * aligns both files together.
	 */
	ImportReads(String species
			,String sampleName
			,String study
			,int readLen
			,boolean colorSpace
			,String readFile
			,String mateFile){
		this(species
				,sampleName
				,study
				,readLen
				,colorSpace
				,readFile);
		this.mateFile=mateFile;
		this.paired=true;
	}
	
	/**
	 * Reuses an existing database; otherwise writes a FASTA named seqDB plus ".fa" and builds the
	 * database from it, returning false if generation fails or anything throws.
	 */
	public boolean createAlignSeqDB(){
		try{
			if(align==null)
				return false;
			if(align.dbExists(seqDB))
				return true;
			SeqDBGen dbGen=new SeqDBGen(readLen, 2*readLen-1,species);
			String fastaFile=seqDB+".fa";
			logger.info("Sequence align databae does not exist.  Creating " + seqDB);
			if(dbGen.generateSeqDB(fastaFile)){
				align.createDatabase(seqDB, fastaFile);
				logger.info("Exon sequence databae created.");
			}
			else
				return false;
		}
		catch(Exception e){
			logger.error("Could not create alignment sequence search databases",e);
			return false;
		}
		return true;
	}

	public boolean createSampleTables(){
		try{
			AnalyzeDB.createSampleTables();
		}
		catch(Exception e){
			logger.error("Error creating sample schema");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Rebuilds the exon, splice and gene maps on each call, but alignedReads keeps accumulating.
	 */
	public boolean alignReads(){
		if(align==null)
			return false;
		logger.info("Aligining reads to exon sequences for " + sampleName);
		exonCounts=new TreeMap<Integer,Double>();
		spliceCounts=new TreeMap<Integer,Double>();
		geneCounts = new HashMap<Integer,Integer>();
		try{
			// A study ID of zero or less means the study is not stored yet, so no sample under it
			// can clash and the duplicate check is skipped.
			int studyID = AnalyzeDB.getSampleStudyID(study);
			//if there is no sampleStudy, do not go into this if statement or it will stop for sure..
			if(studyID > 0){
				int id = AnalyzeDB.getSampleID(studyID,sampleName);
				if(id != -1){
					logger.error("ERROR: This sample name already exists in the database.");
					return false;
				}
			}
			SGAlignResults rslts;
			if(paired)
				rslts = align.alignToSeqDB(readFile, this.mateFile, seqDB);
			else
				rslts = align.alignToSeqDB(readFile, seqDB);
			// Each result counts once for its gene and once for every exon and splice it lists,
			// e.g. a read over exons 7 and 8 via splice 3 adds 1 to each of those three entries.
			while(rslts.getNext()){
				++alignedReads;
				if(geneCounts.containsKey(rslts.getGene()))
					geneCounts.put(rslts.getGene(), geneCounts.get(rslts.getGene())+1);
				else
					geneCounts.put(rslts.getGene(), 1);

				for(int exonID:rslts.getExonIds()){
					if(exonCounts.containsKey(exonID))
						exonCounts.put(exonID, exonCounts.get(exonID) + 1);
					else
						exonCounts.put(exonID, 1.0);
				}
				for(int spliceID:rslts.getSpliceIds()){
	        		if(spliceCounts.containsKey(spliceID))
	        			spliceCounts.put(spliceID, spliceCounts.get(spliceID) + 1);
	        		else
	        			spliceCounts.put(spliceID, 1.0);
	        	}
				if((alignedReads%100000) == 0)
					logger.debug("  Processed  " + alignedReads + " alignment results");
			}
			// The file of reads that matched more than one gene is kept for allocateDegenReads; it
			// is taken before the results are deleted.
			degenReadFile=rslts.getDegenFile();
			rslts.delete();
			
			//in test mode, raise the aligned read count to a fixed value
			if(testMode && alignedReads < 10000000)
				alignedReads=10000000;
			
		} catch (Exception e){
			logger.error("Error aligning reads to splice graphs. ",e);
			return false;
		}
		logger.info("Completed: Aligining reads to exon sequences.");
		return true;
	}
	
	/**
	 * exSizes holds full exon lengths, summed into a gene's effective length; opkmExSizes holds
	 * lengths tied to spliceLen and divides counts into per-kilobase densities.
	 */
	public boolean loadExonSizes(){
		try{
			exSizes = AnalyzeDB.getExonSizes(species);
			opkmExSizes = AnalyzeDB.getOPKMExonSizes(species, spliceLen);
		}
		catch(Exception e){
			logger.error("Error loading exon sizes");
			return false;
		}
		return true;
	}
	
	/**
	 * For each graph, density is count over OPKM size in kilobases, averaged over exons that have
	 * reads and a size. Exons above RPKM_MIN_EXON_THRESHOLD times that mean add their full size,
	 * and RPKM is gene reads over that size in kb over aligned millions. Example: densities 100,
	 * 10 and 50 give mean 53.3 and cut 13.3; if the two kept exons are 200 and 300 long, 40 reads
	 * with 2 million aligned give 40/0.5/2=40.
	 */
	public boolean setRPKM(){
		try{
			
			
			double alignedMil = (double)alignedReads/1000000.0;
			
			ArrayList<Integer> graphIDs = AnalyzeDB.getAllGraphIDs(species);
			geneRPKM = new HashMap<Integer,Double>();

			for(int graphID:graphIDs){
				//exons belonging to each graph
				ArrayList<Integer> exons = AnalyzeDB.getAllExonId(graphID);
				int numExons=0;
				double totalOPK=0;
				
				//get the average kilobase reads per exon
				for(int exID:exons){
					if(exonCounts.containsKey(exID) && exSizes.containsKey(exID)){ 
						//get OPKM using the exon size where the reads overlap all junctions
						totalOPK+=exonCounts.get(exID)/((double)opkmExSizes.get(exID)/1000.0);
						//count the exons with reads
						++numExons;
					}
				}
				
				//comupte the effective exon size to calculate RPKM
				if(numExons>=1){
					double meanExonOPK=totalOPK/(double)numExons;		
					double filterOPK=meanExonOPK*this.RPKM_MIN_EXON_THRESHOLD;
					double totalSize=0.0;
					for(int exID:exons){
						if(exonCounts.containsKey(exID)&& exSizes.containsKey(exID)){ 
							double exonOPK=exonCounts.get(exID)/((double)opkmExSizes.get(exID)/1000.0);
							if(exonOPK>filterOPK)
								totalSize+=exSizes.get(exID);
						}
					}		
					
					//use this when generating the gene contributions
					if(geneCounts.containsKey(graphID)){
						double RPKM=(double)geneCounts.get(graphID)/(totalSize/1000.0)/alignedMil;
						geneRPKM.put(graphID, RPKM);
					}
				}
			}
		}
		catch(Exception e){
			logger.error("Error setting gene RPKM value. ", e);
			return false;
		}
		return true;
	}
	

	/**
	 * Each header line lists semicolon-separated graph IDs in its second field and is followed by
	 * one hit line per listed graph, in the same order. A hit line has exon IDs in its second
	 * field and may have splice IDs in a third. Each graph with an RPKM gets the share of its RPKM
	 * in the summed RPKM, capped at 1: graphs at 30 and 10 add 0.75 and 0.25 to their hit's exons
	 * and splices. Gene counts are left unchanged.
	 */
	public boolean allocateDegenReads(){
		BufferedReader rdr=null;
		try{
			if(degenReadFile==null)
				return false;
			//read the file    
			rdr= new BufferedReader(new FileReader(this.degenReadFile));
			String header=rdr.readLine();
			while(header!=null){
	        	String[] toks=header.split("\t");
	        	String[] graphs=toks[1].split(";");
	        	double totalRPKM=0;
	        	//first find are most likely hit
	        	for(String graphID:graphs){
	        		int igID=Integer.parseInt(graphID);
	        		if(geneRPKM.containsKey(igID)) {
	                	totalRPKM+=geneRPKM.get(igID);
	        		}
	        	}
	    		
	        	for(String graphID: graphs){
	        		int igID=Integer.parseInt(graphID);
		    		// The hit line is read for every listed graph, even one without RPKM, so the
		    		// next header stays in step with the file.
		    		String hit=rdr.readLine();
	        		if(geneRPKM.containsKey(igID)) {
	        			double pct=Math.min(1, geneRPKM.get(igID)/totalRPKM);
	        			String[] hitTok=hit.split("\t");
	            		String[] exons=hitTok[1].split(";");
	        			for(String exID:exons){
	        				int iexID=Integer.parseInt(exID);
	                		if(exonCounts.containsKey(iexID)){
	                			exonCounts.put(iexID, exonCounts.get(iexID) + pct);
	                		}
	                		else
	                			exonCounts.put(iexID, pct);
	                	}
	            		
	            		if(hitTok.length>2){
	                		String[] splices=hitTok[2].split(";");
	                		for(String spliceID:splices){
	                			int ispID=Integer.parseInt(spliceID);
	                    		if(spliceCounts.containsKey(ispID)){
	                    			spliceCounts.put(ispID, spliceCounts.get(ispID) + pct);
	                    		}
	                    		else
	                    			spliceCounts.put(ispID, pct);
	                		}
	            		}
	        		}
	        	}
	        	header=rdr.readLine();
			}
			rdr.close();
			// The file is deleted only after a complete pass; on an error it is closed but kept.
			this.degenReadFile.delete();
		}catch(Exception e){
			logger.error("Error allocating degenerate reads. ", e);
			try{ if(rdr!=null) rdr.close(); }catch(Exception e1){}
			return false;
		}
		return true;
	}
	
	
	/**
	 * Recomputes gene RPKM from exon counts that now include the degenerate shares, after dropping
	 * at most one anomalous exon. The mean density is taken again over exons above the cut, and
	 * RPKM is that mean over aligned millions: densities 100, 10 and 50 keep 100 and 50, so with 2
	 * million aligned it is 75/2=37.5. Entries are overwritten in the map from setRPKM, so graphs
	 * skipped here keep their earlier value.
	 */
	public boolean resetRPKM(){
		try{
			
			double alignedMil = (double)alignedReads/1000000.0;
			
			ArrayList<Integer> graphIDs = AnalyzeDB.getAllGraphIDs(species);

			for(int graphID:graphIDs){
				//exons belonging to each graph
				ArrayList<Integer> exons = AnalyzeDB.getAllExonId(graphID);
				
				//filter likely non-coding exons
				this.filterAnomalousExons(graphID, exons);
				
				int numExons=0;
				double totalOPK=0;
				
				//get the average kilobase reads per exon
				for(int exID:exons){
					if(exonCounts.containsKey(exID) && exSizes.containsKey(exID)){ 
						//get OPKM using the exon size where the reads overlap all junctions
						totalOPK+=exonCounts.get(exID)/((double)opkmExSizes.get(exID)/1000.0);
						//count the exons with reads
						++numExons;
					}
				}
				
				//comupte the effective exon size to calculate RPKM
				if(numExons>=1){
					double meanExonOPK=totalOPK/(double)numExons;		
					double filterOPK=meanExonOPK*this.RPKM_MIN_EXON_THRESHOLD;
					// The sums are cleared so the second pass counts only exons above the cut.
					totalOPK=0;
					numExons=0;
					for(int exID:exons){
						if(exonCounts.containsKey(exID) && exSizes.containsKey(exID)){ 
							double exonOPK=exonCounts.get(exID)/((double)opkmExSizes.get(exID)/1000.0);
							if(exonOPK>filterOPK){
								//get OPKM using the exon size where the reads overlap all junctions
								totalOPK+=exonOPK;
								++numExons;
							}
						}
					}		
					//get the mean RPKM taking into account the filtered exon intensities
					meanExonOPK=totalOPK/(double)numExons;		
					//use this when generating the gene contributions
					if(geneCounts.containsKey(graphID)){
						double RPKM=meanExonOPK/alignedMil;
						geneRPKM.put(graphID, RPKM);
					}
				}
			}
		}
		catch(Exception e){
			logger.error("Error setting gene RPKM value. ", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Graphs with fewer than four exons or no gene reads are left alone. The first exon in list
	 * order whose count reaches RPKM_MAX_EXON_THRESHOLD times the gene's reads, e.g. 90 of 100 at
	 * 0.9, is removed from the caller's list unless it is a transcript start that is not also a
	 * stop. The scan then stops.
	 */
	private void filterAnomalousExons(int graphID,ArrayList<Integer> exons) throws Exception{
		//don't do anything with these few exons
		if(exons.size() < 4)
			return;
		if(!geneCounts.containsKey(graphID))
			return;
		int totalReads=geneCounts.get(graphID);
		int i=0;
		while(i<exons.size()){
			int exID=exons.get(i);
			if(exonCounts.containsKey(exID) && exonCounts.get(exID) >= totalReads * RPKM_MAX_EXON_THRESHOLD){
	 			//keep it only if it is a start that is not also a stop
				if(!AnalyzeDB.hasAttrib(exID, AttribType.TRANS_START) || AnalyzeDB.hasAttrib(exID, AttribType.TRANS_STOP))
					exons.remove(i);
				//only the first anomalous exon is handled
				break;
			}
			else
				++i;
		}
	}
	
	/**
	 * The sample row is inserted first because its ID leads every row written. Each exon's RPKM is
	 * count over OPKM size in kilobases over aligned millions, e.g. 12 reads, size 400 and 3
	 * million aligned give 12/0.4/3=10. Every splice uses spliceLen as its size. Rows go to files
	 * in ResultsDir named after the sample, in ascending ID order, and are deleted after
	 * insertion.
	 */
	public boolean loadRPKMValues(){
		//open up a buffer for the file where the data will be loaded to
		String exCountsFile=null;
		String spliceCountsFile=null;
		BufferedWriter writer=null;
		logger.info("Loading Exon and Splice RPKM Values into DB.");

		try {
			this.sampleID=AnalyzeDB.insertSample(species, sampleName,study, this.readLen
					, this.alignedReads);
			double alignedMil = (double)alignedReads/1000000.0;

			//write out the exon data to the file
			exCountsFile=Configuration.getDefault().getString("ResultsDir", null)+File.separator + sampleName + ".ex";

			writer= new BufferedWriter(new FileWriter(exCountsFile));

			Iterator<Integer> treeIter = exonCounts.keySet().iterator();
			while(treeIter.hasNext()){
				int id = treeIter.next();
				double count = exonCounts.get(id);
				//get kbase from the exon size where the reads overlap all junctions
				double kSize=(double)opkmExSizes.get(id)/1000.0;
				double rpkm=exonCounts.get(id)/kSize/alignedMil;
				writer.write(this.sampleID + "\t" + id + "\t" + count + "\t" + rpkm +  "\n");
			}
			writer.close();
			
			//insert the exon counts from the text file
			AnalyzeDB.insertExonCounts(exCountsFile);


			spliceCountsFile=Configuration.getDefault().getString("ResultsDir", null)+File.separator + sampleName + ".sp";
			writer= new BufferedWriter(new FileWriter(spliceCountsFile));

			treeIter = spliceCounts.keySet().iterator();
			while(treeIter.hasNext()){
				int id = treeIter.next();
				double count = spliceCounts.get(id);
				//get kbase from the splice length
				double kSize=(double)spliceLen/1000.0;
				double rpkm=spliceCounts.get(id)/kSize/alignedMil;
				writer.write(this.sampleID + "\t" + id + "\t" + count + "\t" + rpkm+  "\n");
			}

			writer.close();
			
			//insert the spliced exon counts from the text file
			AnalyzeDB.insertSpliceCounts(spliceCountsFile);
			
			//delete the text files
			(new File(spliceCountsFile)).delete();
			(new File(exCountsFile)).delete();


		} catch (Exception e) {
			logger.error("Error loading RPKM values into the database. ", e);
			try{ writer.close(); }catch(Exception e1){}
			return false;
		}
		logger.info("Completed: Loading Exon and Splice RPKM Values into DB.");
		return true;
	}
	
	
	/**
	 * Must run after loadRPKMValues, whose sampleID selects the graphs with reads. Each row holds
	 * sample ID, graph ID, read count, RPKM and two empty trailing fields. A listed graph missing
	 * from geneCounts or geneRPKM makes unboxing throw, and the method returns false.
	 */
	public boolean loadGeneCounts(){
		BufferedWriter geneWriter=null;
		try{
			//create the files that will upload the gene reads
			String geneCountsFile=Configuration.getDefault().getString("ResultsDir", null)+File.separator + sampleName + ".gene";
			//write out the gene data to a file for uploading
			geneWriter= new BufferedWriter(new FileWriter(geneCountsFile));
			ArrayList<Integer> graphIDs = AnalyzeDB.getAllGraphIDsWithReads(this.sampleID);
			for(int graphID:graphIDs){
				int total_reads = geneCounts.get(graphID);
				double rpkm=geneRPKM.get(graphID);
				geneWriter.write(sampleID + "\t" + graphID + "\t" + total_reads + "\t" + rpkm + "\t" + "\t" + "\n");				
			}

			geneWriter.close();
			AnalyzeDB.insertGeneCounts(geneCountsFile);
			(new File(geneCountsFile)).delete();
		}
		catch(Exception e){
			logger.error("Error loading gene counts", e);
			try{ if(geneWriter!=null) geneWriter.close(); }catch(Exception e1){}
			return false;
		}
		return true;
	}



	public static void main(String[] args) {
		Logger logger = Logger.getRootLogger();
		if (args.length < 6) {
			logger.error("Missing required parameters to ImportReads");
			System.out.println("Usage: ImportReads  <Study> <species> <Sample Name>  <read length> "
					+ "<colorspace? Y or N> <read file> [optional <read file 2 for paired reads>]");
			System.out.println("Supported species: H_sapiens and M_musculus");

			System.exit(1);
		}

		// Both configurations are loaded before construction because the constructor reads the
		// default configuration.
		Configuration config = null;
		try{
			config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);

			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
		}
		catch(Exception e) {
			logger.error("ImportReads could not load its configuration file: SGAnalyzer.properties", e);
			System.exit(1);
		}

		

		String study = args[0];
		String species = args[1];
		String sampleName = args[2];
		int readLen = Integer.parseInt(args[3]);
		// Only an exact "Y" selects color space; any other value means base space.
		boolean colorSpace = (args[4].equals("Y")) ? true : false;
		String readFile = args[5];
		ImportReads impRd;
		// An empty seventh argument selects single-end reads while still letting an eighth
		// argument follow.
		if(args.length > 6 && !args[6].equals("")) {
			String mateFile = args[6];
			impRd = new ImportReads(species, sampleName,study,readLen,colorSpace,readFile,mateFile);
		}
		else {
			impRd = new ImportReads(species, sampleName,study,readLen,colorSpace,readFile);
		}

		if(!impRd.createAlignSeqDB())
			System.exit(1);
		//with DBONLY, only the sequence database is created
		if(args.length > 7 && args[7].equals("DBONLY") )
			System.exit(0);

		if(!impRd.createSampleTables())
			System.exit(1);

		if(!impRd.alignReads())
			System.exit(1);


		if(!impRd.loadExonSizes())
			System.exit(1);

		// A first RPKM pass is needed so allocateDegenReads can weight shares, and resetRPKM then
		// refines the values with the adjusted counts.
		if(!impRd.setRPKM())
			System.exit(1);

		if(!impRd.allocateDegenReads())
			System.exit(1);
		
		if(!impRd.resetRPKM())
			System.exit(1);
		
		if(!impRd.loadRPKMValues())
			System.exit(1);


		if(!impRd.loadGeneCounts())
			System.exit(1);
		
		logger.info("Import Complete");
	}

}
