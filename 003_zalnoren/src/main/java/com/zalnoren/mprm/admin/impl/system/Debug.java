/*
 * Sends debug checks and messages through Log under one fixed category, so callers can test isOn
 * before building costly message text.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.debug.Log;

public class Debug {

	private static String DEBUG_CATEGORY = "ADMIN-SYSTEM";
	
	public static boolean isOn() {
		return Log.isDebugOn(DEBUG_CATEGORY, 0);
	}
	
	public static void dump(Object obj) {
		Log.debug(DEBUG_CATEGORY, obj);
	}
	
	public static void debug(Throwable t) {
		Log.debug(DEBUG_CATEGORY, t);
	}
}
