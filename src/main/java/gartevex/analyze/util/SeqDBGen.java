package gartevex.analyze.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

/**
 * Splice Graph Sequence Database Generator
 * 
 * Generates a raw text file containing sequence records built from the splice graphs of a
 * species
 */
public class SeqDBGen {
	protected Logger logger = Logger.getRootLogger();

	int track = 0;
	private int readLen; // The read length to generate sequences for
	private int recordSize; // The size of each record in the output sequence databases
	private int overlapPos; // Offset within a record at which the next record starts, so that
	// adjacent records overlap by readLen - 1 bases
	private String species; // The species to get sequences for
	private int coveredPosition[]; // Flags for each splice graph position covered by an emitted
													// sequence

	// Inner class for holding attributes of an individual sequence as it's being constructed
	public class SeqRec {
		public String seq = "";
		public SGExon nextEx = null; // For trying to reduce sequence overlap as much as possible
		public int nextPos;
		public boolean newSequence = false;
		public boolean hasSplice = false; // Set once a splice junction has been added to this
																			// record
		public int geneID;
		public ArrayList<Integer> startPos;
		public ArrayList<Integer> endPos;
		public ArrayList<Integer> exons;
		public ArrayList<Integer> splices;

		// Simple constructor
		SeqRec(int geneid) {
			startPos = new ArrayList<Integer>();
			endPos = new ArrayList<Integer>();
			exons = new ArrayList<Integer>();
			splices = new ArrayList<Integer>();
			this.geneID = geneid;
		}

		// Clone Sequence Record constructor
		SeqRec(SeqRec rec) {
			seq = rec.seq;
			nextEx = rec.nextEx;
			nextPos = rec.nextPos;
			geneID = rec.geneID;
			startPos = cloneList(rec.startPos);
			endPos = cloneList(rec.endPos);
			exons = cloneList(rec.exons);
			splices = cloneList(rec.splices);
			newSequence = false;
			hasSplice = false;
		}

		public String getHeader() {
			String header = geneID + "|";
			for (int i = 0; i < exons.size(); i++) {
				header += exons.get(i) + ":" + startPos.get(i) + "-" + endPos.get(i) + ";";
				if (i < exons.size() - 1)
					header += "(" + splices.get(i) + ")";
			}
			return header;
		}

		/**
		 * Key built from the gene id and the exon/splice path of the sequence record.
		 * 
		 */
		public String getKey() {
			String key = geneID + "|";
			for (int i = 0; i < exons.size(); i++) {
				key += "E" + exons.get(i);
				if (i < exons.size() - 1)
					key += "S" + splices.get(i);
			}
			return key;
		}

		// Adds a sequence to the dataset. Sequence starts in exon 'ex' at position 'pos'. If the
		// exon sequence runs out, stops at the end of the exon.
		void addSeq(SGExon ex, int pos) {
			int seqToAdd = recordSize - seq.length();
			int available = ex.ntSeq.length() - pos;
			int stopPos = Math.min((pos + seqToAdd - 1), (pos + available - 1));
			exons.add(ex.id); // Keep track of the exon
			startPos.add(pos);
			endPos.add(stopPos);
			if (nextEx == null && seq.length() + available > overlapPos) {
				// We're at or past the overlap position; save this spot as a potential sequence
				// overlap
				nextEx = ex; // Keep track of this exon
				nextPos = pos + (overlapPos - seq.length());
			}
			seq += ex.ntSeq.substring(pos, (stopPos + 1));

			// Set the bits in the coveredPosition array to 1
			for (int i = ex.graphStartPos + pos - 1; i < (ex.graphStartPos + stopPos); i++) {
				if (coveredPosition[i] == 0)
					newSequence = true; // A previously uncovered position makes this a new sequence
				coveredPosition[i] = 1; // Flag the position
			}
		}

		boolean isDone() {
			if (seq.length() == recordSize)
				return true;
			else
				return false;
		}

		void addSplice(SGSplice sp) {
			splices.add(sp.id);
			hasSplice = true;
		}

		/**
		 * Determine if two sequence records are equal (based solely on their header comparison)
		 * 
		 * @param other
		 *          The other sequence record to compare
		 */
		public boolean equals(Object other) {
			boolean result = false;
			if (other instanceof SeqRec) {
				SeqRec that = (SeqRec) other;
				result = (this.getHeader().equals(that.getHeader()));
			}
			return result;
		}

