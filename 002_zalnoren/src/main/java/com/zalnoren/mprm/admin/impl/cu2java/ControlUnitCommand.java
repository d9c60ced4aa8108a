package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The command of the operations a device manager service starts: on each device the device filter
 * selects in the operation's context, create a unit of a type, or destroy or invoke an action on
 * the units of the type that the unit filter selects. The device units themselves have the device
 * type and no unit filter.
 */
public class ControlUnitCommand implements Command {

    /**
     * Constant denoting control unit command - <code>mprm.cu</code>.
     */
    public static final String CU_TYPE = "mprm.cu";

    public static final int CREATE = 1;
    public static final int DESTROY = 2;
    public static final int INVOKE = 3;

    private int kind;
    private String deviceFilter;
    private String cuType;
    private String cuFilter;
    private String name;
    private Object args;

    public ControlUnitCommand() {
    }

    /**
     * @param name the constructor id for CREATE, the action id for INVOKE
     */
    public ControlUnitCommand(int kind, String deviceFilter, String cuType, String cuFilter, String name,
            Object args) {
        this.kind = kind;
        this.deviceFilter = deviceFilter;
        this.cuType = cuType;
        this.cuFilter = cuFilter;
        this.name = name;
        this.args = args;
    }

    public String getType() {
        return CU_TYPE;
    }

    /**
     * @return CREATE, DESTROY or INVOKE
     */
    public int getKind() {
        return kind;
    }

    /**
     * @return the filter of the devices, null for all
     */
    public String getDeviceFilter() {
        return deviceFilter;
    }

    public String getControlUnitType() {
        return cuType;
    }

    /**
     * @return the filter of the units, null for all units of the type
     */
    public String getControlUnitFilter() {
        return cuFilter;
    }

    /**
     * @return the constructor id for CREATE, the action id for INVOKE
     */
    public String getName() {
        return name;
    }

    public Object getArguments() {
        return args;
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
        kind = in.readInt();
        deviceFilter = StringStreamer.readString(in);
        cuType = StringStreamer.readString(in);
        cuFilter = StringStreamer.readString(in);
        name = StringStreamer.readString(in);
        args = ObjectStreamer.readValue(in);
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = os instanceof DataOutputStream ? (DataOutputStream) os : new DataOutputStream(os);
        out.writeInt(kind);
        StringStreamer.writeString(out, deviceFilter);
        StringStreamer.writeString(out, cuType);
        StringStreamer.writeString(out, cuFilter);
        StringStreamer.writeString(out, name);
        ObjectStreamer.writeValue(out, args);
    }

    /**
     * For example <code>INVOKE "start" mprm.osgi.bundle (location=="x.jar") ON (ID=="gw1")</code>.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(kind == CREATE ? "CREATE" : kind == DESTROY ? "DESTROY" : "INVOKE");
        if (name != null) {
            sb.append(" \"").append(name).append('"');
        }
        sb.append(' ').append(cuType);
        if (cuFilter != null) {
            sb.append(' ').append(cuFilter);
        }
        if (deviceFilter != null && deviceFilter.length() != 0) {
            sb.append(" ON (").append(deviceFilter).append(')');
        }
        return sb.toString();
    }
}
