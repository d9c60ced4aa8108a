package com.zalnoren.mprm.admin.osgi;

/**
 * Registered listener for SoftwareComponent events
 *
 */
public interface SoftwareComponentListener {

  /**
   * Handles the events about a SoftwareComponent
   *
   * @param event
   *            instance of <code>SoftwareComponentEvent</code> which
   *            provides details about this event
   */
  public void event(SoftwareComponentEvent event);
}
