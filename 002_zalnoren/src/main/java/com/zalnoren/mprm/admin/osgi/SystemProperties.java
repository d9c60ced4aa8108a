package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * The SystemProperties interface allows the management of the system properties
 * of a specific OSGiDevice.
 *
 * The System properties represent key/name pairs and their:
 * getSystemProperties() method will query the system properties
 * on a per device basis.
 *
 */
public interface SystemProperties {

  /**
   * Gets the DeviceIdentifier of the device over which this
   * SystemProperties is present.
   *
   */
  public String getDeviceId();
  
  /**
   * Gets Dictionary with the current system properties of this device
   *
   */
  public Dictionary getSystemProperties();
  
  /**
   * Sets a System property.
   *
   * @param key key of new name/value pair
   * @param value value of new name/value pair
   */
  public void setSystemProperty(String key, String value) throws ManagementException;
  
  /**
   * Removes a system property
   *
   * @param key key of the system property for removing
   */
  public void removeSystemProperty(String key) throws ManagementException;
  
  /**
   * Sets multiple system properties.
   *
   * @param props list of properties to be set to the device
   */
  public void setSystemProperties(Dictionary props) throws ManagementException;
  
  /**
   * The value for this SystemProperty is a Dictionary.
   */
  public static final String SYSTEM_PROPERTIES = "properties";
}
