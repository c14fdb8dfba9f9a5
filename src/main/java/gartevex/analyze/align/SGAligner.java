package gartevex.analyze.align;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;

public abstract class SGAligner  {
	protected String species;
	protected int readLen;
	protected int recLen;
	protected boolean colorSpace;
	protected Logger logger = Logger.getRootLogger();
	
	SGAligner(String species, int readLen, int recLen, boolean colorSpace) {
		this.species  = species;
		this.readLen  = readLen;
		this.recLen   = recLen;
		this.colorSpace = colorSpace;
	}
	
	/**
	 * Builds a database file name given the species name
	 *   
	 * @param speciesName - Name of species to build database name for
	 */
	public abstract String getSeqDBName(String speciesName);
	
	/**
	 * Aligns the fastaFile to the given sequence database.
	 * 
	 * @param dbName - Full path and name of sequence database to align to
	 * @param fastaFile - Full path to query sequences to align
	 */
	public abstract SGAlignResults alignToSeqDB(String dbName, String fastaFile);
	
	/**
	 * Aligns the fastaFile to the given sequence database
	 * with the given additional parameters.
	 * 
	 * @param dbName - Full path and name of sequence database to align to
	 * @param fastaFile - Full path to query sequences to align
	 * @param additionalParams - Additional parameters to alignment
	 */
	public abstract SGAlignResults alignToSeqDB(String dbName, String fastaFile, String additionalParams);

	/**
	 * Determines if the given sequence database exists or not.
	 * 
	 * @param dbName - Name of database to check
	 * @return - True if the database exists otherwise false
	 */
	public abstract boolean dbExists(String dbName);

	/**
	 * Builds the given sequence database for the current species.
	 * 
	 * @param dbName
	 * @param fastaFile
	 */
	public abstract boolean createDatabase(String dbName, String fastaFile);

	/**
	 * Return the name/path of the last unaligned reads file.
	 */
	public abstract String getLastUnalignedFile();

	/**
	 * Return the name/path of the last degenerate reads file.
	 */
	public abstract String getLastDegenerateFile();

	/**
	 * Factory method for creating the default aligner as defined in the
	 * configuration file.
	 * 
	 * @param species
	 * @param readLen
	 * @param recLen
	 * @param colorSpace
	 */
	public static SGAligner getDefaultAligner(String species, int readLen, int recLen, boolean colorSpace) throws Exception {
		SGAligner aligner = null;
		
		Configuration config = Configuration.getDefault();
		String alignerName = config.getString("DefaultAligner", "Bowtie");

		if (alignerName.equals("Bowtie")) {
			aligner = new BowtieAligner(species, readLen, recLen, colorSpace);
		}
		
		Logger.getRootLogger().debug("Default search provider is " + alignerName);

		return aligner;
	}
}
