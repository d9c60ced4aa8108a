/*
 * Wraps one configuration control unit of a device. Reads come from the unit's state variables,
 * and each change is sent as a named action through invoke with its argument passed as given.
 * Listeners are wrapped in ConfigurationListenerAdapter objects, kept in a per-instance list and
 * registered with this unit, so removal must find the stored adapter again.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.Configuration;
import com.zalnoren.mprm.admin.osgi.ConfigurationListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.welnetra.services.cu.ControlUnit;

public class ConfigurationImpl extends ControlUnitBaseImpl
implements Configuration
{
	/**
	 * Created by the first addConfigurationListener call and null until then.
	 */
	private List<ConfigurationListenerAdapter> configurationListeners;
	
	public ConfigurationImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit)
  {
    super(deviceCU, controlUnit);
  }

	public Dictionary getConfigurationProperties()
  {
	  return (Dictionary) queryStateVar("properties");
  }

	public String getConfigurationPID()
  {
	  return (String) queryStateVar("pid");
  }

	public void removeConfiguration() throws ManagementException
  {
	  invoke("$destroy", null);
  }

	public void changeConfiguration(Dictionary change) throws ManagementException
  {
	  invoke("change.properties", change);
  }

	public void setProperty(String name, String value) throws ManagementException
  {
	  // Name and value are packed, in that order, into one Object array that is the action's
	  // single argument.
	  invoke("set.property", new Object[]{name, value});
  }

	public void replaceConfiguration(Dictionary newConfiguration) throws ManagementException
  {
	  invoke("$set.properties", newConfiguration);
  }

	public void addConfigurationListener(ConfigurationListener listener) throws ManagementException
	{
		if (configurationListeners == null)
			configurationListeners = new ArrayList<ConfigurationListenerAdapter>();
		
		ConfigurationListenerAdapter configurationListenerAdapter = new ConfigurationListenerAdapter(deviceCU.getDeviceManagerService(), deviceCU, listener);
		
		// Duplicates are detected through the adapters' equals, and a listener found in the list
		// is neither stored nor registered a second time.
		if (!configurationListeners.contains(configurationListenerAdapter))
		{
			configurationListeners.add(configurationListenerAdapter);
			registerListenerForThisInstance(configurationListenerAdapter);
		}
	}
	
	public void removeConfigurationListener(ConfigurationListener listener)
	{
		// The static helper looks up the stored adapter for this listener; if it returns null the
		// method does nothing.
		ConfigurationListenerAdapter configurationListenerAdapter = (ConfigurationListenerAdapter) DeviceManagerServiceBaseImpl.getListenerAdapter(configurationListeners, listener);
	
		if (configurationListenerAdapter != null)
		{
			// The adapter is dropped from the list and then unregistered, the reverse of the order
			// used when adding.
			configurationListeners.remove(configurationListenerAdapter);
			unregisterListener(configurationListenerAdapter);
		}		
	}

	public void addConfigurationListener(com.zalnoren.mprm.admin.genericosgi.ConfigurationListener listener) throws ManagementException
  {}

	public void removeConfigurationListener(com.zalnoren.mprm.admin.genericosgi.ConfigurationListener listener)
  {}
}
