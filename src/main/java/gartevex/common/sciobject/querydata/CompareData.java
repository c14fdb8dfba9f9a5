package gartevex.common.sciobject.querydata;

/**
 * Contains data used to define relationships between comparisons, 
 * samples, and studies in the database
 * 
 */
public class CompareData extends SampleStudyData {
	/**
	 * id associated with this comparison
     */
    public int compId_ = -1;

    /**
	 * id associated with sample 1 of this comparison
     */
    public int sample1Id_ = -1;

    /**
	 * id associated with sample 2 of this comparison
     */
    public int sample2Id_ = -1;

    /**
	 * id associated with study parent of this comparison
     */
    public int studyId_ = -1;

    /**
	 * species of this comparison
     */
    public String species_ = null;

    /**
	 * description of this comparison
     */
    public String description_ = null;
    
}
