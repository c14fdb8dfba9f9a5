package gartevex.common.sciobject.querydata;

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
}
