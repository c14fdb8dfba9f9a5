package gartevex.common.util;

/**
 * Two values held together; equal when both values are equal,
 * so it can be used as a map key.
 */
public class Pair<T, H> {
	public T first_;
	public H second_;

	public Pair(T t, H h) {
		first_ = t;
		second_ = h;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (first_ == null ? p.first_ == null : first_.equals(p.first_))
				&& (second_ == null ? p.second_ == null : second_.equals(p.second_));
	}

	@Override
	public int hashCode() {
		return 31 * (first_ == null ? 0 : first_.hashCode()) + (second_ == null ? 0 : second_.hashCode());
	}
}
