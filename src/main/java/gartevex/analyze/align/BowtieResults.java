/*
 * Streams alignment output one read at a time, holding one line of lookahead in nextLine so that
 * consecutive lines with the same read id can be grouped. Each parsed line is turned into a
 * 1-based start and stop, a mismatch count, and the exon and splice ids the read covers with
 * enough overlap. These come from a per-base map that parseHead builds from the record header. A
 * read that aligns to more than one gene is skipped, or, when degenerate processing is on, written
 * to a ".degen" file beside the results. attach must be called before getNext, and close resets
 * the current alignment state.
 */
package gartevex.analyze.align;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;

public class BowtieResults extends SGAlignResults {
	private Logger logger = Logger.getRootLogger();
	protected int gene = 0;
	protected String readID;
	protected ArrayList<Integer> exon_ids, splice_ids;
	protected String strand = null;
	protected int startPos = 0;
	protected int stopPos = 0;
	protected int mismatch = 0;
	protected int minJunctionOverlap;
	protected File results = null;
	protected BufferedReader reader = null;
	private String nextLine;
	private int[] recExon;
	private int[] recSplice;
	private boolean degen = false;
	private File degenFile = null;
	private BufferedWriter degenWriter = null;
	
	BowtieResults() {
		try{
			Configuration config = Configuration.getDefault();
			// If the configuration cannot be read, minJunctionOverlap stays at 0, so every covered
			// exon and splice is kept.
			minJunctionOverlap = config.getInteger("Min_Overlap", 4);
		} catch (Exception e){
			logger.error("Error could not get the minimum overlap value from the config file. ", e);
		}
	}

	BowtieResults(boolean processDegen) {
		this();
		degen = processDegen;
	}

	public void attach(File rsltFile, int recLen) throws IOException {
		logger.debug("Attaching results instance to file " + rsltFile.getName());
		if (reader != null) {
			try { reader.close(); } catch (IOException e) { }
			reader = null;
		}
		results = rsltFile;
		reader = new BufferedReader(new FileReader(results));
		// Reads aligning to more than one gene are written next to the results file
		if (degen) {
			if (degenWriter != null) {
				try { degenWriter.close(); } catch (IOException e) { logger.error("Error closing degenerate read file", e); }
			}
			degenFile = new File(results.getPath() + ".degen");
			degenWriter = new BufferedWriter(new FileWriter(degenFile));
		}
		// Primes the lookahead that getNext and sameRead depend on.
		nextLine = reader.readLine();
		this.recLen = recLen;
	}
	
	@Override
	public File getResultsFile() {
		return results;
	}

	@Override
	public boolean getNext() {
		try{
			if (nextLine == null) {
				close();
				return false;
			}
			// The first alignment of a read fills the current fields. Later lines of that read
			// with the same gene are only read past, so the first one wins.
			parseLine(nextLine);
			nextLine = reader.readLine();
			// Consume all further alignments of the same read
			while (sameRead()) {
				if (!sameGene()) {
					if (!degen) {
						// Skip the read entirely since it maps to several genes
						while (sameRead()) {
							nextLine = reader.readLine();
						}
					} else {
						handleDegenRead();
					}
					if (nextLine == null) {
						close();
						return false;
					}
					parseLine(nextLine);
				}
				nextLine = reader.readLine();
			}
			return true;
		}catch (Exception e){
			logger.error("Error parsing Bowtie output file", e);
			if (nextLine != null) {
				logger.error("  Line: " + nextLine);
			}
			return false;
		}
	}
	
	@Override
	public File getDegenFile() {
		return degenFile;
	}

