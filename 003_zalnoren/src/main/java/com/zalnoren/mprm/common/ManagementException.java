package com.zalnoren.mprm.common;

/**
 * A checked exception for failures of the management API: a missing service factory, a closed
 * connection, or a remote call that failed (then it wraps the cause).
 */
public class ManagementException extends Exception {

  public ManagementException() {
  }

  public ManagementException(String message) {
    super(message);
  }

  public ManagementException(Throwable cause) {
    super(cause);
  }
}
