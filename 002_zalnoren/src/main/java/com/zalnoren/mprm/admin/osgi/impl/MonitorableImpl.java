/*
 * Presents one monitorable control unit as a Monitorable. Its id is the "mid" state variable and
 * its status variables are the "osgi.mntr.statusvar" child control units. Listeners are wrapped in
 * MonitorableListenerAdapter objects, kept in a lazily created list, and registered with the base
 * class for this instance only.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.Monitorable;
import com.zalnoren.mprm.admin.osgi.MonitorableListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.ArrayList;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class MonitorableImpl extends ControlUnitBaseImpl implements Monitorable {
  /**
   * Null until the first listener is added. It holds the adapters so that removal can find the one
   * wrapping a given listener.
   */
  private List<MonitorableListenerAdapter> monitorableListeners;  
  
  public MonitorableImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit) {
    super(deviceCU, controlUnit);
  }
  
  public String getMonitorableID() {
    return (String)queryStateVar("mid");
  }
  
  public void addMonitorableListener(MonitorableListener listener) throws ManagementException {
    if (monitorableListeners == null) {
      monitorableListeners = new ArrayList<MonitorableListenerAdapter>();
    }
    MonitorableListenerAdapter adapter = new MonitorableListenerAdapter(deviceCU.getDeviceManagerService(), deviceCU, listener);
    // Adapters are rebuilt on each call, so this duplicate check depends on the adapter's equals.
    // When a match is found, nothing is registered a second time.
    if (!monitorableListeners.contains(adapter)) {
      monitorableListeners.add(adapter);
      registerListenerForThisInstance(adapter);
    }
  }
  
  public void removeMonitorableListener(MonitorableListener listener) {
    MonitorableListenerAdapter adapter = (MonitorableListenerAdapter)DeviceManagerServiceBaseImpl.getListenerAdapter(monitorableListeners, listener);
    if (adapter != null) {
      monitorableListeners.remove(adapter);
      unregisterListener(adapter);
    }
  }

  public Enumerator listStatusVariables() throws ManagementException {
    return new StatusVariableEnumeratorImpl(getDeviceCU(), "osgi.mntr.statusvar", this.getChildCUs("osgi.mntr.statusvar"));
  }
  
}
