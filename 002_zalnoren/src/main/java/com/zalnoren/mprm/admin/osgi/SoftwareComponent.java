package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Represents a SoftwareComponent on a OSGiDevice
 *
 */
public interface SoftwareComponent {

  /**
   * The property with name {@link #ID} can be queried to
   * retrieve the id of the SoftwareComponent.
   */
  public static final String ID = "id";
  
  /**
   * The property with name {@link #NAME} can be queried to
   * retrieve the name of the SoftwareComponent.
   */
  public static final String NAME = "name";
  
  /**
   * The property with name {@link #VENDOR} can be queried to
   * retrieve the name of the vendor of the SoftwareComponent
   */
  public static final String VENDOR = "vendor";
  
  /**
   * The property with name {@link #VERSION} can be queried to
   * retrieve the version of the SoftwareComponent
   */
  public static final String VERSION = "version";
  
  /**
   * The property with name {@link #TYPE} can be queried to
   * retrieve the type of the SoftwareComponent
   */
  public static final String TYPE = "type";
  
  /**
   * The property with name {@link #DESCRIPTION} can be queried to
   * retrieve the description of the SoftwareComponent
   */
  public static final String DESCRIPTION = "description";
  
  /**
   * The property with name {@link #PROPERTIES} can be queried to
   * retrieve the properties of the SoftwareComponent
   */
  public static final String PROPERTIES = "properties";
  
  /**
   * The property with name {@link #ACTIVE} can be queried to
   * determine the status of the SoftwareComponent
   */
  public static final String ACTIVE = "active";
  
  /**
   * Gets the DeviceIdentifier of the device over which this
   * SoftwareComponent is present.
   *
   */
  public String getDeviceId();
  
  /**
   * Gets it's id over which it is registered on this device.
   *
   */
  public String getID();
  
  /**
   * The name under which it is registered in it's SoftwareType
   *
   */
  public String getName();
  
  /**
   * The vendor name of the software component
   *
   */
  public String getVendor();
  
  /**
   * The version of the software component
   *
   */
  public String getVersion();
  
  /**
   * The SoftwareType name under which it is registered
   *
   */
  public String getType();
  
  /**
   * Gets the description of the SoftwareComponent
   *
   */
  public String getDescription();
  
  /**
   * Gets specified properties as a Dictionary
   *
   */
  public Dictionary getProperties();
  
  /**
   * Gets whether the SoftwareComponent from this device is activated
   *
   */
  public boolean getActive();
  
  /**
   * Enables or starts the SoftwareComponent
   *
   */
  public void activateComponent() throws ManagementException;
  
  /**
   * Disables or stops the SoftwareComponent on the device represented
   * by this instance.
   *
   */
  public void deactivateComponent() throws ManagementException;
  
  /**
   * Updates the SoftwareComponent on the device represented by this
   * instance.
   *
   * @param location     
   *            name for the corresponding OSGiBundle or
   *            Application Installer for this SoftwareComponent
   */
  public void updateComponent(String location) throws ManagementException;
  
  /**
   * (De)Activates the SoftwareComponent on the device represented by
   * this instance. <code>true</code> activates the component, and <code>false</code> deactivates
   * the component.
   *
   * @param enabled
   *            boolean value for activation/deactivation of the components
   */
  public void setEnabledComponent(boolean enabled) throws ManagementException;
  
  /**
   * Uninstalls the SoftwareComponent represented by this instance on the
   * device.
   *
   * @param force
   *            if true will force uninstallation
   */
  public void uninstallComponent(boolean force) throws ManagementException;
  
  /**
   * Registers for events regarding this exact SoftwareComponent
   *
   * @param listener
   *            a <code>com.zalnoren.mprm.admin.osgi.SoftwareComponentListener</code> for events from this device
   * @throws ManagementException  
   */
  public void addSoftwareComponentListener(SoftwareComponentListener listener) throws ManagementException;
  
  /**
   * Unregisters a listener defined in the <code>com.zalnoren.mprm.admin.osgi.SoftwareComponentListener</code>
   * to receive no more events over the SoftwareComponents
   *
   * @param listener a SoftwareComponentListener which should be removed
   */
  public void removeSoftwareComponentListener(SoftwareComponentListener listener);
}
