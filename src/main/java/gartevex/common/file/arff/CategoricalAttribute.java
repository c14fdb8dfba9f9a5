/*
 * Restricts a named attribute to a fixed list of string categories, with null or "?" accepted as
 * not-available. addCategory builds the list, isValid tests a value against it, and standardize
 * rejects invalid values, maps both n/a forms to null and passes category strings through
 * unchanged.
 */
package gartevex.common.file.arff;

import java.util.ArrayList;

public class CategoricalAttribute extends Attribute 
{
	public ArrayList<String> Category_ = new ArrayList<String>();
	
	public CategoricalAttribute(String name)
	{
		super(name);
	}
	
	public int getSize()
	{
		return Category_.size();
	}
	
	public void addCategory(String category)
	{
		// Duplicates are skipped, so getSize counts distinct categories; main adds "MSI-H" twice
		// and reports 3.
		if (Category_.contains(category)==false)
		{
			Category_.add(category);
		}
	}
	
	public boolean isValid(Object db)
	{
		if (db == null)
		{
			return true;
		}
		
		if (db instanceof String)
		{
			// Matching uses String.equals, so case and surrounding spaces must match exactly;
			// non-string values always fail.
			if (Category_.contains((String)db)== true)
			{
				return true;
			}
			// special case: '?' character is allowed as an n/a instance
			else if (((String)db).equals("?"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public Object standardize(Object datum) throws AttributeException
	{
		
		// check if this data is actually category
		if (isValid(datum) == false)
		{
			throw new AttributeException("Invalid value for attribute "+this.name_);
		}
		
		// now check if the strings represent n/a
		if ((datum==null) || ((datum instanceof String) && ( ((String)datum).equals("?")  )))
		{
			return null;
		}
		else
		{
			return datum;
		}
	}
	
	static public void main(String[] args)
	{
		CategoricalAttribute msi = new CategoricalAttribute("MSI");
		msi.addCategory("MSI-L");
		msi.addCategory("MSI-M");
		msi.addCategory("MSI-H");
		// test duplicates
		msi.addCategory("MSI-H");
		
		System.out.println("Number of categories: "+msi.getSize());
		System.out.println("blah: " + msi.isValid("blah"));
		System.out.println("MSI-L: " + msi.isValid("MSI-L"));
		System.out.println("MSI-M: " + msi.isValid("MSI-M"));
		System.out.println("MSI-H: " + msi.isValid("MSI-H"));
		// test default n/a
		System.out.println("MSI-H: " + msi.isValid("?"));
		System.out.println("MSI-H: " + msi.isValid(null));
	}
}
