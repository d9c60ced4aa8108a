/*
 * Event delivered for OSGi devices, exposing the generic event source as an OSGiDevice.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.OSGiDevice;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceEvent;

public class OSGiDeviceEventImpl extends EventBaseImpl implements OSGiDeviceEvent {
  public OSGiDeviceEventImpl(String deviceId, String sourceId, Object source, int eventType, String changedAttribute) {
    super(deviceId, sourceId, source, eventType, changedAttribute);
  }

  public String getOSGiDeviceId() {
    // The device id here is taken from sourceId, not from the deviceId field that the other event
    // classes in this package return.
    return sourceId;
  }

  public OSGiDevice getOSGiDevice() {
    return (OSGiDevice)source;
  }
}
