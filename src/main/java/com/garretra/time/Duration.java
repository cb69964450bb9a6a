/*
 * Holds a signed span as whole milliseconds plus a nanosecond field, ordered by millis first and
 * nanos second. The constructors carry nanoseconds into seconds so that nanos ends up between 0
 * and 999999999. The plus methods return new instances rather than changing this one. toString
 * prints days, hours, minutes, seconds and nanoseconds with unit letters.
 */
package com.garretra.time;

public class Duration implements java.io.Serializable, Comparable {

	
	protected long millis = 0;

	protected int nanos = 0;

	public int compareTo(Object offset) {
		return compareWith((Duration) offset);
	}

	public Duration() {
	}

	/**
	 * nanos holds the part of a second counted up from the floor second: -1500 ms gives
	 * -500000000, which is raised to 500000000.
	 */
	public Duration(long _millis) {
		millis = _millis;
		nanos = (int) (_millis % 1000) * 1000000;
		if (nanos < 0) {
			nanos += 1000000000;
		}
	}

	public Duration(long _seconds, int _nanos) {
		long totalSeconds = _seconds;
		int excessNanos = _nanos;
		// Carry whole seconds out of nanos in either direction; for example, (1, 1500000000)
		// becomes 2 s and 500000000 ns.
		while (excessNanos > 999999999) {
			excessNanos -= 1000000000;
			totalSeconds += 1;
		}
		while (excessNanos < 0) {
			excessNanos += 1000000000;
			totalSeconds -= 1;
		}
		this.millis = totalSeconds * 1000 + excessNanos / 1000000;
		this.nanos = excessNanos;
		if (this.millis < 0 && this.nanos > 0) {
			this.millis -= 1000;
		}
	}

	/**
	 * Rebuilding from millis keeps only whole milliseconds of nanos, so the sub-millisecond part
	 * is added back: nanos of 1234567 contributes 234567.
	 */
	public Duration plusSeconds(long seconds) {
		Duration offset = new Duration(getMillis() + seconds * 1000);
		offset.nanos += this.nanos % 1000000;
		return offset;
	}

	public Duration plus(long seconds, int nanos) {
		long newSeconds = seconds;
		int newNanos = nanos;
		// Only one carry happens here; the constructor handles any further overflow or negative
		// nanos.
		if (nanos > 999999999) {
			newSeconds += 1;
			newNanos -= 1000000000;
		}

		return new Duration(getSeconds() + newSeconds, this.nanos + newNanos);

	}

	public int compareWith(Duration offset) {
		if (offset == null) {
			throw new NullPointerException("Cannot compare Duration to null.");
		}
		if (this.millis == offset.millis) {
			if (this.nanos < offset.nanos) {
				return -1;
			} else if (this.nanos == offset.nanos) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return (this.millis < offset.millis) ? -1 : 1;
		}

	}

	public boolean equals(Object obj) {
		if (obj instanceof Duration) {
			return compareWith((Duration) obj) == 0;
		}
		return false;

	}

	public int hashCode() {
		// Low 16 bits of millis XOR nanos, since & binds tighter than ^. Equal durations have
		// equal fields and therefore equal hashes.
		return (int) (millis&0xffff ^ nanos);
	}

	public int getNanos() {
		return nanos;
	}

	public long getMillis() {
		return millis;
	}

	public long getSeconds() {
		// A negative nanos borrows one second; the constructors leave nanos non-negative.
		return millis / 1000 - (nanos < 0 ? 1 : 0);
	}

	private long appendUnit(long millis, long unit, String label,
			StringBuilder sb) {
		long num = millis / unit;
		sb.append(num);
		sb.append(label);
		return millis - num * unit;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		long millis = this.millis;
		int nanos = this.nanos;

		// The sign is printed once, so the units below are printed as magnitudes.
		if (millis < 0 || (millis == 0 && nanos < 0)) {
			sb.append("-");
			millis *= -1;
			nanos *= -1;
		}
		
		// Units print only when non-zero, so 90061000 ms gives 1d1h1m1s. Milliseconds under a
		// second appear only through nanos, and a zero duration gives an empty string.
		if (millis >= 86400000L) {
			millis = appendUnit(millis, 86400000L, "d", sb);
		}
		if (millis >= 3600000L) {
			millis = appendUnit(millis, 3600000L, "h", sb);
		}
		if (millis >= 60000) {
			millis = appendUnit(millis, 60000, "m", sb);
		}
		if (millis >= 1000) {
			millis = appendUnit(millis, 1000, "s", sb);
		}
		if (nanos > 0) {
			sb.append(nanos);
			sb.append("n");
		}
		return sb.toString();
	}
}
