package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Represents a ServiceApplication, installed on
 * the OSGiDevice identified by the deviceId.
 *
 */
public interface ServiceApplication extends com.zalnoren.mprm.admin.genericosgi.ServiceApplication {

  /**
   * Gets the DeviceIdentifier of the device over which this
   * ServiceApplication is present.
   *
   */
  public String getDeviceId();

  /**
   * Gets the properties of the ServiceApplication
   *
   */
  public Dictionary getProperties();

  /**
   * Gets the provided by the ServiceApplication resources
   *
   */
  public Dictionary getResources();

  /**
   * Registers an EventListener to be invoked when a ServiceApplication
   * event occurs concerning the status of the specified ServiceApplication.
   *
   * @throws ManagementException
   */
  public void addServiceApplicationListener(
      ServiceApplicationListener listener) throws ManagementException;
  
  /**
   * Removes a previously registered ServiceApplicationListener
   *
   * @param listener the Listener to be removed from receiving
   *                 events about that Application
   */
  public void removeServiceApplicationListener(ServiceApplicationListener listener);
  
  /**
   * The properties of the ServiceApplication.
   */
  public static final String PROPERTIES = "properties";
  
  /**
   * The resource properties include the resources provided
   * by the ServiceApplication.
   */
  public static final String RESOURCES = "resources";
  
  /**
   * The name property. It's {@link #NAME} is "name".
   */
  public static final String NAME = "name";
  
  /**
   * The id property. It's {@link #SERVICE_ID} is "id".
   */
  public static final String SERVICE_ID = "id";
  /**
   * The state property. It's {@link #STATE} is "state".
   */
  public static final String STATE = "state";

  /**
   * The description property. It's {@link #DESCRIPTION} is "description".
   */
  public static final String DESCRIPTION = "description";


  /**
   * The version property. It's {@link #VERSION} is "version".
   */
  public static final String VERSION = "version";

}
