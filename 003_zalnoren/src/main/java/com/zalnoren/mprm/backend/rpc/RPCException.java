package com.zalnoren.mprm.backend.rpc;

import com.zalnoren.mbs.services.pmp.PMPException;

/**
 * This exception could be thrown if an error occurs during remote method call.
 * 
 */
public class RPCException extends PMPException {

  private RPCException nextException;

  private String       hostId;

  private Object       result;

  /**
   * Constructs an empty <code>RPCException</code>.
   */
  public RPCException() {
    // The cast selects the String-message constructor of the superclass, with no detail message.
    super((String) null);
  }

  /**
   * Constructs an <code>RPCException</code> with the specified detail message.
   * 
   * @param message the detail message.
   */
  public RPCException(String message) {
    super(message);
  }

  public RPCException(Exception basicException) {
    // The wrapped exception's message becomes this one's detail message; a null argument throws
    // NullPointerException here.
    this(basicException.getMessage(), basicException);
  }

  public RPCException(Throwable wrapped) {
    // Throwables that are not Exceptions, such as Errors, get no basic exception, but initCause
    // still records them as the cause.
    super(wrapped.getMessage(), wrapped instanceof Exception ? (Exception) wrapped : null);
    initCause(wrapped);
  }

  /**
   * Constructs a <code>RPCException</code> with the specified detail message and
   * basic exception.
   * 
   * @param message the detail message.
   * @param basicException the basic exception.
   */
  public RPCException(String message, Exception basicException) {
    super(message, basicException);
    initCause(basicException);
  }

  public Exception getBasicException() {
    Exception basicException = super.getBasicException();
    // Never returns null: falls back to this exception when no basic exception was given.
    return basicException == null ? this : basicException;
  }

  public RPCException getNextException() {
    return nextException;
  }

  /**
   * Gets the results that have been successfully received so far.
   */
  public Object getPartialResult() {
    return result;
  }

  public String getHostId() {
    return hostId;
  }

  public void setNextException(RPCException nextException) {
    this.nextException = nextException;
  }

  public void setPartialResult(Object result) {
    this.result = result;
  }
}
