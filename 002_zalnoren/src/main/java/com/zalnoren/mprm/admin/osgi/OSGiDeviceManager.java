package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;

/**
 * The OSGiDeviceManager provides management operations for management agents.
 * It performs management operations with OSGi devices like getting information about
 * OSGi devices and registering or disposing an OSGi device with the Device Management Service.
 * It is used by the management agents to register new OSGi devices with the Device Management
 * Service or to unregister them.
 *
 * All operations which are provided by this interface are asynchronous.
 * Asynchronous means that the method returns immediately and the result is received via a Listener.
 * An action method of this Interface, invoking a management operation on the managed OSGi device,
 * e.g. setStartLevel(), is none-blocking, and all notifications,
 * including error messages, are delivered only over the Listener. An Exception is thrown
 * by such an action method only, if the action method itself fails and is not able to invoke
 * the main operation on the managed device.
 *
 * @see com.zalnoren.mprm.admin.osgi.OSGiDeviceListener
 */
public interface OSGiDeviceManager {

  /**
   * Gets the specified OSGiDevice instance.
   *
   * @return com.zalnoren.mprm.admin.osgi.OSGiDevice the OSGiDevice with the specified deviceId
   * @param deviceId the ID of the device to get
   * @throws ManagementException if the device can not be found in the repository
   */
  public OSGiDevice getOSGiDevice(String deviceId) throws ManagementException;
  
  /**
   * Lists the devices which match the specified filter, the filter is an <code>RFC 1960</code>
   * specified search filter. If the recursive flag is set to true, then the all further OSGiDevice's
   * controlled by this one are returned as well, either directly attached to the device or
   * to other devices controlled by this one. If the recursive flag is set to false then only
   * directly controlled devices match the filter and will be returned.
   *
   * @return com.zalnoren.mprm.data.Enumerator the Enumerator for the OSGiDevice-Elements
   * @param filter <code>RFC 1960</code> specified filter to match the devices over.
   *               If the filter is <code>null</code> the call will return all
   *               devices, otherwise those ones which match the filter
   * @param deviceId ID of the device, which children are requested. If <code>null</code>
   *                   entire repository tree is traversed
   * @param recursive flag which determines if only direct children are to be returned
   *                  false, or if entire tree should be traversed: true
   * @throws ManagementException
   */
  public Enumerator listOSGiDevices(String filter, String deviceId, boolean recursive) throws ManagementException;
  
  /**
   * Activates a new OSGiDevice.
   * The response is asynchronous as well.
   *
   * @param installer the Bundle which wraps the product specific device
   *                  provisioning functionality, see the <code>ProvisioningProperties</code>
   *                  interface for details
   * @param deviceId ID of the device to activate
   * @param prov set of properties to activate the device. These properties have the structure
   *             defined in the <code>ProvisioningProperties</code> part.
   * @param constants set of constants to activate the device. These properties have
   *                  the structure defined in the <code>ProvisioningConstants</code> part.
   * @param credentials set of properties to logon the device. These properties have
   *                    the structure defined in the <code>DeviceCredentials</code> part.
   * @throws ManagementException an error occurred activating the device
   */
  public OSGiDevice registerOSGiDevice(
    String installer, String deviceId, java.util.Dictionary prov,
    java.util.Dictionary constants, java.util.Dictionary credentials) throws ManagementException;
  
  /**
   * Requests disposal of previously activated device.
   * The response is asynchronous as well.
   *
   * @param installer the Bundle which wraps the product specific device
   *                  provisioning functionality, see the <code>ProvisioningProperties</code>
   *                  interface for details
   * @param deviceId ID of the OSGi device or device group for which
   *                 an disposal request should be sent (unregister)
   * @throws ManagementException an error occurred requesting disposal for the device(s)
   */
  public Operation unregister(String installer, String deviceId) throws ManagementException;
  
  /**
   * Tries to synchronize the status of the specified device. It can be
   * applied to an OSGiDevice groups as well.
   *
   * @param installer the Bundle which wraps the product specific device
   *                  provisioning functionality, see the <code>ProvisioningProperties</code>
   *                  interface for details
   * @param deviceId ID of the device to be synchronized
   * @throws ManagementException
   */
  public Operation synchronizeDeviceState(String installer, String deviceId) throws ManagementException;

  /**
   * Sends console command to the specified device or device group.
   *
   * @param command the console command to be executed on the OSGiDevice
   * @throws ManagementException if the console command can not be sent
   *                               to the device
   */
  public Operation consoleCommand(String deviceId, String cuType, String command) throws ManagementException;
  
