package gartevex.viewer.common;

/**
 * Thrown when an application action fails.
 */
public class ApplicationException extends Exception
{
	private static final long serialVersionUID = 7702153864901287364L;

	public ApplicationException(String message)
	{
		super(message);
	}

	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 */
	public ApplicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
