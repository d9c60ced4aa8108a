/*
 * Event about a software component that renames the base event fields: deviceId is the OSGi device
 * id, sourceId the component id, and source the component itself.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.SoftwareComponent;
import com.zalnoren.mprm.admin.osgi.SoftwareComponentEvent;

public class SoftwareComponentEventImpl extends EventBaseImpl 
    implements SoftwareComponentEvent {
  
  public SoftwareComponentEventImpl(String deviceId, String sourceId, Object source, 
      int id, String attributeName) {
    super(deviceId, sourceId, source, id, attributeName);
  }

  public String getOSGiDeviceId() {
    return deviceId;
  }

  public String getSoftwareComponentId() {
    return sourceId;
  }

  public SoftwareComponent getSoftwareComponent() {
    // Returns null when the adapter fired the event without a control unit instance.
    return (SoftwareComponent) source;
  }

}
