package gartevex.common.config;

/**
 * Properties configuration whose get methods with a default value also store that default when the
 * key has no value, so the key shows up in the configuration editor and in the saved file
 *
 */
public class DefaultStoringPropertiesConfiguration extends PropertiesConfiguration {

	public DefaultStoringPropertiesConfiguration() {
	}

	/**
	 * @param userEditable whether a user may edit this configuration in the configuration editor
	 */
	public DefaultStoringPropertiesConfiguration(boolean userEditable) {
		userEditable_ = userEditable;
	}

	/**
	 * Stores a default value under a key that has no value
	 */
	private void storeDefault(String key, Object defaultValue) {
		if (key != null && defaultValue != null && !data_.containsKey(key)) {
			data_.put(key, defaultValue.toString());
		}
	}

	public String getString(String key, String defaultValue) {
		storeDefault(key, defaultValue);
		return super.getString(key, defaultValue);
	}

	public Integer getInteger(String key, Integer defaultValue) throws ConfigurationException {
		storeDefault(key, defaultValue);
		return super.getInteger(key, defaultValue);
	}

	public Double getDouble(String key, Double defaultValue) throws ConfigurationException {
		storeDefault(key, defaultValue);
		return super.getDouble(key, defaultValue);
	}

	public Range getRange(String key, Range defaultValue) throws ConfigurationException {
		storeDefault(key, defaultValue);
		return super.getRange(key, defaultValue);
	}

	public Dimension2D getDimension2D(String key, Dimension2D defaultValue) throws ConfigurationException {
		storeDefault(key, defaultValue);
		return super.getDimension2D(key, defaultValue);
	}
}
