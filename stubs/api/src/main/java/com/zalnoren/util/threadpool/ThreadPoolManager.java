package com.zalnoren.util.threadpool;

/**
 * Stand-in for the maker's API (com.zalnoren.util.threadpool): the thread pool service.
 */
public interface ThreadPoolManager {

	/**
	 * Runs the job on a pooled thread that carries the given name while it runs.
	 */
	public void execute(Runnable job, String name);
}
