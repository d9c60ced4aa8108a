package com.zalnoren.util.common;

/**
 * Stand-in for the maker's API (com.zalnoren.util.common): thread creation.
 */
public class ThreadUtils {

	/**
	 * @param group the thread group, or null for the current one
	 * @return the new thread, not started
	 */
	public static Thread createThread(ThreadGroup group, Runnable target, String name) {
		return new Thread(group, target, name);
	}
}
