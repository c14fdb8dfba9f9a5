/*
 * Loads a tab-separated alignment results file of reads placed across exon pairs and keeps only
 * reads that cover the junction with enough bases and few enough mismatches on each side, and
 * whose first or last bases are not all one letter. attach reads the whole file at once through
 * loadResults. loadResults counts valid hits per graph and exon pair, collects the distinct
 * alignments for each pair, and then drops pairs with fewer distinct reads than the configured
 * minimum. getNext walks the remaining pair keys, and getExonIds and getAlignmentCount describe
 * the current pair. The per-position getters inherited from the parent return null or 0 here.
 */
package gartevex.analyze.align;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;

public class BowtieNovelSpliceResults extends BowtieResults {
	private Logger logger_ = Logger.getRootLogger();
	/**
	 * Maps the header key (graph|leading:trailing) to its distinct alignments, in the order first
	 * met; filled by loadResults.
	 */
	protected HashMap<String, ArrayList<Data>> collapsedReads_ = null;
	/**
	 * Counts every valid alignment per header key, duplicates included; keys of pairs later
	 * dropped by the read minimum stay here.
	 */
	protected HashMap<String, Integer> hitMap_ = null;
	/**
	 * UID strings of every valid alignment already seen; a UID is added to a header's list only
	 * the first time it appears.
	 */
	protected HashSet<String> seenReads_ = null;
	/**
	 * Created lazily on the first getNext call, over the keys of collapsedReads_.
	 */
	protected Iterator<String> position_ = null;
	protected String key_ = null;
	/**
	 * Defaults below come from the configuration: 2 mismatches, 4 bases on each exon, 2 distinct
	 * reads.
	 */
	protected int maxOverlapMismatch_ = -1;
	protected int minOverlapLengthOnEachExon_ = -1;
	protected int minUniqueReads_ = -1;
	

	public class Mismatch {
		public int position_ = -1;
		public String dbNucleotide_ = null;
		public String mismatchNucleotide_ = null;
		
		/**
		 * Parses a token such as "12:A>G" into position 12, database base A and read base G; any
		 * other shape throws.
		 */
		public Mismatch(String field) throws Exception {
			String [] values = field.split(":");
			if (values.length != 2) {
				String msg = "Invalid mismatch parameter found: " + field;
				logger_.error(msg);
				throw new Exception(msg);
			}
			
			position_ = Integer.parseInt(values[0]);
			
			String [] subs = values[1].split(">");
			if (subs.length != 2) {
				String msg = "Invalid substitution parameters found: " + field;
				logger_.error(msg);
				throw new Exception(msg);
			}
			dbNucleotide_ = subs[0];
			mismatchNucleotide_ = subs[1];
		}
	}
	
	public class Data {
		public String id_ = null;
		public String strand_ = null;
		public String header_ = null;
		public int graphId_ = -1;
		public int leadingExonId_ = -1;
		public int trailingExonId_ = -1;
		public int exonJunction_ = -1;
		public int exonJunctionOnRead_ = -1;
		public int sequencelen_ = -1;
		public int alignmentPosition_ = -1;
		public String sequence_ = null;
		public ArrayList<Mismatch> mismatches_ = new ArrayList<Mismatch>();

		/**
		 * Expects at least seven tab columns: read id, strand, header
		 * "graph|leading:trailing:junction", alignment position, sequence, and an optional
		 * mismatch list in column eight.
		 */
		public Data(String [] line) throws Exception {
			if (line.length < 7) {
				String msg = "Invalid results file line encountered: " + Arrays.toString(line);
				logger_.error(msg);
				throw new Exception(msg);
			}
			id_ = line[0];
			strand_ = line[1];
			String [] header = line[2].split("\\|");
			
			if (header.length != 2) {
				String msg = "Invalid header data for encountered: " + line[2];
				logger_.error(msg);
				throw new Exception(msg);
			}
			String [] exons = header[1].split(":");
			if (exons.length < 3) {
				String msg = "Invalid header exon data for encountered: " + line[2];
				logger_.error(msg);
				throw new Exception(msg);
			}
			
			graphId_ = Integer.parseInt(header[0]);
			leadingExonId_ = Integer.parseInt(exons[0]);
			trailingExonId_ = Integer.parseInt(exons[1]);
			exonJunction_ = Integer.parseInt(exons[2]);
			// The junction offset and any later header fields are left out, so all alignments to
			// one exon pair share this key.
			header_ = graphId_ + "|" + leadingExonId_ + ":" + trailingExonId_;
			
			alignmentPosition_ = Integer.parseInt(line[3]);
			sequence_ = line[4];
			sequencelen_ = sequence_.length();
			
			// Exon junction is in the middle of the sequence and already based at zero (alignment position is based at zero)
			int junctIfReadPositive = exonJunction_ - alignmentPosition_;
			// The junction must fall before the read's last base. For example, junction 15,
			// position 10 and length 10 give 5, so a plus read gets 5 and a minus read gets 10-1-6
			// = 3. Otherwise the field stays -1, which readIsValid rejects.
			if (junctIfReadPositive < sequencelen_-1 && junctIfReadPositive >= 0) {
				if (strand_.equals("+")) {
					exonJunctionOnRead_ = junctIfReadPositive;
				}
				else {
					exonJunctionOnRead_ = sequencelen_-1 - (junctIfReadPositive+1);
				}
			}
			
			if (line.length >= 8 && line[7].length() > 0) {
				String [] mismatches = line[7].split(",");
				for (String mismatch : mismatches) {
					mismatches_.add(new Mismatch(mismatch));
				}
			}
		}

