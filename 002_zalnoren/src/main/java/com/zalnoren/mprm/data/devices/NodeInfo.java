package com.zalnoren.mprm.data.devices;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A node of the device tree as the management server describes it: its path, display name and
 * type, and for a device node the type and id of the device's control unit. It travels as these
 * five strings in this order.
 */
public class NodeInfo implements Externalizable {

    /**
     * The type of a group node.
     */
    public static final String GROUP = "group";

    /**
     * The type of a device node.
     */
    public static final String DEVICE = "device";

    public String path;
    public String displayName;
    public String nodeType;
    public String cuType;
    public String cuId;

    public NodeInfo() {
    }

    public NodeInfo(String path, String displayName, String nodeType, String cuType, String cuId) {
        this.path = path;
        this.displayName = displayName;
        this.nodeType = nodeType;
        this.cuType = cuType;
        this.cuId = cuId;
    }

    public void readObject(InputStream in) throws Exception {
        path = StringStreamer.readString(in);
        displayName = StringStreamer.readString(in);
        nodeType = StringStreamer.readString(in);
        cuType = StringStreamer.readString(in);
        cuId = StringStreamer.readString(in);
    }

    public void writeObject(OutputStream out) throws Exception {
        StringStreamer.writeString(out, path);
        StringStreamer.writeString(out, displayName);
        StringStreamer.writeString(out, nodeType);
        StringStreamer.writeString(out, cuType);
        StringStreamer.writeString(out, cuId);
    }

    public String toString() {
        return path;
    }
}