		public boolean overLapRange(int start1, int stop1, int start2, int stop2) {
			if (start2 <= stop1 && stop2 >= start1) {
				return true;
			}
			return false;
		}

		public boolean exactOverLapRange(int start1, int stop1, int start2, int stop2) {
			if (start1 == start2 && stop1 == stop2) {
				return true;
			}
			return false;
		}

		/**
		 * Determine if two sequence records overlap: same key, overlapping first and last
		 * segments, and identical inner segments
		 * 
		 * @param other
		 *          The other sequence record to compare
		 */
		public boolean overLap(SeqRec other) {
			if (!this.getKey().equals(other.getKey())) {
				return false;
			}
			for (int i = 0; i < this.startPos.size(); i++) {
				if (i == 0 || i == this.startPos.size() - 1) {
					if (!overLapRange(this.startPos.get(i), this.endPos.get(i), other.startPos.get(i),
							other.endPos.get(i))) {
						return false;
					}
				} else {
					if (!exactOverLapRange(this.startPos.get(i), this.endPos.get(i), other.startPos.get(i),
							other.endPos.get(i))) {
						return false;
					}
				}
			}
			return true;
		}

		public SeqRec merge(SeqRec other) {
			// Only overlapping records can be merged
			if (!overLap(other)) {
				logger.error("Attempt to merge non-overlapping sequence records, returning NULL");
				logger.error("Seqrec1: " + this.getHeader() + " " + this.getKey());
				logger.error("Seqrec2: " + other.getHeader() + " " + other.getKey());
				return null;
			}

			// Test to see which seqRec has more sequence
			int start1 = this.startPos.get(0);
			int start2 = other.startPos.get(0);
			int stop1 = this.endPos.get(endPos.size() - 1);
			int stop2 = other.endPos.get(endPos.size() - 1);
			int endseg = Math.abs(stop1 - stop2);
			SeqRec output;

			// If sequence 1 is a super set of sequence 2
			if (start1 < start2 && stop1 > stop2) {
				output = new SeqRec(this);
			} else if (start2 < start1 && stop2 > stop1) { // If sequence 2 is a superset of sequence
																										// 1
				output = new SeqRec(other);
				System.out.println("Super");
			} else if (start1 <= start2 && stop1 <= stop2) { // If sequence 1 starts first
				output = new SeqRec(this);
				output.seq = output.seq
						+ other.seq.substring(other.seq.length() - endseg, other.seq.length());
				output.endPos.set(output.endPos.size() - 1, other.endPos.get(output.endPos.size() - 1));
			} else { // if sequence 2 starts first
				output = new SeqRec(other);
				output.seq = output.seq
						+ this.seq.substring(this.seq.length() - endseg, this.seq.length());
				output.endPos.set(output.endPos.size() - 1, this.endPos.get(output.endPos.size() - 1));
			}

			return output;
		}
	}

	// Simple constructor
	public SeqDBGen(int readLen, int recordSize, String species) {
		this.readLen = readLen;
		this.recordSize = recordSize;
		this.species = species;
		this.overlapPos = recordSize - (readLen - 1);
	}

	public static ArrayList<Integer> cloneList(ArrayList<Integer> list) {
		ArrayList<Integer> listclone = new ArrayList<Integer>(list.size());
		for (int item : list)
			listclone.add(new Integer(item));
		return listclone;
	}

	// Main method to generate the sequence database
	public boolean generateSeqDB(String fileName) {
		BufferedWriter writer = null;
		try {
			String dbDir = Configuration.getDefault().getString("BowtieDBPath", "SeqDB");
			File f = new File(dbDir);
			if (!f.exists())
				f.mkdir();
			ArrayList<Integer> graphIDs = DB.getSpliceGraphID(species);
			writer = new BufferedWriter(new FileWriter(fileName));
			logger.info("Generating Sequence Database for " + graphIDs.size() + " splicegraphs");
			int counter = 0;
			for (int id : graphIDs) {
				SpliceGraph sg = DB.getSpliceGraph(id);
				generateSeqRecords(writer, sg);
				counter++;
				if (counter % 1000 == 0)
					logger.info("Generated " + counter + " of " + graphIDs.size());
			}
			writer.close();
			return true;

		} catch (Exception e) {
			logger.error("Error generating sequence database: ", e);
			return false;
		} finally {
			try {
				if (writer != null)
					writer.close();
				DB.releaseConnection();
			} catch (Throwable ignore) {}
		}
	}

