/*
 * Finds reads with novel splicing by aligning a sample's unaligned reads against junction
 * sequences built from every splice graph of a species, then records the hit counts and RPKM of
 * each detected splice in the analysis database. The constructor resolves the study, the sample
 * and the aligned-read total and sets the sequence lengths. alignNovelSplices calls alignReads,
 * which builds the FASTA source and the Bowtie index only when the index for the current database
 * version is absent, then runs the aligner. The per-graph builders join a trimmed leading sequence
 * for each exon with a trimmed trailing sequence for each later exon it does not already splice
 * to.
 */
package gartevex.analyze;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.analyze.align.BowtieNovelSpliceAligner;
import gartevex.analyze.align.BowtieNovelSpliceResults;
import gartevex.analyze.align.SGAlignResults;
import gartevex.analyze.util.AnalyzeDB;
import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

/**
 * Aligns the unaligned reads in a sample to all known splice graphs in order to find reads with novel splicing. 
 */
public class NovelSpliceDetect {
	static Logger			logger_		= Logger.getRootLogger();
	
	protected String	species_			= null;
	protected String	sampleName_			= null;
	protected int 		sampleId_ 			= -1;
	protected String 	studyName_ 			= null;
	protected int 		studyId_ 			= -1;
	protected int		readLen_			= -1;
	/**
	 * Length of a full junction record: a leading and a trailing piece of readLen_ - minOverlap_
	 * bases each, so 50 and 4 give 92; it is also the length used in the RPKM.
	 */
	protected int		recLen_				= -1;
	protected int		alignedReads_		= -1;
	protected boolean	colorSpace_			= false;
	protected String 	readsFile_			= null;
	protected int		minOverlap_			= 4;
	/**
	 * Largest length kept for either side of a junction; set to readLen_ - minOverlap_ once
	 * readLen_ is final.
	 */
	protected int 		maxSeqLen_			= 0;
	protected File		bowtieDBDirectory_	= null;
	/**
	 * When set, the process exits as soon as the aligner database exists, without aligning any
	 * reads.
	 */
	protected boolean	dbOnly_				= false;
	
	protected BowtieNovelSpliceAligner aligner_ = null;
	
	// Bowtie database record
	private class BowtieDBRecord {
		private String header_ = null;
		private String sequence_ = null;
		/**
		 * Index of the last base of the leading part, so a four-base leading part "ACGT" gives 3.
		 */
		private int junction_ = -1; // location of junction site in the database sequence
		
		public BowtieDBRecord(String header, String leading, String trailing) {
			header_ = header;
			sequence_ = leading + trailing;
			junction_ = leading.length() - 1;
		}
		
		@Override
		public String toString() {
			// Emits a two-line FASTA record whose header ends in the junction index, such as
			// ">7|12:15:" followed by 3.
			return header_ + junction_ + "\n" + sequence_ + "\n";
		}
	}
	
	private class Pair<T, H> {
		public T first_;
		public H second_;
		
		public Pair(T t, H h) {
			first_ = t;
			second_ = h;
		}
	}
	
	private NovelSpliceDetect() {}
	
	public NovelSpliceDetect(String species, String sampleName, String study, int readLen, boolean colorSpace, String readFile) throws Exception {
		Configuration config = Configuration.getDefault();
		bowtieDBDirectory_ = new File(config.getString("BowtieDBPath"));
		
		minOverlap_ = config.getInteger("Novel_Min_Overlap", 4);

		species_ = species;
		sampleName_ = sampleName;
		studyName_ = study;
		// A non-positive read length falls back to 50, so recLen_ and maxSeqLen_ always have a
		// positive base.
		readLen_ = (readLen > 0) ? readLen : 50;
		recLen_ = (2 * readLen_) - (2 * minOverlap_);
		colorSpace_ = colorSpace;
		readsFile_ = readFile;
		// The study ID must be looked up first because the sample lookup needs it.
		studyId_ = AnalyzeDB.getSampleStudyID(studyName_);
		sampleId_ = AnalyzeDB.getSampleID(studyId_, sampleName_);
		alignedReads_ = AnalyzeDB.getAlignedReads(sampleId_);
		
		if(!readsFile_.endsWith(".unaligned")) {
			readsFile_ = readsFile_ + ".unaligned";
		}

		maxSeqLen_ = readLen_ - minOverlap_;
		
		aligner_ = new BowtieNovelSpliceAligner(species_, readLen_, recLen_, colorSpace_, sampleName_);
	}
	