  /**
   * Registers a listener for receiving events about devices represented by com.zalnoren.mprm.admin.osgi.OSGiDevice
   *
   * @param listener the OSGiDeviceListener to be registered for
   *                 events on OSGi devices
   */
  public void addOSGiDeviceListener(OSGiDeviceListener listener) throws ManagementException;
  
  /**
   * Unregisters a listener for events concerning devices represented by com.zalnoren.mprm.admin.osgi.OSGiDevice
   *
   * @param listener the OSGiDeviceListener to be unregistered
   */
  public void removeOSGiDeviceListener(OSGiDeviceListener listener);

  /**
   * Installs an OSGiBundle on the specified device(s)
   *
   * @param startLevel the start level for installing
   * @param start flags that determine what will be done with
   *              the bundle after install: true to start it
   * @param refresh starts references if version if overwritten. This is
   *                applicable when versions are overwritten only
   * @throws ManagementException failed to install the bundle
   */
  public Operation installBundle(String deviceId, String cuType, String url, boolean start, boolean refresh, String startLevel) throws ManagementException;
  
  /**
   * Installs an OSGiBundle on the specified device(s)
   *
   * @param url a String URL that identifies the bundle to be installed
   * @param start flags that determine what will be done with
   *              the bundle after install: true to start it
   * @param refresh starts references if version if overwritten. This is
   *                applicable when versions are overwritten only
   * @throws ManagementException failed to install the bundle
   */
  public Operation installBundle(String deviceId, String cuType, String url, boolean start, boolean refresh) throws ManagementException;
  
  /**
   * Uninstalls OSGiBundle from the specified device(s)
   *
   * @param identifier ID of the OSGiBundle to be uninstalled
   * @throws ManagementException failed to initiate removement of the bundle
   */
  public Operation uninstallBundle(String deviceId, String cuType, String identifier) throws ManagementException;
  
  /**
   * Sets start level for specified bundle on specified device
   *
   * @param identifier the ID of the OSGiBundle
   * @param startLevel the new start level of the specified bundle
   * @throws ManagementException failed to initiate changing the start level
   */
  public Operation setStartLevel(String deviceId, String cuType, String identifier, int startLevel) throws ManagementException;
  
  /**
   * Starts OSGiBundle on the specified device(s)
   *
   * @param identifier ID of the OSGiBundle, which should be started
   * @throws ManagementException failed to initiate starting the bundles
   */
  public Operation start(String deviceId, String cuType, String identifier) throws ManagementException;
  
  /**
   * Stops OSGiBundle on the specified device(s)
   *
   * @param identifier ID of the OSGiBundle, which should be stopped
   * @throws ManagementException failed to stop the bundles
   */
  public Operation stop(String deviceId, String cuType, String identifier) throws ManagementException;
  
  /**
   * Updates OSGiBundle on the specified device(s)
   *
   * @param identifier ID of the OSGiBundle which should be updated
   * @param url a String URL that identifies the bundle to update
   * @param refresh true if bundle's references should be refreshed
   * @throws ManagementException failed to initiate updating the bundle
   */  
  public Operation update(String deviceId, String cuType, String identifier, String url, boolean refresh) throws ManagementException;
  
  /**
   * Registers a listener for receiving OSGiBundle events.
   *
   * @param listener OSGiBundleListener for receiving events
   * @throws ManagementException an error occurred registering for this events
   */
  public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException;
  
  /**
   * Unregisters a listener for events about OSGiBundles
   *
   * @param listener the OSGiBundleListener to be removed
   */
  public void removeOSGiBundleListener(OSGiBundleListener listener);
  
  /**
   * Sets framework start level on specified device(s)
   *
   * @param startLevel the new framework's start level
   * @throws ManagementException failed to initiate changing the framework start level
   */
  public Operation setFrameworkStartLevel(String deviceId, String cuType, int startLevel) throws ManagementException;
  
  /**
   * Sets initial OSGiBundle's start level on specified device(s)
   *
   * @param startLevel the new initial bundle start level
   * @throws ManagementException failed to initiate setting the initial bundle start level
   */
  public Operation setInitialBundleStartLevel(String deviceId, String cuType, int startLevel) throws ManagementException;
  
  /**
   * Refreshes the packages on the specified device(s).
   *
   * @throws ManagementException failed to initiate refreshing the packages
   */
  public Operation refreshPackages(String deviceId, String cuType) throws ManagementException;
  