	private void handleDegenRead() throws Exception {
		// Builds a header such as "r7<TAB>12;3" and one line per distinct gene. Each further line
		// is parsed only if its gene is not yet listed.
		String dupGene = readID + "\t" + gene;
		String dupRead = getDupReadLine();
		parseLine(nextLine);
		dupGene = dupGene + ";" + gene;
		dupRead = dupRead + getDupReadLine();
		while (sameRead()) {
			// Wrapping the list in semicolons makes the test match whole ids: ";12;3;" does not
			// contain ";2;".
			if (!(";" + dupGene.substring(dupGene.indexOf('\t') + 1) + ";").contains(";" + peakNextGene() + ";")) {
				parseLine(nextLine);
				dupGene = dupGene + ";" + gene;
				dupRead = dupRead + getDupReadLine();
			}
			nextLine = reader.readLine();
		}
		degenWriter.write(">" + dupGene + "\n");
		degenWriter.write(dupRead);
	}

	/**
	 * Produces "gene<TAB>exon;exon<TAB>splice;splice" followed by a newline.
	 */
	private String getDupReadLine() {
		StringBuffer readLine = new StringBuffer();
		readLine.append(gene + "\t");
		for (int i = 0; i < exon_ids.size(); i++) {
			if (i > 0) {
				readLine.append(";");
			}
			readLine.append(exon_ids.get(i));
		}
		readLine.append("\t");
		for (int i = 0; i < splice_ids.size(); i++) {
			if (i > 0) {
				readLine.append(";");
			}
			readLine.append(splice_ids.get(i));
		}
		readLine.append("\n");
		return readLine.toString();
	}

	@Override
	public int getGene() {
		return gene;
	}

	@Override
	public String getStrand() {
		return strand;
	}

	@Override
	public int getStartCoordinate() {
		return startPos;
	}

	@Override
	public int getStopCoordinate() {
		return stopPos;
	}

	@Override
	public int getMatchLength() {
		return stopPos - startPos + 1;
	}

	@Override
	public int getMismatchedBases() {
		return mismatch;
	}

	@Override
	public ArrayList<Integer> getSpliceIds() {
		return splice_ids;
	}

	@Override
	public ArrayList<Integer> getExonIds() {
		return exon_ids;
	}

	@Override
	public void close() {
		logger.debug("Closing alignment results");
		if (reader != null) {
			try { reader.close(); } catch (IOException e) { }
			reader = null;
		}
		if (degenWriter != null) {
			try { degenWriter.close(); } catch (IOException e) { logger.error("Error closing degenerate read file", e); }
			degenWriter = null;
		}
		exon_ids = new ArrayList<Integer>();
		splice_ids = new ArrayList<Integer>();
		strand = null;
		startPos = -1;
		stopPos = -1;
		mismatch = 0;
		readID = null;
		nextLine = null;
	}

	private void parseLine(String line) throws Exception {
		String[] rCols = line.split("\t");
		if (rCols.length < 7) {
			throw new Exception("Invalid data line: " + line);
		}
		mismatch = 0;
		// The mismatch count is taken only when there are exactly eight columns. For example,
		// "3:A>G,10:C>T" has one comma and gives 2.
		if (rCols.length == 8) {
			String mismatchList = rCols[7].trim();
			if (mismatchList.length() > 0) {
				// One mismatch more than there are separating commas
				int commas = mismatchList.replaceAll("[^,]", "").length();
				mismatch = commas + 1;
			}
		}
		readID = rCols[0];
		String read = rCols[4];
		strand = rCols[1];
		// The column is 0-based, so adding 1 gives an inclusive 1-based range whose length equals
		// the read length.
		startPos = Integer.parseInt(rCols[3]) + 1;
		stopPos = startPos + read.length() - 1;
		parseHead(rCols[2]);
		mapExon();
		mapSplice();
	}

