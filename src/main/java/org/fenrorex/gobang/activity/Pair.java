package org.fenrorex.gobang.activity;

/**
 * A generic object containing a pair of other objects of arbitrary types.
 */
public final class Pair {
	/**
	 * 第一个对象.
	 */
	private Object first;
	/**
	 * 第二个对象.
	 */
	private Object second;

	/**
	 * 构造方法.
	 * 
	 * @param first
	 *            第一个对象
	 * @param second
	 *            第二个对象
	 */
	public Pair(final Object first, final Object second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode() {
		// A null half hashes as 0.
		final int hashFirst = first != null ? first.hashCode() : 0;
		final int hashSecond = second != null ? second.hashCode() : 0;

		// (a+b)*b+a, so swapped halves usually differ: (1,2) gives 7 and (2,1) gives 5. Overflow
		// wraps.
		return (hashFirst + hashSecond) * hashSecond + hashFirst;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof Pair) {
			final Pair otherPair = (Pair) other;
			// Halves match when they are the same reference, or both non-null and equal; two nulls
			// match.
			return ((this.first == otherPair.first || (this.first != null
					&& otherPair.first != null && this.first
					.equals(otherPair.first))) && (this.second == otherPair.second || (this.second != null
					&& otherPair.second != null && this.second
					.equals(otherPair.second))));
		}

		return false;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}

	/**
	 * 获得第一个对象.
	 * 
	 * @return Object 第一个对象
	 */
	public Object getFirst() {
		return this.first;
	}

	/**
	 * 获得第二个对象.
	 * 
	 * @return Object 第二个对象
	 */
	public Object getSecond() {
		return this.second;
	}
}
