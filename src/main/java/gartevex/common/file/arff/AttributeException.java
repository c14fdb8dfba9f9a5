package gartevex.common.file.arff;

public class AttributeException extends Exception 
{

	private static final long serialVersionUID = -2858726615726962702L;

	public AttributeException()
	{
		super();
	}
	
	public AttributeException(String message)
	{
		super(message);
	}
	
	/**
	 * Creates an exception with a cause.
	 * @param cause the reason this exception was thrown.
	 * */
	public AttributeException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 * */
	public AttributeException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
public static void main(String[] args)
{
	
	
	
	
}
}
