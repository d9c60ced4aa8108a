/*
 * Presents one bundle control unit of an OSGi device as an OSGiBundle. Getters read named state
 * variables of the control unit and convert them with DeviceManagerServiceBaseImpl helpers.
 * Lifecycle operations are sent as invoked actions together with their arguments. The list methods
 * enumerate child control units of service and configuration types, and listeners from the osgi
 * package are wrapped in OSGiBundleListenerAdapter objects that are kept in a lazily created list
 * and registered for this instance.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.OSGiBundle;
import com.zalnoren.mprm.admin.osgi.OSGiBundleListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class OSGiBundleImpl extends ControlUnitBaseImpl implements OSGiBundle {
  /**
   * Null until the first listener is added. Removal searches it for the adapter that wraps the
   * given listener.
   */
  private List<OSGiBundleListenerAdapter> osgiBundleListeners;

  public OSGiBundleImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit) {
    super(deviceCU, controlUnit);
  }

  public boolean getPersistentlyStarted() {
    return DeviceManagerServiceBaseImpl.toBoolean(queryStateVar("persistently.started"));
  }

  public int getStartLevel() {
    return DeviceManagerServiceBaseImpl.toInt(queryStateVar("start.level"));
  }

  public String getLocation() {
    return (String)queryStateVar("location");
  }

  public long getBundleID() {
    // The bundle id is converted to a long, unlike state and start level, which are converted to
    // int.
    return DeviceManagerServiceBaseImpl.toLong(queryStateVar("id"));
  }

  public int getState() {
    return DeviceManagerServiceBaseImpl.toInt(queryStateVar("state"));
  }

  public Dictionary getManifest() {
    // The manifest is returned as the stored Dictionary object, cast without any conversion.
    return (Dictionary)queryStateVar("manifest");
  }

  public void uninstallBundle() throws ManagementException {
    invoke("$destroy", null);
  }

  public void setStartLevel(int startLevel) throws ManagementException {
    // The int is autoboxed into a single argument, whereas update sends an Object array.
    invoke("$set.start.level", startLevel);
  }

  public void start() throws ManagementException {
    invoke("start", null);
  }

  public void stop() throws ManagementException {
    invoke("stop", null);
  }

  public void update(String location, boolean smartUpdate) throws ManagementException {
    invoke("update", new Object[] {location, smartUpdate});
  }

  public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException {
    if (osgiBundleListeners == null) {
      osgiBundleListeners = new ArrayList<OSGiBundleListenerAdapter>();
    }
    OSGiBundleListenerAdapter adapter = new OSGiBundleListenerAdapter(deviceCU.getDeviceManagerService(), deviceCU, listener);
    // A new adapter is built on every call, so this duplicate check relies on the adapter's
    // equals.
    if (!osgiBundleListeners.contains(adapter)) {
      osgiBundleListeners.add(adapter);
      registerListenerForThisInstance(adapter);
    }
  }

  public void removeOSGiBundleListener(OSGiBundleListener listener) {
    OSGiBundleListenerAdapter adapter = (OSGiBundleListenerAdapter)DeviceManagerServiceBaseImpl.getListenerAdapter(osgiBundleListeners, listener);
    if (adapter != null) {
      osgiBundleListeners.remove(adapter);
      unregisterListener(adapter);
    }
  }


  public void addOSGiBundleListener(com.zalnoren.mprm.admin.genericosgi.OSGiBundleListener listener)
      throws ManagementException {
  }

  
  public void removeOSGiBundleListener(com.zalnoren.mprm.admin.genericosgi.OSGiBundleListener listener) {
  }

  public Enumerator listServices() throws ManagementException {
    return new ServiceEnumeratorImpl(getDeviceCU(), "mprm.osgi.service", this.getChildCUs("mprm.osgi.service"));
  }

  public Enumerator listConfigurations() throws ManagementException {
    // Child control units of both the root and the plain configuration types are requested, while
    // the enumerator is typed as "mprm.osgi.configuration".
    return new ConfigurationEnumeratorImpl(getDeviceCU(), "mprm.osgi.configuration",
        this.getChildCUs(new String[] {"mprm.osgi.configuration.root", "mprm.osgi.configuration"}));
  }

  public Enumerator listConfigurationFactories() throws ManagementException {
    // Uses the same two-type lookup as listConfigurations, with the factory type in place of the
    // plain configuration type.
    return new ConfigurationFactoryEnumeratorImpl(getDeviceCU(), "mprm.osgi.configuration.factory",
        this.getChildCUs(new String[] {"mprm.osgi.configuration.root", "mprm.osgi.configuration.factory"}));
  }

}