	public ArrayList<SGSplice> alignNovelSplices() throws Exception {		
		ArrayList<SGSplice> novelSplices = new ArrayList<SGSplice>();
		HashMap<Integer, String> novelSpliceGraphIds = new HashMap<Integer, String>();
		
		try
		{
			BowtieNovelSpliceResults results = (BowtieNovelSpliceResults) alignReads();
			
			while (results.getNext()) 
			{
				ArrayList<Integer> exons = results.getExonIds();
				Integer hitCount = results.getAlignmentCount();
				AnalyzeDB.getGraphTotalReadsForExon(sampleId_, exons.get(0));
				// compute the RPKM for the new splice
				double recLenKb = (double) recLen_ / 1000.0;
				double alignedMillions = (double)alignedReads_ / 1000000.0;
				// Reads per kilobase of record per million aligned reads: 10 hits with recLen_ 92
				// and 2,000,000 aligned reads give 10 / 0.092 / 2, about 54.35.
				double rpkm = ((double) hitCount / recLenKb / alignedMillions);
				
				// look for the new splice in the database. If it's there, then update the reads counts. If not, then create the splice.
				int spliceId = AnalyzeDB.getSpliceForExons(exons);
				// A non-negative ID means the exon pair is already stored as a splice, so only
				// this sample's counts are updated.
				if(spliceId >= 0) {
					AnalyzeDB.updateNovelSplice(spliceId, sampleId_, hitCount, rpkm);
				} else {
					AnalyzeDB.createNovelSplice(sampleId_, exons, hitCount, rpkm);
				}
				
				// TODO Should we do this for alternative sequences as well if we have a match?
				// record the graph id for the novel splice
				int graphId = AnalyzeDB.getGraphIDForExon(exons.get(0));
				if(graphId > 0) {
					novelSpliceGraphIds.put(graphId, null);
				}
			}
			
			// clean up the aligned tiled sequence file
			File degen = results.getDegenFile();
			results.delete();
			if(degen != null) {
				degen.delete();
			}
		}
		catch(Exception e) {
			logger_.error("Unable to run aligner: " + e);
			throw e;
		}
		return novelSplices;
	}
	
