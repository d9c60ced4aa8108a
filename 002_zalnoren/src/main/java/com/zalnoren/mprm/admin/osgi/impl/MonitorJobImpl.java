/*
 * Wraps a monitoring-job control unit of a device as a MonitorJob. Its properties are read from
 * the control unit's state variables, stopping is sent as an invoked action, and status variables
 * are listed from its "osgi.mntr.statusvar" child control units. Each caller listener is wrapped
 * in a MonitorJobListenerAdapter, kept in a lazily created list, and registered with the base
 * class so that events for this instance reach it.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.MonitorJob;
import com.zalnoren.mprm.admin.osgi.MonitorJobListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.ArrayList;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class MonitorJobImpl extends ControlUnitBaseImpl implements MonitorJob {
  /**
   * Adapters for registered listeners. The list stays null until the first addMonitorJobListener
   * call, and removeMonitorJobListener searches it for the adapter that wraps a given listener.
   */
  private List<MonitorJobListenerAdapter> monitorJobListeners;  
  
  public MonitorJobImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit) {
    super(deviceCU, controlUnit);
  }
  
  public int getReportCount() {
    return DeviceManagerServiceBaseImpl.toInt(queryStateVar("mj.reportcount"));
  }
  
  public int getSchedule() {
    return DeviceManagerServiceBaseImpl.toInt(queryStateVar("mj.schedule"));
  }
  
  public boolean getRunning() {
    return DeviceManagerServiceBaseImpl.toBoolean(queryStateVar("mj.running"));
  }
  
  public void stopMonitoringJob() throws ManagementException {
    invoke("$destroy", null);
  }
  
  public void addMonitorJobListener(MonitorJobListener listener) throws ManagementException {
    if (monitorJobListeners == null) {
      monitorJobListeners = new ArrayList<MonitorJobListenerAdapter>();
    }
    MonitorJobListenerAdapter adapter = new MonitorJobListenerAdapter(deviceCU.getDeviceManagerService(), deviceCU, listener);
    // A new adapter is built on every call, so this duplicate check depends on the adapter's
    // equals. Only an adapter not already in the list is stored and registered.
    if (!monitorJobListeners.contains(adapter)) {
      monitorJobListeners.add(adapter);
      registerListenerForThisInstance(adapter);
    }
  }
  
  public void removeMonitorJobListener(MonitorJobListener listener) {
    MonitorJobListenerAdapter adapter = (MonitorJobListenerAdapter)DeviceManagerServiceBaseImpl.getListenerAdapter(monitorJobListeners, listener);
    if (adapter != null) {
      monitorJobListeners.remove(adapter);
      unregisterListener(adapter);
    }
  }

  public Enumerator listStatusVariables() throws ManagementException {
    return new StatusVariableEnumeratorImpl(getDeviceCU(), "osgi.mntr.statusvar", this.getChildCUs("osgi.mntr.statusvar"));
  }
	  
}
