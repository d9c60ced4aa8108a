/*
 * Enumerates bundle control units of a device. The base enumerator calls createComponentInstance
 * for each resolved control unit, and that method wraps it in an OSGiBundleImpl that shares this
 * enumerator's device.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

public class OSGiBundleEnumeratorImpl extends ComponentEnumeratorBaseImpl {
  public OSGiBundleEnumeratorImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds) {
    super(deviceCU, cuType, cuIds);
  }

  protected Object createComponentInstance(ControlUnit cuInstance) {
    return new OSGiBundleImpl(deviceCU, cuInstance);
  }
}
