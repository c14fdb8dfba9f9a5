package gartevex.analyze.align;

import java.io.File;
import java.util.ArrayList;

/**
 * In order to evenly map the results from the variety of different command line
 * sequence alignment programs that may be available for use, the results from
 * these programs must be translated to a consistent data object that can be used.
 * This class provides the data object interface for Results.  New results handlers
 * should extend this class.
 */
public abstract class SGAlignResults {
	protected int recLen;

	/**
	 * Get the results file.
	 * 
	 * @return Alignment results file
	 */
	public abstract File getResultsFile();
	
	/**
	 * Advances to the next alignment in the results.
	 * 
	 * @return True if there is data to be had
	 */
	public abstract boolean getNext();
	
	/**
	 * Get the degenerate reads file (if present)
	 * 
	 * @return Degenerate reads file.
	 */
	public abstract File getDegenFile();
	
	/**
	 * Returns a list of the exon ids associated with the current alignment
	 * 
	 * @return Array of exon ids
	 */
	public abstract ArrayList<Integer> getExonIds();
	
	/**
	 * Returns a list of the splice ids associated with the current alignment
	 * 
	 * @return Array of splice ids
	 */
	public abstract ArrayList<Integer> getSpliceIds();
	
	/**
	 * Returns the gene id associated with the current alignment
	 * 
	 * @return Gene Id
	 */
	public abstract int getGene();
	
	/**
	 * Returns the sequence strand of the current alignment
	 * 
	 * @return Alignment strand.
	 */
	public abstract String getStrand();
	
	/**
	 * Returns the start position of the current alignment.
	 * The start location is inclusive.
	 * 
	 * @return First base position
	 */
	public abstract int getStartCoordinate();
	
	/**
	 * Returns the stop position of the current alignment.
	 * The stop location is inclusive.
	 * 
	 * @return Last base position
	 */
	public abstract int getStopCoordinate();
	
	/**
	 * Returns the length of the current alignment.
	 * 
	 * @return Alignment length
	 */
	public abstract int getMatchLength();

	/**
	 * Returns the total number of mismatched bases in the current alignment.
	 * @return Count of mismatched bases
	 */
	public abstract int getMismatchedBases();
	
	/**
	 * Closes the underlying file and cleans up any resources
	 */
	public abstract void close();
	
	/**
	 * Removes the results file using the file delete() method.
	 */
	public abstract void delete();
}
