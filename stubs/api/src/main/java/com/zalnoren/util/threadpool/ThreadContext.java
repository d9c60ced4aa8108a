package com.zalnoren.util.threadpool;

/**
 * Stand-in for the maker's API (com.zalnoren.util.threadpool): a pool thread that tells which job
 * it is running.
 */
public interface ThreadContext {

	/**
	 * @return the job the thread runs now
	 */
	public Runnable getRunnable();
}
