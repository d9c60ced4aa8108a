package com.zalnoren.mprm.debug;

import java.io.PrintStream;

/**
 * Static log of the product. Messages go to the main {@link LogCommunicator}, or to the backup one
 * while no main is set; the backup prints to the console until another is set. Debug messages
 * pass only while {@link #debug} is on (system property <code>mprm.debug</code>), and each
 * communicator may filter further by category and detail level. The parts of a debug message are
 * joined by the communicator, so callers need not build strings that may be dropped.
 */
public class Log {

	/**
	 * The levels passed to the communicators, those of the OSGi log service.
	 */
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int DEBUG = 4;

	/**
	 * Whether debug messages are passed on.
	 */
	public static boolean debug = Boolean.getBoolean("mprm.debug");

	private static LogCommunicator main;

	private static LogCommunicator backup = new ConsoleLog();

	private final String category;

	/**
	 * A log for one category, for code that logs under a single category.
	 */
	public Log(String category) {
		this.category = category;
	}

	public void debug(Object message) {
		debug(category, message);
	}

	public void error(Object message) {
		error(category, message);
	}

	public void debugArray(String message, Object[] array) {
		debug(category, message, array);
	}

	public static LogCommunicator getMain() {
		return main;
	}

	public static void setMain(LogCommunicator communicator) {
		main = communicator;
	}

	public static LogCommunicator getBackup() {
		return backup;
	}

	public static void setBackup(LogCommunicator communicator) {
		backup = communicator;
	}

	/**
	 * Called by a communicator when it turns the debug output of a category on (state other than
	 * 0) or off; turning one on turns on {@link #debug}.
	 */
	public static void debugStateChanged(String category, byte state) {
		if (state != 0) {
			debug = true;
		}
	}

	public static boolean isDebugOn(String category, int detailLevel) {
		LogCommunicator out = out();
		return debug && out != null && out.isDebugOn(category, DEBUG, detailLevel);
	}

	public static void debug(String category, Object message) {
		if (debug) {
			send(category, DEBUG, message);
		}
	}

	public static void debug(String category, String message, Throwable t) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog1(category, DEBUG, 0, message, t);
		}
	}

	public static void debug(String category, Object p1, Object p2) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog2(category, DEBUG, 0, p1, p2);
		}
	}

	public static void debug(String category, Object p1, Object p2, Object p3) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog3(category, DEBUG, 0, p1, p2, p3);
		}
	}

	public static void debug(String category, Object p1, Object p2, Object p3, Object p4) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog4(category, DEBUG, 0, p1, p2, p3, p4);
		}
	}

	public static void debug(String category, Object p1, Object p2, Object p3, Object p4, Object p5) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog5(category, DEBUG, 0, p1, p2, p3, p4, p5);
		}
	}

	public static void debug(String category, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog6(category, DEBUG, 0, p1, p2, p3, p4, p5, p6);
		}
	}

	public static void debug(String category, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6,
			Object p7) {
		LogCommunicator out = out();
		if (debug && out != null) {
			out.sendLog7(category, DEBUG, 0, p1, p2, p3, p4, p5, p6, p7);
		}
	}

	/**
	 * Logs the message followed by the bytes, as "byte[n] = [...]" for fewer than 50 bytes.
	 */
	public static void debugArray(String category, String message, byte[] bytes) {
		debug(category, message, bytes);
	}

	/**
	 * @param message
	 *            the message, or a Throwable to log with its stack trace
	 */
	public static void error(String category, Object message) {
		send(category, ERROR, message);
	}

	public static void error(String category, String message, Throwable t) {
		LogCommunicator out = out();
		if (out != null) {
			out.sendLog1(category, ERROR, 0, message, t);
		}
	}

	/**
	 * @param message
	 *            the message, or a Throwable to log with its stack trace
	 */
	public static void warning(String category, Object message) {
		send(category, WARNING, message);
	}

	public static void warning(String category, String message, Throwable t) {
		LogCommunicator out = out();
		if (out != null) {
			out.sendLog1(category, WARNING, 0, message, t);
		}
	}

	private static void send(String category, int level, Object message) {
		LogCommunicator out = out();
		if (out != null) {
			Throwable t = message instanceof Throwable ? (Throwable) message : null;
			out.sendLog1(category, level, 0, String.valueOf(message), t);
		}
	}

	private static LogCommunicator out() {
		LogCommunicator out = main;
		return out != null ? out : backup;
	}

	/**
	 * The default backup: errors and warnings to System.err, other messages to System.out.
	 */
	private static class ConsoleLog extends LogCommunicator {

		ConsoleLog() {
			super(false);
		}

		protected void sendLog(String category, int level, String message, Throwable t) {
			PrintStream ps = level <= WARNING ? System.err : System.out;
			String name = level == ERROR ? "ERROR" : level == WARNING ? "WARNING" : "DEBUG";
			ps.println(name + " [" + category + "] " + message);
			if (t != null) {
				t.printStackTrace(ps);
			}
		}
	}
}
