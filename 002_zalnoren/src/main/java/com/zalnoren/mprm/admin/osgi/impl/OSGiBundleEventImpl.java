/*
 * Event passed to OSGiBundleListener callbacks. The generic source id is exposed as the bundle
 * location, the device id as the OSGi device id, and the source object is cast to OSGiBundle.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.OSGiBundle;
import com.zalnoren.mprm.admin.osgi.OSGiBundleEvent;

public class OSGiBundleEventImpl extends EventBaseImpl implements OSGiBundleEvent {
  public OSGiBundleEventImpl(String deviceId, String sourceId, Object source, int eventType, String changedAttribute) {
    super(deviceId, sourceId, source, eventType, changedAttribute);
  }

  public String getOSGiDeviceId() {
    return deviceId;
  }

  public String getBundleLocation() {
    return sourceId;
  }

  public OSGiBundle getOSGiBundle() {
    return (OSGiBundle)source;
  }
}