	protected SGAlignResults alignReads() throws Exception {
		SpliceGraph sg = null;
		FileOutputStream fos = null;
		String dbSourceFilePath = null;
    	String dbFilePath = null;	
		SGAlignResults results = null;
		
		logger_.info("Unaligned reads file name: " + readsFile_);
		
		try {
			// align the reads to the splice graph "actual" db
			dbFilePath = aligner_.getSeqDBName(AnalyzeDB.getVersion());
			// The FASTA source sits beside the index under the same base name, which is tied to
			// the database version, so a new version triggers a rebuild.
			dbSourceFilePath = dbFilePath + ".fasta";
			if (!aligner_.dbExists(dbFilePath)) {
				logger_.info("Need to build the sequence database " + dbFilePath); 
				// 1. build the novel splice "actual" db sequence file, if needed
				ArrayList<Integer> graphIds = AnalyzeDB.getAllGraphIDs(species_);
				logger_.info("Database sequence file name: " + dbSourceFilePath);
				File dbSourceFile = new File(dbSourceFilePath);
				fos = new FileOutputStream(dbSourceFile);
				Iterator<Integer> graphIdIter = graphIds.iterator();
				while(graphIdIter.hasNext()) {
					Integer graphId = graphIdIter.next();
					logger_.debug("Loading splice graph for ID: " + graphId + "...");
					sg = DB.getSpliceGraph(graphId);
					ArrayList<BowtieDBRecord> records = buildBowtieDatabase(sg);
					Iterator<BowtieDBRecord> recordIter = records.iterator();
					while(recordIter.hasNext()) {
						BowtieDBRecord currentRecord = recordIter.next();
						String recString = currentRecord.toString();
						fos.write(recString.getBytes());
					}
				}
				// 2. create the aligner db
				fos.flush(); 
				// The source file has to be complete and closed before the index is built from it;
				// the finally block's second close is guarded.
				fos.close();
				logger_.info("Creating aligner database...");
				aligner_.createDatabase(dbFilePath, dbSourceFilePath);
			}
			else {
				logger_.info("Database exists");
			}
			if(dbOnly_) {
				// Exits after the index is guaranteed to exist, for runs that only prepare the
				// database.
				System.exit(0);
			}
			// 3. run the aligment
			results = runAligner(dbFilePath, readsFile_);
		}
		catch(IOException ioe) {
			logger_.error("Error writing to aligner DB file " + dbSourceFilePath + ": " + ioe);
			throw new Exception(ioe);
		}
		catch(Exception e) {
			logger_.error("Error running alignment: " + e);
			throw e;
		} finally {
			if(fos != null) try { fos.close(); } catch(Throwable t) { }
		}
		return results;
	}
	
	protected SGAlignResults runAligner(String dbFilePath, String unalignedFilePath) throws Exception {
		SGAlignResults results = null;
		
		logger_.info("Database file name: " + dbFilePath);
		try { 
			results = aligner_.alignToSeqDB(unalignedFilePath, dbFilePath);
		}
		catch(Exception e) {
			logger_.error("Novel splice detection failed: " + e);
			throw e;
		}
		finally {
			// The result handle is closed whether or not alignment succeeded; when alignToSeqDB
			// throws, results is still null, and catching Throwable absorbs that too.
			try { results.close(); } catch(Throwable t) {}	
		}
		return results;
	}
	
	private ArrayList<BowtieDBRecord> buildBowtieDatabase(SpliceGraph sg) throws Exception {
		ArrayList<BowtieDBRecord> records = new ArrayList<BowtieDBRecord>();
		try {
			// gather all exons in the graph, in order
			ArrayList<SGExon> exons = sg.getAllExons();
			for(int i=0; i<exons.size(); i++) {
				// build recursive contigs from the exon and all exons "before" and "after"
				ArrayList<BowtieDBRecord> localRecords = new ArrayList<BowtieDBRecord>();
				SGExon currentExon = exons.get(i);
				ArrayList<SGExon> exonsAfter = new ArrayList<SGExon>();
				// All exons later in the graph's order are candidate partners, not only adjacent
				// ones.
				for(int j=i+1; j<exons.size(); j++) { 
					exonsAfter.add(exons.get(j));
				}
				ArrayList<SGExon> exonsBefore = new ArrayList<SGExon>();
				// Earlier exons are collected nearest-first.
				for(int j=i-1; j>=0; j--) {
					exonsBefore.add(exons.get(j));
				}
				// Include only right neighbors that are not skipped
				for (SGSplice splice : currentExon.spliceOut) 
				{
					// Dropping every exon this exon already splices to leaves only the junctions
					// the graph does not know, which are the novel candidates.
					exonsAfter.remove(splice.exon);
				}
				// build the header
				String header = ">" + sg.id + "|";
				localRecords = buildDatabaseRecords(header, currentExon, exonsBefore, exonsAfter);
				records.addAll(localRecords);
			}
		} catch(Exception e) {
			logger_.error("Error building database records: " + e);
			throw e;
		}
		return records;
	}
	
