/*
 * Event passed to MonitorableListener callbacks. The device id is returned as is, the generic
 * source id serves as the monitorable id, and the source object is cast to Monitorable, so a null
 * source gives a null Monitorable.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.Monitorable;
import com.zalnoren.mprm.admin.osgi.MonitorableEvent;

public class MonitorableEventImpl extends EventBaseImpl implements MonitorableEvent {
  public MonitorableEventImpl(String deviceId, String sourceId, Object source, int eventType, String changedAttribute) {
    super(deviceId, sourceId, source, eventType, changedAttribute);
  }

  public String getOSGiDeviceId() {
    return deviceId;
  }

  public String getMonitorableId() {
    return sourceId;
  }
  
  public Monitorable getMonitorable() {
    return (Monitorable)source;
  }
}
