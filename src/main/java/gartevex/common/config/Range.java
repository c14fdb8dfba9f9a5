package gartevex.common.config;

/**
 * Closed integer range from start to stop, stored in a configuration as "start,stop"
 *
 */
public class Range {

	private int start_ = 0;
	private int stop_ = 0;

	/**
	 * Creates a range
	 * @param start first value
	 * @param stop last value, not below start
	 * @throws ConfigurationException stop is below start
	 */
	public Range(int start, int stop) throws ConfigurationException {
		if (stop < start) {
			throw new ConfigurationException("Invalid range " + start + "," + stop);
		}
		start_ = start;
		stop_ = stop;
	}

	public int getStart() {
		return start_;
	}

	public int getStop() {
		return stop_;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Range)) {
			return false;
		}
		Range r = (Range) o;
		return start_ == r.start_ && stop_ == r.stop_;
	}

	@Override
	public int hashCode() {
		return 31 * start_ + stop_;
	}

	@Override
	public String toString() {
		return start_ + "," + stop_;
	}
}
