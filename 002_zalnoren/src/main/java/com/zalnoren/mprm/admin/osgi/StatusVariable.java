package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

/**
 * Represents a StatusVariable from a specified device. The constants in this
 * interface are used to access properties of the StatusVariable.
 *
 */
public interface StatusVariable {

  /**
   * Gets the DeviceIdentifier of the device over which this
   * StatusVariable is present.
   *
   */
  public String getDeviceId();
  
  /**
   * Returns the unique identifier of the StatusVariable within the scope of a OSGiDevice.
   *
   */
  public String getID();
  
  /**
   * Return the current value of the StatusVariable as a String object.
   *
   */
  public String getValue();
  
  /**
   * Returns the value type of the StatusVariable object.
   */
  public String getType();
  
  /**
   * Returns the collection method for this value.
   */
  public String getCollectionMethod();
  
  /**
   * Returns the timestamp for this value.
   */
  public String getTimestamp();
  
  /**
   * Returns the description for this value.
   */
  public String getDescription();
  
  /**
   * Tells this StatusVariable to reset itself.
   *
   * @throws ManagementException If the StatusVariable could not be resetted
   */
  public void resetVariable() throws ManagementException;
  
  /**
   * Registers the listener to receive events about changes in this StatusVariable.
   *
   * @throws ManagementException if registration fails
   */
  public void addStatusVariableListener(StatusVariableListener listener) throws ManagementException;
  
  /**
   * Unregisters a listener defined in the <code>com.zalnoren.mprm.admin.osgi.StatusVariableListener</code>
   * to receive no more events of this StatusVariable
   *
   */
  public void removeStatusVariableListener(StatusVariableListener listener);
  
  /**
   * The Status Variable ID describing a StatusVariable uniquely per device.
   */
  public static final String ID = "sv.id";
  
  /**
   * The value of the StatusVariable.
   */
  public static final String VALUE = "sv.value";
  
  /**
   * The type of the value.
   */
  public static final String TYPE = "sv.vtype";
  
  /**
   * The collection method of the value item.
   */
  public static final String COLLECTION_METHOD = "sv.cm";
  
  /**
   * The time stamp of the value.
   */
  public static final String TIMESTAMP = "sv.timestamp";
  
  /**
   * The description of the value item.
   */
  public static final String DESCRIPTION = "sv.description";
}
