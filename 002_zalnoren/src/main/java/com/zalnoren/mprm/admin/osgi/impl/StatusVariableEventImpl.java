/*
 * Status variable event that maps the base fields onto named getters: deviceId is the OSGi device
 * id, sourceId the status variable id, and source is cast to StatusVariable. The source is null
 * when the event had no control unit instance.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.StatusVariable;
import com.zalnoren.mprm.admin.osgi.StatusVariableEvent;

public class StatusVariableEventImpl extends EventBaseImpl
    implements StatusVariableEvent {

  public StatusVariableEventImpl(String deviceId, String sourceId, Object source, 
      int id, String attributeName) {
    super(deviceId, sourceId, source, id, attributeName);
  }

  public String getOSGiDeviceId() {
    return deviceId;
  }

  public String getStatusVariableId() {
    return sourceId;
  }

  public StatusVariable getStatusVariable() {
    return (StatusVariable) source;
  }

}