		/**
		 * Two reads match when graph, exons, start and length agree; the sequence text is not
		 * compared.
		 */
		public boolean equalsRead(Data read) {
			return read.getUIDString().equals(getUIDString());
		}
		
		public String getUIDString() {
			return graphId_ + "|" + leadingExonId_ + ":" + trailingExonId_ + "|" + alignmentPosition_ + ":" + sequencelen_; 
		}
		
		/**
		 * For minus-strand reads, mismatch positions are applied to the reversed sequence and the
		 * result is reversed back. Only the first character of the database base is used.
		 */
		public String correctedSequence() {
			if (mismatches_.size() > 0) {
				StringBuffer sequence = null;
				if (strand_.equals("-")) {
					sequence = new StringBuffer(sequence_).reverse();
				}
				else {
					sequence = new StringBuffer(sequence_);
				}

				for (Mismatch mismatch : mismatches_) {
					sequence.setCharAt(mismatch.position_, mismatch.dbNucleotide_.charAt(0));
				}
				
				if (strand_.equals("-")) {
					sequence = sequence.reverse();
				}
				return sequence.toString();
			}
			return sequence_;
		}
	}
	
	public BowtieNovelSpliceResults() throws Exception {
		Configuration config = Configuration.getDefault();
		
		maxOverlapMismatch_ = config.getInteger("Novel_Overlap_Mismatch", 2);
		minOverlapLengthOnEachExon_ = config.getInteger("Novel_Min_Overlap", 4);
		minUniqueReads_ = config.getInteger("Novel_Min_Reads", 2);
	}

	/**
	 * Replaces any open reader and then parses the whole file eagerly, so the iteration state is
	 * rebuilt on each attach.
	 */
	public void attach(File resultsFile, int recLen) throws IOException {
		if (reader != null)
			try { reader.close(); } catch (IOException e) { }
		reader = null; 
		results = resultsFile;
		reader = new BufferedReader(new FileReader(results));
		this.recLen = recLen;
		
		loadResults();
	}
	
	/**
	 * key_ becomes the next header key. A false return means every retained pair has been visited.
	 */
	public boolean getNext() {
		try {
			if (position_ == null) {
				position_ = collapsedReads_.keySet().iterator();
			}

			if (!position_.hasNext()) {
				return false;
			}
			key_ = position_.next();
		}
		catch (Exception e) {
			logger_.error("Unable to get next read from results object: " + e);
		}
		return true;
	}	

	/**
	 * Both exon ids come from the first stored alignment, since every alignment under one key
	 * shares them. Returns null before the first getNext.
	 */
	public ArrayList<Integer> getExonIds() {
		ArrayList<Integer> exons = null;
		
		if (position_ != null && key_ != null) {
			ArrayList<Data> reads = collapsedReads_.get(key_);
			Data data = reads.get(0);
			exons = new ArrayList<Integer>();
			exons.add(0, data.leadingExonId_);
			exons.add(1, data.trailingExonId_);
		}
		return exons;
	}	
	
	public ArrayList<Integer> getSpliceIds() {
		return null;
	}	
	
	public int getGene() {
		return 0;
	}	
	
	public String getStrand() {
		return null;
	}	
	
	public int getStartCoordinate() {
		return 0;
	}	
	
	public int getStopCoordinate() {
		return 0;
	}	

	public int getMatchLength() {
		return 0;
	}	
	
	public int getMismatchedBases() {
		return 0;
	}

	/**
	 * Total valid alignments for the current pair, counted before distinct reads were collapsed.
	 */
	public int getAlignmentCount() {
		int result = -1;
		if (position_ != null && key_ != null) {
			result = hitMap_.get(key_);
		}
		return result;
	}

