package gartevex.common.config;

/**
 * Error raised while reading, writing or converting configuration values
 *
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 4619720385178365203L;

	/**
	 * Creates an exception with a message
	 * @param message a message describing the error
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a message and a cause
	 * @param message a message describing the error
	 * @param cause the reason this exception is thrown
	 */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
