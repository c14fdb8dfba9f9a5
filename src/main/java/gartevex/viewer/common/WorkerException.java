package gartevex.viewer.common;

/**
 * Thrown when a background worker fails.
 */
public class WorkerException extends Exception
{
	private static final long serialVersionUID = -1378652409876123450L;

	public WorkerException(String message)
	{
		super(message);
	}

	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 */
	public WorkerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
