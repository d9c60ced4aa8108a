package com.zalnoren.mprm.admin.osgi;

/**
 * Event occurred when a status variable is changed on the device side
 *
 */
public interface StatusVariableEvent {

  /**
   * A StatusVariable has been registered for a specific device.
   * <code>getStatusVariable()</code> returns the new StatusVariable
   *
   */
  public static final int EVENT_STATUS_VARIABLE_ADDED = 1;
  
  /**
   * The StatusVariable has been unregistered for that device.
   * <code>getStatusVariable()</code> returns null
   *
   */
  public static final int EVENT_STATUS_VARIABLE_REMOVED = 2;
  
  /**
   * A property of the StatusVariable has been changed
   *
   */
  public static final int EVENT_STATUS_VARIABLE_CHANGED = 3;
  
  /**
   * Returns the type of event, which occurred. The following event types are possible:
   * <ul>
   * <li><code>EVENT_STATUS_VARIABLE_ADDED</code></li>
   * <li><code>EVENT_STATUS_VARIABLE_REMOVED</code></li>
   * <li><code>EVENT_STATUS_VARIABLE_CHANGED</code></li>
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
   * Gets ID of the StatusVariable to which this event
   * relates.
   *
   */
  public String getStatusVariableId();
  
  /**
   * If the event was not <code>EVENT_STATUS_VARIABLE_REMOVED</code>
   * then it returns the StatusVariable instance, which was added or changed,
   * otherwise it returns null
   *
   */
  public StatusVariable getStatusVariable();
  
  /**
   * Returns the changed property name. Otherwise, or if this
   * is a new StatusVariable, the method returns null
   *
   */
  public String getChangedAttribute();
}
