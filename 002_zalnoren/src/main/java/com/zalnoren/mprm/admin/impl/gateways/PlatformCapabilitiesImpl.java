/*
 * Adapts a DeviceCapabilities object to the PlatformCapabilities view. Lookups return fresh arrays
 * in which each DeviceCapability from the wrapped object is wrapped in a PlatformCapabilityImpl. A
 * null result from the wrapped object is passed on as null rather than as an empty array. Adding,
 * updating, resetting and the Hashtable-style methods are forwarded unchanged, so all entries live
 * in the wrapped object.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DeviceCapabilities;
import com.zalnoren.mprm.admin.devices.DeviceCapability;
import com.zalnoren.mprm.admin.gateways.PlatformCapabilities;
import com.zalnoren.mprm.admin.gateways.PlatformCapability;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Enumeration;

/**
 * An implementation of {@link PlatformCapabilities}.
 * <p/>
 * It wraps an instance of {@link DeviceCapabilities}.
 *
 */

public class PlatformCapabilitiesImpl extends PlatformCapabilities {

    /**
     * instance to wrap
     */
    private DeviceCapabilities dc;

    /**
     * Creates an instance
     */
    public PlatformCapabilitiesImpl (DeviceCapabilities dc) {
	    // Every method below reads or changes this object, so no state is kept here apart from the
	    // reference.
	    this.dc = dc;
    }

    public PlatformCapability[] getPlatformCapability (String capability)
        throws ManagementException
    {
        DeviceCapability[] dCaps = dc.getDeviceCapability(capability);
        // Null means the wrapped object has nothing for this name; it is returned as is, so
        // callers must check for null.
        if (dCaps == null) {
            return null;
        }
        // A new array of the same length is built on each call; each element wraps the matching
        // DeviceCapability without copying its data.
        PlatformCapability[] toReturn = new PlatformCapability[ dCaps.length ];
        for(int i = 0; i < toReturn.length; i++) {
            toReturn[i] = new PlatformCapabilityImpl(dCaps[i]);
        }
	    return toReturn;
    }

    public PlatformCapability[] getPlatformCapabilities() {
        DeviceCapability[] dCaps = dc.getDeviceCapabilities();
        if (dCaps == null) {
            return null;
        }
        PlatformCapability[] toReturn = new PlatformCapability[ dCaps.length ];
        for(int i = 0; i < toReturn.length; i++) {
            toReturn[i] = new PlatformCapabilityImpl(dCaps[i]);
        }
	    return toReturn;
    }

    public PlatformCapability addPlatformCapability (String capabilityName,
                                                     String capabilityValue)
        throws ManagementException
    {
        // The capability is created in the wrapped object, and the returned wrapper writes through
        // to it.
        DeviceCapability dCap = dc.addDeviceCapability(capabilityName,
                capabilityValue);
	    return new PlatformCapabilityImpl(dCap);
    }

    public boolean isReadOnly(String name, String value) {
        return dc.isReadOnly(name, value);
    }

    public void update() throws ManagementException {
        dc.update();
    }

    public void reset() throws ManagementException {
        dc.reset();
    }

// --------------------------- Hashtable emulation begin -----------------

    public Enumeration elements () {
        return null;
    }

    public synchronized Object remove (Object key)
        throws IllegalArgumentException
    {
        return dc.remove(key);
    }

    /**
     * Keys and entries come straight from the wrapped DeviceCapabilities, so this view and the
     * wrapped object always hold the same mappings.
     */
    public Enumeration keys () {
        return dc.keys();
    }

    /**
     * Writes go directly into the wrapped object; nothing is buffered here until update is called.
     */
    public Object put (Object key, Object value) {
        return dc.put(key, value);
    }

    public Object get (Object key) {
        return dc.get(key);
    }

    public int size () {
        return dc.size();
    }

    public boolean isEmpty () {
        return dc.isEmpty();
    }

}
