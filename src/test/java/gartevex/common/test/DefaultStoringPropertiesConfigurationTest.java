package gartevex.common.test;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.config.ConfigurationException;
import gartevex.common.config.DefaultStoringPropertiesConfiguration;
import gartevex.common.config.Dimension2D;
import gartevex.common.config.Range;

/**
 * Checks that a getter given a default value leaves that default behind, so a later call without a
 * default returns it. The configuration only gets a name in beforeClass and no values are set, so
 * each key can only take its value from the default.
 */
public class DefaultStoringPropertiesConfigurationTest {

	DefaultStoringPropertiesConfiguration config_ = null;
	String configName_ = "TestConfig2";

	@BeforeClass
	public void beforeClass() {

		config_ = new DefaultStoringPropertiesConfiguration();

		try {
			config_.setConfigurationName(configName_);
		} catch (ConfigurationException e) {
			// A naming failure is only printed, so the tests still run against the unnamed object.
			e.printStackTrace();
		}

	}

	/**
	 * make sure only works with default values
	 */
	@Test
	public void getDimension2D() {
		try {
			// The first call's return value is ignored; only the stored side effect is checked.
			config_.getDimension2D("Twelve", new Dimension2D(12,12));
			assert config_.getDimension2D("Twelve").equals(new Dimension2D(12,12));
		} catch (ConfigurationException e) {
			assert false;
		}
	}

	/**
	 * make sure only works with default values
	 */
	@Test
	public void getDouble() {
		try {
			config_.getDouble("RussellPeters", 34.5);
			assert config_.getDouble("RussellPeters") == 34.5;
		} catch (ConfigurationException e) {
			assert false;
		}
	}

	/**
	 * make sure only works with default values
	 */
	@Test
	public void getInteger() {
		try {
			config_.getInteger("Heracles", 12);
			assert config_.getInteger("Heracles") == 12;
		} catch (ConfigurationException e) {
			assert false;
		}
	}

	/**
	 * make sure only works with default values
	 */
	@Test
	public void getRange() {
		try {
			config_.getRange("White", new Range(1,3));
			assert config_.getRange("White").equals(new Range(1,3));
		} catch (ConfigurationException e) {
			assert false;
		}
	}

	/**
	 * make sure only works with default values
	 */
	@Test
	public void getString() {
		// Unlike the other getters, the String form is called outside a try, so it declares no
		// ConfigurationException.
		config_.getString("Barney", "I am awesome");
		assert config_.getString("Barney").equals("I am awesome");
	}	
}
