package gartevex.analyze.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.sciobject.SGExon;
import gartevex.common.sciobject.SGSplice;
import gartevex.common.sciobject.SpliceGraph;
import gartevex.common.util.DB;

public class SeqDBTestGen {
	protected Logger logger = Logger.getRootLogger();
	
	private int readLen;
	private int recordSize;
	private int overlapPos;
	private String species;
	private int coveredPosition[];
	private ArrayList<Integer> coveredSplice;
	
	private class SeqRec {
		public String header;
		public String seq = "";
		public SGExon nextEx = null;     // For trying to reduce sequence overlap as much as possible
		public int nextPos;
		public boolean newSequence;
		public boolean hasSplice;        // Set once a splice junction has been added to this record
	 
		SeqRec(int geneID) {header = geneID + "|";}
		
		SeqRec(SeqRec rec) {
			header = rec.header;
			seq = rec.seq;
			nextEx = rec.nextEx;
			nextPos = rec.nextPos;
			newSequence = false;
			hasSplice = false;
		}
		
		void addSeq(SGExon ex, int pos) {
			int seqToAdd = recordSize - seq.length();
			int available = ex.ntSeq.length() - pos;
			int stopPos = Math.min((pos + seqToAdd - 1), (pos + available - 1));
			if (nextEx == null && seq.length() + available > overlapPos) { 
				// We're at or past the overlap position; save this spot as a potential sequence overlap
				nextEx = ex;                                               // Keep track of this exon
				nextPos = pos + (overlapPos - seq.length());
			}
			seq += ex.ntSeq.substring(pos,(stopPos+1));
			header += ex.id + ":" + pos + "-" + stopPos + ";";
			
			// Set the bits in the coveredPosition array to 1
			for (int i=ex.graphStartPos + pos - 1; i < ex.graphStartPos + stopPos; i++){
				if (coveredPosition[i] == 0) 
					newSequence = true;                   // A previously uncovered position makes this a new sequence
				coveredPosition[i] = 1;                 // Flag the position
			 }	
		}
		
		boolean isDone() {
			if (seq.length() == recordSize) return true;
			else return false;
		}
		
		void addSplice(SGSplice sp) {
			header += "(" + sp.id + ")";
			hasSplice = true;
		}
		
		/**
		 * Determine if two sequence records are equal (based solely on their header comparison)
		 * @param other The other sequence record to compare
		 */
		public boolean equals(Object other) {
			boolean result = false;
			if (other instanceof SeqRec) {
				SeqRec that = (SeqRec) other;
				result = (this.header.equals(that.header));
			}
			return result;
		}
	}
	
	public SeqDBTestGen(int readLen, int recordSize, String species) {
		this.readLen = readLen;
		this.recordSize = recordSize;
		this.species = species;
		this.overlapPos = recordSize - (readLen-1);
	}
	
	public boolean generateSeqDB(String fileName) {
		BufferedWriter writer = null;
		try {
			ArrayList<Integer> graphIDs = DB.getSpliceGraphID(species);
			writer = new BufferedWriter(new FileWriter(fileName));
			for (int id : graphIDs) {
				SpliceGraph sg = DB.getSpliceGraph(id);
				generateSeqRecords(writer, sg);
				System.out.println(id);
				
			}
			writer.close();
			return true;
					
		} catch (Exception e) {
			logger.error("Error generating sequence database: ", e);
			return false;
		} finally {
			try { if (writer != null) writer.close(); DB.releaseConnection(); } catch (Throwable ignore) {}
		}
	}
	
	public void generateSeqRecords(BufferedWriter writer, SpliceGraph sg)  throws Exception {		
		coveredPosition = new int[sg.getGraphSize()]; 
		coveredSplice = new ArrayList<Integer>();
		ArrayList<SGExon> firsts = sg.getFirstExons();
		ArrayList<SeqRec> records = new ArrayList<SeqRec>();
		for (SGExon firstEx : firsts) {
			SeqRec curRec = new SeqRec(sg.id);
			fillRecord(sg.id, records, curRec, firstEx, 0);

		}
		// Write out the records
		for (SeqRec rec : records) {
			writer.write(">" + rec.header + "\n");
			writer.write(rec.seq + "\n");
		}	
	}
	
	// Recursive method for generating trusted sequences from a splice graph
	// curRec holds anything generated from the nodes leading up to the current exon
	// ex is the current exon we're processing in the splice graph
	// startPos is the position in the current exon to operate on
	public void fillRecord(int geneId, ArrayList<SeqRec> records, SeqRec curRec, SGExon ex, int startPos) {
		curRec.addSeq(ex, startPos);
		
		if (curRec.isDone()) {  // The current record is finished
			// If it is not already in 'records' and contains a splice or uncovered positions, add it to 'records'
				if (!records.contains(curRec) && (curRec.hasSplice || curRec.newSequence)) {    
					records.add(curRec);
			
					// Start the next overlapping record if a start point was saved
					if (curRec.nextEx != null) {
						SeqRec newRec = new SeqRec(geneId);
						fillRecord(geneId, records, newRec, curRec.nextEx, curRec.nextPos);
					}
				}	
		} else {
			if (ex.totalSplicesOut() == 0) {
				// If there are no splice outs, we're at the end of the graph and don't have enough sequence to write out a full record.  Just stick what we have on the database.  
				//   TODO: Consider padding these when the time comes
				records.add(curRec);	
				return;
			} else if (ex.totalSplicesOut() == 1) {
				// If there is only one splice out, go right ahead and get its value
				SGSplice sp = ex.spliceOut.get(0);
				curRec.addSplice(sp);
				fillRecord(geneId, records, curRec, sp.exon, 0);
				
			} else {  // There are two or more splices out
				for (SGSplice sp : ex.spliceOut) {
					SeqRec newRec = new SeqRec(curRec);  // Get a deep copy of the current sequence
					newRec.addSplice(sp);  // Add the current splice junction
					fillRecord(geneId, records, newRec, sp.exon, 0);
				}
			}
		}
	}
	
	public static void main(String[] args) {
		try{			
			// Load default configurations
			Configuration config = new PropertiesConfiguration();
			config.setConfigurationName("SGAnalyzer");
			config.load(true);
			Configuration.setDefaultConfiguration(config);
			
			config = new PropertiesConfiguration();
			config.setConfigurationName("DB");
			config.load(true);
			Configuration.setConfiguration("DB", config);
			
			SeqDBTestGen gen = new SeqDBTestGen(73, 76, "H_sapiens");
			BufferedWriter writer = null;
						
			try {
				ArrayList<Integer> graphIDs = DB.getSpliceGraphID("H_sapiens");
				writer = new BufferedWriter(new FileWriter("C:\\testsequences5.txt"));
				Collections.shuffle(graphIDs);
				
				for (int i = 0; i < 5000; i++) {
					SpliceGraph sg = DB.getSpliceGraph(graphIDs.get(i));
					gen.generateSeqRecords(writer, sg);
					System.out.println(graphIDs.get(i));
				}
				writer.close();
						
			} catch (Exception e) {
				// Errors end the run; the writer and connection are released below
				throw e;
			} finally {
				try { if (writer != null) writer.close(); } catch (Throwable ignore) {}
				try { DB.releaseConnection(); } catch (Throwable ignore) {}
			}
			
			System.out.println("generated");
					
		} catch (Exception e) {
			System.out.println(" SeqDBGen error: " );
			e.printStackTrace();
		}
	}
}
