package com.zalnoren.mprm.data.devices;

import com.zalnoren.mprm.admin.devices.event.ControlUnitEvent;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A change of the device tree, the data of the device manager's events. For a unit added (event type
 * 1) or removed (2) and for a changed state variable, the path is that of the device's node; for a
 * node event it is the path of the node whose listeners it is for, the event type is a gateways
 * NodeEvent type and the value is the NodeInfo of the changed node. It travels as the five strings,
 * the event type and the value (ObjectStreamer).
 */
public class DeviceEventInfo implements ControlUnitEvent, StateVariableEvent, Externalizable {

    public String path;
    public String deviceId;
    public String cuType;
    public String cuId;
    public String varId;
    public int eventType;
    public Object value;

    public DeviceEventInfo() {
    }

    public DeviceEventInfo(String path, String deviceId, String cuType, String cuId, String varId, int eventType,
            Object value) {
        this.path = path;
        this.deviceId = deviceId;
        this.cuType = cuType;
        this.cuId = cuId;
        this.varId = varId;
        this.eventType = eventType;
        this.value = value;
    }

    public String getControlUnitType() {
        return cuType;
    }

    public String getDeviceType() {
        return cuType;
    }

    public String getControlUnitId() {
        return cuId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEventType() {
        return eventType;
    }

    public String getVarId() {
        return varId;
    }

    public Object getValue() {
        return value;
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = new DataInputStream(is);
        path = StringStreamer.readString(in);
        deviceId = StringStreamer.readString(in);
        cuType = StringStreamer.readString(in);
        cuId = StringStreamer.readString(in);
        varId = StringStreamer.readString(in);
        eventType = in.readInt();
        value = ObjectStreamer.readValue(in);
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = new DataOutputStream(os);
        StringStreamer.writeString(out, path);
        StringStreamer.writeString(out, deviceId);
        StringStreamer.writeString(out, cuType);
        StringStreamer.writeString(out, cuId);
        StringStreamer.writeString(out, varId);
        out.writeInt(eventType);
        ObjectStreamer.writeValue(out, value);
        out.flush();
    }

    public String toString() {
        return (varId == null ? "event " + eventType : varId + '=' + value) + " of " + cuType + ':' + cuId + " at "
                + path;
    }
}
