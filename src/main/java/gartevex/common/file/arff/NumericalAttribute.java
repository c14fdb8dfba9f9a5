package gartevex.common.file.arff;

public class NumericalAttribute extends Attribute 
{	
	public NumericalAttribute(String name)
	{
		super(name);
	}
	
	
	
	public boolean isValid(Object db)
	{
		// null is an acceptable value
		if (db == null)
		{
			return true;
		}
		
		if ((db instanceof Double)|| (db instanceof Integer)||(db instanceof Long)||(db instanceof Short)||(db instanceof Float))
		{
			return true;
		}
		// if this is a string, then we need to test
		else if (db instanceof String)
		{
			
			if (((String)db).equals("?"))
			{
				return true;
			}
			
			try
			{
				Double.parseDouble((String)db);
				return true;
			}
			catch (NumberFormatException ne)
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
		// check if this data is actually numeric
		if (isValid(datum) == false)
		{
			throw new AttributeException("Invalid value");
		}
		
		// now check if the strings represent n/a
		if ((datum==null) || ((datum instanceof String) && ( ((String)datum).equals("?")  )))
		{
			return null;
		}
		
		// now convert the string into numbers if needed
		if (datum instanceof Double)
		{
			return (Double)datum;
		}
		else if (datum instanceof Integer)
		{
			return new Double(((Integer)datum).doubleValue());
		}
		else if (datum instanceof Long)
		{
			return new Double(((Long)datum).doubleValue());
		}
		else if (datum instanceof Short)
		{
			return new Double(((Short)datum).doubleValue());
		}
		else if (datum instanceof Float)
		{
			return new Double(((Float)datum).doubleValue());
		}
		else if (datum instanceof String)
		{
			try
			{
				return Double.parseDouble((String)datum);
			}
			catch (NumberFormatException ne)
			{
				throw new AttributeException("Invalid value for attribute "+this.name_);
			}
		}
		else
		{
			// throw an exception so we don't store an unsupported type
			throw new AttributeException("Invalid value");
		}
	}
	
	
	static public void main(String[] args)
	{
		NumericalAttribute age = new NumericalAttribute("age");
		
		// test double
		Double testvalue = new Double(0);
		System.out.println(age.isValid(testvalue));
		
		// test int
		Integer testvalue2 = new Integer(1);
		System.out.println(age.isValid(testvalue2));
		
		// test string: legal
		System.out.println(age.isValid("1.0"));
		// test default n/a (?)
		System.out.println(age.isValid("?"));
		// test null
		System.out.println(age.isValid(null));
		// test string: illegal
		System.out.println(age.isValid("blah"));
	}
}
