package com.zalnoren.mprm.admin.devices;

import org.welnetra.services.cu.ControlUnit;

/**
 * A control unit of the device tree, a device or one of its components.
 */
public interface DeviceControlUnit extends ControlUnit {
}
