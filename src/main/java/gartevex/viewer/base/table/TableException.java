package gartevex.viewer.base.table;

/**
 * Thrown when loading or showing a table fails.
 */
public class TableException extends Exception
{
	private static final long serialVersionUID = 2893017465120938655L;

	public TableException(String message)
	{
		super(message);
	}

	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 */
	public TableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