	/**
	 * Parses a record header of the form gene|[(spliceId)]exonId:start-stop;...
	 * into per-position exon and splice id arrays.
	 */
	private void parseHead(String header) {
		// A header without '|' leaves gene and both position arrays as they were from the previous
		// line.
		int pos = header.indexOf('|');
		if (pos < 0) {
			return;
		}
		gene = Integer.parseInt(header.substring(0, pos));
		String exonlist = header.substring(pos + 1);
		String[] exBlock = exonlist.split(";");
		int curRecLen = getRecLen(exBlock);
		// recExon holds an exon id for each base of the record. recSplice holds a splice id only
		// at the first base of a block that carries one, and 0 elsewhere. For
		// "7|1:100-104;(9)2:200-203", the first five bases get exon 1, the next four get exon 2,
		// and index 5 holds 9.
		recExon = new int[curRecLen];
		recSplice = new int[curRecLen];
		int currentPos = 0;
		for (int i = 0; i < exBlock.length; i++) {
			String exonStr = exBlock[i];
			if (exonStr.startsWith("(")) {
				int splice_id = Integer.parseInt(exonStr.substring(1, exonStr.indexOf(')')));
				recSplice[currentPos] = splice_id;
				exonStr = exonStr.substring(exonStr.indexOf(')') + 1);
			}
			int exId = Integer.parseInt(exonStr.substring(0, exonStr.indexOf(':')));
			exonStr = exonStr.substring(exonStr.indexOf(':') + 1);
			int startPos = Integer.parseInt(exonStr.substring(0, exonStr.indexOf('-')));
			int stopPos = Integer.parseInt(exonStr.substring(exonStr.indexOf('-') + 1));
			int lastPos = currentPos + (stopPos - startPos) + 1;
			for (; currentPos < lastPos; currentPos++) {
				recExon[currentPos] = exId;
			}
		}
	}

	private int getRecLen(String[] exBlock) {
		int len = 0;
		for (int i = 0; i < exBlock.length; i++) {
			String exonStr = exBlock[i];
			if (exonStr.startsWith("(")) {
				exonStr = exonStr.substring(exonStr.indexOf(')') + 1);
			}
			exonStr = exonStr.substring(exonStr.indexOf(':') + 1);
			int startPos = Integer.parseInt(exonStr.substring(0, exonStr.indexOf('-')));
			int stopPos = Integer.parseInt(exonStr.substring(exonStr.indexOf('-') + 1));
			len += stopPos - startPos + 1;
		}
		return len;
	}

	private String peakNextGene() {
		String head = nextLine.split("\t")[2];
		return head.substring(0, head.indexOf('|'));
	}

	// Keeps only exons covered by at least minJunctionOverlap bases of the read
	private void mapExon() {
		exon_ids = new ArrayList<Integer>();
		int curExon = 0;
		int curExonCount = 0;
		for (int i = startPos - 1; i < stopPos; i++) {
			if (recExon[i] != curExon) {
				if (curExonCount >= minJunctionOverlap) {
					exon_ids.add(curExon);
				}
				curExonCount = 1;
				curExon = recExon[i];
			} else {
				curExonCount++;
			}
		}
		if (curExonCount >= minJunctionOverlap) {
			exon_ids.add(curExon);
		}
	}

	// Keeps only splices with at least minJunctionOverlap bases on each side
	private void mapSplice() {
		splice_ids = new ArrayList<Integer>();
		// A splice at index i needs i-(startPos-1) bases before it and stopPos-i bases from it
		// onward, each at least the minimum. In the same example, start 2, stop 9 and minimum 4
		// test only index 5, so splice 9 is kept.
		for (int i = startPos + minJunctionOverlap - 1; i < stopPos - minJunctionOverlap + 1; i++) {
			if (recSplice[i] > 0) {
				splice_ids.add(recSplice[i]);
			}
		}
	}

	private boolean sameRead() {
		if (nextLine == null) {
			return false;
		}
		// Compares the first column of the lookahead with the current read id; the lookahead is
		// assumed to contain a tab.
		String nextReadID = nextLine.substring(0, nextLine.indexOf('\t'));
		return nextReadID.equals(readID);
	}

	private boolean sameGene() {
		if (nextLine == null) {
			return false;
		}
		String head = nextLine.split("\t")[2];
		int geneId = Integer.parseInt(head.substring(0, head.indexOf('|')));
		if (geneId == gene) {
			return true;
		}
		return false;
	}

	@Override
	public void delete() {
		// Removes the results file given to the last attach.
		results.delete();
	}

}
