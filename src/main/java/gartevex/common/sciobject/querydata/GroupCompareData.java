package gartevex.common.sciobject.querydata;

import java.util.Objects;

/**
 * Store information about a SQL Group_Compare table entry.
 *
 */
public class GroupCompareData extends SampleStudyData {
	/**
	 * id of this group comparison
	 */
	public int id;
	public int group_Id_1;
	public int group_Id_2;
	/**
	 * name for this group comparison
	 */
	public String name;
	
	/** Basic constructor */
	public GroupCompareData(){};
	
	public GroupCompareData(int id, int group_Id_1, int group_Id_2, String name) {
		this.id = id;
		this.group_Id_1 = group_Id_1;
		this.group_Id_2 = group_Id_2;
		this.name = name;
	}
	
	/**
	 * Provide a string representation of this entry.
	 * 
	 * @return the name of this group comparison
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GroupCompareData other = (GroupCompareData) o;
		return id == other.id && group_Id_1 == other.group_Id_1
				&& group_Id_2 == other.group_Id_2 && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, group_Id_1, group_Id_2, name);
	}
}
