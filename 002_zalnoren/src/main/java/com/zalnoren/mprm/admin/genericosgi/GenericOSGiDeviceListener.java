package com.zalnoren.mprm.admin.genericosgi;

/**
 * Listener a management system adds to a generic OSGi device for events of the device.
 */
public interface GenericOSGiDeviceListener {
}
