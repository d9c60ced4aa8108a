/*
 * Presents one managed OSGi device as a Java bean that is backed by a device control unit.
 * Device-level getters read named state variables, and device-level actions invoke named
 * operations on that unit. Each component lookup asks the base class for a control unit of a fixed
 * type name and id and wraps it in the matching Impl class, while each list method wraps every
 * control unit of one type in a typed enumerator. Install and create methods pass a creation
 * action and an ordered argument array to createComponentCU. Listener methods keep one lazily
 * created adapter list per kind, register new adapters with the base class, and unregister them on
 * removal.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.genericosgi.GenericOSGiDeviceListener;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.Configuration;
import com.zalnoren.mprm.admin.osgi.ConfigurationFactory;
import com.zalnoren.mprm.admin.osgi.ConfigurationListener;
import com.zalnoren.mprm.admin.osgi.FrameworkStartLevelManager;
import com.zalnoren.mprm.admin.osgi.InitialProvisioningProperties;
import com.zalnoren.mprm.admin.osgi.MonitorJob;
import com.zalnoren.mprm.admin.osgi.MonitorJobListener;
import com.zalnoren.mprm.admin.osgi.Monitorable;
import com.zalnoren.mprm.admin.osgi.MonitorableListener;
import com.zalnoren.mprm.admin.osgi.Monitorables;
import com.zalnoren.mprm.admin.osgi.OSGiBundle;
import com.zalnoren.mprm.admin.osgi.OSGiBundleListener;
import com.zalnoren.mprm.admin.osgi.OSGiDevice;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceListener;
import com.zalnoren.mprm.admin.osgi.Service;
import com.zalnoren.mprm.admin.osgi.ServiceApplication;
import com.zalnoren.mprm.admin.osgi.ServiceApplicationListener;
import com.zalnoren.mprm.admin.osgi.SoftwareComponent;
import com.zalnoren.mprm.admin.osgi.SoftwareComponentListener;
import com.zalnoren.mprm.admin.osgi.SoftwareType;
import com.zalnoren.mprm.admin.osgi.StatusVariable;
import com.zalnoren.mprm.admin.osgi.StatusVariableListener;
import com.zalnoren.mprm.admin.osgi.SystemProperties;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.ArrayList;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

/**
 * State reads go through queryStateVar and operations through invoke, both inherited from
 * DeviceCUBaseImpl. Each component accessor builds a new wrapper on every call, so two calls with
 * the same id return distinct objects over the same control unit.
 */
public class OSGiDeviceImpl extends DeviceCUBaseImpl implements OSGiDevice {
    
    /*** Listeners */
    private List<OSGiDeviceListenerAdapter> osgiDeviceListeners;
    /**
     * Each adapter list stays null until its add method runs for the first time. An adapter enters
     * its list only when contains reports no equal adapter already there, and it is registered in
     * that same step.
     */
    private List<OSGiBundleListenerAdapter> osgiBundleListeners;
    private List<ConfigurationListenerAdapter> configurationListeners;
    private List<SoftwareComponentListenerAdapter> softwareComponentListeners;
    private List<StatusVariableListenerAdapter> statusVariableListeners;
    private List<MonitorJobListenerAdapter> monitorJobListeners;
    private List<MonitorableListenerAdapter> monitorableListeners;
    private List<ServiceApplicationListenerAdapter> serviceApplicationListeners;
    
    
    /**
     * Creates a new OSGi device bean for existing OSGi device
     * 
     * @param manager the device manager service
     * @param cu the device node
     */
    public OSGiDeviceImpl(DeviceManagerServiceBaseImpl manager, DeviceNode cu) {
        // The manager and the node go to the base class, which supplies dmService together with
        // the query, invoke and control-unit lookup helpers used throughout this class.
        super(manager, cu);
    }
    
  /****************************** START DEVICE CU ********************************/
    public String getDeviceID() {
        // State variables come back as Object and are cast directly, so a value that is not a
        // String would throw ClassCastException here and in the other String getters.
        return (String) queryStateVar("device.id");
    }

