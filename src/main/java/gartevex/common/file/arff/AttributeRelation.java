package gartevex.common.file.arff;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeRelation 
{
	// stores the name of this relation
	public String name_ = "";
	
	// stores the columns that descibe this relation
	public ArrayList<AttributeColumn> columns_;
	
	// stores all of the rows added to this relation
	public ArrayList<Integer> rows_;
	
	// stores a quick look-up table of the column ids indexed by name
	public HashMap<String, Integer> columnidbyname_;
	
	// the column in which to store the sample identifiers (if needed)
	public int samplecol_ = 0;
	
	public AttributeRelation()
	{
		columns_ = new ArrayList<AttributeColumn>();
		columnidbyname_ = new HashMap<String, Integer>();
		rows_ = new ArrayList<Integer>();
	}
	
	/**
	 * Creates an empty relation with the given name.
	 * @param name the name of this relation
	 * */
	public AttributeRelation(String name)
	{
		name_ = name;
		columns_ = new ArrayList<AttributeColumn>();
		columnidbyname_ = new HashMap<String, Integer>();
		rows_ = new ArrayList<Integer>();
	}
	
	/**
	 * Adds a column to this relation
	 * */
	public void addAttribute(Attribute att) throws AttributeException
	{
		if (columnidbyname_.containsKey(att.name_)==false)
		{
			AttributeColumn atc = new AttributeColumn(att);
			columns_.add(atc);
			columnidbyname_.put(att.name_, columns_.size()-1);
		}
		else
		{
			throw new AttributeException("A column with the name "+att.name_+" already exists.");
		}
	}
	
	/**
	 * Sets a value for an attribute in this relation.
	 * @param row the row to add the value to
	 * @param attrib_name the name of the attribute to set the value for
	 * @param value the value to set for this attribute.
	 * @throws AttributeException if the value is not valid or the attribute name does not exist.
	 * */
	public void setValue(int row, String attrib_name, Object value) throws AttributeException
	{
		if (columnidbyname_.containsKey(attrib_name))
		{
			// add the row to this object's records, IF needed
			if (rows_.contains(row)==false)
			{
				rows_.add(row);
			}
			
			// add the value to the table
			AttributeColumn atc = columns_.get(columnidbyname_.get(attrib_name));
			atc.addRow(row, value);
		}
		else
		{
			throw new AttributeException("No such attribute "+ attrib_name+" found");
		}
	}
	
	
}
