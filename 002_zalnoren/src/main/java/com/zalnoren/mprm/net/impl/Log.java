package com.zalnoren.mprm.net.impl;

import com.zalnoren.mprm.net.impl.log.be.LogImpl;

import org.osgi.framework.BundleContext;

/**
 * The log of the net layer, one per category. Its implementation, LogImpl, writes to
 * com.zalnoren.mprm.debug.Log, in a framework and standalone alike.
 */
public abstract class Log {

	/**
	 * @param bc the bundle context of the caller, null when standalone
	 * @param category the log category, e.g. "GN.NET.WSS"
	 * @param name the short name of the transport
	 */
	public static Log getLog(BundleContext bc, String category, String name) throws Exception {
		return new LogImpl(category);
	}

	public abstract void debug(String msg);

	public abstract void debug(String msg, Throwable t);

	public abstract void warning(String msg, Throwable t);

	public abstract void error(String msg, Throwable t);

	public abstract void debugArray(String msg, byte[] buf);

	public abstract void close();

	public abstract boolean isDebugOn();
}
