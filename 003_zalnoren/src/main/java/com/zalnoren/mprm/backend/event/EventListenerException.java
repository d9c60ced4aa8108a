package com.zalnoren.mprm.backend.event;

/**
 * This exception is thrown when a listener throws an exception during event notification.
 *
 */
public class EventListenerException extends Exception {

  /**
   * Stays 0 when a constructor without a code is used, so getErrorCode cannot tell "no code" from
   * an explicit 0.
   */
  private int code;
  /**
   * Holds only one linked exception. A longer chain exists only by following getNextException from
   * each link in turn.
   */
  private EventListenerException next;

  public EventListenerException() {
    super();
  }

  /**
   * Constructs a <code>EventListenerException</code> with the specified detail
   * message.
   *
   * @param message The detail message for this <code>EventListenerException</code>.
   */
  public EventListenerException(String message) {
    super(message);
  }

  /**
   * Constructs a <code>EventListenerException</code> with the specified error code.
   *
   * @param code an error code describing the exceptional condition that caused
   *        the report
   */
  public EventListenerException(int code) {
    super();
    this.code = code;
  }

  /**
   * Constructs a <code>EventListenerException</code> with the specified error code
   * and detail message.
   *
   * @param code an error code describing the exceptional condition that caused
   *        the report
   * @param message The detail message for this <code>EventListenerException</code>.
   */
  public EventListenerException(int code, String message) {
    super(message);
    this.code = code;
  }

  /**
   * Returns the next exception chained to this <code>EventListenerException</code>,
   * or <code>null</code> if there is none.
   *
   * @return The <code>EventListenerException</code> that is chained to this one, or
   *         <code>null</code> if there is none.
   */
  public EventListenerException getNextException() {
    return this.next;
  }

  /**
   * Chains the specified exception to the exception chain of this
   * <code>EventListenerException</code>.
   *
   * @param next The <code>EventListenerException</code> to be added to the end of the chain
   */
  public void setNextException(EventListenerException next) {
    // Overwrites any exception already linked here. To append to a longer chain, call this on the
    // last link reached through getNextException.
    this.next = next;
  }

  /**
   * Specifies the error code of this <code>EventListenerException</code>.
   *
   * @return the error code of this <code>EventListenerException</code>.
   */
  public int getErrorCode() {
    return this.code;
  }
}
