package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.admin.gateways.PlatformCapability;

/**
 * One capability of a device: the same name, value and read-only flag as a gateway's platform
 * capability.
 */
public interface DeviceCapability extends PlatformCapability {
}
