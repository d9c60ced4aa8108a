package com.zalnoren.mprm.gateway.appagent;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <code>ApplicationManagementException</code> is general exception that indicates a problem
 * which have happened during remote application management process.
 *
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent
 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo
 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplication
 */
public class ApplicationManagementException extends Exception {

	/** 
	 * Exception caused by TCP connection problem.
	 */
	public static final int CONNECTION_ERROR           = 8201;

    /** 
     * Exception caused by the inability of aggregator server to respond for 
     * some time period.
     */
	public static final int NO_RESPONSE_FROM_SERVER    = 8202; 

	/** 
     * Exception caused by incorrect respond sent by aggregator server.
     */
	public static final int BAD_RESPONSE_FROM_SERVER   = 8203;

	/** 
     * Exception caused by missing MPRM Connection Agent.
     */
	public static final int MPRM_CONNECTION_AGENT_MISSING = 8205;
	

	// AppAgent exceptions.
	
	/** 
     * Exception caused by invalid request sent by aggregator server.
     */
	public static final int UNRECOGNIZED_REQUEST = 8401; 

	// Plugin and other AppAgent errors
	
	/** No availible plugin which suits to the application */
	public static final int NO_RESPONSIBLE_PLUGIN          =8801;

	/** Exception caused by missing component on the server side */
	public static final int CONTENT_FILE_NOT_FOUND         =8802;

	/** Exception caused by the application specified by service, not available */
	public static final int APPLICATION_DOES_NOT_EXIST     =8803;

	/** Exception caused by the application deleting during the current operation */
	public static final int APPLICATION_DELETED            =8804;

	/** App installation problem */
	public static final int APPLICATION_INSTALL_ERROR      =8805;

	/** App starting problem */
	public static final int APPLICATION_START_ERROR        =8806;

	/** App stopping problem */
	public static final int APPLICATION_STOP_ERROR         =8807;

	/** App uninstallation problem */
	public static final int APPLICATION_UNINSTALL_ERROR    =8808;

	/** App update problem */
	public static final int APPLICATION_UPDATE_ERROR       =8809;

		
	/**
	 * Error code of the current exception 
	 */
	private int code;
	
	private Throwable originalException;

	/**
	 * Constructs ApplicationManagementException with the given error code
	 */
	public ApplicationManagementException(int errorCode) {
		code = errorCode;
	}

	/**
	 * Constructs ApplicationManagementException with the given error code and
	 * error message
	 */
	public ApplicationManagementException(int errorCode, String message) {
		super(message);
		code = errorCode;
	}

	public ApplicationManagementException(int errorCode, Throwable exception) {
        super(exception.getMessage());
		code = errorCode;
		originalException = exception;
	}

	/**
	 * Returns error code of the current exception
	 */
	public int getErrorCode() {
		return code;
	}

	/**
	 * Returns current exception log message
	 */
	public String getMessage() {
        if (originalException != null) {
            return originalException.getMessage() != null ? originalException.getMessage() : originalException
                    .toString();
        } else {
            return super.getMessage();
        }
	}

	/**
	 * Prints the error code followed by the stack trace of the original
	 * exception, if any, otherwise of this one
	 */
	public void printStackTrace(PrintStream paramPrintStream) {
		paramPrintStream.println("Error code [" + code + "] ");
		if (originalException != null) {
			originalException.printStackTrace(paramPrintStream);
		} else {
			super.printStackTrace(paramPrintStream);
		}
	}

	public void printStackTrace(PrintWriter paramPrintWriter) {
		paramPrintWriter.println("Error code [" + code + "] ");
		if (originalException != null) {
			originalException.printStackTrace(paramPrintWriter);
		} else {
			super.printStackTrace(paramPrintWriter);
		}
	}

	/** Returns String representation of the message */
	public String toString() {
		return "Error code [" + code + "] " + getMessage();
	}

    public Throwable getOriginal() {
        return originalException;
    }

}