  /**
   * Removes OSGi Configuration from the specified device(s). The configuration can be reactivated
   * later only by creating a new configuration with the same <code>pid</code>
   *
   * @param pid persistent identifier of the Configuration for removement
   * @throws ManagementException non-existing Configuration, or an invalid <code>pid</code> values
   */
  public Operation removeConfiguration(String deviceId, String cuType, String pid) throws ManagementException;
  
  /**
   * Changes the properties of the OSGi configuration specified by the <code>pid</code>
   * parameter on the specified device(s). This change will affect only the properties and
   * leave unchanged properties not listed as parameters.
   *
   * @param pid persistent identifier of the Configuration which is going to change
   * @param changes the changes to the current configuration in a Dictionary structure,
   *                which could be empty
   * @throws ManagementException non-existing Configuration, or an invalid <code>pid</code> values
   */
  public Operation changeConfiguration(String deviceId, String cuType, String pid, java.util.Dictionary changes) throws ManagementException;
  
  /**
   * Changes the properties of the OSGi configuration specified by the <code>pid</code>
   * parameter on the specified device(s). This change will affect only the property specified
   * by name and data arguments.
   *
   * @param pid persistent identifier of the Configuration which is going to change
   * @param name name of the property which is going to change
   * @param data the new value for this property
   * @throws ManagementException non-existing Configuration, or an invalid <code>pid</code> values
   */
  public Operation setProperty(String deviceId, String cuType, String pid, String name, String data) throws ManagementException;
  
  /**
   * Replaces the properties of the OSGi configuration with these specified
   * in the <code>configuration</code> parameter on the specified device(s).
   *
   * @param pid persistent identifier of the Configuration which is going to update
   * @param configuration a new Dictionary of configuration properties in a Dictionary structure
   * @throws ManagementException non-existing Configuration, or an invalid <code>pid</code> values
   */
  public Operation replaceConfiguration(String deviceId, String cuType, String pid, java.util.Dictionary configuration) throws ManagementException;
  
  /**
   * Registers a listener to receive events about configuration changes.
   *
   * @param listener the ConfigurationListener which should be registered
   *                 for receiving configuration events
   * @throws ManagementException if registration fails
   */
  public void addConfigurationListener(ConfigurationListener listener) throws ManagementException;
  
  /**
   * Removes a previously registered ConfigurationListener.
   *
   * @param listener the ConfigurationListener to be removed
   */
  public void removeConfigurationListener(ConfigurationListener listener);
  
  /**
   * Creates Configuration with a Dictionary of initial properties on
   * specified device(s). The call is asynchronous: the return
   * of the operation does not guarantee that the Configuration is active.
   *
   * @param factorypid the ID of the ConfigurationFactory parent to the Configuration to be created
   * @param configuration new Dictionary of configuration properties for that Configuration
   * @throws ManagementException exception on management operation execution
   */
  
  public Operation createConfiguration(String deviceId, String cuType, String factorypid, java.util.Dictionary configuration) throws ManagementException;
  
  /**
   * Asynchronous operation for installing new SoftwareComponent on the specified device(s).
   *
   * @param cuId identifier of the SoftwareType for the new SoftwareComponent
   * @param name the symbolic name of the new SoftwareComponent, can be the location URL
   *             of the component or some other value for identification of the component
   * @param local set to <code>true</code> if this component should be locally installed for the
   *              device.
   * @param manual <code>true</code> will start the SoftwareComponent automatically
   *               after the installation is completed.
   * @throws ManagementException
   */
  public Operation installComponent(String deviceId, String cuType, String cuId, String name, boolean local, boolean manual) throws ManagementException;
  