	// separate database records are created for each "left" sequence and each "right" sequence
	protected ArrayList<BowtieDBRecord> buildDatabaseRecords(String header, SGExon currentExon, ArrayList<SGExon> exonsBefore, ArrayList<SGExon> exonsAfter) {
		ArrayList<BowtieDBRecord> records = new ArrayList<BowtieDBRecord>();
		
		ArrayList<Pair<String, String>> leadingSequences = buildLeadingSequences(header, currentExon, exonsBefore);
		ArrayList<Pair<String, String>> trailingSequences = buildTrailingSequences(exonsAfter);
		// combine each element of left with each element of right
		
		for(Pair<String, String> leading : leadingSequences) {
			for(Pair<String, String> trailing : trailingSequences) {
				// Every leading variant is paired with every trailing variant, so 2 leading and 3
				// trailing sequences yield 6 records, each header naming both starting exons.
				records.add(new BowtieDBRecord(leading.first_ + trailing.first_, leading.second_, trailing.second_));
			}
		}
		return records;
	}
	
	protected ArrayList<Pair<String,String>> buildLeadingSequences(String header, SGExon exon, ArrayList<SGExon> previousExons) {
		ArrayList<Pair<String, String>> leadingSequences = new ArrayList<Pair<String, String>>();
		
		int currentExonLength = exon.ntSeq.length();
		header += exon.id + ":";
		// An exon shorter than the leading window that has incoming splices is extended backwards
		// through each of them, giving one sequence per upstream path.
		if(currentExonLength < (readLen_ - minOverlap_) && exon.spliceInto.size() >= 1) { 
			for(SGSplice spliceIn : exon.spliceInto) {
				ArrayList<Pair<String, String>> sequences = completeSpliceSequence(header, exon.ntSeq, spliceIn, false);
				for(Pair<String, String> sequence : sequences) {
					leadingSequences.add(sequence);
				}
			}
			return leadingSequences;
		}
		
		// current exon alone is sufficient for leading sequence
		String seq = "";
		if(currentExonLength >= readLen_ - minOverlap_) {
			// Keeps the last readLen_ - minOverlap_ bases, the end at the junction: with 50 and 4,
			// a 100-base exon yields substring(54, 100).
			seq = exon.ntSeq.substring(currentExonLength - (readLen_ - minOverlap_), currentExonLength);
		} else {
			// if the current exon is the same length of less than the leading seq length, use it as is.
			seq = exon.ntSeq;
		}
		leadingSequences.add(new Pair<String, String>(header, seq));

		return leadingSequences;
	}
	
	protected ArrayList<Pair<String, String>> buildTrailingSequences(ArrayList<SGExon> nextExons) {
		ArrayList<Pair<String, String>> trailingSequences = new ArrayList<Pair<String, String>>();
		for(SGExon exon : nextExons) {
			int currentExonLength = exon.ntSeq.length();
			String header = exon.id + ":";
			// Short exons with outgoing splices are extended forward through each splice, so one
			// trailing exon can contribute several sequences.
			if(currentExonLength < (maxSeqLen_) && exon.spliceOut.size() >= 1) {
				for(SGSplice spliceOut : exon.spliceOut) {
					ArrayList<Pair<String, String>> sequences = completeSpliceSequence(header, exon.ntSeq, spliceOut, true);
					for(Pair<String, String> sequence : sequences) {
						trailingSequences.add(sequence);
					}
				}
			} else {
				// add current exon alone and process next exon(s)
				String sequence = "";
				// Keeps at most maxSeqLen_ bases from the exon start, the side touching the
				// junction.
				sequence = exon.ntSeq.substring(0, exon.ntSeq.length() >= (maxSeqLen_) ? (maxSeqLen_) : currentExonLength);
				trailingSequences.add(new Pair<String, String>(header, sequence));
			}
		}
		return trailingSequences;
	}

