/*
 * Wraps a control unit that stands for a service application on a device, exposing its state
 * through typed getters and its lifecycle through named operations. Each getter reads one state
 * variable by key through queryStateVar and casts the result. Each lifecycle method passes an
 * operation name to invoke, which can throw ManagementException. Listeners are wrapped in
 * ServiceApplicationListenerAdapter objects, kept in a lazily created list and registered with
 * this instance. Removal looks up the adapter for the same listener, drops it from the list and
 * unregisters it.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.ServiceApplication;
import com.zalnoren.mprm.admin.osgi.ServiceApplicationListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class ServiceApplicationImpl extends ControlUnitBaseImpl implements ServiceApplication{

  /**
   * Null until the first addServiceApplicationListener call creates it.
   */
  private List<ServiceApplicationListenerAdapter> serviceApplicationListeners;	

  public ServiceApplicationImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public Dictionary getProperties() {
    return (Dictionary) queryStateVar("properties");
  }

  public Dictionary getResources() {
    return (Dictionary) queryStateVar("resources");
  }

  public String getName() {
    return (String) queryStateVar("name");
  }

  public String getServiceID() {
    return (String) queryStateVar("id");
  }

  public int getState() {
    // The state value is converted by DeviceManagerServiceBaseImpl.toInt rather than cast, unlike
    // the string and dictionary getters.
    return DeviceManagerServiceBaseImpl.toInt(queryStateVar("state"));
  }

  public String getDescription() {
    return (String) queryStateVar("description");
  }

  public String getVersion() {
    return (String) queryStateVar("version");
  }

  public void uninstallApplication() throws ManagementException {
    invoke("$destroy", null);
  }

  public void updateApplication() throws ManagementException {
    invoke("update", null);
  }

  public void startApplication() throws ManagementException {
    invoke("start", null);
  }

  public void stopApplication() throws ManagementException {
    invoke("stop", null);
  }
  
  public void addServiceApplicationListener(ServiceApplicationListener listener) throws ManagementException {
    if(serviceApplicationListeners == null){
      serviceApplicationListeners = new ArrayList<ServiceApplicationListenerAdapter>();
    }
    // A new adapter is built on every call, so the contains check below skips a listener already
    // added only if the adapter's equals treats adapters over the same listener as equal.
    ServiceApplicationListenerAdapter listenerAdapter = new ServiceApplicationListenerAdapter(deviceCU.getDeviceManagerService(),
        deviceCU, listener);
    if(!serviceApplicationListeners.contains(listenerAdapter)){
      serviceApplicationListeners.add(listenerAdapter);
      // Registration follows the list insertion, so only adapters that passed the duplicate check
      // are registered.
      registerListenerForThisInstance(listenerAdapter);
    }
  }

  public void removeServiceApplicationListener(ServiceApplicationListener listener) {
    ServiceApplicationListenerAdapter listenerAdapter = 
      (ServiceApplicationListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(serviceApplicationListeners, listener);
    if(listenerAdapter != null){
      serviceApplicationListeners.remove(listenerAdapter);
      unregisterListener(listenerAdapter);
    }
  }
  
  /**
   * Overload for the genericosgi listener type; its body is empty, so these listeners are neither
   * stored nor registered.
   */
  public void addServiceApplicationListener(com.zalnoren.mprm.admin.genericosgi.ServiceApplicationListener listener) 
    throws ManagementException {
  }

  public void removeServiceApplicationListener(com.zalnoren.mprm.admin.genericosgi.ServiceApplicationListener listener) {	
  }
	
}
