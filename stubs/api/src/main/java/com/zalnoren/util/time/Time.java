package com.zalnoren.util.time;

/**
 * Stand-in for the maker's API (com.zalnoren.util.time): the clock that durations are measured
 * with. A tick is a millisecond of the system clock.
 */
public class Time {

	public static long getTick() {
		return System.currentTimeMillis();
	}
}
