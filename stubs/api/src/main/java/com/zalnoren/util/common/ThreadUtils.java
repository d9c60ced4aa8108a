package com.zalnoren.util.common;

/**
 * Stands in for the maker's util.common API: thread creation.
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
