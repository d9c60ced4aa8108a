package com.zalnoren.mprm.rac;

/**
 * <code>ConnectionListener</code> interface
 * should be implemented in order to process connection events.
 */
public interface ConnectionListener {
  /**
   * Event type indicating that the connection to the server is lost.
   */
  int EVENT_DISCONNECTED = 1;

  /**
   * Event type indicating that a connection is established.
   */
  int EVENT_RECONNECTED = 2;

  /**
   * This method is called when a connection event occurs.
   * @param event the reason for the event, that is one of the EVENT constants.
   */
  void event(int event);
}
