/*
 * Wraps a status variable control unit and returns each attribute as a String read from a state
 * variable whose key carries the "sv." prefix. The variable is reset through the "sv.reset"
 * operation. Each add builds a StatusVariableListenerAdapter, stores it in a lazily created list
 * and registers it unless an equal adapter is already stored. Remove finds the stored adapter for
 * the listener, drops it and unregisters it.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.StatusVariable;
import com.zalnoren.mprm.admin.osgi.StatusVariableListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.ArrayList;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class StatusVariableImpl extends ControlUnitBaseImpl implements StatusVariable{

  /**
   * Remains null until addStatusVariableListener first runs.
   */
  private List<StatusVariableListenerAdapter> statusVariableListeners;

  public StatusVariableImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public String getID() {
    return (String) queryStateVar("sv.id");
  }

  public String getValue() {
    return (String) queryStateVar("sv.value");
  }

  public String getType() {
    return (String) queryStateVar("sv.vtype");
  }

  public String getCollectionMethod() {
    return (String) queryStateVar("sv.cm");
  }

  public String getTimestamp() {
    // The timestamp is returned as the stored String, with no parsing into a date type.
    return (String) queryStateVar("sv.timestamp");
  }

  public String getDescription() {
    return (String) queryStateVar("sv.description");
  }

  public void resetVariable() throws ManagementException {
    invoke("sv.reset", null);
  }
  
  public void addStatusVariableListener(StatusVariableListener listener) throws ManagementException{
    if(statusVariableListeners == null){
      statusVariableListeners = new ArrayList<StatusVariableListenerAdapter>();
    }
    StatusVariableListenerAdapter listenerAdapter = new StatusVariableListenerAdapter(deviceCU.getDeviceManagerService(), 
        deviceCU, listener);
    // A fresh adapter is created on each call, so duplicate detection rests on the adapter's
    // equals method.
    if(!statusVariableListeners.contains(listenerAdapter)){
      statusVariableListeners.add(listenerAdapter);
      registerListenerForThisInstance(listenerAdapter);
    }
  }

  public void removeStatusVariableListener(StatusVariableListener listener){
    StatusVariableListenerAdapter listenerAdapter = 
      (StatusVariableListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(statusVariableListeners, listener);
    if(listenerAdapter != null){
      statusVariableListeners.remove(listenerAdapter);
      unregisterListener(listenerAdapter);
    }
  }

}