	// Generates sequence records (called from generateSeqDB) for a single splice graph
	public void generateSeqRecords(BufferedWriter writer, SpliceGraph sg) throws Exception {
		coveredPosition = new int[sg.getGraphSize()];
		ArrayList<SGExon> firsts = sg.getFirstExons();
		HashMap<String, SeqRec> records = new HashMap<String, SeqRec>();
		ArrayList<SeqRec> recordslist = new ArrayList<SeqRec>();
		for (SGExon firstEx : firsts) {
			SeqRec curRec = new SeqRec(sg.id);
			fillRecord(sg.id, records, recordslist, curRec, firstEx, 0);
		}

		int sum = 0;
		for (int i = 0; i < coveredPosition.length; i++)
			sum += coveredPosition[i];
		if (sum != sg.getGraphSize()) {
			System.out.println("Error - graph not completely covered");
		}

		// Write out the records
		for (String key : records.keySet()) {
			writer.write(">" + records.get(key).getHeader() + "\n");
			writer.write(records.get(key).seq + "\n");
		}
	}

	// Recursive method for generating trusted sequences from a splice graph
	// curRec holds anything generated from the nodes leading up to the current exon
	// ex is the current exon we're processing in the splice graph
	// startPos is the position in the current exon to operate on
	public void fillRecord(int geneId, HashMap<String, SeqRec> records, ArrayList<SeqRec> recordslist,
			SeqRec curRec, SGExon ex, int startPos) {
		String key;

		curRec.addSeq(ex, startPos);
		if (curRec.isDone()) {
			// The current record is finished
			// If it is not already listed and contains a splice or uncovered positions, store it,
			// merging with an existing record that has the same key
			if (!recordslist.contains(curRec) && (curRec.hasSplice || curRec.newSequence)) {
				recordslist.add(curRec);

				key = curRec.getKey();
				track++;

				if (records.containsKey(key)) {
					SeqRec temp = records.remove(key);
					SeqRec temp2 = temp.merge(curRec);
					if (temp2 == null) {
						System.out.println("Problem - null returned in merge!!");
						records.put(curRec.getHeader(), curRec);
						temp2 = temp;
					}
					records.put(temp2.getKey(), temp2);
				} else {
					records.put(key, curRec);
				}

				// Start the next overlapping record if a start point was saved
				if (curRec.nextEx != null) {
					SeqRec newRec = new SeqRec(geneId);
					fillRecord(geneId, records, recordslist, newRec, curRec.nextEx, curRec.nextPos);
				}
			}
		} else {

			if (ex.totalSplicesOut() == 0) {
				// If there are no splice outs, we're at the end of the graph and don't have enough
				// sequence to write out a full record. Just stick what we have on the database.
				// TODO: Consider padding these when the time comes
				recordslist.add(curRec);
				key = curRec.getKey();
				if (records.containsKey(key)) {
					SeqRec temp = records.remove(key);
					SeqRec temp2 = temp.merge(curRec);
					if (temp2 == null) {
						System.out.println("Problem - null returned in merge!!");
						records.put(curRec.getHeader(), curRec);
						temp2 = temp;
					}
					records.put(temp2.getKey(), temp2);
				} else {
					records.put(key, curRec);
				}
				return;
			} else if (ex.totalSplicesOut() == 1) {
				// If there is only one splice out, go right ahead and get its value
				SGSplice sp = ex.spliceOut.get(0);
				curRec.addSplice(sp);
				fillRecord(geneId, records, recordslist, curRec, sp.exon, 0);
			} else { // There are two or more splices out
				for (SGSplice sp : ex.spliceOut) {
					SeqRec newRec = new SeqRec(curRec); // Get a deep copy of the current sequence
					newRec.addSplice(sp); // Add the current splice junction
					fillRecord(geneId, records, recordslist, newRec, sp.exon, 0);
				}
			}
		}
	}

	// Testing main method
	public static void main(String[] args) {
		try {
			// Load default configurations
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);

			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);

			SeqDBGen gen = new SeqDBGen(76, 151, "M_musculus");
			gen.generateSeqDB("C:\\test.txt");

		} catch (Exception e) {
			System.out.println(" SeqDBGen error: ");
			e.printStackTrace();
		}
	}
}
