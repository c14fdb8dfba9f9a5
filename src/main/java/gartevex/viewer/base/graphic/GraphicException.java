package gartevex.viewer.base.graphic;

/**
 * Thrown when building or drawing a graphic element fails.
 */
public class GraphicException extends Exception
{
	private static final long serialVersionUID = 4517230986412750131L;

	public GraphicException(String message)
	{
		super(message);
	}

	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 */
	public GraphicException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
