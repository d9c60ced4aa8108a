package com.zalnoren.mprm.net.impl.log.be;

import com.zalnoren.mprm.net.impl.Log;

/**
 * <code>Log</code> implementation delegating to <code>com.zalnoren.mprm.debug.Log</code>. 
 */
public class LogImpl extends Log {
	
	/**
	 * The log category. 
	 */
	private final String category;
	
	/**
	 * Creates a <code>LogImpl</code> for a particular category.
	 * 
	 * @param category
	 *            the log category.
	 */
	public LogImpl(String category) {
		// The category tags every message passed to the shared static log.
		this.category = category;
	}

	/**
	 * Debug message printed.
	 * 
	 * @param msg
	 *            debug message.
	 */
	public void debug(String msg) {
		// All methods delegate unchanged. Only the category is added to each call.
		com.zalnoren.mprm.debug.Log.debug(category, msg);
	}

	/**
	 * Debug message printed.
	 * 
	 * @param msg
	 *            debug message.
	 * @param t
	 *            the thrown exception.
	 */
	public void debug(String msg, Throwable t) {
		com.zalnoren.mprm.debug.Log.debug(category, msg, t);
	}

	/**
	 * The method prints non critical information.
	 * 
	 * @param msg
	 *            warning message.
	 * @param t
	 *            the thrown exception.
	 */
	public void warning(String msg, Throwable t) {
		com.zalnoren.mprm.debug.Log.warning(category, msg, t);
	}

	/**
	 * Log critical information.
	 * 
	 * @param msg
	 *            error message.
	 * @param t
	 *            the thrown exception.
	 */
	public void error(String msg, Throwable t) {
		com.zalnoren.mprm.debug.Log.error(category, msg, t);
	}

	/**
	 * Debug message printed.
	 * 
	 * @param msg
	 *            debug message.
	 * @param buf
	 *            byte[] to be printed.
	 */
	public void debugArray(String msg, byte[] buf) {
		com.zalnoren.mprm.debug.Log.debugArray(category, msg, buf);
	}

	/**
	 * Close log. Does nothing.
	 */
	public void close() {		
	}

	/**
	 * @return true if the debug flag is on
	 */
	public boolean isDebugOn() {
		// This is the static flag of the shared log, so it is the same for every category and
		// every instance.
		return com.zalnoren.mprm.debug.Log.debug;
	}

}