  /**
   * Starts the specified SoftwareComponent on the specified device(s).
   *
   * @param cuId identifier of the SoftwareComponent
   * @throws ManagementException
   */
  public Operation activateComponent(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Stops the specified SoftwareComponent on the specified device(s).
   *
   * @param cuId identifier of the SoftwareComponent
   * @throws ManagementException
   */
  public Operation deactivateComponent(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Installs SoftwareComponent from new location and removes the old
   * one with the specified identifier.
   *
   * @param cuId identifier of the SoftwareComponent
   * @param name symbolic name of the SoftwareComponent
   * @throws ManagementException
   */
  public Operation updateComponent(String deviceId, String cuType, String cuId, String name) throws ManagementException;
  
  /**
   * (De)Activate SoftwareComponent on the specified device(s).
   *
   * @param cuId identifier of the SoftwareComponent
   * @param active <code>true</code> activates the
   *               component, <code>false</code> otherwise
   * @throws ManagementException
   */
  public Operation setEnabledComponent(String deviceId, String cuType, String cuId, boolean active) throws ManagementException;
  
  /**
   * Removes the specified SoftwareComponent on the specified device(s).
   *
   * @param cuId identifier of the SoftwareComponent
   * @param force should this component be forced or not
   * @throws ManagementException
   */
  public Operation uninstallComponent(String deviceId, String cuType, String cuId, boolean force) throws ManagementException;
  
  /**
   * Registers listener for events about SoftwareComponents.
   *
   * @param listener {@link SoftwareComponentListener} instance implemented
   *                 for receiving events
   * @throws ManagementException
   */
  public void addSoftwareComponentListener(SoftwareComponentListener listener) throws ManagementException;
  
  /**
   * Removes {@link SoftwareComponentListener} instance for this events.
   *
   * @param listener {@link SoftwareComponentListener} for removal
   */
  public void removeSoftwareComponentListener(SoftwareComponentListener listener);
  
  /**
   * Tries to reset the specified StatusVariable on the specified device(s). The
   * possibility of success of this operation depends on the specification of the
   * implementation.
   *
   * @param cuId ID of the StatusVariable
   * @throws ManagementException If the StatusVariable could not be resetted
   * @see com.zalnoren.mprm.admin.osgi.StatusVariable#resetVariable()
   */
  public Operation resetVariable(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Registers the listener to receive events about StatusVariable's on the managed
   * OSGi device(s).
   *
   * @param listener the StatusVariableListener for receiving events over StatusVariable(s)
   * @throws ManagementException if registration fails
   */
  public void addStatusVariableListener(StatusVariableListener listener) throws ManagementException;
  
  /**
   * Removes the StatusVariableListener
   *
   * @param listener the Listener which will be removed
   */
  public void removeStatusVariableListener(StatusVariableListener listener);
  
  /**
   * Adds a new MonitoringJob for StatusVariable to a specified deviceId every defined
   * in the MASecs interval of milliseconds.
   *
   * @param deviceId ID of the device or device group where to create the MonitoringJob
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId IDs of the StatusVariables for which the job should be created
   * @param intervalMASecs interval of execution of the monitoring job in MASecs
   * @throws ManagementException
   */         
  public Operation addMonitoringJob(String deviceId, String cuType, String[] cuId, int intervalMASecs) throws ManagementException;
  
  /**
   * Adds a new MonitoringJob for StatusVariable to a specified deviceId every defined
   * in the MASecs interval of milliseconds. The MonitoringJob will execute after
   * <em>scheduleMASecs</em> of milliseconds.
   *
   * @param deviceId ID of the device or device group where to create the MonitoringJob
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId IDs of the StatusVariables for which the job should be created
   * @param intervalMASecs interval of execution of the monitoring job in MASecs
   * @param scheduleMASecs time in MASecs before running this MonitoringJob
   * @throws ManagementException
   */
  public Operation addScheduledMonitoringJob(String deviceId, String cuType, String[] cuId, int intervalMASecs, int scheduleMASecs) throws ManagementException;
  
  /**
   * Handles communication for removing the MonitoringJob with the specified ID.
   *
   * @param deviceId ID of the device over which to perform the operation
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param jobId ID of the MonitoringJob to be stopped
   * @throws ManagementException if such a job does not exist
   */
  public Operation stopMonitoringJob(String deviceId, String cuType, String jobId) throws ManagementException;
  
  /**
   * Registers listener for events about jobs in the MPRM.
   *
   * @param listener listener for receiving events
   * @throws ManagementException
   */     
  public void addMonitorJobListener(MonitorJobListener listener) throws ManagementException;
  
  /**
   * Removes listener for events about jobs.
   *
   * @param listener the Listener for MonitorJobs to remove
   */
  public void removeMonitorJobListener(MonitorJobListener listener);
  
  /**
   * Sets a System property for the specified device groups.
   *
   * @param deviceId identifier of the device for which this operation should be executed
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param key name of the system property
   * @param value details of the value
   * @throws ManagementException
   */
  public Operation setSystemProperty(String deviceId, String cuType, String key, String value) throws ManagementException;
  
  /**
   * Removes a System property from the specified deviceId's.
   *
   * @param deviceId identifier of the device for which this operation should be executed
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param key name of the System property
   * @throws ManagementException
   */
  public Operation removeSystemProperty(String deviceId, String cuType, String key) throws ManagementException;
  
  /**
   * Sets system properties to the specified device's.
   *
   * @param deviceId identifier of the device for which this operation should be executed
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param props the System properties for setting
   * @throws ManagementException
   */
  public Operation setSystemProperties(String deviceId, String cuType, java.util.Dictionary props) throws ManagementException;
  
  /**
   * Re-activates managed device with different properties.
   *
   * @param deviceId the device which is reinitialized
   * @param prov new Provisioning properties of the device
   * @param user credentials of the device
   * @param local the initial constants for the device
   * @throws ManagementException
   */
  public Operation reprovisionOSGiDevice(String deviceId, String cuType, java.util.Dictionary prov, java.util.Dictionary local, java.util.Dictionary user) throws ManagementException;
  
  /**
   * Registers listener for events about Monitorables.
   *
   * @param listener {@link MonitorableListener} instance implemented
   *                 for receiving events
   * @throws ManagementException
   */
  public void addMonitorableListener(MonitorableListener listener) throws ManagementException;
  
  /**
   * Removes {@link MonitorableListener} instance for this events.
   *
   * @param listener {@link MonitorableListener} for removal
   */
  public void removeMonitorableListener(MonitorableListener listener);
  
  /**
   * Enables or disables transmission of events for specific StatusVariable.
   *
   * @param deviceId identifier of the device over which to execute this operation
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param id ID of the Value item over which to execute the operation
   * @param enable true to enable events false to disable     
   * @throws ManagementException
   */
  public Operation switchStateVarEvents(String deviceId, String cuType, String id, boolean enable) throws ManagementException;
  
  /**
   * Tries to reset the specified StatusVariable. The possibility of success of this operation
   * depends on the specification of the implementation.
   *
   * @param deviceId the ID of the device(s) where the StatusVariable can be found
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId ID of the StatusVariable to be reset
   * @throws ManagementException If the StatusVariable could not be resetted
   * @see com.zalnoren.mprm.admin.osgi.StatusVariable#resetVariable()
   */
  public Operation resetStatusVariable(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Installs a ServiceApplication to the specified device identified by the deviceId.
   *
   * @param deviceId the ID of the device(s) where the ServiceApplication is to be installed
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param name the name of the ServiceApplication to be installed, a Bundle identifier or url
   * @param start true to start the application after install, false otherwise
   * @throws ManagementException if the ServiceApplication installation fails      
   */
  public Operation installApplication(String deviceId, String cuType, String name, boolean start) throws ManagementException;
  
  /**
   * Uninstalls the specified ServiceApplication to the specified device identified by the deviceId.
   *
   * @param deviceId the ID of the device(s) where the ServiceApplication is to be uninstalled
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId ID of the ServiceApplication to be uninstalled
   * @throws ManagementException if the ServiceApplication uninstall fails      
   */
  public Operation uninstallApplication(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Updates the specified ServiceApplication on the specified device identified by the deviceId.
   *
   * @param deviceId the ID of the device(s) where the ServiceApplication is to be updated
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId ID of the ServiceApplication to be updated
   * @throws ManagementException if the ServiceApplication update fails
   */
  public Operation updateApplication(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Starts the specified ServiceApplication on the specified device identified by the deviceId.
   *
   * @param deviceId the ID of the device(s) where the ServiceApplication can be found
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId ID of the ServiceApplication to be started
   * @throws ManagementException if the ServiceApplication cannot be started
   */
  public Operation startApplication(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Stops the specified ServiceApplication on the specified device identified by the deviceId.
   *
   * @param deviceId the ID of the device(s) where the ServiceApplication can be found
   * @param cuType type of the control unit(s) over which to perform the operations
   * @param cuId ID of the ServiceApplication to be stopped
   * @throws ManagementException if the ServiceApplication cannot be stopped
   */
  public Operation stopApplication(String deviceId, String cuType, String cuId) throws ManagementException;
  
  /**
   * Registers a listener for events over the ServiceApplications.
   *
   * @param listener the ServiceApplicationListener instance to be registered
   * @throws ManagementException if the listener registration fails      
   */
  public void addServiceApplicationListener(ServiceApplicationListener listener) throws ManagementException;
  
  /**
   * Removes the specified ServiceApplicationListener from listening for events concerning the application deployment.
   *
   * @param listener the ServiceApplicationListener for removal   
   */
	public void removeServiceApplicationListener(ServiceApplicationListener listener);
}
