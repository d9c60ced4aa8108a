package com.zalnoren.mprm.admin.system;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception that mostly occurs during the negotiation between a Backend 
 * Server Host and Management server.
 */
public class CommunicationException 
extends IOException 
{
	/**
	 * Throwable object connected to particular CommunicationException.
	 */
	private Throwable internal;

	public CommunicationException()
	{
		super();
	}

	/**
	 * @param message message
	 */
	public CommunicationException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a CommunicationExcpetion object with a given thorwable.
	 * @param throwable associated with the new CommunicationException
	 */
	public CommunicationException(Throwable throwable)
	{
		super();
		// The wrapped throwable is kept apart from the standard cause, so getCause() stays null;
		// getMessage and printStackTrace use it instead.
		internal = throwable;
	}
	
	/**
	 * Returns the message of the wrapped throwable, if any.
	 */
	@Override
	public String getMessage()
	{
		if (internal != null) {
			// A wrapped throwable with no message still gives text through its toString.
			return internal.getMessage() != null ? internal.getMessage()
					: internal.toString();
		}
		return super.getMessage();
	}
	
  @Override
	public void printStackTrace(PrintStream s)
	{
    // Prints only the wrapped throwable's trace; the frames of this exception are not shown.
    if (internal != null) {
       internal.printStackTrace(s);
    } else {
      super.printStackTrace(s);
    }
	}

  @Override
	public void printStackTrace(PrintWriter s)
	{
    if (internal != null) {
       internal.printStackTrace(s);
    } else {
      super.printStackTrace(s);
    }
	}
}
