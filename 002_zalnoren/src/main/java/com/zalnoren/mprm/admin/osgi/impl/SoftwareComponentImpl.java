/*
 * Wraps a software component control unit, reading its attributes from state variables by key and
 * running lifecycle operations by passing an operation name and optional argument to invoke. The
 * active flag goes through DeviceManagerServiceBaseImpl.toBoolean instead of a cast. Each add
 * builds a SoftwareComponentListenerAdapter, then stores and registers it unless an equal adapter
 * is already stored. Removal looks the adapter up by listener before dropping and unregistering
 * it.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.SoftwareComponent;
import com.zalnoren.mprm.admin.osgi.SoftwareComponentListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class SoftwareComponentImpl extends ControlUnitBaseImpl implements SoftwareComponent {

  /**
   * Created on the first addSoftwareComponentListener call and null until then.
   */
  private List<SoftwareComponentListenerAdapter> softwareComponentListeners;

  public SoftwareComponentImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public String getID() {
    return (String) queryStateVar("id");
  }

  public String getName() {
    return (String) queryStateVar("name");
  }

  public String getVendor() {
    return (String) queryStateVar("vendor");
  }

  public String getVersion() {
    return (String) queryStateVar("version");
  }

  public String getType() {
    return (String) queryStateVar("type");
  }

  public String getDescription() {
    return (String) queryStateVar("description");
  }

  public Dictionary getProperties() {
    return (Dictionary) queryStateVar("properties");
  }

  public boolean getActive() {
    return DeviceManagerServiceBaseImpl.toBoolean(queryStateVar("active"));
  }

  public void activateComponent() throws ManagementException {
    invoke("activate", null);
  }

  public void deactivateComponent() throws ManagementException {
    invoke("deactivate", null);
  }

  public void updateComponent(String resourceURL) throws ManagementException {
    // Unlike the parameterless operations above, update carries the resource URL as invoke's
    // argument.
    invoke("update", resourceURL);
  }

  public void setEnabledComponent(boolean state) throws ManagementException {
    // The flag is passed as the sole argument of the "$set.enabled" operation.
    invoke("$set.enabled", state);
  }

  public void uninstallComponent(boolean force) throws ManagementException {
    // force is passed as the sole argument of the "uninstall" operation.
    invoke("uninstall", force);
  }
  
  public void addSoftwareComponentListener(SoftwareComponentListener listener) throws ManagementException{
    if(softwareComponentListeners == null){
      softwareComponentListeners = new ArrayList<SoftwareComponentListenerAdapter>();
    }
    SoftwareComponentListenerAdapter listenerAdapter = new SoftwareComponentListenerAdapter(deviceCU.getDeviceManagerService(),
        deviceCU, listener);
    
    // The adapter is new on each call, so this check detects duplicates only through the adapter's
    // equals method.
    if(!softwareComponentListeners.contains(listenerAdapter)){
      softwareComponentListeners.add(listenerAdapter);
      registerListenerForThisInstance(listenerAdapter);
    }
  }

  public void removeSoftwareComponentListener(SoftwareComponentListener listener){
    SoftwareComponentListenerAdapter listenerAdapter = 
      (SoftwareComponentListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(softwareComponentListeners, listener);
    // A null result means no stored adapter matched the listener, and the call then does nothing.
    if(listenerAdapter != null){
      softwareComponentListeners.remove(listenerAdapter);
      unregisterListener(listenerAdapter);
    }
  }

}