    /**
     * @return the device status
     */
    public String getStatus() {
        // Reads the state variable named status, which is distinct from the transport and host
        // values read below.
        return (String) queryStateVar("status");
    }

    public String getDeviceAddress() {
        return (String) queryStateVar("host");
    }

    public String getTransport() {
        return (String) queryStateVar("transport");
    }

    public long getLastOnlineTime() {
        // The value goes through DeviceManagerServiceBaseImpl.toLong instead of a cast, so the
        // primitive long result is derived from whatever object the state variable holds.
        return DeviceManagerServiceBaseImpl.toLong(queryStateVar("lastOnline"));
    }

    public void unregister() throws ManagementException {
        // Operations are invoked by name with a single argument, and $destroy and $sync take none,
        // so null is passed in that slot.
        invoke("$destroy", null);
    }

    public void synchronizeDeviceState() throws ManagementException {
        invoke("$sync", null);
    }

    public void consoleCommand(String commandLine) throws ManagementException {
        // The command line is passed through unchanged as the only argument of the console.command
        // operation.
        invoke("console.command", commandLine);
    }
    
    public void addOSGiDeviceListener(OSGiDeviceListener listener) throws ManagementException {
        if(osgiDeviceListeners == null) {
        	// The list is created on first use, so a device that never gets a listener of this
        	// kind never allocates one.
        	osgiDeviceListeners = new ArrayList<>();
        }
        // A new adapter is built on every call, and contains uses the adapter's equals, so whether
        // a repeated listener is skipped depends on how CUListenerAdapterBase defines equality.
        OSGiDeviceListenerAdapter adapter = new OSGiDeviceListenerAdapter(dmService, this, listener);
        if(!osgiDeviceListeners.contains(adapter)) {
        	osgiDeviceListeners.add(adapter);
            // Device-level events are registered for this instance only, whereas the component
            // listeners below are registered by component type name.
            registerListenerForThisInstance(adapter);
        }
    }
    
