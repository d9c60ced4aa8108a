/*
 * Wraps a remote Enumerator so that failures are logged instead of thrown. A failed
 * hasMoreElements reads as false, a failed nextElement reads as null, and close discards errors.
 * Each record is handed out as a LogEntryImpl.
 */
package com.zalnoren.mprm.admin.impl.log;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.log.LogEntryInfo;
import com.zalnoren.mprm.debug.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The purpose of this class is to be able to perform log entries enumeration (<code>hasMoreElements</code> and <code>nextElement</code>)
 * in try/catch envelope with processing disconnection errors.
 */
public class LogEnumerator implements Enumeration, Closeable {
	public Enumerator source;
	public static final String DEBUG_CATEGORY = "SYSTEM.LOG.ENUM";

	public LogEnumerator(Enumerator source) {
		this.source = source;
	}

	public boolean hasMoreElements() {
		try {
			return source.hasMoreElements();
		} catch (Exception e) {
			Log.error(DEBUG_CATEGORY, "Log service admin Enumeration: Error occured in hasMoreElements().");
			Log.error(DEBUG_CATEGORY, e);
			// Reporting no more elements ends the caller's loop cleanly after a disconnection
			// instead of propagating the error.
			return false;
		}
	}

	public Object nextElement() {
		LogEntryInfo result = null;
		try {
			result = (LogEntryInfo) source.nextElement();
		} catch (Exception e) {
			Log.error(DEBUG_CATEGORY, "Log service admin Enumeration: Error occured reteiving the next element.");
			Log.error(DEBUG_CATEGORY, e);
		}
		// Null covers both a failed read and a null element from the source, so callers must check
		// for it and should not expect NoSuchElementException.
		if (result == null) {
			Log.debug(DEBUG_CATEGORY, "next: NULL");
			return null;
		}
		Log.debug(DEBUG_CATEGORY, "next: " + result);
		return new LogEntryImpl(result);
	}

	public void close() throws IOException {
		try {
			// Errors on close are swallowed so that closing after a lost connection does not
			// throw.
			source.close();
		} catch (Exception e) {
		}
	}
	
}