	/**
	 * Recursively walks splices forward (append) or backward (prepend) until the accumulated
	 * sequence reaches maxSeqLen_ or no splice continues; each path ends as one pair. The header
	 * stays that of the starting exon, so the exons crossed are not named.
	 */
	protected ArrayList<Pair<String, String>> completeSpliceSequence(String header, String sequence, SGSplice splice, boolean append) {
		ArrayList<Pair<String, String>> sequences = new ArrayList<Pair<String, String>>();
		SGExon exon = splice.exon;
		if(append) {
			sequence += exon.ntSeq;
			// Recursion continues only while the sequence is still too short and a further exon
			// exists.
			if(sequence.length() < (maxSeqLen_) && exon.spliceOut.size() >= 1) {
				for(SGSplice nextSplice : exon.spliceOut) {
					ArrayList<Pair<String, String>> nextSequences = completeSpliceSequence(header, sequence, nextSplice, append);
					sequences.addAll(nextSequences);
				}
			} else { 
				if(sequence.length() > (maxSeqLen_)) { 
					// Forward paths keep the prefix: a 20-base start plus a 30-base exon gives 50
					// bases, cut to the first 46 when maxSeqLen_ is 46.
					sequence = sequence.substring(0, sequence.length() >= (maxSeqLen_) ? (maxSeqLen_) : sequence.length());
				}
				Pair<String, String> rec = new Pair<String, String>(header, sequence);
				sequences.add(rec);
			}
		} else {
			sequence = exon.ntSeq + sequence;
			if(sequence.length() < (maxSeqLen_) && exon.spliceInto.size() >= 1) {
				for(SGSplice nextSplice : exon.spliceInto) {
					ArrayList<Pair<String, String>> nextSequences = completeSpliceSequence(header, sequence, nextSplice, append);
					sequences.addAll(nextSequences);
				}
			} else { 
				if(sequence.length() > (maxSeqLen_)) { 
					// Backward paths keep the suffix, the end that lies next to the junction.
					sequence = sequence.substring(sequence.length() - (maxSeqLen_));
				}
				Pair<String, String> rec = new Pair<String, String>(header, sequence);
				sequences.add(rec);
			}
		}
		return sequences;
	}
	
	/**
	 * Clean up and delete the unaligned read file of the reads if we don't need it later.
	 */
	static void cleanUnaligned(String readFile) throws Exception {
		// Deletion happens only when NovelCleanUnaligned is "YES" in any letter case (the default)
		// and the file exists.
		if(Configuration.getDefault().getString("NovelCleanUnaligned", "YES").toUpperCase().equals("YES") &&
		   new File(readFile + ".unaligned").exists())
			new File(readFile + ".unaligned").delete();
	}
	
	public static void main(String[] args) {
		if (args.length < 6) {
			logger_.error("Missing required parameters to ImportReads");
			System.out.println("Usage: NovelSpliceDetect  <Study> <species> <Sample Name>  <read length> <colorspace? Y or N> <read file> [optional <read file 2 for paired reads>]");
			System.out.println("Supported species: H_sapiens and M_musculus");
			System.exit(1);
		}
		
		try {
			// The DB configuration and the default SGAnalyzer configuration must be loaded before
			// construction, because the constructor reads both the default settings and the
			// database.
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
			config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			
			// The study is the first argument but the constructor's third parameter; colour space
			// is on only for an exact "Y".
			NovelSpliceDetect novelDetect = new NovelSpliceDetect(args[1], args[2], args[0], Integer.parseInt(args[3]), args[4].equals("Y"), args[5]);
			if(args.length > 7) {
				// The DBONLY flag is read from the eighth argument, after the slot for the
				// optional second read file.
				if(args[7].equals("DBONLY") ) {
					novelDetect.dbOnly_ = true;
				}
			}
			novelDetect.alignNovelSplices();
			cleanUnaligned(args[5]);
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
