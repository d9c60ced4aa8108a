/*
 * Device-level control unit for monitorables. Operations on status variables are sent as invoked
 * actions keyed by a status-variable path, and listMonitorables wraps the "osgi.mntr.monitorable"
 * children as MonitorableImpl objects.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.Monitorables;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import org.welnetra.services.cu.ControlUnit;

public class MonitorablesImpl extends ControlUnitBaseImpl implements Monitorables {
  public MonitorablesImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit) {
    super(deviceCU, controlUnit);
  }

  public void switchStateVarEvents(String statusVarPath, boolean notifications) throws ManagementException {
    // The path and the flag travel together as one argument array in that order, with the boolean
    // autoboxed.
    invoke("switch.events", new Object[] {statusVarPath, notifications});
  }

  public void resetStatusVariable(String statusVarPath) throws ManagementException {
    invoke("reset", statusVarPath);
  }

  public Enumerator listMonitorables() throws ManagementException {
    return new MonitorableEnumeratorImpl(getDeviceCU(), "osgi.mntr.monitorable", this.getChildCUs("osgi.mntr.monitorable"));
  }
}
