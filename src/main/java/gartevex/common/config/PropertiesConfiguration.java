/*
 * Configuration kept as a java properties file. A configuration named N reads and writes
 * N.properties in the current working folder, and loadFromJar reads its shipped defaults from the
 * jar resource /gartevex/common/config/defaults/N.properties. Values are held as strings and
 * converted on access; a Range and a Dimension2D are stored as two numbers separated by a comma.
 */
package gartevex.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Configuration stored in a properties file in the working folder
 *
 */
public class PropertiesConfiguration extends Configuration {

	/**
	 * Folder of the jar resources holding the shipped defaults
	 */
	public static final String DEFAULTS_RESOURCE_PATH = "/gartevex/common/config/defaults/";

	protected String name_ = null;

	protected boolean userEditable_ = true;

	/**
	 * Values by key, kept in key order
	 */
	protected TreeMap<String, String> data_ = new TreeMap<String, String>();

	/* (non-Javadoc)
	 * @see gartevex.common.config.Configuration#setConfigurationName(java.lang.String)
	 */
	public void setConfigurationName(String name) throws ConfigurationException {
		if (name == null || name.trim().length() == 0) {
			throw new ConfigurationException("Configuration name must not be empty");
		}
		name_ = name;
	}

	public String getConfigurationName() {
		return name_;
	}

	/**
	 * @return the properties file of this configuration in the working folder
	 */
	protected File getFile() {
		return new File(name_ + ".properties");
	}

	/* (non-Javadoc)
	 * @see gartevex.common.config.Configuration#load(boolean)
	 */
	public void load(boolean useJarDefaults) throws ConfigurationException {
		File file = getFile();
		if (!file.exists()) {
			if (useJarDefaults && PropertiesConfiguration.class.getResource(getJarResource()) != null) {
				logger_.info("Creating " + file.getAbsolutePath() + " from the default configuration");
				loadFromJar(true);
			} else {
				logger_.info("No configuration file " + file.getAbsolutePath() + " yet");
			}
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				merge(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ConfigurationException("Could not read configuration file " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * @return the jar resource holding the defaults of this configuration
	 */
	protected String getJarResource() {
		return DEFAULTS_RESOURCE_PATH + name_ + ".properties";
	}

	/* (non-Javadoc)
	 * @see gartevex.common.config.Configuration#loadFromJar(boolean)
	 */
	public void loadFromJar(boolean save) throws ConfigurationException {
		String resource = getJarResource();
		InputStream in = PropertiesConfiguration.class.getResourceAsStream(resource);
		if (in == null) {
			throw new ConfigurationException("No default configuration " + resource + " in the jar");
		}
		try {
			try {
				merge(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ConfigurationException("Could not read default configuration " + resource, e);
		}
		// a first start leaves the file behind for the programs started as separate processes
		if (save || !getFile().exists()) {
			save();
		}
	}

	/**
	 * Adds the properties read from a stream to the values
	 */
	private void merge(InputStream in) throws IOException {
		Properties p = new Properties();
		p.load(in);
		for (String key : p.stringPropertyNames()) {
			data_.put(key, p.getProperty(key));
		}
	}

	public void create() {
		data_.clear();
	}

	/* (non-Javadoc)
	 * @see gartevex.common.config.Configuration#save()
	 */
	public void save() throws ConfigurationException {
		File file = getFile();
		Properties p = new Properties();
		p.putAll(data_);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, name_ + " configuration");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ConfigurationException("Could not write configuration file " + file.getAbsolutePath(), e);
		}
	}

	public boolean isUserEditable() {
		return userEditable_;
	}

	/* (non-Javadoc)
	 * @see gartevex.common.config.Configuration#getConfigurationInformation()
	 */
	public ArrayList<String> getConfigurationInformation() {
		ArrayList<String> info = new ArrayList<String>();
		info.add("Configuration: " + name_ + " (application " + applicationName_ + ")");
		info.add("File: " + getFile().getAbsolutePath());
		info.add("User editable: " + userEditable_);
		return info;
	}

	public Map<String, String> getRawConfigData() throws ConfigurationException {
		return data_;
	}

	/**
	 * @return the keys of all values
	 */
	public Set<String> getKeys() {
		return data_.keySet();
	}

	/**
	 * @return the keys of all values, in key order
	 */
	public ArrayList<String> getOrderedKeys() {
		return new ArrayList<String>(data_.keySet());
	}

	public String getString(String key) {
		return data_.get(key);
	}

	public String getString(String key, String defaultValue) {
		String value = data_.get(key);
		return value == null ? defaultValue : value;
	}

	public void setString(String key, String value) throws ConfigurationException {
		if (key == null || value == null) {
			throw new ConfigurationException("Null key or value for configuration " + name_);
		}
		data_.put(key, value);
	}

	public Integer getInteger(String key) {
		String value = data_.get(key);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public Integer getInteger(String key, Integer defaultValue) throws ConfigurationException {
		try {
			Integer value = getInteger(key);
			return value == null ? defaultValue : value;
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Value of " + key + " is not an integer", e);
		}
	}

	public void setInteger(String key, Integer value) throws ConfigurationException {
		setString(key, value == null ? null : value.toString());
	}

	public Double getDouble(String key) {
		String value = data_.get(key);
		return value == null ? null : Double.valueOf(value.trim());
	}

	public Double getDouble(String key, Double defaultValue) throws ConfigurationException {
		try {
			Double value = getDouble(key);
			return value == null ? defaultValue : value;
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Value of " + key + " is not a number", e);
		}
	}

	public void setDouble(String key, Double value) throws ConfigurationException {
		setString(key, value == null ? null : value.toString());
	}

	/**
	 * Splits a value of two comma separated integers
	 */
	private int[] getPair(String key) throws ConfigurationException {
		String value = data_.get(key);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			if (parts.length == 2) {
				return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
			}
		} catch (NumberFormatException e) {
		}
		throw new ConfigurationException("Value of " + key + " is not two integers separated by a comma: " + value);
	}

	public Range getRange(String key) throws ConfigurationException {
		int[] pair = getPair(key);
		return pair == null ? null : new Range(pair[0], pair[1]);
	}

	public Range getRange(String key, Range defaultValue) throws ConfigurationException {
		Range value = getRange(key);
		return value == null ? defaultValue : value;
	}

	public void setRange(String key, Range value) throws ConfigurationException {
		setString(key, value == null ? null : value.toString());
	}

	public Dimension2D getDimension2D(String key) {
		try {
			int[] pair = getPair(key);
			return pair == null ? null : new Dimension2D(pair[0], pair[1]);
		} catch (ConfigurationException e) {
			logger_.error(e.getMessage());
			return null;
		}
	}

	public Dimension2D getDimension2D(String key, Dimension2D defaultValue) throws ConfigurationException {
		int[] pair = getPair(key);
		return pair == null ? defaultValue : new Dimension2D(pair[0], pair[1]);
	}

	public void setDimension2D(String key, Dimension2D value) throws ConfigurationException {
		setString(key, value == null ? null : value.toString());
	}
}
