/*
 * Exposes a software type's id and name from state variables and lists the software components
 * beneath it.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.SoftwareType;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import org.welnetra.services.cu.ControlUnit;

public class SoftwareTypeImpl extends ControlUnitBaseImpl implements SoftwareType {

  public SoftwareTypeImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public String getIdentifier() {
    return (String) queryStateVar("id");
  }

  public String getName() {
    return (String) queryStateVar("name");
  }

  public Enumerator listSoftwareComponents() throws ManagementException {
    // The same type string serves as the enumerator's cuType and as the argument to getChildCUs,
    // so the enumerator's type matches the child ids it receives.
    return new SoftwareComponentEnumeratorImpl(getDeviceCU(), "osgi.swadmin.component", 
        getChildCUs("osgi.swadmin.component"));
  }

}
