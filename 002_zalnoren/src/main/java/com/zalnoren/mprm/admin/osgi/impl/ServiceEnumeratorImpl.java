/*
 * Enumerator over service control units of one device; createComponentInstance turns each
 * ControlUnit into a ServiceImpl bound to the enumerator's deviceCU.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

public class ServiceEnumeratorImpl extends ComponentEnumeratorBaseImpl {

  public ServiceEnumeratorImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds) {
    super(deviceCU, cuType, cuIds);
  }

  protected Object createComponentInstance(ControlUnit cu) {
    return new ServiceImpl(deviceCU, cu);
  }

}
