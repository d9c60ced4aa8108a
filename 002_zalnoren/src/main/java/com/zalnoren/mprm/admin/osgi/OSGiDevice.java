package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.genericosgi.GenericOSGiDevice;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * OSGi Device Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Device
 *
 */
public interface OSGiDevice extends GenericOSGiDevice, DeviceNode {
	/** 
	 * Attribute name for OSGi Device Id
	 */
	public static final String DEVICE_ID = "device.id";
	/** 
	 * Attribute name for OSGi Device Status
	 */
	public static final String STATUS = "status";
	/** 
	 *	Attribute name for OSGi Device Address
	 */
	public static final String DEVICE_ADDRESS = "host";
	/** 
	 * Attribute name for OSGi Device Transport needed for the connection
	 */
	public static final String TRANSPORT = "transport";
	/** 
	 * Attribute name for time of last successful setup connection
	 */
	public static final String LAST_ONLINE_TIME = "lastOnline";
	
	
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceID();
	
	
	/**
	 * Gets OSGi Device status 
	 * @return OSGi Device status
	 */
	public String getStatus();
	
	
	/**
	 * Gets OSGi Device address used for connection with remote OSGi Device 
	 * For TCP transport it is the IP address
	 * @return OSGi Device address
	 */
	public String getDeviceAddress();
	
	
	/**
	 * Gets OSGi Device transport used for connection with remote OSGi Device 
	 * @return OSGi Device transport
	 */
	public String getTransport();

	/**
	 * Gets time (when device last connected to the server in milliseconds)
	 * @return last successful setup connection
	 */
	public long getLastOnlineTime();

	/**
	 * Unregisters the device
	 * @throws ManagementException if unregister fails
	 */
	public void unregister() throws ManagementException;

	
	/**
	 * Synchronize Data Base with OSGi Device State. 
	 * @throws ManagementException if synchronization fails
	 */
	public void synchronizeDeviceState() throws ManagementException;
	
	/**
	 * Executes OSGi Console command
	 * @param command the command to execute
	 * @throws ManagementException if command fails
	 */
	public void consoleCommand (String command) throws ManagementException;
	
	/**
	 * Adds <code>OSGiDeviceListener</code>
	 * @param listener the listener to add
	 * @throws ManagementException if adding OSGiDeviceListener fails
	 */
	public void addOSGiDeviceListener(OSGiDeviceListener listener) throws ManagementException ;

	/**
	 * Removes <code>OSGiDeviceListener</code>
	 * @param listener the listener to remove
	 */
	public void removeOSGiDeviceListener(OSGiDeviceListener listener) ;

	/**
	 * Finds OSGi Bundle by Bundle location
	 * @param location The Bundle location
	 * @return <code>OSGiBundle</code> the OSGi Bundle with given location
	 * @throws ManagementException if OSGI Bundle with such location is not found
	 */
	public OSGiBundle getOSGiBundle(String location) throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for OSGi Bundles installed in Framework
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>OSGiBundle.PERSISTENTLY_STARTED</code></li>
	 *  	<li><code>OSGiBundle.START_LEVEL</code></li>
	 *  	<li><code>OSGiBundle.LOCATION</code></li>
	 *  	<li><code>OSGiBundle.BUNDLE_ID</code></li>
	 *  	<li><code>OSGiBundle.STATE</code></li>
	 *		<li><code>OSGiBundle.MANIFEST</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listOSGiBundles() throws ManagementException;
	
	/**
	 * Installs a bundle
	 * @param location the bundle location
	 * @param startBundle flag for starting bundle(true to start)
	 * @param persistentlyStarted the bundle to be started on each FW restart !!! 
	 * @param manifest the bundle manifest
	 * @return <code>OSGiBundle</code> representing the installed bundle
	 * @throws ManagementException if installing fails
	 */
	public OSGiBundle installBundle(String location, boolean startBundle, boolean persistentlyStarted, 
			String manifest) throws ManagementException;
	
