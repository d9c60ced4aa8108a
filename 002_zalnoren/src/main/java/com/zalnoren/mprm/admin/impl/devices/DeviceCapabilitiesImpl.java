/*
 * Holds two dictionaries fetched from the management server through the proxy: the capabilities
 * the device reported and those added by administrators. Every read merges both into a fresh
 * Hashtable, with added values winning on a shared key, while writes touch only the added
 * dictionary. Nothing reaches the server until update sends the added dictionary; reset replaces
 * both with the server's copies, and the constructor calls it so both fields are set before use.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DeviceCapabilities;
import com.zalnoren.mprm.admin.devices.DeviceCapability;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The capabilities of a device: those the device reported, which are read-only, and those the
 * administrators added. Changes are made here and sent to the management server by update.
 */
public class DeviceCapabilitiesImpl extends DeviceCapabilities {

    private DeviceManagerProxy dm;
    private String deviceId;
    /**
     * Never written here; a non-null value for a name makes put, remove and addDeviceCapability
     * refuse that name.
     */
    private Dictionary reported;
    private Dictionary added;

    public DeviceCapabilitiesImpl(DeviceManagerProxy dm, String deviceId) throws ManagementException {
        this.dm = dm;
        this.deviceId = deviceId;
        reset();
    }

    /**
     * Copies on every call, so keys and elements enumerate a snapshot, and each get or size
     * rebuilds the whole merge.
     */
    private Hashtable all() {
        Hashtable all = new Hashtable();
        for (Enumeration keys = reported.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            all.put(key, reported.get(key));
        }
        for (Enumeration keys = added.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            all.put(key, added.get(key));
        }
        return all;
    }

    public DeviceCapability[] getDeviceCapabilities() {
        Vector capabilities = new Vector();
        for (Enumeration names = keys(); names.hasMoreElements();) {
            capabilities.addElement(new DeviceCapabilityImpl(this, (String) names.nextElement()));
        }
        return (DeviceCapability[]) capabilities.toArray(new DeviceCapability[capabilities.size()]);
    }

    /**
     * @param filter a name, in which * stands for any text
     */
    public DeviceCapability[] getDeviceCapability(String filter) throws ManagementException {
        // The filter is quoted, and each * closes the quote, adds .* and reopens it: net.* becomes
        // \Qnet.\E.*\Q\E, so the dot is literal; matches needs the whole name to fit.
        Pattern pattern = Pattern.compile(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
        Vector capabilities = new Vector();
        for (Enumeration names = keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (pattern.matcher(name).matches()) {
                capabilities.addElement(new DeviceCapabilityImpl(this, name));
            }
        }
        return (DeviceCapability[]) capabilities.toArray(new DeviceCapability[capabilities.size()]);
    }

    /**
     * @return null for a capability the device reported
     */
    public DeviceCapability addDeviceCapability(String name, String value) throws ManagementException {
        // Returns null instead of throwing, unlike put; an existing added name is overwritten.
        if (reported.get(name) != null) {
            return null;
        }
        added.put(name, value);
        return new DeviceCapabilityImpl(this, name);
    }

    public boolean isReadOnly(String name, String value) {
        // The value is ignored; only whether the device reported the name counts.
        return reported.get(name) != null;
    }

    public void update() throws ManagementException {
        // Only the added dictionary is sent; reported ones are never written back.
        dm.call("setCapabilities", new Class[] {String.class, DictionaryInfo.class},
                new Object[] {deviceId, new DictionaryInfo(added)});
    }

    /**
     * Reads the capabilities again, dropping the changes not sent.
     */
    public void reset() throws ManagementException {
        DictionaryInfo[] capabilities = (DictionaryInfo[]) dm.call("getCapabilities", new Class[] {String.class},
                new Object[] {deviceId});
        // The server answers with the reported capabilities first and the added ones second.
        reported = capabilities[0];
        added = capabilities[1];
    }

    public int size() {
        return all().size();
    }

    public boolean isEmpty() {
        return all().isEmpty();
    }

    public Enumeration keys() {
        return all().keys();
    }

    public Enumeration elements() {
        return all().elements();
    }

    public Object get(Object key) {
        return all().get(key);
    }

    /**
     * @throws IllegalArgumentException for a capability the device reported
     */
    public Object put(Object key, Object value) {
        checkWritable(key);
        // Returns the previous added value, or null if the key was not added.
        return added.put(key, value);
    }

    public Object remove(Object key) {
        checkWritable(key);
        return added.remove(key);
    }

    void checkWritable(Object name) {
        if (reported.get(name) != null) {
            throw new IllegalArgumentException("The capability " + name + " is read-only");
        }
    }
}
