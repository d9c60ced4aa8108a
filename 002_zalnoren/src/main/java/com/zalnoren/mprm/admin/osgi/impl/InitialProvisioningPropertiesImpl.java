/*
 * Wraps the control unit that holds a device's initial provisioning: the dictionary is read from
 * the props state variable, and reprovisioning is a single action call.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.InitialProvisioningProperties;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

import org.welnetra.services.cu.ControlUnit;

public class InitialProvisioningPropertiesImpl extends ControlUnitBaseImpl
implements InitialProvisioningProperties
{
	public InitialProvisioningPropertiesImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit)
  {
    super(deviceCU, controlUnit);
  }

	public Dictionary getInitialProvisioningDictionary()
  {
	  return (Dictionary) queryStateVar("props");
  }

	public void reprovisionOSGiDevice(Dictionary provisioningProperties, Dictionary nodeSettings, Dictionary deviceCapabilities) throws ManagementException
  {
	  // The three dictionaries go into one Object array in the order provisioning properties, node
	  // settings, device capabilities, so their positions are fixed by this array.
	  invoke("reprovision", new Object[]{provisioningProperties, nodeSettings, deviceCapabilities});
  }	
}
