/*
 * Bridges control-unit events of type mprm.osgi.configuration to a ConfigurationListener, turning
 * each event into a ConfigurationEventImpl.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.ConfigurationListener;
import com.zalnoren.mprm.common.ManagementException;

public class ConfigurationListenerAdapter extends CUListenerAdapterBase
{
	public ConfigurationListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, ConfigurationListener listener)
	{
		super(deviceManagerService, device, "mprm.osgi.configuration", listener);
	}

	/**
	 * With a null cu the event carries no Configuration, so getConfiguration returns null;
	 * otherwise a new ConfigurationImpl is built on the device looked up by id.
	 */
	protected void fireEvent(String deviceId, String cuId, DeviceControlUnit cu, int eventType, String changedAttribute)
  {
	  ((ConfigurationListener) listener).event(new ConfigurationEventImpl(deviceId, cuId, cu != null ? new ConfigurationImpl(getDevice(deviceId), cu) : null, eventType, changedAttribute));
  }

	/**
	 * The service is cast to OSGiDeviceManagerImpl and the device it returns to DeviceCUBaseImpl,
	 * so any other types fail with a ClassCastException.
	 */
	protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException
  {
	  return (DeviceCUBaseImpl) ((OSGiDeviceManagerImpl) deviceManagerService).getOSGiDevice(deviceId);
  }	
}
