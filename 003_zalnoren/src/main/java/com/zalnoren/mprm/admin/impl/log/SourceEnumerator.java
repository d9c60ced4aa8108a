/*
 * Applies the same error handling as LogEnumerator to log source names, which are passed through
 * as plain strings without wrapping. A failed hasMoreElements reads as false, a failed nextElement
 * reads as null, and close discards any error.
 */
package com.zalnoren.mprm.admin.impl.log;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The purpose of this class is to be able to perform log source enumeration (<code>hasMoreElements</code> and <code>nextElement</code>)
 * in try/catch envelope with processing disconnection errors.
 */
public class SourceEnumerator implements Enumeration, Closeable {
	public Enumerator source;
	public static final String DEBUG_CATEGORY = "SYSTEM.LOG.ENUM";

	public SourceEnumerator(Enumerator source) {
		this.source = source;
	}

	public boolean hasMoreElements() {
		try {
			return source.hasMoreElements();
		} catch (Exception e) {
			Log.error(DEBUG_CATEGORY, "Log service admin Enumeration: Error occured in hasMoreElements().");
			Log.error(DEBUG_CATEGORY, e);
			// Returning false lets an iteration loop stop quietly when the connection fails
			// mid-way.
			return false;
		}
	}

	public Object nextElement() {
		String result = null;
		try {
			// The cast assumes the source yields strings; a ClassCastException is caught below
			// like any other error and yields null.
			result = (String) source.nextElement();
		} catch (Exception e) {
			Log.error(DEBUG_CATEGORY, "Log service admin Enumeration: Error occured reteiving the next element.");
			Log.error(DEBUG_CATEGORY, e);
		}
		if (result == null) {
			Log.debug(DEBUG_CATEGORY, "next: NULL");
			return null;
		}
		Log.debug(DEBUG_CATEGORY, "next: " + result);
		return result;
	}

	public void close() throws IOException {
		try {
			// Errors are ignored so that close never throws, even after a disconnection.
			source.close();
		} catch (Exception e) {
		}
	}

}
