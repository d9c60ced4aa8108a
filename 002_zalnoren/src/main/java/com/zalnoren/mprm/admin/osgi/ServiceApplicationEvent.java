package com.zalnoren.mprm.admin.osgi;

/**
 * Defines service application event.
 *
 */
public interface ServiceApplicationEvent {

  /**
   * The ServiceApplication is registered for a specific device.
   *
   */
  public static final int EVENT_SERVICE_APPLICATION_ADDED = 1;
  
  /**
   * The ServiceApplication is unregistered for a specific device.
   *
   */
  public static final int EVENT_SERVICE_APPLICATION_REMOVED = 2;
  
  /**
   * A property of the ServiceApplication has changed
   *
   */
  public static final int EVENT_SERVICE_APPLICATION_CHANGED = 3;
  
  /**
   * Returns the type of event, which occurred. The following
   * event types are possible:
   * <ul>
   *  <li><code>EVENT_SERVICE_APPLICATION_ADDED</code></li>
   *  <li><code>EVENT_SERVICE_APPLICATION_REMOVED</code></li>
   *  <li><code>EVENT_SERVICE_APPLICATION_CHANGED</code></li>
   * </ul>
   *
   */
  public int getEventType();
  
  /**
   * Gets the Identifier of the OSGiDevice to which
   * this event relates.
   *
   */
  public String getOSGiDeviceId();
  
  /**
   * Gets the ID of the ServiceApplication to which this event
   * relates.
   *
   */
  public String getServiceApplicationId();
  
  /**
   * If the event was not <code>EVENT_SERVICE_APPLICATION_REMOVED</code>
   * then it returns the new ServiceApplication instance, which was added or changed,
   * otherwise it returns null
   *
   */
  public ServiceApplication getServiceApplication();
  
  /**
   * Returns the changed property name. Otherwise, or if this
   * is a new Application, the method returns <code>null</code>
   *
   */
  public String getChangedAttribute();
}
