package gartevex.common.file.arff;

public class StringAttribute extends Attribute 
{
	public StringAttribute(String name)
	{
		super(name);
	}
	
	public boolean isValid(Object db) 
	{
		if (db == null)
		{
			return true;
		}
		else
		{
			if (db.equals("?"))
			{
				return true;
			}
		}
		if (db instanceof Character)
		{
			return true;
		}
		else if (db instanceof String)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Object standardize(Object datum) throws AttributeException 
	{
		// first, we need to check if this is a string
		if (isValid(datum) == false) 
		{ 
			throw new AttributeException("Invalid value for attribute " + this.name_);
		}
		
		// now check if the strings represent n/a
		if ((datum==null) || ((datum instanceof String) && ( ((String)datum).equals("?")  )))
		{
			return null;
		}

		// now convert characters into strings if needed
		if (datum instanceof Character)
		{
			return ((Character)datum).toString();
		}
		else
		{
			return datum;
		}
	}
	
	static public void main(String[] args)
	{
		StringAttribute age = new StringAttribute("patientcode");
		// test string: legal
		System.out.println(age.isValid("AKoeunth"));
		System.out.println(age.isValid("AOEUTHKQ"));
		// test numeric-looking string
		System.out.println(age.isValid("1.0"));
		// test default n/a
		System.out.println(age.isValid("?"));
		// test null
		System.out.println(age.isValid(null));
		// test chars
		System.out.println(age.isValid(Character.valueOf('A')));
		
		// test integers and doubles
		System.out.println(age.isValid(Integer.valueOf(1)));
		System.out.println(age.isValid(Double.valueOf(1.0)));
	}
}
