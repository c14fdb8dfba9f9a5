package gartevex.common.sciobject.querydata;

import java.util.Objects;

/**
 * Contains common data used to define relationships between samples and studies in the database
 * 
 */
public class SampleStudyData {
	/**
	 * unique id in the database of this sample or study
     */
    public int id_ = -1;

    /**
	 * name of this sample or study
     */
    public String name_ = null;
    
    /**
     * id of the study parent
     */
    public int parent_ = -1;
    
    /**
	 * true if this SampleStudyData object is equal to the given input
     */
    @Override
    public boolean equals(Object aThat) {
        //check for reference equality.
        if ( this == aThat ) return true;

        //type check and cast
        if ( !(aThat instanceof SampleStudyData) )	return false;

        SampleStudyData that = (SampleStudyData)aThat;

        //now a proper field-by-field evaluation can be made
        if (this.id_ != that.id_)	return false;
        if (!Objects.equals(this.name_, that.name_))	return false;
        if (this.parent_!= that.parent_)	return false;
        
        return true;
    }

    /**
	 * hash code consistent with equals
     */
    @Override
    public int hashCode() {
        return Objects.hash(id_, name_, parent_);
    }
    
}
