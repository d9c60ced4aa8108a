package com.zalnoren.mprm.debug;

import java.lang.reflect.Array;

/**
 * <code>LogCommunicator</code> is the base class of the log outputs used by
 * {@link com.zalnoren.mprm.debug.Log}. Subclasses implement {@link #sendLog}
 * and may override {@link #isDebugOn} and {@link #isDebugOff} to filter the
 * messages they receive.
 * 
 * @see #sendLog
 * @see #sendLog1
 * @see Log
 * @see #detailLevel
 */
public abstract class LogCommunicator {

	/**
	 * The detail levels which this communicator accepts. By default all
	 * detail levels are enabled.
	 */

	protected byte detailLevel = 127;

	/**
	 * Determines whether the logger is oriented to one thread
	 * (<code>true</code>) or it is category oriented (<code>false</code>).
	 */

	protected boolean perThread = false;

	/**
	 * The main constructor.
	 * 
	 * @param perThread
	 *            boolean value which determines whether the logger is oriented
	 *            to one thread (equivalent of perThread=true) or it is category
	 *            oriented (which is equivalent to perThread=false).
	 */
	protected LogCommunicator(boolean perThread) {
		// Replaces the field default of false; no other method here changes the mode.
		this.perThread = perThread;
	}

	/**
	 * Returns the main communicator registered in {@link Log}.
	 * 
	 * @return value of {@link Log#getMain()}
	 * @see #setMain
	 */

	protected LogCommunicator getMain() {
		// Delegates to a static accessor of Log, so every communicator reads the same main
		// communicator and this instance stores none.
		return Log.getMain();
	}

	/**
	 * Sets the main communicator registered in {@link Log}.
	 * 
	 * @param main -
	 *            the new main communicator
	 */

	protected void setMain(LogCommunicator main) {

		// Goes through Log, so the change is seen by every caller of Log, not only by this
		// instance.
		Log.setMain(main);
	}

	/**
	 * Returns the backup communicator registered in {@link Log}.
	 * 
	 * @return value of {@link Log#getBackup()}
	 * @see #setBackup
	 */

	protected LogCommunicator getBackup() {
		// Same shared lookup as getMain, for the backup communicator.
		return Log.getBackup();
	}

	/**
	 * Sets the backup communicator registered in {@link Log}.
	 * 
	 * @param backup -
	 *            the new backup communicator
	 */

	protected void setBackup(LogCommunicator backup) {

		Log.setBackup(backup);
	}

