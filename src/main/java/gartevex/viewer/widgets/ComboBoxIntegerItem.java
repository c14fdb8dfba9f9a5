/*
 * Pairs a display name with an Integer value for use as a combo box entry. toString returns the
 * name, so a combo box shows the name while callers read the number through getValue.
 */
package gartevex.viewer.widgets;

import org.apache.log4j.Logger;

import gartevex.viewer.base.table.TableException;

public class ComboBoxIntegerItem 
{
	protected static Logger logger_ = Logger.getRootLogger();

	protected String name_ = "";
	/**
	 * The -1 default stays when the protected no-arg constructor is used and no value is set.
	 */
	protected Integer value_ = new Integer(-1);
	
	protected ComboBoxIntegerItem()
	{
		super();
	}
	
	public ComboBoxIntegerItem(String name, Integer value)
	throws TableException
	{
		super();
	
		setName(name);
		setValue(value);
	}

	/**
	 * Null is rejected with a logged TableException, but an empty name is accepted.
	 */
	public void setName(String name)
	throws TableException
	{
		if ( name == null )
		{
			String msg = "Invalid name for ComboBoxIntegerItem";
			logger_.error( msg );			
			throw new TableException(msg);
		}			
		this.name_ = name;
	}
	
	public String toString()
	{
		return this.name_;
	}
	
	public void setValue(Integer value)
	throws TableException
	{
		if ( value == null )
		{
			String msg = "Invalid Integer value for ComboBoxIntegerItem";
			logger_.error( msg );			
			throw new TableException(msg);			
		}			
		this.value_ = value;
	}	
	
	public Integer getValue()
	{
		return this.value_;
	} 	
}
