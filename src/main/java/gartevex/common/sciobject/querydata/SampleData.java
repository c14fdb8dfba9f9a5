package gartevex.common.sciobject.querydata;

/**
 * Contains data used to define relationships between samples and studies in the database
 * 
 */
public class SampleData extends SampleStudyData {
	/**
	 * species associated with this sample
     */
    public String species_ = null;

    /**
	 * description of this sample
     */
    public String description_ = null;

    /**
	 * read length of this sample in nucleotides 
     */
    public int readLength_ = -1;

    /**
	 * number of reads that aligned to the genome
     */
    public int alignedReads_ = -1;
    
}
