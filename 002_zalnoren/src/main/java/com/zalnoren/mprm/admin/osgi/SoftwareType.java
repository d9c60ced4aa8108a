package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Represents a SoftwareType on an OSGiDevice. A SoftwareType is a category of components.
 *
 */
public interface SoftwareType {

  /**
   * Gets the DeviceIdentifier of the device over which this
   * SoftwareType is present.
   *
   */
  public String getDeviceId();
  
  /**
   * Gets the id of the SoftwareType on the OSGiDevice
   *
   */
  public String getIdentifier();
  
  /**
   * Gets the name of the SoftwareType
   */
  public String getName();
  
  /**
   * Lists the SoftwareComponent's
   * for this SoftwareType
   *
   */
  public Enumerator listSoftwareComponents() throws ManagementException;
  
  /**
   * The SoftwareType id is the device unique identifier of the
   * SoftwareType.
   */
  public static final String IDENTIFIER = "id";
  
  /**
   * The SoftwareType name.
   */
  public static final String NAME = "name";
}
