package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.admin.osgi.ConfigurationListener;
import com.zalnoren.mprm.admin.osgi.MonitorJobListener;
import com.zalnoren.mprm.admin.osgi.MonitorableListener;
import com.zalnoren.mprm.admin.osgi.OSGiBundleListener;
import com.zalnoren.mprm.admin.osgi.OSGiDevice;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceListener;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceManager;
import com.zalnoren.mprm.admin.osgi.ServiceApplicationListener;
import com.zalnoren.mprm.admin.osgi.SoftwareComponentListener;
import com.zalnoren.mprm.admin.osgi.StatusVariableListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

/**
 * Provides functionalities for work with OSGi, software management, monitoring
 * and service application related entities. This implementation uses the
 * administration base entities which provide basic functionalities for work
 * with services.
 * 
 */
public class OSGiDeviceManagerImpl extends DeviceManagerServiceBaseImpl
		implements OSGiDeviceManager {
	/** The list of device listeners. */
	private List<OSGiDeviceListenerAdapter> osgiDeviceListeners;
	/** The list of bundle listeners. */
	private List<OSGiBundleListenerAdapter> osgiBundleListeners;
	/** The list of configuration listeners. */
	private List<ConfigurationListenerAdapter> configurationListeners;
	/** The list of software components listeners. */
	private List<SoftwareComponentListenerAdapter> softwareComponentListeners;
	/** The list of status variables listeners. */
	private List<StatusVariableListenerAdapter> statusVariableListeners;
	/** The list of monitor job listeners. */
	private List<MonitorJobListenerAdapter> monitorJobListeners;
	/** The list of monitorable listeners. */
	private List<MonitorableListenerAdapter> monitorableListeners;
	/** The list of service application listeners. */
	private List<ServiceApplicationListenerAdapter> serviceApplicationListeners;

	/**
	 * Initializes the OSGiDeviceManager.
	 * 
	 * @param deviceManager
	 *            the service to delegate all the basic device
	 *            operations (i.e. groups and devices management)
	 * @param operationManager
	 *            the operation manager service used to observe the asynchronous
	 *            operations
	 */
	public OSGiDeviceManagerImpl(DeviceManager deviceManager,
			OperationManager operationManager) {
		// The device type is handed to the base class together with the two services. Every device
		// and component call in this class goes through the inherited helpers that receive them.
		super(deviceManager, operationManager, "mprm.osgi.device");
	}

	/**
	 * Gets the OSGiDevice with the specified device id
	 * or null if none exists.
	 * @param deviceId
	 *            the id of the device to be retrieved
	 * @return the OSGiDevice with the specified device id or null if none exists
	 * @throws ManagementException
	 *             if the device cannot be retrieved
	 */
	public OSGiDevice getOSGiDevice(String deviceId)
			throws ManagementException {
		// A missing device gives null, not an exception. A new wrapper is built on every call, so
		// two lookups of the same id return distinct objects.
		DeviceNode node = this.getDeviceNode(deviceId);
		return node != null ? new OSGiDeviceImpl(this, node) : null;
	}
	/**
	 * Lists the devices that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group in which to look for OSGiDevices
	 * @param deviceFilter
	 *            the filter for the OSGiDevices
	 * @param wholeSubTree
	 *            whether to recursively look in all subtrees
	 * @return an enumerator for the OSGiDevices that matched the filter
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see OSGiDevice
	 * @see Enumerator
	 */
	public Enumerator listOSGiDevices(String parentGroupPath,
			String deviceFilter, boolean wholeSubTree)
			throws ManagementException {
		// The raw listing from listDevices is given to the enumerator along with this manager. Any
		// filter or group error surfaces from listDevices before the enumerator exists.
		return new OSGiDeviceEnumeratorImpl(this, listDevices(parentGroupPath,
				deviceFilter, wholeSubTree));
	}

	/**
	 * Registers the OSGi device to the system.
	 * 
	 * @param parentGroupPath
	 *            the name of the group
	 *            in which the device has to be registered
	 * @param osgiDeviceID
	 *            the id of the device
	 * @param provisioningProperties
	 *            the connection settings
	 * @param nodeSettings
	 *            the administration server settings
	 * @param deviceCapabilities
	 *            the device capabilities
	 * @return the registered OSGiDevice or null if no device was created
	 * @throws ManagementException
	 *             if the device cannot be registered
	 * @see OSGiDevice
	 */
	public OSGiDevice registerOSGiDevice(String parentGroupPath,
			String osgiDeviceID, Dictionary provisioningProperties,
			Dictionary nodeSettings, Dictionary deviceCapabilities)
			throws ManagementException {
		// The argument array is positional: device id, connection settings, node settings,
		// capabilities. Its order must match what the create action reads, so reordering
		// parameters or elements breaks registration.
		DeviceNode node = createDeviceCU(parentGroupPath,
				"$create.register.device", new Object[] { osgiDeviceID,
						provisioningProperties, nodeSettings,
						deviceCapabilities });
		// createDeviceCU may return null when nothing was created; that null is passed on instead
		// of wrapping it.
		return node != null ? new OSGiDeviceImpl(this, node) : null;
	}

	/**
	 * Unregisters the OSGi devices that matched the specified filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group
	 *            in which the search for devices will be performed
	 * @param deviceFilter
	 *            the filter for
	 *            the devices to be unregistered
	 * @return the operation that will finish once all the devices have been
	 *         unregistered
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation unregister(String parentGroupPath, String deviceFilter)
			throws ManagementException {
		// Unregistration destroys the matching device nodes. Completion is reported through the
		// returned operation, so the devices may still exist when this method returns.
		return destroyDevices(parentGroupPath, deviceFilter);
	}

	/**
	 * Synchronizes the state of the OSGi devices that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group in which to look for OSGiDevices
	 * @param deviceFilter
	 *            the filter for the OSGiDevices
	 * @return an operation that will finish when all the devices from the
	 *         specified groups are synchronized
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation synchronizeDeviceState(String parentGroupPath,
			String deviceFilter) throws ManagementException {
		// The sync action takes no argument, hence null.
		return invokeDeviceAction(parentGroupPath, deviceFilter,
				"$sync", null);
	}

	/**
	 * Issues console command to the OSGi devices that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group in which to look for OSGiDevices
	 * @param deviceFilter
	 *            the filter for the OSGiDevices
	 * @param commandLine
	 *            the command line to be executed
	 * @return an operation that will finish when all the devices from the
	 *         specified groups receive the command
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation consoleCommand(String parentGroupPath,
			String deviceFilter, String commandLine) throws ManagementException {
		// The command line is passed as the single action argument, without splitting or checking.
		return invokeDeviceAction(parentGroupPath, deviceFilter,
				"console.command", commandLine);
	}

	/**
	 * Adds an OSGi device listener.
	 * @param listener
	 *            the OSGi device listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * 
	 * @see OSGiDeviceListener
	 */
	public void addOSGiDeviceListener(OSGiDeviceListener listener)
			throws ManagementException {
		// The list stays null until the first listener of this kind is added.
		if (osgiDeviceListeners == null) {
			osgiDeviceListeners = new ArrayList<OSGiDeviceListenerAdapter>();
		}
		// A fresh adapter is built on every call, with null as the second argument. The contains
		// check below therefore depends on the adapter's equals, not on identity, to find a
		// listener that is already present.
		OSGiDeviceListenerAdapter adapter = new OSGiDeviceListenerAdapter(this,
				null, listener);
		// Registration happens only for an adapter not yet listed, so adding the same listener
		// again does not register it a second time.
		if (!osgiDeviceListeners.contains(adapter)) {
			osgiDeviceListeners.add(adapter);
			// Device listeners use registerDeviceListener. All the other kinds below are
			// registered against a component type string.
			registerDeviceListener(adapter);
		}
	}
	/**
	 * Removes the passed OSGi device listener from the listener list.
	 * @param listener
	 *            the OSGi device listener
	 * 
	 * @see OSGiDeviceListener
	 */
	public void removeOSGiDeviceListener(OSGiDeviceListener listener) {
		// The adapter stored at add time is looked up and used, because that instance is the one
		// that was registered. A newly built one is not.
		OSGiDeviceListenerAdapter adapter = (OSGiDeviceListenerAdapter) getListenerAdapter(
				osgiDeviceListeners, listener);
		// A listener that was never added is ignored without an exception.
		if (adapter != null) {
			osgiDeviceListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Installs the specified bundle on the matching devices.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the device belongs
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param location
	 *            the location of the bundle
	 * @param smartInstall
	 *            whether the installation is to be performed only if the
	 *            content of the package is changed
	 * @param start
	 *            whether to start the bundle after installation
	 * @param targetBundleLocation
	 *            the target location of the bundle
	 * @return the operation which finishes once the bundle has been installed
	 * @throws ManagementException
	 *             if the service fails to perform the operation
	 * 
	 * @see Operation
	 */
	public Operation installBundle(String parentGroupPath, String deviceFilter,
			String location, boolean smartInstall, boolean start,
			String targetBundleLocation) throws ManagementException {
		// Creates a bundle control unit under each matching device. The array holds location,
		// smartInstall, start and target location in that order, with the booleans autoboxed.
		return createComponentCU(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", "$create.install",
				new Object[] { location, smartInstall, start,
						targetBundleLocation });
	}

	/**
	 * Installs the specified bundle on the matching OSGi devices.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the device belongs
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param location
	 *            the location of the bundle
	 * @param smartInstall
	 *            whether the installation is to be performed only if the
	 *            content of the package is changed
	 * @param start
	 *            whether to start the bundle after installation
	 * @return the operation object that will finish when the bundle is
	 *         installed on all the devices
	 * @throws ManagementException
	 *             if the service fails to perform the operation
	 * 
	 * @see Operation
	 */
	public Operation installBundle(String parentGroupPath, String deviceFilter,
			String location, boolean smartInstall, boolean start)
			throws ManagementException {
		// Uses the same create action as the six-argument overload, but with a three-element
		// array. The target location is left out entirely rather than sent as null.
		return createComponentCU(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", "$create.install",
				new Object[] { location, smartInstall, start });
	}
	
	/**
	 * Uninstalls the OSGi bundle that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group
	 *            in which the search for devices will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param osgiBundleFilter
	 *            the filter defining which bundle to
	 *            uninstall
	 * @return an operation that will finish when
	 *         all the filtered bundles from the specified groups are uninstalled
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation uninstallBundle(String parentGroupPath,
			String deviceFilter, String osgiBundleFilter)
			throws ManagementException {
		// Uninstalling destroys the bundle control units that match osgiBundleFilter on each
		// matching device.
		return destroyComponentCU(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", osgiBundleFilter);
	}

	/**
	 * Sets the start level of the OSGi bundles that matched the specified
	 * filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search for
	 *            bundles will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param osgiBundleFilter
	 *            the filter defining which bundles
	 *            get the new start level
	 * @param startLevel
	 *            the new start level to be set
	 * @return an operation that will finish when the start levels are
	 *         set on all bundles from the specified groups
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation setStartLevel(String parentGroupPath,
			String deviceFilter, String osgiBundleFilter, int startLevel)
			throws ManagementException {
		// startLevel is autoboxed to an Integer. setFrameworkStartLevel boxes it explicitly, and
		// the value sent is the same.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", osgiBundleFilter,
				"$set.start.level", startLevel);
	}

	/**
	 * Starts the OSGi bundles that matched the specified filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search for
	 *            bundles will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param osgiBundleFilter
	 *            the filter defining which bundle
	 *            to be started
	 * @return an operation that will finish when all bundles from the specified
	 *         groups are started
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation start(String parentGroupPath, String deviceFilter,
			String osgiBundleFilter) throws ManagementException {
		// Starting takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", osgiBundleFilter,
				"start", null);
	}


	/**
	 * Stops the OSGi bundles that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for bundles will be
	 *            performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param osgiBundleFilter
	 *            the filter defining which bundle to be stopped
	 * @return an operation that will finish when the service has stopped all
	 *         bundles from the specified groups
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation stop(String parentGroupPath, String deviceFilter,
			String osgiBundleFilter) throws ManagementException {
		// Stopping takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", osgiBundleFilter,
				"stop", null);
	}

	/**
	 * Updates the OSGi bundles that matched the specified filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for bundles will be
	 *            performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param osgiBundleFilter
	 *            the filter defining which bundle to be updated
	 * @param location
	 *            the new location from which to take the bundle
	 * @param smartUpdate
	 *            if to execute the update if the location has not changed but
	 *            the package content has
	 * @return an operation that will finish when the service has updated all the
	 *         bundles from the selected groups
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation update(String parentGroupPath, String deviceFilter,
			String osgiBundleFilter, String location, boolean smartUpdate)
			throws ManagementException {
		// Location and smartUpdate go as a two-element array, location first.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle", osgiBundleFilter,
				"update", new Object[] { location,
						Boolean.valueOf(smartUpdate) });
	}


	/**
	 * Adds an OSGi bundle listener to the service.
	 * @param listener
	 *            the OSGi bundle listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * 
	 * @see OSGiBundleListener
	 */
	public void addOSGiBundleListener(OSGiBundleListener listener)
			throws ManagementException {
		if (osgiBundleListeners == null) {
			osgiBundleListeners = new ArrayList<OSGiBundleListenerAdapter>();
		}
		OSGiBundleListenerAdapter adapter = new OSGiBundleListenerAdapter(this,
				null, listener);
		if (!osgiBundleListeners.contains(adapter)) {
			osgiBundleListeners.add(adapter);
			// The type string must stay the same as the one used by the bundle operations above,
			// or the listener watches a different component type.
			registerComponentListener(adapter, "mprm.osgi.bundle");
		}
	}

	/**
	 * Removes the passed OSGi bundle listener from the listener list.
	 * @param listener
	 *            the OSGi bundle listener
	 * 
	 * @see OSGiBundleListener
	 */
	public void removeOSGiBundleListener(OSGiBundleListener listener) {
		OSGiBundleListenerAdapter adapter = (OSGiBundleListenerAdapter) getListenerAdapter(
				osgiBundleListeners, listener);
		if (adapter != null) {
			osgiBundleListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Sets the framework start level.
	 * @param parentGroupPath
	 *            the name of the group to which the search for
	 *            devices will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param startLevel
	 *            the new start level for the framework
	 * @return an operation that will finish
	 *          when the service has set a new start level for the framework on
	 *         all matching devices
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation setFrameworkStartLevel(String parentGroupPath,
			String deviceFilter, int startLevel) throws ManagementException {
		// Targets the bundle root type with a null component filter, so the action applies once
		// per matching device rather than once per bundle. The action name is the same as in
		// setStartLevel; only the component type tells the two apart.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle.root", null,
				"$set.start.level", Integer.valueOf(startLevel));
	}
	/**
	 * Sets the initial start level of newly installed bundles.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for devices will be
	 *            performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param startLevel
	 *            the default start level of the bundles
	 * 
	 * @return an operation that will finish when the service has set the
	 *         initial bundle start level on all matching devices
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * @see Operation
	 */
	public Operation setInitialBundleStartLevel(String parentGroupPath,
			String deviceFilter, int startLevel) throws ManagementException {
		// Same root type as setFrameworkStartLevel, but a different action name, so the framework
		// level and the initial bundle level are set separately.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle.root", null,
				"$set.bundle.start.level",
				Integer.valueOf(startLevel));
	}

	/**
	 * Refreshes the packages of the bundles on the matching devices.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for devices will be
	 *            performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * 
	 * @return an operation that will finish when the service has refreshed the
	 *         packages on all matching devices
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * @see Operation
	 */
	public Operation refreshPackages(String parentGroupPath,
			String deviceFilter) throws ManagementException {
		// Refreshing takes no argument and runs on the root type, once per matching device.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.bundle.root", null,
				"refresh.packages", null);
	}
	/**
	 * Removes the OSGi configurations that matched the specified filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group
	 *            in which the search for devices will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param configurationFilter
	 *            the filter defining which
	 *            configuration has to be removed
	 * @return an operation representing this asynchronous task
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * @see Operation
	 */
	public Operation removeConfiguration(String parentGroupPath,
			String deviceFilter, String configurationFilter)
			throws ManagementException {
		// Removing a configuration destroys the matched configuration control units. No action is
		// invoked on them.
		return destroyComponentCU(parentGroupPath, deviceFilter,
				"mprm.osgi.configuration", configurationFilter);
	}

	/**
	 * Changes the properties of the configurations that
	 * matched the defined filters.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for configurations
	 *            will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param configurationFilter
	 *            the filter for the configurations
	 * @param change
	 *            the properties to be added/updated/deleted
	 * @return an operation that will finish when all the configurations from the
	 *         specified groups have been changed
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation changeConfiguration(String parentGroupPath,
			String deviceFilter, String configurationFilter, Dictionary change)
			throws ManagementException {
		// The dictionary is sent unchanged. Per its description it may add, update or delete
		// properties, whereas replaceConfiguration sends $set.properties to replace them all.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.configuration", configurationFilter,
				"change.properties", change);
	}

	/**
	 * Sets the specified property with the specified value to the configurations
	 * that matched the defined filters.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for configurations
	 *            will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param configurationFilter
	 *            the filter for the configurations
	 * @param key
	 *            the property to be set
	 * @param value
	 *            the value to be set
	 * @return an operation that will finish when all the configurations from the
	 *         specified groups have been set
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation setProperty(String parentGroupPath, String deviceFilter,
			String configurationFilter, String key, String value)
			throws ManagementException {
		// Key and value go as a two-element array, key first.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.configuration", configurationFilter,
				"set.property", new Object[] { key, value });
	}

	/**
	 * Replaces the properties of the filtered configurations with the specified
	 * ones.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search for configurations
	 *            will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param configurationFilter
	 *            the filter for the configurations
	 * @param newConfiguration
	 *            the properties of the new configuration
	 * @return an operation that will finish when all the configurations from the
	 *         specified groups have been replaced
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation replaceConfiguration(String parentGroupPath,
			String deviceFilter, String configurationFilter,
			Dictionary newConfiguration) throws ManagementException {
		// The action name is the same as in setSystemProperties. Here it runs on the configuration
		// type and is selected by configurationFilter.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.configuration", configurationFilter,
				"$set.properties", newConfiguration);
	}

	/**
	 * Adds an OSGi configuration listener to the service.
	 * @param listener
	 *            the OSGi configuration listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added 
	 * @see ConfigurationListener
	 */
	public void addConfigurationListener(ConfigurationListener listener)
			throws ManagementException {
		if (configurationListeners == null) {
			configurationListeners = new ArrayList<ConfigurationListenerAdapter>();
		}
		ConfigurationListenerAdapter adapter = new ConfigurationListenerAdapter(
				this, null, listener);
		if (!configurationListeners.contains(adapter)) {
			configurationListeners.add(adapter);
			// Registered on the configuration type, not the factory type used by
			// createConfiguration.
			registerComponentListener(adapter, "mprm.osgi.configuration");
		}
	}

	/**
	 * Removes the passed OSGi configuration listener from the listener list.
	 * @param listener
	 *            the OSGi configuration listener
	 * 
	 * @see ConfigurationListener
	 */
	public void removeConfigurationListener(ConfigurationListener listener) {
		ConfigurationListenerAdapter adapter = (ConfigurationListenerAdapter) getListenerAdapter(
				configurationListeners, listener);
		if (adapter != null) {
			configurationListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Creates a configuration through the selected configuration factories with
	 * the specified configuration properties.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param configurationFactoryFilter
	 *            the filter for the selected factory
	 * @param configurationProperties
	 *            the properties of the new configuration
	 * @return an operation that will finish when all the configuration factories
	 *         from the specified groups have created new configuration, which is
	 *         given with the properties
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation createConfiguration(String parentGroupPath,
			String deviceFilter, String configurationFactoryFilter,
			Dictionary configurationProperties) throws ManagementException {
		// Runs on the factory type, so configurationFactoryFilter matches factories, not
		// configurations. Each matching factory receives the same properties.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.configuration.factory",
				configurationFactoryFilter, "create.config",
				configurationProperties);
	}

	/**
	 * Installs a software component from the specified URL onto the OSGi devices
	 * that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param resourceURL
	 *            the name of the URL from which to take the component
	 * @param componentExistingAction
	 *            what to be done if there is already such component installed on
	 *            the device
	 * @param smartInstall
	 *            whether the installation is to be performed only if the content
	 *            of the package is changed
	 * @param activate
	 *            whether to activate the component after installation
	 * 
	 * @return an operation such that it will finish when all the devices from the
	 *         specified group have installed the new components
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation installComponent(String parentGroupPath,
			String deviceFilter, String resourceURL,
			String componentExistingAction, boolean smartInstall,
			boolean activate) throws ManagementException {
		// The four arguments are positional: URL, existing-component action, smartInstall,
		// activate.
		return createComponentCU(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", "$create.install",
				new Object[] {resourceURL,
							  componentExistingAction,
							  Boolean.valueOf(smartInstall),
							  Boolean.valueOf(activate)});
	}
	/**
	 * Activates the software components for which the defined filters are
	 * satisfied.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param softwareComponentFilter
	 *            the filter for the
	 *            installed component
	 * @return an operation that will finish when all the components from the
	 *         given groups are active
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation activateComponent(String parentGroupPath,
			String deviceFilter, String softwareComponentFilter)
			throws ManagementException {
		// Activation takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", softwareComponentFilter,
				"activate", null);
	}
	/**
	 * Deactivates the software components for which the defined filters are
	 * satisfied.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param softwareComponentFilter
	 *            the filter for the
	 *            installed component
	 * @return an operation that will finish when all the components from the
	 *         given groups are deactivated
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation deactivateComponent(String parentGroupPath,
			String deviceFilter, String softwareComponentFilter)
			throws ManagementException {
		// Deactivation takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", softwareComponentFilter,
				"deactivate", null);
	}

	/**
	 * Updates the software components that matched the defined filters from
	 * the specified URL.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param softwareComponentFilter
	 *            the filter for the
	 *            software component
	 * @param resourceURL
	 *            the name of the URL from which the new component is to be
	 *            taken
	 * @return an operation that will finish when the components from
	 *         the specified groups have been updated
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation updateComponent(String parentGroupPath, String deviceFilter,
			String softwareComponentFilter, String resourceURL)
			throws ManagementException {
		// The URL is sent as a single argument, not wrapped in an array.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", softwareComponentFilter,
				"update", resourceURL);
	}

	/**
	 * Sets the specified software components as enabled or disabled.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param softwareComponentFilter
	 *            the filter for the
	 *            software component
	 * @param state
	 *            whether the components are to be enabled
	 * @return an operation that will finish when the components from the
	 *         specified groups have been enabled or disabled
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation setEnabledComponent(String parentGroupPath,
			String deviceFilter, String softwareComponentFilter, boolean state)
			throws ManagementException {

		// A single boxed flag selects enabled when true and disabled when false.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", softwareComponentFilter,
				"$set.enabled", Boolean.valueOf(state));
	}

	/**
	 * Uninstalls the components according to defined filters.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param softwareComponentFilter
	 *            the filter for the
	 *            software component
	 * @param forceUninstallRegardlessDependencies
	 *            whether to uninstall regardless of dependencies
	 * @return an operation that will finish when the components from the
	 *         specified groups have been uninstalled
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation uninstallComponent(String parentGroupPath,
			String deviceFilter, String softwareComponentFilter,
			boolean forceUninstallRegardlessDependencies)
			throws ManagementException {
		// Component removal is an action on the matched components, not a destroyComponentCU call
		// as for bundles and configurations. This lets the force flag travel with it.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.swadmin.component", softwareComponentFilter,
				"uninstall", Boolean
						.valueOf(forceUninstallRegardlessDependencies));
	}

	/**
	 * Adds a software component listener to the service.
	 * @param listener
	 *            the software component listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * @see SoftwareComponentListener
	 */
	public void addSoftwareComponentListener(SoftwareComponentListener listener)
			throws ManagementException {
		if (softwareComponentListeners == null) {
			softwareComponentListeners = new ArrayList<SoftwareComponentListenerAdapter>();
		}
		SoftwareComponentListenerAdapter adapter = new SoftwareComponentListenerAdapter(
				this, null, listener);
		if (!softwareComponentListeners.contains(adapter)) {
			softwareComponentListeners.add(adapter);
			// Registered on the same component type as the component operations above.
			registerComponentListener(adapter, "osgi.swadmin.component");
		}
	}

	/**
	 * Removes the passed software component listener from the listener list.
	 * @param listener
	 *            the software component listener
	 * 
	 * @see SoftwareComponentListener
	 */
	public void removeSoftwareComponentListener(
			SoftwareComponentListener listener) {
		SoftwareComponentListenerAdapter adapter = (SoftwareComponentListenerAdapter) getListenerAdapter(
				softwareComponentListeners, listener);
		if (adapter != null) {
			softwareComponentListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Resets the status variables that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param statusVariableFilter
	 *            the filter for the
	 *            status variables
	 * @return an operation that will finish when the status variables from the
	 *         specified groups have been reset
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation resetVariable(String parentGroupPath, String deviceFilter,
			String statusVariableFilter) throws ManagementException {
		// Resets through the status variable type, selected by filter. resetStatusVariable uses
		// the monitor type instead and passes a path as the argument.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.mntr.statusvar", statusVariableFilter,
				"sv.reset", null);
	}

	/**
	 * Adds a status variable listener to the service.
	 * @param listener
	 *            the status variable listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * @see StatusVariableListener
	 */
	public void addStatusVariableListener(StatusVariableListener listener)
			throws ManagementException {
		if (statusVariableListeners == null) {
			statusVariableListeners = new ArrayList<StatusVariableListenerAdapter>();
		}
		StatusVariableListenerAdapter adapter = new StatusVariableListenerAdapter(
				this, null, listener);
		if (!statusVariableListeners.contains(adapter)) {
			statusVariableListeners.add(adapter);
			// Registered on the status variable type, the same one that resetVariable acts on.
			registerComponentListener(adapter,
					"osgi.mntr.statusvar");
		}
	}

	/**
	 * Removes the passed status variable listener from the listener list.
	 * @param listener
	 *            the status variable listener
	 * 
	 * @see StatusVariableListener
	 */
	public void removeStatusVariableListener(StatusVariableListener listener) {
		StatusVariableListenerAdapter adapter = (StatusVariableListenerAdapter) getListenerAdapter(
				statusVariableListeners, listener);
		if (adapter != null) {
			statusVariableListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Adds monitor job to the selected devices.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param statusVariables
	 *            the paths of the status variables to be monitored
	 * @param maxNumberOfLogs
	 *            the count passed to the monitor job
	 * @return an operation that will finish once the new monitor job has been
	 *         added.
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation addMonitoringJob(String parentGroupPath,
			String deviceFilter, String[] statusVariables, int maxNumberOfLogs)
			throws ManagementException {
		// The whole paths array is one element, followed by the count. The outer array always has
		// two elements, not one per path.
		return createComponentCU(parentGroupPath, deviceFilter,
				"osgi.mntr.job",
				"$create.job", new Object[] { statusVariables,
						Integer.valueOf(maxNumberOfLogs) });
	}

	/**
	 * Adds scheduled monitor job to the selected devices.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param statusVariables
	 *            the paths of the status variables to be monitored
	 * @param schedule
	 *            the schedule of the job
	 * @param maximumNumberOfAllowedLogs
	 *            the count passed to the monitor job
	 * @return an operation that will finish when all the selected devices have
	 *         the new monitor job running
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation addScheduledMonitoringJob(String parentGroupPath,
			String deviceFilter, String[] statusVariables, int schedule,
			int maximumNumberOfAllowedLogs) throws ManagementException {
		// Three elements: paths, schedule, count. Both ints are passed through without range
		// checks.
		return createComponentCU(parentGroupPath, deviceFilter,
				"osgi.mntr.job",
				"$create.scheduledjob", new Object[] { statusVariables,
						Integer.valueOf(schedule),
						Integer.valueOf(maximumNumberOfAllowedLogs) });
	}

	/**
	 * Stops the monitoring jobs that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param monitorJobFilter
	 *            the filter for the monitor jobs
	 * 
	 * @return an operation that will finish when all the selected jobs from the
	 *         specified groups have been stopped.
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation stopMonitoringJob(String parentGroupPath,
			String deviceFilter, String monitorJobFilter)
			throws ManagementException {
		// Stopping a job destroys its control unit rather than invoking a stop action. A stopped
		// job is therefore removed, not paused.
		return destroyComponentCU(parentGroupPath, deviceFilter,
				"osgi.mntr.job", monitorJobFilter);
	}

	/**
	 * Adds a monitoring job listener to the service.
	 * @param listener
	 *            the monitoring job listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * @see MonitorJobListener
	 */
	public void addMonitorJobListener(MonitorJobListener listener)
			throws ManagementException {
		if (monitorJobListeners == null) {
			monitorJobListeners = new ArrayList<MonitorJobListenerAdapter>();
		}
		MonitorJobListenerAdapter adapter = new MonitorJobListenerAdapter(this,
				null, listener);
		if (!monitorJobListeners.contains(adapter)) {
			monitorJobListeners.add(adapter);
			// Registered on the job type that the job create and destroy calls above use.
			registerComponentListener(adapter, "osgi.mntr.job");
		}
	}

	/**
	 * Removes the passed monitoring job listener from the listener list.
	 * @param listener
	 *         the monitoring job listener
	 * @see MonitorJobListener
	 */
	public void removeMonitorJobListener(MonitorJobListener listener) {
		MonitorJobListenerAdapter adapter = (MonitorJobListenerAdapter) getListenerAdapter(
				monitorJobListeners, listener);
		if (adapter != null) {
			monitorJobListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Sets a single system property onto the OSGi devices that matched the
	 * certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param name
	 *            the name of the system property
	 * @param value
	 *            the value of the system property
	 * @return an operation that will finish when all the system properties have
	 *         been changed accordingly
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation setSystemProperty(String parentGroupPath,
			String deviceFilter, String name, String value)
			throws ManagementException {
		// System properties live on one component per device, so the component filter is null.
		// Name and value go as a two-element array, name first.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.system.props", null,
				"add.property", new Object[] { name, value });
	}

	/**
	 * Removes a single system property from the OSGi devices that matched the
	 * certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param name
	 *            the name of the system property to be removed
	 * @return an operation that will finish when the properties from the
	 *         specified groups have been removed
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation removeSystemProperty(String parentGroupPath,
			String deviceFilter, String name) throws ManagementException {
		// Only the name is sent, as a single argument, not an array.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.system.props", null,
				"remove.property", name);
	}
	/**
	 * Sets the system properties onto the OSGi devices that matched the certain
	 * filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param properties
	 *            the set of properties to be changed
	 * @return an operation that will finish when all the system properties have
	 *         been changed accordingly
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * @see Operation
	 */
	public Operation setSystemProperties(String parentGroupPath,
			String deviceFilter, Dictionary properties)
			throws ManagementException {
		// The dictionary is sent unchanged as the single argument.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.system.props", null,
				"$set.properties", properties);
	}
	/**
	 * Re-provisions the OSGi devices that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param provisioningProperties
	 *            the new connection settings
	 * @param nodeSettings
	 *            the new node settings
	 * @param deviceCapabilities
	 *            the new device capabilities
	 * @return an operation that will finish when all the devices from the
	 *         specified group have been re-provisioned
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation reprovisionOSGiDevice(String parentGroupPath,
			String deviceFilter, Dictionary provisioningProperties,
			Dictionary nodeSettings, Dictionary deviceCapabilities)
			throws ManagementException {
		// The same three dictionaries as registerOSGiDevice, in the same order but without the
		// device id. The action runs once per matching device on the provisioning type.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.osgi.provisioning.props", null,
				"reprovision", new Object[] {
						provisioningProperties, nodeSettings,
						deviceCapabilities });
	}

	/**
	 * Adds a monitorable listener to the service.
	 * @param listener
	 *            the monitorable listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * @see MonitorableListener
	 */
	public void addMonitorableListener(MonitorableListener listener)
			throws ManagementException {
		if (monitorableListeners == null) {
			monitorableListeners = new ArrayList<MonitorableListenerAdapter>();
		}
		MonitorableListenerAdapter adapter = new MonitorableListenerAdapter(this,
				null, listener);
		if (!monitorableListeners.contains(adapter)) {
			monitorableListeners.add(adapter);
			// Registered on the monitorable type, which no operation in this class creates or
			// invokes.
			registerComponentListener(adapter, "osgi.mntr.monitorable");
		}
	}

	/**
	 * Removes the passed monitorable listener from the listener list.
	 * @param listener
	 *            the monitorable listener
	 * 
	 * @see MonitorableListener
	 */
	public void removeMonitorableListener(MonitorableListener listener) {
		MonitorableListenerAdapter adapter = (MonitorableListenerAdapter) getListenerAdapter(
				monitorableListeners, listener);
		if (adapter != null) {
			monitorableListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}

	/**
	 * Turns on/off status variable events for a given status variable.
	 * @param parentGroupPath
	 *            the name of the group in which to look for OSGi devices
	 * @param deviceFilter
	 *            the filter matching the parent device
	 * @param statusVarPath
	 *            the path of the status variable whose events are to be switched
	 * @param state
	 *            turn on/off status variable events.
	 * @return the operation which will complete when the request is finished
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * @see Operation
	 */
	public Operation switchStateVarEvents(String parentGroupPath,
			String deviceFilter, String statusVarPath, boolean state)
			throws ManagementException {
		// Targets the monitor type with a null filter. The status variable is chosen by
		// statusVarPath inside the arguments, followed by the boxed flag.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.mntr.mntrs", null,
				"switch.events", new Object[] { statusVarPath,
						Boolean.valueOf(state) });
	}

	/**
	 * Resets status variables that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group in which to look for OSGi devices
	 * @param deviceFilter
	 *            the filter matching the parent device
	 * @param statusVarPath
	 *            the status variable path or status variable node filter
	 * @return an operation that will complete when the status variables are
	 *         reset on the selected devices.
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation resetStatusVariable(String parentGroupPath,
			String deviceFilter, String statusVarPath)
			throws ManagementException {
		// The path, or node filter, goes as the single argument. The component filter stays null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"osgi.mntr.mntrs", null,
				"reset", statusVarPath);
	}

	/**
	 * Installs an OSGi service application with the given id.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param serviceId
	 *            the ID of the OSGi service application
	 * @param start
	 *            whether to activate the service application after it is installed
	 * @return the operation which will complete when the services are installed
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation installApplication(String parentGroupPath,
			String deviceFilter, String serviceId, boolean start)
			throws ManagementException {
		// Service id first, then the boxed start flag.
		return createComponentCU(parentGroupPath, deviceFilter,
				"mprm.gwcu.service.application",
				"$create.install", new Object[] { serviceId,
						Boolean.valueOf(start) });
	}

	/**
	 * Uninstalls the service applications that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param serviceApplicationFilter
	 *            the filter for the service applications
	 * @return the operation which will complete when the services are uninstalled
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation uninstallApplication(String parentGroupPath,
			String deviceFilter, String serviceApplicationFilter)
			throws ManagementException {
		// Uninstalling destroys the matched service application control units.
		return destroyComponentCU(parentGroupPath, deviceFilter,
				"mprm.gwcu.service.application",
				serviceApplicationFilter);
	}

	/**
	 * Updates the service applications that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param serviceApplicationFilter
	 *            the filter for the service applications
	 * @return the operation which will complete when the services are updated
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation updateApplication(String parentGroupPath,
			String deviceFilter, String serviceApplicationFilter)
			throws ManagementException {
		// Updating takes no argument, unlike bundle and component updates, which send a location.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.gwcu.service.application",
				serviceApplicationFilter, "update", null);
	}

	/**
	 * Starts the service applications that matched the certain filter.
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param serviceApplicationFilter
	 *            the filter for the service applications
	 * @return the operation which will complete when the services are started
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation startApplication(String parentGroupPath,
			String deviceFilter, String serviceApplicationFilter)
			throws ManagementException {
		// Starting takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.gwcu.service.application",
				serviceApplicationFilter, "start", null);
	}

	/**
	 * Stops the service applications that matched the certain filter.
	 * 
	 * @param parentGroupPath
	 *            the name of the group to which the search will be performed
	 * @param deviceFilter
	 *            the filter for the devices
	 * @param serviceApplicationFilter
	 *            the filter for the service applications
	 * @return the operation which will complete when the services are stopped
	 * @throws ManagementException
	 *             if the passed group path has no matching group
	 * 
	 * @see Operation
	 */
	public Operation stopApplication(String parentGroupPath,
			String deviceFilter, String serviceApplicationFilter)
			throws ManagementException {
		// Stopping takes no argument, hence null.
		return invokeComponentCuAction(parentGroupPath, deviceFilter,
				"mprm.gwcu.service.application",
				serviceApplicationFilter, "stop", null);
	}

	/**
	 * Adds a service application listener to the service.
	 * @param listener
	 *            the service application listener
	 * @throws ManagementException
	 *             if the registered listener cannot be added
	 * @see ServiceApplicationListener
	 */
	public void addServiceApplicationListener(
			ServiceApplicationListener listener) throws ManagementException {
		if (serviceApplicationListeners == null) {
			serviceApplicationListeners = new ArrayList<ServiceApplicationListenerAdapter>();
		}
		ServiceApplicationListenerAdapter adapter = new ServiceApplicationListenerAdapter(
				this, null, listener);
		if (!serviceApplicationListeners.contains(adapter)) {
			serviceApplicationListeners.add(adapter);
			// Registered on the same service application type that the operations above use.
			registerComponentListener(adapter,
					"mprm.gwcu.service.application");
		}
	}

	/**
	 * Removes the passed service application listener from the listener list.
	 * @param listener
	 *           the service application listener
	 * 
	 * @see ServiceApplicationListener
	 */
	public void removeServiceApplicationListener(
			ServiceApplicationListener listener) {
		ServiceApplicationListenerAdapter adapter = (ServiceApplicationListenerAdapter) getListenerAdapter(
				serviceApplicationListeners, listener);
		if (adapter != null) {
			serviceApplicationListeners.remove(adapter);
			unregisterListener(adapter);
		}
	}
}
