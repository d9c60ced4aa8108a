/*
 * Enumerates the child control units of a device whose type and ids are given. The base enumerator
 * calls createComponentInstance for each resolved unit, and that method wraps it in a
 * MonitorableImpl bound to the same device.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

public class MonitorableEnumeratorImpl extends ComponentEnumeratorBaseImpl {
  public MonitorableEnumeratorImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds) {
    super(deviceCU, cuType, cuIds);
  }

  protected Object createComponentInstance(ControlUnit cuInstance) {
    return new MonitorableImpl(deviceCU, cuInstance);
  }
}
