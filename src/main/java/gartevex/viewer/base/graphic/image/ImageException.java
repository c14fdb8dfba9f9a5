package gartevex.viewer.base.graphic.image;

/**
 * Thrown when building or drawing a gene image fails.
 */
public class ImageException extends Exception
{
	private static final long serialVersionUID = -6210398475561203487L;

	public ImageException(String message)
	{
		super(message);
	}

	/**
	 * Creates an exception with a cause and message
	 * @param message a message describing the cause of this exception
	 * @param cause the reason this exception is thrown.
	 */
	public ImageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