	/**
	 * Installs a bundle
	 * @param location the bundle location
	 * @param startBundle flag for starting bundle(true to start)
	 * @param persistentlyStarted the bundle to be started on each FW restart !!! 
	 * @return <code>OSGiBundle</code> representing the installed bundle
	 * @throws ManagementException if installing fails
	 */
	public OSGiBundle installBundle(String location, boolean startBundle, boolean persistentlyStarted) 
			throws ManagementException;
	
	
	/**
	 * Adds <code>OSGiBundleListener</code> on the OSGi Device
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException;
	
	/**
	 * Removes  <code>OSGiBundleListener</code>
	 * @param listener the listener to remove
	 */
	public void removeOSGiBundleListener(OSGiBundleListener listener);
	
	/**
	 * Gets <code>FrameworkStartLevelManager</code> for the Device.
	 * @return <code>FrameworkStartLevelManager</code>
	 */
	public FrameworkStartLevelManager getFrameworkStartLevelManager() throws ManagementException;

	
	
	/**
	 * Get a Managed Service interface for a certain ServiceName
	 * @param serviceName the ServiceName of the Managed Service
	 * to be managed 
	 * @return <code>Service</code> the service with given ServiceName
	 * @throws ManagementException if such service is not found
	 */
	public Service getService(String serviceName) throws ManagementException;
	
	
	/**
	 * Gets <code>Enumerator</code> for Managed Services on the device
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Service.FACTORY_PID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */	
	public Enumerator listServices() throws ManagementException;
	
	/**
	 * Get a Configuration Service interface for a certain PID
	 * @param pid the PID of  The Configuration Service to be managed 
	 * @return <code>Configuration</code> the Configuration Service
	 * with given pid
	 * @throws ManagementException if such Configuration Service is not found
	 */
	public Configuration getConfiguration(String pid) throws ManagementException;
	
	/**
	 * Gets <code>Enumerator</code> for Configuration Service Instances installed 
	 * on the device. If the Configuration Factories have any configuration
	 * instance they are not included in this list
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Configuration.CONFIGURATION_PID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */	
	public Enumerator listConfigurations() throws ManagementException;

	/**
	 * Adds <code>ConfigurationListener</code> on the OSGi Configurations
	 * @param listener the listener
	 * @throws ManagementException add fails
	 */
	public void addConfigurationListener(ConfigurationListener listener)
			throws ManagementException;
	
	/**
	 * Removes <code>ConfigurationListener</code>
	 * @param listener the listener to remove
	 */
	public void removeConfigurationListener(ConfigurationListener listener);
	
	/**
	 * Get the Configuration Service Factory interface for certain factory PID
	 * @param factoryPid The factory PID
	 * @return <code>ConfigurationFactory</code> with given factory PID
	 * @throws ManagementException if such Configuration Service Factory is not found
	 */
	public ConfigurationFactory getConfigurationFactory(String factoryPid) 
			throws ManagementException;
	
	/**
	 * Gets <code>Enumerator</code> for Configuration Factories installed on the device. 
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>ConfigurationFactory.FACTORY_PID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */	
	public Enumerator listConfigurationFactories() 
			throws ManagementException;

	

	
	
	/**
	 * Finds Software Component by ID
	 * @param id  ID of the Software Component
	 * @return  the Software Component with given id
	 * @throws ManagementException if SWC with such id is not found
	 */
	public SoftwareComponent getSoftwareComponent(String id) 
			throws ManagementException;
	
	
	/**
	 * Returns <code>Enumerator</code> for Software Components installed 
	 * in Framework
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>SoftwareComponent.ID</code></li>
	 *  	<li><code>SoftwareComponent.NAME</code></li>
	 *   	<li><code>SoftwareComponent.VERSION</code></li>
	 *   	<li><code>SoftwareComponent.STATE</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listSoftwareComponents() throws ManagementException;
	
	
	/**
	 * Installs a Software component
	 * @param location the Software component location
	 * @param id ID of the component
	 * @param installOnly boolean flag 
	 * @param persistant boolean flag 
	 * @return <code>SoftwareComponent</code> representing the installed bundle
	 * @throws ManagementException if installing fails
	 */
	public SoftwareComponent installComponent(String location, String id, boolean installOnly, 
			boolean persistant) throws ManagementException;
	
