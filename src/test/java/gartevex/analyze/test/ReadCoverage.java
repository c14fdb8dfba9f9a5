package gartevex.analyze.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;

/**
 * Produces a set of test reads, mimicking forward coverage sequencing. One read of the provided read length is
 * written for every start position of each transcript. Takes read length as input.
 */

public class ReadCoverage {

	public static void main(String[] args) throws Exception {
	
		if (args.length < 1) {
			System.out.println("Need to specify read length");
			System.exit(1);
		}
		int readLen = Integer.parseInt(args[0]);
		
		// Only transcript files whose names start with "ENS"
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("ENS");
			}
		};
			
		BufferedWriter testReads = new BufferedWriter(new FileWriter("C:\\GarteVex\\test\\mouse\\coverage_1.fa"));
		
		File dir = new File("C:\\SpliceTool\\test\\mouse");
		File[] files = dir.listFiles(filter);
				
		int readNum = 1;
		
		for (File transFile : files) {  // Go through each of the transcripts
			BufferedReader readTmp = new BufferedReader(new FileReader(transFile));
			
			StringBuffer seqBuf = new StringBuffer();
			
			// Get this transcript's sequence
			for (String line = readTmp.readLine(); line != null; line = readTmp.readLine()) {
				if (line.startsWith(">")) continue; // Just sequence
				seqBuf.append(line); // Append the string
			}
			readTmp.close();
			
			String sequence = seqBuf.toString();
			
			// Now we have a sequence, get a read at every start position
			for (int pos = 0; pos + readLen <= sequence.length(); pos++) {
				testReads.write(new StringBuilder(">").append(transFile.getName())
									.append(".").append(readNum).append("\n").toString()); // Write name
				testReads.write(new StringBuilder(sequence.substring(pos, pos + readLen))
										.append("\n").toString()); // Write the read
				// Move on to the next read
				readNum++;
			}
		}
		testReads.close();
	}
}
