/*
 * Read-only view of a service control unit that exposes its object class names and properties by
 * reading state variables through queryStateVar.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.Service;

import java.util.Dictionary;

import org.welnetra.services.cu.ControlUnit;

public class ServiceImpl extends ControlUnitBaseImpl implements Service{

  public ServiceImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public String[] getObjectClasses() {
    // The value is cast to String[], and a null state value passes through as null.
    return (String[]) (String[]) queryStateVar("object.classes");
  }

  public Dictionary getProperties() {
    return (Dictionary) queryStateVar("properties");
  }

}
