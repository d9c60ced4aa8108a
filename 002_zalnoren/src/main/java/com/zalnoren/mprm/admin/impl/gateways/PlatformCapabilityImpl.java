package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DeviceCapability;
import com.zalnoren.mprm.admin.gateways.PlatformCapability;
import com.zalnoren.mprm.common.ManagementException;

/**
 * An implementation of {@link PlatformCapability}.
 * <p/>
 * It wraps an instance of {@link DeviceCapability}.
 *
 */

public class PlatformCapabilityImpl implements PlatformCapability {

    /**
     * instance to wrap
     */
    private DeviceCapability dc;

    /**
     * Creates an instance
     */
    public PlatformCapabilityImpl (DeviceCapability dc) {
	    // Pure delegation: reads, writes and removal all act on this wrapped capability, and the
	    // wrapper keeps no state of its own.
	    this.dc = dc;
    }

    public String getName () {
	    return dc.getName();
    }

    public String getValue () {
	    return dc.getValue();
    }

    public boolean isReadOnly () {
        return dc.isReadOnly();
    }

    public void setValue (String newValue) throws ManagementException {
        dc.setValue(newValue);
    }

    public void remove () throws ManagementException {
        dc.remove();
    }
}
