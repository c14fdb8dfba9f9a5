/*
 * Named program settings. A static registry keeps the configurations by name plus one default
 * configuration; code anywhere in the viewer and the analysis programs looks them up with get and
 * getDefault. A configuration named N is kept as N.properties in the current working folder, so the
 * viewer and the programs it starts as separate java processes read the same settings. Its shipped
 * defaults are the jar resource /gartevex/common/config/defaults/N.properties.
 */
package gartevex.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class and registry of named configurations
 *
 */
public abstract class Configuration {

	protected static Logger logger_ = Logger.getRootLogger();

	/**
	 * Registered configurations by name
	 */
	private static HashMap<String, Configuration> configurations_ = new HashMap<String, Configuration>();

	/**
	 * Configuration returned by getDefault
	 */
	private static Configuration default_ = null;

	/**
	 * Name of the application the configurations belong to
	 */
	protected static String applicationName_ = null;

	/**
	 * Retrieves a registered configuration
	 * @param name name the configuration was registered under
	 * @return the configuration, or null when none is registered under that name
	 */
	public static Configuration get(String name) throws ConfigurationException {
		return configurations_.get(name);
	}

	/**
	 * @return the default configuration, or null when none is set
	 */
	public static Configuration getDefault() throws ConfigurationException {
		return default_;
	}

	/**
	 * Registers a configuration under a name, replacing any registered before
	 * @param name name to register under
	 * @param config configuration
	 */
	public static void setConfiguration(String name, Configuration config) {
		configurations_.put(name, config);
	}

	/**
	 * Sets the configuration returned by getDefault
	 * @param config configuration
	 */
	public static void setDefaultConfiguration(Configuration config) {
		default_ = config;
	}

	/**
	 * @return the registered configurations by name, without the default configuration
	 */
	public static Map<String, Configuration> getAvailableConfigurations() {
		return configurations_;
	}

	/**
	 * Sets the name of the application the configurations belong to
	 * @param name application name
	 */
	public static void setApplicationName(String name) {
		applicationName_ = name;
	}

	public abstract void setConfigurationName(String name) throws ConfigurationException;

	public abstract String getConfigurationName();

	/**
	 * Reads the values stored in the working folder
	 * @param useJarDefaults when the file does not exist yet, read the defaults shipped in the jar
	 *        instead and save them as the file
	 * @throws ConfigurationException
	 */
	public abstract void load(boolean useJarDefaults) throws ConfigurationException;

	/**
	 * Reads the defaults shipped in the jar over the current values
	 * @param save save the result to the working folder; it is also saved when no file exists yet
	 * @throws ConfigurationException
	 */
	public abstract void loadFromJar(boolean save) throws ConfigurationException;

	/**
	 * Removes all values
	 */
	public abstract void create();

	public abstract void save() throws ConfigurationException;

	public abstract boolean isUserEditable();

	public abstract ArrayList<String> getConfigurationInformation();

	public abstract Map<String, String> getRawConfigData() throws ConfigurationException;

	public abstract String getString(String key);

	public abstract String getString(String key, String defaultValue);

	public abstract void setString(String key, String value) throws ConfigurationException;

	public abstract Integer getInteger(String key);

	public abstract Integer getInteger(String key, Integer defaultValue) throws ConfigurationException;

	public abstract void setInteger(String key, Integer value) throws ConfigurationException;

	public abstract Double getDouble(String key);

	public abstract Double getDouble(String key, Double defaultValue) throws ConfigurationException;

	public abstract void setDouble(String key, Double value) throws ConfigurationException;

	public abstract Dimension2D getDimension2D(String key, Dimension2D defaultValue) throws ConfigurationException;

	public abstract void setDimension2D(String key, Dimension2D value) throws ConfigurationException;
}
