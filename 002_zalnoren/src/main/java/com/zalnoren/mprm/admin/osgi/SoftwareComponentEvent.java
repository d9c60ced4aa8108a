package com.zalnoren.mprm.admin.osgi;

/**
 * Represents an event about a SoftwareComponent.
 *
 */
public interface SoftwareComponentEvent {

  /**
   * The SoftwareComponent is added. The details can be obtained at
   * <code>getSoftwareComponent()</code>
   *
   */
  public static final int EVENT_SOFTWARE_COMPONENT_ADDED = 1;
  
  /**
   * The SoftwareComponent has been unregistered for that device.
   * Therefore <code>getSoftwareComponent()</code> returns
   * <code>null</code>
   *
   */
  public static final int EVENT_SOFTWARE_COMPONENT_REMOVED = 2;
  
  /**
   * Event about a SoftwareComponent which changes one
   * of its property
   *
   */
  public static final int EVENT_SOFTWARE_COMPONENT_CHANGED = 3;
  
  /**
   * Returns the type of event, which occurred. The following event types are possible:
   * <ul>
   *   <li><code>EVENT_SOFTWARE_COMPONENT_ADDED</code></li>
   *   <li><code>EVENT_SOFTWARE_COMPONENT_REMOVED</code></li>
   *   <li><code>EVENT_SOFTWARE_COMPONENT_CHANGED</code></li>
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
   * Gets the ID of the SoftwareComponent to which this event
   * relates.
   *
   */
  public String getSoftwareComponentId();
  
  /**
   * If the event was not <code>EVENT_SOFTWARE_COMPONENT_REMOVED</code>
   * then it returns the SoftwareComponent instance, which was added or changed,
   * otherwise it returns null
   *
   */
  public SoftwareComponent getSoftwareComponent();
  
  /**
   * Returns the changed property name. Otherwise, or if this
   * is a new SoftwareComponent, the method returns null
   *
   */
  public String getChangedAttribute();
}
