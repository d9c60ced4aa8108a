/*
 * Wraps a listing of ControlUnitID elements: each id is resolved to a device node through the
 * service's device manager and handed to the subclass's createDeviceInstance, while
 * hasMoreElements and close go straight to the inner listing.
 */
package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Turns the ControlUnitID elements of a device listing into the Java objects of the devices.
 */
public abstract class DeviceEnumeratorBaseImpl implements Enumerator {

    protected DeviceManagerServiceBaseImpl dmService;
    private Enumerator devices;

    protected DeviceEnumeratorBaseImpl(DeviceManagerServiceBaseImpl dmService, Enumerator devices) {
        this.dmService = dmService;
        this.devices = devices;
    }

    protected abstract Object createDeviceInstance(DeviceNode deviceNode);

    public boolean hasMoreElements() throws Exception {
        return devices.hasMoreElements();
    }

    public Object nextElement() throws Exception {
        ControlUnitID id = (ControlUnitID) devices.nextElement();
        // The result is cast to DeviceNode; a null from getControlUnit reaches
        // createDeviceInstance as null.
        return createDeviceInstance((DeviceNode) dmService.deviceManager.getControlUnit(id));
    }

    public void close() {
        devices.close();
    }
}