		/**
	 * Adds <code>SoftwareComponentListener</code> on the OSGi SWCs
	 * @param listener the listener to add
	 * @throws ManagementException if adding SWC fails
	 */
	public void addSoftwareComponentListener(SoftwareComponentListener listener)
			throws ManagementException;
	
	/**
	 * Removes  <code>SoftwareComponentListener</code>
	 * @param listener the listener to remove
	 */
	public void removeSoftwareComponentListener(SoftwareComponentListener listener);

	
	/**
	 * Gets <code>StatusVariable</code> interface for certain Status Variable
	 * @param varId Status Variable ID
	 * @return <code>StatusVariable</code> interface for certain Status Variable
	 * @throws ManagementException if such Status Variable can not be found 
	 */
	public StatusVariable getStatusVariable(String varId) 
							throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for Status Variables
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>StatusVariable.ID</code></li>
	 *  	<li><code>StatusVariable.NAME</code></li>
	 *  	<li><code>StatusVariable.DATA_TYPE</code></li>
	 *  	<li><code>StatusVariable.GET</code></li>
	 *  	<li><code>StatusVariable.SET</code></li>
	 *  	<li><code>StatusVariable.SUBSCRIBE</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException if listing of Status Variables fails
	 */
	public Enumerator listStatusVariables() throws ManagementException;
	
	/**
	 * Adds <code>StatusVariableListener</code> on the Status Variables
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addStatusVariableListener(StatusVariableListener listener)
			throws ManagementException;
	
	/**
	 * Removes  <code>StatusVariableListener</code>
	 * @param listener the listener to remove
	 */
	public void removeStatusVariableListener(StatusVariableListener listener);

	
	/**
	 * Finds Monitor Job, created internally in the Device, by Monitor Job Id
	 * @param monitorJobId The Monitor Job Id
	 * @return <code>MonitorJob</code> the Monitor Job with given id
	 * @throws ManagementException if <code>MonitorJob</code> with such id is not found
	 */
	public MonitorJob getMonitorJob(String monitorJobId) 
			throws ManagementException;
	
	
	/**
	 * Returns <code>Enumerator</code> for Monitor Jobs installed in Device
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>MonitorJob.REPORT_COUNT</code></li>
	 *  	<li><code>MonitorJob.SCHEDULE</code></li>
	 *   	<li><code>MonitorJob.RUNNING</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listMonitorJobs() throws ManagementException;

	/**
	 * Adds a new monitoring job
	 * A MonotirGetResponse event will be fired when the monitor job gathers and delivers
	 * status information according to reportCount (count of samples of status
	 * information delivered in one response message)
	 * @param stateVarsIds Array with IDs of status variables
	 * @param reportCount count of samples of status information delivered 
	 * in one response message
	 * @return <code>MonitorJob</code> the monitor job
	 * @throws ManagementException the monitor job can  not be added because
	 *         of some error
	 */
	public MonitorJob addMonitoringJob(String [] stateVarsIds, int reportCount)
			throws ManagementException;
	
	/**
	 * Adds a new scheduled monitoring job
	 * A MonotirGetResponse event will be fired when the monitor job gathers and delivers
	 * status information according to reportCount (count of samples of status
	 * information delivered in one response message) and schedule (time in milliseconds
	 * within to collect reportCount samples for a period) 
	 * @param stateVarsIds Array with IDs of status variables
	 * @param reportCount count of samples of status information delivered 
	 * in one response message
	 * @param schedule time in milliseconds within to collect reportCount samples for a period
	 * @return <code>MonitorJob</code> the monitor job
	 * @throws ManagementException the monitor job can  not be added because
	 *         of some error
	 */
	public MonitorJob addScheduledMonitoringJob(String [] stateVarsIds, int reportCount, int schedule)
			throws ManagementException;

	
	/**
	 * Adds <code>MonitorJobListener</code> on the OSGi Monitor Jobs
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addMonitorJobListener(MonitorJobListener listener)
			throws ManagementException;
	
	/**
	 * Removes  <code>MonitorJobListener</code>
	 * @param listener the listener to remove
	 */
	public void removeMonitorJobListener(MonitorJobListener listener);
	
