/*
 * Adapts an enumerator taken from the device manager service. The base class hands each DeviceNode
 * to createDeviceInstance, which wraps it in an OSGiDeviceImpl tied to the same service.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.data.Enumerator;

public class OSGiDeviceEnumeratorImpl extends DeviceEnumeratorBaseImpl {
  public OSGiDeviceEnumeratorImpl(DeviceManagerServiceBaseImpl dmService, Enumerator enumerator) {
    super(dmService, enumerator);
  }

  protected Object createDeviceInstance(DeviceNode deviceNode) {
    return new OSGiDeviceImpl(dmService, deviceNode);
  }
}
