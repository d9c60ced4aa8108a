package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.debug.Log;

/**
 * Debugging helper class for logging the communication errors. This class is
 * package private and is for internal use only.
 *  
 */
public class Debug {
    
    /** The log category used for all messages. */
    private static final String DEBUG_CATEGORY = "REMOTE-ADMIN";

    /**
     * Use to determine if the debugging is enabled whether the objects and
     * method calls to be generated prior calling the log.
     * 
     * @return <code>true</code> if yes and <code>false</code> otherwise.
     */
    static boolean isOn() {
        // Always true, so every block guarded by this check in callers runs and builds its log
        // strings.
        return true;
    }

    /**
     * Prints the specified object in a dump manner.
     * 
     * @param obj the specified object.
     */
    static void dump(Object obj) {
        // Same category and level as debug(), so dumps and debug lines appear together.
        Log.debug(DEBUG_CATEGORY, obj);
    }
    
    /**
     *  Prints some debugging info with log level DEBUG.
     * @param obj the <b>String</b> or <b>Throwable</b> with debugging info.
     */
    static void debug(Object obj) {
        Log.debug(DEBUG_CATEGORY, obj);
    }

    /**
     * Error level. Used for failures with no more specific handling.
     */
    static void error(Throwable t) {
        Log.error(DEBUG_CATEGORY, t);
    }

    static void warning(Object obj) {
        Log.warning(DEBUG_CATEGORY, obj);
    }

}
