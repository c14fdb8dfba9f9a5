package gartevex.common.sciobject.querydata;

import java.util.Objects;

import gartevex.common.sciobject.GroupStatus;

/**
 * Contains data used to define group relationships
 * 
 */
public class GroupData extends SampleStudyData {
	/**
	 * id associated with this group
     */
    public int id;

    /**
	 * name for this group
     */
    public String name;
    
    /**
	 * status of this group
	 */
    public GroupStatus status;
    
    /** Basic constructor */
    public GroupData() {};
    
    public GroupData(int id, String name, String status) {
    	this.id = id;
    	this.name = name;
    	this.status = GroupStatus.fromAbbrev(status);
    }
    
    @Override
    public String toString() {
    	return this.name;
    };

    @Override
    public boolean equals(Object o) {
    	if (this == o) return true;
    	if (o == null || getClass() != o.getClass()) return false;
    	GroupData other = (GroupData) o;
    	return id == other.id && Objects.equals(name, other.name) && status == other.status;
    }

    @Override
    public int hashCode() {
    	return Objects.hash(id, name, status);
    }
}
