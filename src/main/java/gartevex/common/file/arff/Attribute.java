package gartevex.common.file.arff;

public abstract class Attribute 
{
	// stores the name of the attribute
	public String name_ = "";
	
	public Attribute(String name)
	{
		name_ = name;
	}
	
	public abstract boolean isValid(Object db);
	
	/**
	 * Determines if the value provided is acceptable for this attribute.
	 * If this is not the case, will always throw an AttributeException.
	 * */
	public abstract Object standardize(Object datum) throws AttributeException;
}
