package com.zalnoren.admin.framework;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *	This Exception class encapsulates all exceptions and errors in the communication between the Gateway and the Client. Because of it's nature, this
 * class is also being used to hold information about the server-side exception.
 */
public class GatewayException extends Exception {
	/**
	 * May be null; then the printStackTrace methods print nothing at all, not even this
	 * exception's own trace.
	 */
	private Throwable base;
	
	/**
	 * Constructs a Gateway Exception using a specific exception and message.
	 * @param t the exception that caused the Gateway Exception to be thrown in the first place.
	 * @param message the message to display along with the exception.
	 */
	public GatewayException(Throwable t, String message) {
		super(message);
		base = t;
	}

	/**
	 * Prints the stack trace of the underlying base exception.
	 */
	public void printStackTrace() {
		// Only the cause's trace is printed; this exception's own frames and message never appear.
		if (base != null)
			base.printStackTrace();
	}
		
	/**
	 * Prints the stack trace of the underlying base exception.
	 * @param pw the PrintWriter to use for printing.
	 */
	public void printStackTrace(PrintWriter pw) {
		if (base != null)
			base.printStackTrace(pw);
	}

	/**
	 * Prints the stack trace of the underlying base exception.
	 * @param ps the PrintStream to use for printing.
	 */
	public void printStackTrace(PrintStream ps) {
		if (base != null)
			base.printStackTrace(ps);
	}
	
	/**
	 * Gets the message from the underlying base exception in case there is no
	 * message for this Gateway Exception.
	 * @return this exception's message, or the base exception's message if this one is empty.
	 */
	public String getMessage() {
		String res = super.getMessage();
		// An empty message counts as missing, so the cause's message is used instead.
		if ((res == null || res.length() == 0) && base != null)
			res = base.getMessage();
		return res;
	}
	
}