	/**
	 * Triggers {@link Log#debugStateChanged(String,byte)}.
	 * 
	 * @param category -
	 *            parameter passed to
	 *            {@link Log#debugStateChanged(String,byte)}
	 * @param state -
	 *            parameter passed to
	 *            {@link Log#debugStateChanged(String,byte)}
	 */
	protected void debugStateChanged(String category, byte state) {
		// Forwards unchanged to Log; this class keeps no state for the category.
		Log.debugStateChanged(category, state);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 */
	protected void sendLog2(String category, int level, int detailLevel,
			Object param1, Object param2) {
		// The filter runs before any formatting, so a rejected message never pays for toString
		// calls or array formatting of its parameters.
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		// Parts are joined with no separator. For example, "Opened ", 5 and null give "Opened
		// 5null".
		message.append(formatObject(param1));
		message.append(formatObject(param2));
		// The throwable is always null here; only sendLog1 passes an exception on.
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 */
	protected void sendLog3(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 * @param param4
	 *            the fourth object to be logged
	 */
	protected void sendLog4(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3, Object param4) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		message.append(formatObject(param4));
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 * @param param4
	 *            the fourth object to be logged
	 * @param param5
	 *            the fifth object to be logged
	 */
	protected void sendLog5(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3, Object param4,
			Object param5) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		message.append(formatObject(param4));
		message.append(formatObject(param5));
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 * @param param4
	 *            the fourth object to be logged
	 * @param param5
	 *            the fifth object to be logged
	 * @param param6
	 *            the sixth object to be logged
	 */
	protected void sendLog6(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3, Object param4,
			Object param5, Object param6) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		message.append(formatObject(param4));
		message.append(formatObject(param5));
		message.append(formatObject(param6));
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 * @param param4
	 *            the fourth object to be logged
	 * @param param5
	 *            the fifth object to be logged
	 * @param param6
	 *            the sixth object to be logged
	 * @param param7
	 *            the seventh object to be logged
	 */
	protected void sendLog7(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3, Object param4,
			Object param5, Object param6, Object param7) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		message.append(formatObject(param4));
		message.append(formatObject(param5));
		message.append(formatObject(param6));
		message.append(formatObject(param7));
		sendLog(category, level, message.toString(), null);
	}

	/**
	 * Logs the concatenation of the passed objects if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param param1
	 *            the first object to be logged
	 * @param param2
	 *            the second object to be logged
	 * @param param3
	 *            the third object to be logged
	 * @param param4
	 *            the fourth object to be logged
	 * @param param5
	 *            the fifth object to be logged
	 * @param param6
	 *            the sixth object to be logged
	 * @param param7
	 *            the seventh object to be logged
	 * @param param8
	 *            the eighth object to be logged
	 */
	protected void sendLog8(String category, int level, int detailLevel,
			Object param1, Object param2, Object param3, Object param4,
			Object param5, Object param6, Object param7, Object param8) {
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}

		StringBuffer message = new StringBuffer();

		message.append(formatObject(param1));
		message.append(formatObject(param2));
		message.append(formatObject(param3));
		message.append(formatObject(param4));
		message.append(formatObject(param5));
		message.append(formatObject(param6));
		message.append(formatObject(param7));
		message.append(formatObject(param8));
		sendLog(category, level, message.toString(), null);
	}

	
	/**
	 * Logs the message and exception if the message passes
	 * {@link #isDebugOn}.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @param message
	 *            the message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	protected void sendLog1(String category, int level, int detailLevel,
			String message, Throwable t) {
		// The message is passed on as given, without formatObject, so a null message reaches
		// sendLog as null.
		if (!isDebugOn(category, level, detailLevel)) {
			return;
		}
		sendLog(category, level, message, t);
	}

	/**
	 * Formats an object for logging. Arrays are shown with their component
	 * type and length, and their elements are listed if there are fewer than
	 * 50 of them.
	 */
	private String formatObject(Object o) {
		// A null argument becomes the text "null" instead of throwing.
		if (o == null) {
			return "null";
		}

		Class cls = o.getClass();

		if (!cls.isArray()) {
			return o.toString();
		}

		int len = Array.getLength(o);
		// Reserves 16 characters for the header plus 16 per element. For example, a length of 3
		// gives 64.
		StringBuffer result = new StringBuffer(16 + len * 16);
		// The header uses Class.getName of the component type. For example, new int[3] gives
		// "int[3]", and an int[][] of length 2 gives "[I[2]".
		result.append(cls.getComponentType().getName()).append('[').append(len)
				.append(']');

		// Elements are listed only for lengths 1 to 49. An empty array prints just its header,
		// such as "int[0]", and 50 or more elements print only the header. For example, {1, 2}
		// gives "int[2] = [1, 2]".
		if (len > 0 && len < 50) {
			result.append(" = [");
			// Array.get boxes primitive elements, and the recursion formats nested arrays the same
			// way.
			result.append(formatObject(Array.get(o, 0)));
			for (int i = 1; i < len; i++) {
				result.append(", ").append(formatObject(Array.get(o, i)));
			}
			result.append(']');
		}
		return result.toString();
	}

	/**
	 * Checks if debug is enabled for the current category.
	 * 
	 * @param category
	 *            the category of the check
	 * @param level
	 *            the level of the message
	 * @param detailLevel
	 *            the detail level of the message
	 * @return <code>true</code> if the message should be logged
	 */
	protected boolean isDebugOn(String category, int level, int detailLevel){
		// The default ignores its arguments and the detailLevel field, so every message reaches
		// sendLog.
		return true;
	}

	/**
	 * Checks if quiet mode is on for the current category.
	 * 
	 * @param category
	 *            the category of the check
	 * @return <code>true</code> if debug is off for the category
	 */
	protected boolean isDebugOff(String category) {
		// The default never reports quiet mode. None of the sendLog methods here call it.
		return false;
	}

	/**
	 * The method used by subclasses of LogCommunicator to output messages.
	 * 
	 * @param category
	 *            the category in which the message should be logged
	 * @param level
	 *            the level of the message
	 * @param message
	 *            the message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	protected abstract void sendLog(String category, int level, String message,
			Throwable t);

	/**
	 * Causes the LogCommunicator output any buffered data to the underlying log device.
	 */
	public void flush(){}

	/**
	 * Causes the LogCommunicator release any underlying resource.
	 */
	public void close(){}
}
