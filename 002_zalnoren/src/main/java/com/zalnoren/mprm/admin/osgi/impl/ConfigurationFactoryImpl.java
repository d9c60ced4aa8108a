/*
 * Wraps a configuration factory control unit. Its pid is read from the unit's factory.pid state
 * variable, new configurations are requested by invoking the create.config action, and existing
 * ones are listed from the unit's child units of the configuration type.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.osgi.ConfigurationFactory;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;

import org.welnetra.services.cu.ControlUnit;

public class ConfigurationFactoryImpl extends ControlUnitBaseImpl
implements ConfigurationFactory
{
	public ConfigurationFactoryImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit)
  {
    super(deviceCU, controlUnit);
  }

	public String getFactoryPID()
  {
	  return (String) queryStateVar("factory.pid");
  }

	public void createConfiguration(Dictionary configurationProperties) throws ManagementException
  {
	  invoke("create.config", configurationProperties);
  }

	public Enumerator listConfigurations() throws ManagementException
  {
	  // The same type string picks the child ids and is given to the enumerator, so both refer to
	  // configuration units.
	  return new ConfigurationEnumeratorImpl(getDeviceCU(), "mprm.osgi.configuration", getChildCUs("mprm.osgi.configuration"));
  }
}