	private void loadResults() throws IOException {
		Data data = null;
		
		collapsedReads_ = new HashMap<String, ArrayList<Data>>();
		hitMap_ = new HashMap<String, Integer>();
		seenReads_ = new HashSet<String>();
		
		while ((data = getNextRead()) != null) {
			if (readIsValid(data)) {
				// Hits are counted for every valid line, even when the same UID has been seen
				// before.
				Integer hits = hitMap_.get(data.header_);
				if (hits == null) {
					hits = new Integer(1);
					hitMap_.put(data.header_, 1);
				} else {
					hits = hits + 1;
					hitMap_.put(data.header_, hits);
				}

				ArrayList<Data> uniqueReads = collapsedReads_.get(data.header_);
				if (uniqueReads == null) {
					uniqueReads = new ArrayList<Data>();
					uniqueReads.add(data);
					collapsedReads_.put(data.header_, uniqueReads);
				} else if (!seenReads_.contains(data.getUIDString())) {
					uniqueReads.add(data);
				}
				// Recorded after the list check so that the first occurrence is the one kept.
				seenReads_.add(data.getUIDString());
			}
		}
		
		// Removal goes through the iterator because removing from the map while looping over its
		// key set would fail.
		Iterator<String> itr = collapsedReads_.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			ArrayList<Data> values = collapsedReads_.get(key);
			if (values.size() < minUniqueReads_) {
				itr.remove();
			}
		}
	}

	
	/**
	 * This function returns true if the current read is long enough for us to handle,
	 * if it aligns accurately enough to each side of the breakpoint and if it is not
	 * some kind of repeat sequence. 
	 * 
	 * @param currentRead
	 */
	public boolean readIsValid(Data currentRead) {
		// With the defaults 4 and 2 this is 3: each side must keep at least three matching bases
		// after its mismatches are subtracted.
		int minOverlapCorrectMatches = minOverlapLengthOnEachExon_ - maxOverlapMismatch_ + 1;
		if (currentRead.exonJunctionOnRead_ < 0) {
			return false;
		}
		// Bases up to and including the junction base count for the first exon, and the rest count
		// for the second. A 10-base read with its junction at 3 gives 4 and 6.
		int firstExonOverlap = currentRead.exonJunctionOnRead_+1;
		int secondExonOverlap = currentRead.sequencelen_-(currentRead.exonJunctionOnRead_+1);
		
		if (firstExonOverlap >= minOverlapLengthOnEachExon_ &&
				secondExonOverlap >= minOverlapLengthOnEachExon_) {
			// Let's make sure the mismatches don't take us over the allowable number
			int firstExonCorrectOverlap = firstExonOverlap;
			int secondExonCorrectOverlap = secondExonOverlap;

			for (Mismatch m : currentRead.mismatches_) {
				// Mismatch positions are compared with the junction offset on the read as given,
				// without regard to strand.
				if (m.position_ <= currentRead.exonJunctionOnRead_) {
					firstExonCorrectOverlap--;
				}
				else {
					secondExonCorrectOverlap--;
				}
			}

			if (firstExonCorrectOverlap >= minOverlapCorrectMatches &&
					secondExonCorrectOverlap >= minOverlapCorrectMatches) {
				// OK good enough in terms of overlap and mismatches, lets make sure this isn't some kind of repeat sequence (AAAAAAAAAAA, etc)
				String data = currentRead.sequence_;
				// Counts how many of the first minOverlap bases equal the first base. With the
				// default 4, "AAAAC…" scores 4 and is rejected, while "AACA…" scores 3 and passes.
				int repeatCount = 1;
				char c = data.charAt(0);
				for (int i=1; i < minOverlapLengthOnEachExon_; i++) {
					if (data.charAt(i) == c) {
						repeatCount++;
					}
				}
				if (repeatCount >= minOverlapLengthOnEachExon_) {
					return false; // Looks like it.
				}
				// Repeats the same test on the last bases of the read.
				data = new StringBuilder(data).reverse().toString(); // check in reverse
				repeatCount = 1;
				c = data.charAt(0);
				for (int i=1; i < minOverlapLengthOnEachExon_; i++) {
					if (data.charAt(i) == c) {
						repeatCount++;
					}
				}
				if (repeatCount >= minOverlapLengthOnEachExon_) {
					return false; // Looks like it.
				}

				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the next read alignment from the results file
	 *   
	 * @throws IOException
	 */
	private Data getNextRead() throws IOException {
		try {
			String currentLine;

			// Blank lines are skipped. A line that fails to parse is reported and skipped, so one
			// bad line does not end loading.
			while ((currentLine = reader.readLine()) != null) {
				if (currentLine.length() > 0) {
					try {
						return new Data(currentLine.split("\\t"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Prints one row per retained pair: total hits, distinct alignments, graph, exons and first
	 * sequence. Each further distinct sequence follows on an indented row.
	 */
	public static void main(String[] args) {
		File resultsFile = new File("C:\\Users\\labuser\\Desktop\\bowtietest\\unalignedreads.rslt"); 
		
		try {
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
			
			config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			// The constructor reads its thresholds from this default configuration, so it must be
			// set first.
			Configuration.setDefaultConfiguration(config);
			
			BowtieNovelSpliceResults results = new BowtieNovelSpliceResults();
			results.attach(resultsFile, 88);
			
			System.out.println("Total Alignments\tUnique Alignments\tGraphID\tLeadingExon\tTrailingExon\tSequence");
			Iterator<String> itr = results.collapsedReads_.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				ArrayList<Data> alignments = results.collapsedReads_.get(key);
				
				Data data = alignments.get(0);
				Integer totalHits = results.hitMap_.get(data.header_);
				System.out.println(totalHits + "\t" + alignments.size() + "\t" + data.graphId_ + "\t" + data.leadingExonId_ + "\t" + data.trailingExonId_ + "\t" + data.sequence_);

				for (int i=1; i < alignments.size(); i++) {
					System.out.println("\t\t\t\t\t" + alignments.get(i).sequence_);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