	/**
	 * Gets SystemProperties interface for the Device
	 * @return <code>SystemProperties</code> interface for the Device
	 * @throws ManagementException if such interface cannot be got 
	 */
	public SystemProperties getSystemProperties() throws ManagementException;
	
	/**
	 * Gets InitialProvisioningProperties interface for the Device
	 * @return <code>InitialProvisioningProperties</code> interface for the Device
	 * @throws ManagementException if such interface cannot be got 
	 */
	public InitialProvisioningProperties getInitialProvisioningProperties() throws ManagementException;
	
	/**
	 * Finds Monitorable by the ID
	 * @param id the Monitorable's ID
	 * @return <code>Monitorable</code> the Monitorable with given ID
	 * @throws ManagementException if such Monitorable is not found
	 */
	public Monitorable getMonitorable(String id) throws ManagementException;
	
	
	/**
	 * Returns <code>Enumerator</code> for Monitorables 
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Monitorable.MONITORABLE_ID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listMonitorables() throws ManagementException;
	
	
	/**
	 * Adds <code>MonitorableListener</code> on the Monitorables
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addMonitorableListener(MonitorableListener listener)
			throws ManagementException;
	
	/**
	 * Removes  <code>MonitorableListener</code>
	 * @param listener the listener to remove
	 */
	public void removeMonitorableListener(MonitorableListener listener);

	/**
	 * Gets Monitorables interface for the Device for the whole device (globally)
	 * @return <code>Monitorables</code> interface for the Device
	 * @throws ManagementException if such interface cannot be got 
	 */
	public Monitorables getMonitorables() throws ManagementException;
	
	/**
	 * Finds Software Type by the natural name of type
	 * @param name the type name
	 * @return <code>SoftwareType</code> the Software Type with given name
	 * @throws ManagementException if Software Type is not found
	 */
	public SoftwareType getSoftwareType(String name) throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for Software Types of this device
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>SoftwareType.NAME</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listSoftwareTypes() throws ManagementException;
	
	/**
	 * Finds Service Application by the ID
	 * @param applicationId the Application ID
	 * @return <code>ServiceApplication</code> the Service Application with given ID
	 * @throws ManagementException if such Service Application is not found
	 */
	public ServiceApplication getServiceApplication(String applicationId) throws ManagementException;
	
	
	/**
	 * Returns <code>Enumerator</code> for Service Applications installed 
	 * in Framework
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>ServiceApplication.ATTR_APPLICATION_ID</code></li>
	 *  	<li><code>ServiceApplication.ATTR_APPLICATION_STATE</code></li>
	 *  	<li><code>ServiceApplication.ATTR_APPLICATION_DESCRIPTION</code></li>
	 *  	<li><code>ServiceApplication.ATTR_LAST_ERROR</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listServiceApplications() throws ManagementException;
	

	/**
	 * Installs a Service Application as contained in file with name 'location'
	 * @param location the Service Application ID
	 * @param start flag for starting the application
	 * @return <code>ServiceApplication</code> representing the installed application
	 * @throws ManagementException if installing fails
	 */
	public ServiceApplication installApplication(String location, boolean start) throws ManagementException;
	
	/**
	 * Adds <code>ServiceApplicationListener</code> on the OSGi Applications
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addServiceApplicationListener(ServiceApplicationListener listener)
			throws ManagementException;
	
	/**
	 * Removes  <code>ServiceApplicationListener</code>
	 * @param listener the listener to remove
	 */
	public void removeServiceApplicationListener(ServiceApplicationListener listener);

	
	
	
	
}
