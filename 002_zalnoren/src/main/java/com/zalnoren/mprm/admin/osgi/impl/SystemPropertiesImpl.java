/*
 * Reads and edits the system properties held by a control unit: the full set comes from the
 * "properties" state variable, and changes are sent as named operations through invoke.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.SystemProperties;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

import org.welnetra.services.cu.ControlUnit;

public class SystemPropertiesImpl extends ControlUnitBaseImpl implements SystemProperties  {

  public SystemPropertiesImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
    super(deviceCU, cu);
  }

  public Dictionary getSystemProperties() {
    return (Dictionary) queryStateVar("properties");
  }

  public void setSystemProperty(String key, String value) throws ManagementException {
    // Key and value travel as a two-element array, key first and value second.
    invoke("add.property", new Object[]{key, value});
  }

  public void removeSystemProperty(String key) throws ManagementException {
    invoke("remove.property", key);
  }

  public void setSystemProperties(Dictionary properties) throws ManagementException {
    // Passes the whole Dictionary as one argument, unlike the single-key add and remove
    // operations.
    invoke("$set.properties", properties);
  }

}
