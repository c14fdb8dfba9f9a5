/*
 * Exercises a PropertiesConfiguration shared by every test: beforeClass names it, records nine
 * keys in knownkeyset_, stores a value under each, then notes the key count in keysizeinit_. The
 * dependsOnMethods chain runs save, then create, which must empty the key set, then load, which
 * must bring back the saved keys, and only then the getter tests that read the saved values. The
 * setter tests change a key and then put back its beforeClass value, because other tests read the
 * same keys from the shared object. Asserts fail only when the JVM runs with assertions enabled.
 */
package gartevex.common.test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.config.ConfigurationException;
import gartevex.common.config.Dimension2D;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.config.Range;

@Test(groups = {"Configuration"}, description = "Test the Configuration objects")
public class PropertiesConfigurationTest {
		
	PropertiesConfiguration config_ = null;
	String configName_ = "TestConfig";
	Set<String> knownkeyset_ = null;
	// Key count right after beforeClass; load compares against it to confirm that loading restored
	// as many keys as were set.
	int keysizeinit_ = 0;

	@BeforeClass
	public void beforeClass() {

		knownkeyset_ = new HashSet<String>();
		config_ = new PropertiesConfiguration();
		
		try {
			config_.setConfigurationName(configName_);

			knownkeyset_.add("RussellPeters");
			knownkeyset_.add("Heracles");
			knownkeyset_.add("WuSong");
			knownkeyset_.add("SouthParkKyle");
			knownkeyset_.add("Barney");
			knownkeyset_.add("White");
			knownkeyset_.add("Black");
			knownkeyset_.add("Indian");
			knownkeyset_.add("Twelve");
			
			config_.setDouble("RussellPeters", 34.5);
			config_.setInteger("Heracles", 12);
			config_.setInteger("WuSong", 3);
			config_.setString("SouthParkKyle", "Joooooo");
			config_.setString("Barney", "I am awesome");
			config_.setRange("White", new Range(1,3));
			config_.setRange("Black", new Range(10,12));
			config_.setRange("Indian", new Range(0,1));
			config_.setDimension2D("Twelve", new Dimension2D(12,12));

			// With nine distinct keys set, this is 9 when setup succeeds; if any call above
			// throws, the catch skips this line and it stays 0.
			keysizeinit_ = config_.getKeys().size();
				
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * test if create deletes all values
	 */
	@Test(dependsOnMethods={"save"})
	public void create() {
		// Runs after save so the values are stored before create clears them.
		config_.create();
		assert config_.getKeys().size() == 0;
	}
	
	/**
	 * test the size of the configuration information
	 */
	@Test
	public void getConfigurationInformation() {
		ArrayList<String> info = config_.getConfigurationInformation();
		// The test expects exactly three entries; their content is not checked.
		assert info.size() == 3;
	}
	
	/**
	 * test getting the config name
	 */
	@Test
	public void getConfigurationName() {
		assert config_.getConfigurationName().equals(configName_);
	}
	
	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getDimension2DStringDimension2D() {
		try {
			// A present key returns its stored value and ignores the default, while an absent key
			// returns the default. The second absent lookup with a different default returns that
			// new default, showing this class does not store the first default, unlike
			// DefaultStoringPropertiesConfiguration.
			assert config_.getDimension2D("Twelve", new Dimension2D(1,1)).equals(new Dimension2D(12,12));
			assert config_.getDimension2D("blah!!", new Dimension2D(1,2)).equals(new Dimension2D(1,2));
			assert config_.getDimension2D("blah!!", new Dimension2D(2,3)).equals(new Dimension2D(2,3));
			
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test retrieval of dimension2d
	 */
	@Test(dependsOnMethods={"load"})
	public void getDimension2DString() {
		assert config_.getDimension2D("Twelve").equals(new Dimension2D(12,12));
	}

	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getDoubleStringDouble() {
		try {
			assert config_.getDouble("RussellPeters", 12.0) == 34.5;
			assert config_.getDouble("blah!!", 3.0) == 3.0;
			assert config_.getDouble("blah!!", 5.6) == 5.6;
		} catch (ConfigurationException e) {
			assert false;
		}
	}

	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getDoubleString() {
		// The value read here is the one beforeClass set, coming back through save, create and
		// load.
		assert config_.getDouble("RussellPeters") == 34.5;
	}

	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getIntegerStringInteger() {
		try {
			// Two different defaults for the same absent key each come back unchanged, so no
			// default is stored.
			assert config_.getInteger("blah!!", 5) == 5;
			assert config_.getInteger("blah!!", 10) == 10;
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getIntegerString() {
		assert config_.getInteger("Heracles") == 12;
		assert config_.getInteger("WuSong") == 3;
	}
	
	/**
	 * test getting the config keys
	 */
	@Test
	public void getKeys() {
		Set<String> thiskeys = config_.getKeys();
		
		// Checks both directions, so the stored keys and the nine known keys must be the same set.
		for(String key : thiskeys) {
			assert knownkeyset_.contains(key);
		}
		
		for(String key : knownkeyset_) {
			assert thiskeys.contains(key);
		}
	}
	
	/**
	 * test order is always the same
	 */
	@Test
	public void getOrderedKeys() {
		try {
			// Saves, clears and reloads, then clears and reloads the same saved data a second
			// time; the two getOrderedKeys lists must match position by position, so the ordering
			// must be reproducible across loads.
			this.config_.save();		
			this.config_.create();
			config_.load(true);

			ArrayList<String> prevorder = config_.getOrderedKeys();

			this.config_.create();
			config_.load(true);
			ArrayList<String> neworder = config_.getOrderedKeys();

			assert neworder.size() == prevorder.size();
			
			for(int i = 0; i < prevorder.size(); i++) {
				assert neworder.get(i).equals(prevorder.get(i));
			}
		} catch (ConfigurationException e1) {
			assert false;
		}

	}
	
	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getRangeStringRange() {
		try {
			assert config_.getRange("White", new Range(50,100)).equals(new Range(1,3));
			assert config_.getRange("Black", new Range(50,100)).equals(new Range(10,12));
			assert config_.getRange("Indian", new Range(2,3)).equals(new Range(0,1));
			// Indiana is never set, so each lookup returns whichever default it is given.
			assert config_.getRange("Indiana", new Range(1,3)).equals(new Range(1,3));
			assert config_.getRange("Indiana", new Range(3,4)).equals(new Range(3,4));
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getRangeString() {
		try {
			assert config_.getRange("White").equals(new Range(1,3));
			assert config_.getRange("Black").equals(new Range(10,12));
			assert config_.getRange("Indian").equals(new Range(0,1));
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	@Test
	public void getRawConfigData() {
	}
	
	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getStringStringString() {
		// Cowabunga and Ted Mosby are absent keys, so the default comes back; SouthParkKyle and
		// Barney keep their beforeClass values despite the defaults.
		assert config_.getString("Cowabunga", "NinjaTurtles").equals("NinjaTurtles");
		assert config_.getString("Ted Mosby", "Left at the altar").equals("Left at the altar");
		assert config_.getString("SouthParkKyle", "Cowabunga").equals("Joooooo");
		assert config_.getString("Barney", "I am not awesome").equals("I am awesome");
	}

	/**
	 * test same as above
	 */
	@Test(dependsOnMethods={"load"})
	public void getStringString() {
		assert config_.getString("SouthParkKyle").equals("Joooooo");
		assert config_.getString("Barney").equals("I am awesome");
	}
	
	/** 
	 * test loading of the configuration
	 */
	@Test(dependsOnMethods={"create"})
	public void load() {
		try {
			// Loading right after create must restore the keys written by save.
			config_.load(true);
		} catch (ConfigurationException e) {
			assert false;
		}
		// 9 after a normal setup: the reload must bring back as many keys as beforeClass set.
		assert keysizeinit_ == config_.getKeys().size();
	}
	
	/**
	 * test saving of configuration
	 */
	@Test
	public void save() {
		try {
			config_.save();
		} catch (ConfigurationException e1) {
			assert false;
		}
	}

	/**
	 * test setting and retrieval of 2d dimension
	 */
	@Test
	public void setDimension2D() {
		try {
			// Changes the value and then restores (12,12), the value that the load-dependent
			// getters expect.
			config_.setDimension2D("Twelve", new Dimension2D(1,1));
			assert config_.getDimension2D("Twelve").equals(new Dimension2D(1,1));
			config_.setDimension2D("Twelve", new Dimension2D(12,12));
			assert config_.getDimension2D("Twelve").equals(new Dimension2D(12,12));
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test setting and retrieval of double
	 */
	@Test
	public void setDouble() {
		try {
			config_.setDouble("RussellPeters", 1.0);
			// getDouble returns a boxed Double here, so the check uses equals rather than ==.
			assert config_.getDouble("RussellPeters").equals(1.0);
			config_.setDouble("RussellPeters", 34.5);
			assert config_.getDouble("RussellPeters").equals(34.5);
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test setting and retrieval of int
	 */
	@Test
	public void setInteger() {
		try {
			// Same change-and-restore pattern; 12 is the value getIntegerString expects for
			// Heracles.
			config_.setInteger("Heracles", 3);
			assert config_.getInteger("Heracles").equals(3);
			config_.setInteger("Heracles", 12);
			assert config_.getInteger("Heracles").equals(12);
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test setting and retrieval of ranges
	 */
	@Test
	public void setRange() {
		try {
			// Range (1,1) is a temporary value; (1,3) is put back for getRangeString and
			// getRangeStringRange.
			config_.setRange("White", new Range(1,1));
			assert config_.getRange("White").equals(new Range(1,1));
			config_.setRange("White", new Range(1,3));
			assert config_.getRange("White").equals(new Range(1,3));
		} catch (ConfigurationException e) {
			assert false;
		}
	}
	
	/**
	 * test setting and retrieval of string
	 */
	@Test
	public void setString() {	
		try {
			config_.setString("Barney", "I am not awesome");
			assert config_.getString("Barney").equals("I am not awesome");			
			config_.setString("Barney", "I am awesome");
			assert config_.getString("Barney").equals("I am awesome");
		} catch (ConfigurationException e) {
			assert false;
		}
	}
}
