package com.zalnoren.mprm.admin.osgi;

/**
 * Represents a listener for events about ServiceApplications.
 *
 */
public interface ServiceApplicationListener {

  /**
   * Handles the ServiceApplicationEvent object
   *
   * @param event the ServiceApplicationEvent
   */
  public void event(ServiceApplicationEvent event);
}
