/*
 * Event for monitor-job changes that exposes the generic event fields as the device id, the job id
 * (the inherited sourceId) and the job itself.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.MonitorJob;
import com.zalnoren.mprm.admin.osgi.MonitorJobEvent;

public class MonitorJobEventImpl extends EventBaseImpl
implements MonitorJobEvent
{
	public MonitorJobEventImpl(String deviceId, String cuId, Object source, int eventType, String changedAttribute)
  {
    super(deviceId, cuId, source, eventType, changedAttribute);
  }

	public String getOSGiDeviceId()
  {
	  return deviceId;
  }

	public String getMonitorJobId()
  {
	  return sourceId;
  }

	public MonitorJob getMonitorJob()
  {
	  // This only casts the stored source, so a null source gives null.
	  return (MonitorJob) source;
  }
}