    public void removeOSGiDeviceListener(OSGiDeviceListener listener) {
        // The adapter is found through the wrapped listener rather than rebuilt, so the same
        // object that was registered is the one removed and unregistered.
        OSGiDeviceListenerAdapter adapter = (OSGiDeviceListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(osgiDeviceListeners, listener);
        if(adapter != null) {
        	osgiDeviceListeners.remove(adapter);
            // The adapter leaves the local list first and is unregistered afterwards, which keeps
            // the list and the registrations matching once the call returns.
            unregisterListener(adapter);
        }
    }
    public void addGenericOSGiDeviceListener(GenericOSGiDeviceListener listener) throws ManagementException {
    }
    public void removeGenericOSGiDeviceListener(GenericOSGiDeviceListener listener) {
    }
    /****************************** END DEVICE CU ****************************/
    
    @Override
    public OSGiBundle getOSGiBundle(String bundleLocation) throws ManagementException {
        // The bundle location serves as the instance id within type mprm.osgi.bundle, and an
        // unknown location yields null rather than an exception.
        ControlUnit cu = getCUInstance("mprm.osgi.bundle", bundleLocation);
        return cu != null ? new OSGiBundleImpl(this, cu) : null;
    }
    
    public Enumerator listOSGiBundles() throws ManagementException {
        // The type name is passed both to the enumerator and to getComponentCUs, so the enumerator
        // wraps exactly the bundle control units fetched for that type.
        return new OSGiBundleEnumeratorImpl(this, "mprm.osgi.bundle", getComponentCUs("mprm.osgi.bundle"));
    }
    
    public OSGiBundle installBundle(String location, boolean smartInstall, boolean start, String targetBundleLocation) throws ManagementException {
        // The $create.install action receives its arguments in this order: location, smartInstall,
        // start, target bundle location. The booleans are boxed to fit the Object array, and a
        // null control unit from creation yields a null bundle.
        ControlUnit cu = createComponentCU("mprm.osgi.bundle", "$create.install", 
                new Object[] { location, Boolean.valueOf(smartInstall), Boolean.valueOf(start), targetBundleLocation });
        return cu != null ? new OSGiBundleImpl(this, cu) : null;
    }
    
    @Override
    public OSGiBundle installBundle(String location, boolean smartInstall, boolean start) throws ManagementException {
        // Uses the same creation action with a three-element array that omits the target bundle
        // location, so the action receives one argument fewer than in the overload above.
        ControlUnit cu = createComponentCU("mprm.osgi.bundle", "$create.install", 
                new Object[] { location, Boolean.valueOf(smartInstall), Boolean.valueOf(start) });
        return cu != null ? new OSGiBundleImpl(this, cu) : null;
    }
    
    public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException {
        if(osgiBundleListeners == null) {
            osgiBundleListeners = new ArrayList<>();
        }
        OSGiBundleListenerAdapter adapter = new OSGiBundleListenerAdapter(dmService, this, listener);
        if(!osgiBundleListeners.contains(adapter)) {
            osgiBundleListeners.add(adapter);
            // Bundle listeners are registered by the type name mprm.osgi.bundle instead of for
            // this instance, so the adapter is tied to that component type.
            registerComponentListener(adapter, "mprm.osgi.bundle");
        }
    }
    public void removeOSGiBundleListener(OSGiBundleListener listener) {
        OSGiBundleListenerAdapter adapter = (OSGiBundleListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(osgiBundleListeners, listener);
        if(adapter != null) {
            osgiBundleListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    public void addOSGiBundleListener(com.zalnoren.mprm.admin.genericosgi.OSGiBundleListener listener) throws ManagementException {
    }
    public void removeOSGiBundleListener(com.zalnoren.mprm.admin.genericosgi.OSGiBundleListener listener) {
    }
    
    public FrameworkStartLevelManager getFrameworkStartLevelManager() throws ManagementException {
        // The start level manager is the single control unit of type mprm.osgi.bundle.root, so the
        // lookup takes no id.
        ControlUnit cu = getSingleCUInstance("mprm.osgi.bundle.root");
        return cu != null ? new FrameworkStartLevelManagerImpl(this, cu) : null;
    }
   
    public Service getService(String serviceId) throws ManagementException {
        // The service id is the instance id within type mprm.osgi.service, and no control unit
        // gives a null Service.
        ControlUnit cu = getCUInstance("mprm.osgi.service", serviceId);
        return cu != null ? new ServiceImpl(this, cu) : null;
    }
   
    public Enumerator listServices() throws ManagementException {
        return new ServiceEnumeratorImpl(this, "mprm.osgi.service", getComponentCUs("mprm.osgi.service"));
    }
    
    @Override
    public Configuration getConfiguration(String pid) throws ManagementException {
        // The configuration PID serves as the instance id within type mprm.osgi.configuration.
        ControlUnit cu = getCUInstance("mprm.osgi.configuration", pid);
        return cu != null ? new ConfigurationImpl(this, cu) : null;
    }
    
    public Enumerator listConfigurations() throws ManagementException {
        return new ConfigurationEnumeratorImpl(this, "mprm.osgi.configuration", getComponentCUs("mprm.osgi.configuration"));
    }
    
    public void addConfigurationListener(ConfigurationListener listener) throws ManagementException {
        if(configurationListeners == null) {
            configurationListeners = new ArrayList<>();
        }
        ConfigurationListenerAdapter adapter = new ConfigurationListenerAdapter(dmService, this, listener);
        if(!configurationListeners.contains(adapter)) {
            configurationListeners.add(adapter);
            // Configuration listeners follow the same add-once rule as bundle listeners but
            // register against the type mprm.osgi.configuration.
            registerComponentListener(adapter, "mprm.osgi.configuration");
        }
    }
    
    public void removeConfigurationListener(ConfigurationListener listener) {
        ConfigurationListenerAdapter adapter = (ConfigurationListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(configurationListeners, listener);
        if(adapter != null) {
            configurationListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public void addConfigurationListener(com.zalnoren.mprm.admin.genericosgi.ConfigurationListener listener) throws ManagementException {
    }
    
    public void removeConfigurationListener(com.zalnoren.mprm.admin.genericosgi.ConfigurationListener listener) {
    }
    
    @Override
    public ConfigurationFactory getConfigurationFactory(String factoryPID) throws ManagementException {
        // Factories live under their own type, mprm.osgi.configuration.factory, separate from
        // plain configurations, and are keyed by factory PID.
        ControlUnit cu = getCUInstance("mprm.osgi.configuration.factory", factoryPID);
        return cu != null ? new ConfigurationFactoryImpl(this, cu) : null;
    }
    
    public Enumerator listConfigurationFactories() throws ManagementException {
        return new ConfigurationFactoryEnumeratorImpl(this, "mprm.osgi.configuration.factory", getComponentCUs("mprm.osgi.configuration.factory"));
    }
    
    public SoftwareComponent getSoftwareComponent(String softwareComponentId) throws ManagementException {
        // Software components are looked up under the type name osgi.swadmin.component, which is
        // also the name used for listing, installing and listener registration below.
        ControlUnit cu = getCUInstance("osgi.swadmin.component", softwareComponentId);
        return cu != null ? new SoftwareComponentImpl(this, cu) : null;
    }
    
    public Enumerator listSoftwareComponents() throws ManagementException {
        return new SoftwareComponentEnumeratorImpl(this, "osgi.swadmin.component", getComponentCUs("osgi.swadmin.component"));
    }
    
    public SoftwareComponent installComponent(String resourceURL, String componentExistingAction, boolean smartInstall, boolean activate) throws ManagementException {
        // The argument order is resource URL, existing-component action string, smartInstall,
        // activate, and the action string is passed on unchanged.
        ControlUnit cu = createComponentCU("osgi.swadmin.component", "$create.install", new Object[] { resourceURL, componentExistingAction, Boolean.valueOf(smartInstall), Boolean.valueOf(activate)});
        return cu != null ? new SoftwareComponentImpl(this, cu) : null;
    }
    
    public void addSoftwareComponentListener(SoftwareComponentListener listener) throws ManagementException {
        if(softwareComponentListeners == null) {
            softwareComponentListeners = new ArrayList<>();
        }
        SoftwareComponentListenerAdapter adapter = new SoftwareComponentListenerAdapter(dmService, this, listener);
        if(!softwareComponentListeners.contains(adapter)) {
            softwareComponentListeners.add(adapter);
            // Software component listeners register against osgi.swadmin.component, the same type
            // name used for lookup and installation.
            registerComponentListener(adapter, "osgi.swadmin.component");
        }
    }
    
    public void removeSoftwareComponentListener(SoftwareComponentListener listener) {
        SoftwareComponentListenerAdapter adapter = (SoftwareComponentListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(softwareComponentListeners, listener);
        if(adapter != null) {
            softwareComponentListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public StatusVariable getStatusVariable(String statusVariableId) throws ManagementException {
        // Status variables are keyed by id within type osgi.mntr.statusvar.
        ControlUnit cu = getCUInstance("osgi.mntr.statusvar", statusVariableId);
        return cu != null ? new StatusVariableImpl(this, cu) : null;
    }
    
    public Enumerator listStatusVariables() throws ManagementException {
        return new StatusVariableEnumeratorImpl(this, "osgi.mntr.statusvar", getComponentCUs("osgi.mntr.statusvar"));
    }
    
    public void addStatusVariableListener(StatusVariableListener listener) throws ManagementException {
        if(statusVariableListeners == null) {
            statusVariableListeners = new ArrayList<>();
        }
        StatusVariableListenerAdapter adapter = new StatusVariableListenerAdapter(dmService, this, listener);
        if(!statusVariableListeners.contains(adapter)) {
            statusVariableListeners.add(adapter);
            // Status variable listeners register against osgi.mntr.statusvar, so they are tied to
            // that type rather than to this instance.
            registerComponentListener(adapter, "osgi.mntr.statusvar");
        }
    }
    
    public void removeStatusVariableListener(StatusVariableListener listener) {
        StatusVariableListenerAdapter adapter = (StatusVariableListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(statusVariableListeners, listener);
        if(adapter != null) {
            statusVariableListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public MonitorJob getMonitorJob(String monitorJobId) throws ManagementException {
        // Monitor jobs are keyed by id within type osgi.mntr.job, the same type that both creation
        // methods below target.
        ControlUnit cu = getCUInstance("osgi.mntr.job", monitorJobId);
        return cu != null ? new MonitorJobImpl(this, cu) : null;
    }
    
    public Enumerator listMonitorJobs() throws ManagementException {
        return new MonitorJobEnumeratorImpl(this, "osgi.mntr.job", getComponentCUs("osgi.mntr.job"));
    }
    
    public MonitorJob addMonitoringJob(String[] statusVariables, int count) throws ManagementException {
        // The status-variable array goes in as one element of the argument array, not spread out.
        // With ids a and b and a count of 5, $create.job receives two arguments: the array {a, b}
        // and the boxed 5.
        ControlUnit cu = createComponentCU("osgi.mntr.job", "$create.job", new Object[] { statusVariables, Integer.valueOf(count) });
        return cu != null ? new MonitorJobImpl(this, cu) : null;
    }
    
    public MonitorJob addScheduledMonitoringJob(String[] statusVariables, int schedule, int count) throws ManagementException {
        // $create.scheduledjob receives the schedule before the count, so with ids {a}, a schedule
        // of 10 and a count of 3 the arguments are {a}, 10, 3.
        ControlUnit cu = createComponentCU("osgi.mntr.job", "$create.scheduledjob", new Object[] { statusVariables, Integer.valueOf(schedule), Integer.valueOf(count) });
        return cu != null ? new MonitorJobImpl(this, cu) : null;
    }
    
    public void addMonitorJobListener(MonitorJobListener listener) throws ManagementException {
        if(monitorJobListeners == null) {
            monitorJobListeners = new ArrayList<>();
        }
        MonitorJobListenerAdapter adapter = new MonitorJobListenerAdapter(dmService, this, listener);
        if(!monitorJobListeners.contains(adapter)) {
            monitorJobListeners.add(adapter);
            // Monitor job listeners register against osgi.mntr.job, the type that both
            // job-creation methods create under.
            registerComponentListener(adapter, "osgi.mntr.job");
        }
    }
    
    public void removeMonitorJobListener(MonitorJobListener listener) {
        MonitorJobListenerAdapter adapter = (MonitorJobListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(monitorJobListeners, listener);
        if(adapter != null) {
            monitorJobListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public SystemProperties getSystemProperties() throws ManagementException {
        // System properties are the single control unit of type mprm.osgi.system.props, so no id
        // is needed.
        ControlUnit cu = getSingleCUInstance("mprm.osgi.system.props");
        return cu != null ? new SystemPropertiesImpl(this, cu) : null;
    }
    
    public InitialProvisioningProperties getInitialProvisioningProperties() throws ManagementException {
        // Initial provisioning properties are likewise a single control unit, of type
        // mprm.osgi.provisioning.props.
        ControlUnit cu = getSingleCUInstance("mprm.osgi.provisioning.props");
        return cu != null ? new InitialProvisioningPropertiesImpl(this, cu) : null;
    }
   
    public Monitorable getMonitorable(String monitorableId) throws ManagementException {
        // Individual monitorables are keyed by id within osgi.mntr.monitorable, separate from the
        // single aggregate returned by getMonitorables.
        ControlUnit cu = getCUInstance("osgi.mntr.monitorable", monitorableId);
        return cu != null ? new MonitorableImpl(this, cu) : null;
    }
    
    public Enumerator listMonitorables() throws ManagementException {
        return new MonitorableEnumeratorImpl(this, "osgi.mntr.monitorable", getComponentCUs("osgi.mntr.monitorable"));
    }
    
    public void addMonitorableListener(MonitorableListener listener) throws ManagementException {
        if(monitorableListeners == null) {
            monitorableListeners = new ArrayList<>();
        }
        MonitorableListenerAdapter adapter = new MonitorableListenerAdapter(dmService, this, listener);
        if(!monitorableListeners.contains(adapter)) {
            monitorableListeners.add(adapter);
            registerComponentListener(adapter, "osgi.mntr.monitorable");
        }
    }
    
    public void removeMonitorableListener(MonitorableListener listener) {
        MonitorableListenerAdapter adapter = (MonitorableListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(monitorableListeners, listener);
        if(adapter != null) {
            monitorableListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public Monitorables getMonitorables() throws ManagementException {
        // The aggregate Monitorables object is the single control unit of type osgi.mntr.mntrs.
        ControlUnit cu = getSingleCUInstance("osgi.mntr.mntrs");
        return cu != null ? new MonitorablesImpl(this, cu) : null;
    }
    
    public SoftwareType getSoftwareType(String softwareTypeId) throws ManagementException {
        // Software types have lookup and listing only; there are no install or listener methods
        // for osgi.swadmin.type.
        ControlUnit cu = getCUInstance("osgi.swadmin.type", softwareTypeId);
        return cu != null ? new SoftwareTypeImpl(this, cu) : null;
    }
    
    public Enumerator listSoftwareTypes() throws ManagementException {
        return new SoftwareTypeEnumeratorImpl(this, "osgi.swadmin.type", getComponentCUs("osgi.swadmin.type"));
    }
    
    @Override
    public ServiceApplication getServiceApplication(String serviceApplicationId) throws ManagementException {
        // Service applications use the type name mprm.gwcu.service.application, shared by lookup,
        // listing, install and listener registration.
        ControlUnit cu = getCUInstance("mprm.gwcu.service.application", serviceApplicationId);
        return cu != null ? new ServiceApplicationImpl(this, cu) : null;
    }
    
    public Enumerator listServiceApplications() throws ManagementException {
        return new ServiceApplicationEnumeratorImpl(this, "mprm.gwcu.service.application", getComponentCUs("mprm.gwcu.service.application"));
    }
    
    @Override
    public ServiceApplication installApplication(String serviceID, boolean activate) throws ManagementException {
        // The application is installed with two arguments, the service id and the boxed activate
        // flag.
        ControlUnit cu = createComponentCU("mprm.gwcu.service.application", "$create.install", new Object[] { serviceID, Boolean.valueOf(activate) });
        return cu != null ? new ServiceApplicationImpl(this, cu) : null;
    }
    
    public void addServiceApplicationListener(ServiceApplicationListener listener) throws ManagementException {
        if(serviceApplicationListeners == null) {
            serviceApplicationListeners = new ArrayList<>();
        }
        ServiceApplicationListenerAdapter adapter = new ServiceApplicationListenerAdapter(dmService, this, listener);
        if(!serviceApplicationListeners.contains(adapter)) {
            serviceApplicationListeners.add(adapter);
            // Service application listeners register against mprm.gwcu.service.application.
            registerComponentListener(adapter, "mprm.gwcu.service.application");
        }
    }
    
    public void removeServiceApplicationListener(ServiceApplicationListener listener) {
        ServiceApplicationListenerAdapter adapter = (ServiceApplicationListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(serviceApplicationListeners, listener);
        if(adapter != null) {
            serviceApplicationListeners.remove(adapter);
            unregisterListener(adapter);
        }
    }
    
    public void addServiceApplicationListener(com.zalnoren.mprm.admin.genericosgi.ServiceApplicationListener listener) throws ManagementException {
    }
    
    public void removeServiceApplicationListener(com.zalnoren.mprm.admin.genericosgi.ServiceApplicationListener listener) {
    }
    
}
