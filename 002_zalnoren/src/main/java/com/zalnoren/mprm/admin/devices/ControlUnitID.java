package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Identifies a control unit of the device tree: its type and id, and the id of the device it belongs
 * to. A device unit belongs to itself, so its device id is its own id. It travels as the three strings
 * device id, type and id.
 */
public class ControlUnitID implements Externalizable {

    private String deviceId;
    private String cuType;
    private String cuId;

    public ControlUnitID() {
    }

    /**
     * Identifies a device unit.
     */
    public ControlUnitID(String cuType, String cuId) {
        this(cuId, cuType, cuId);
    }

    /**
     * Identifies a component unit of the device deviceId.
     */
    public ControlUnitID(String deviceId, String cuType, String cuId) {
        this.deviceId = deviceId;
        this.cuType = cuType;
        this.cuId = cuId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getControlUnitType() {
        return cuType;
    }

    public String getControlUnitId() {
        return cuId;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ControlUnitID)) {
            return false;
        }
        ControlUnitID id = (ControlUnitID) obj;
        return equals(deviceId, id.deviceId) && equals(cuType, id.cuType) && equals(cuId, id.cuId);
    }

    private static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * For example <code>mprm.osgi.bundle:12@gw1</code>.
     */
    public String toString() {
        return cuType + ':' + cuId + '@' + deviceId;
    }

    public void readObject(InputStream in) throws Exception {
        deviceId = StringStreamer.readString(in);
        cuType = StringStreamer.readString(in);
        cuId = StringStreamer.readString(in);
    }

    public void writeObject(OutputStream out) throws Exception {
        StringStreamer.writeString(out, deviceId);
        StringStreamer.writeString(out, cuType);
        StringStreamer.writeString(out, cuId);
    }
}
