package com.zalnoren.mprm.admin.impl.cup;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The exception thrown when an invoked operation cannot be executed 
 * fully or at all. The original stack trace is carried as a byte stream. 
 * The message property should explain why the operation has 
 * failed. The message property does not carry any structured information and 
 * therefore it should not be parsed to determine subcodes.
 */
public class CUPException extends RuntimeException {
	protected static final long serialVersionUID = -3387516993124229948L;
	
	String message;
	byte[] stackTrace;
	
	/**
	 * The message is kept in its own field, not passed to the superclass, so getMessage and
	 * getLocalizedMessage return it.
	 */
	public CUPException( String msg, byte[] serTrace ){
		this.message = msg;
		this.stackTrace = serTrace;
	}	
	
	public String getMessage() {
		return this.message;
	}
	
	public String getLocalizedMessage() {
		return this.message;
	}
	
	public void printStackTrace(){
		this.printStackTrace( new PrintStream( System.err ) );
	}
	
	public void printStackTrace(PrintStream ps){
		// The carried trace bytes are written unchanged; if they are null or the write fails, only
		// the message line is printed.
		if (this.stackTrace != null){
			try {
				ps.write(this.stackTrace);
				return;
			} catch (IOException e) {
			}
		}
		ps.println(this.message + " No stack trace available.");
	}
	
	/**
	 * No local trace is recorded, so the carried bytes are the only trace this exception has.
	 */
	public Throwable fillInStackTrace() {
		return this;
	}
}
