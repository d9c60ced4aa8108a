/*
 * Event for configuration changes that exposes the generic event fields as the device id, the pid
 * (the inherited sourceId) and the Configuration (the source object).
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.Configuration;
import com.zalnoren.mprm.admin.osgi.ConfigurationEvent;

public class ConfigurationEventImpl extends EventBaseImpl
implements ConfigurationEvent
{
	public ConfigurationEventImpl(String deviceId, String cuId, Object source, int eventType, String changedAttribute)
  {
    super(deviceId, cuId, source, eventType, changedAttribute);
  }

	public String getOSGiDeviceId()
  {
	  return deviceId;
  }

	public String getPid()
  {
	  return sourceId;
  }

	public Configuration getConfiguration()
  {
	  // A null source gives null here; ConfigurationListenerAdapter passes null when it has no
	  // control unit.
	  return (Configuration) source;
  }
}
