package com.zalnoren.mprm.admin.osgi;

/**
 * Receiver for StatusVariable events
 *
 */
public interface StatusVariableListener {

  /**
   * Handles events coming through a
   * <code>StatusVariableEvent</code> instance
   *
   */
  public void event(StatusVariableEvent event);
}
