package com.zalnoren.mprm.data.devices;

import com.zalnoren.mprm.admin.devices.InheritableProperty;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A node property as the management server finds it for a node: its name, its value and the path
 * of the node that declares it, the node asked or one of its ancestors. It travels as the name,
 * the declaring path, the path asked and the value (ObjectStreamer).
 */
public class InheritablePropertyInfo implements InheritableProperty, Externalizable {

    public String name;
    public String declaringPath;
    /**
     * The path of the node the property was asked for.
     */
    public String path;
    public Object value;

    public InheritablePropertyInfo() {
    }

    public InheritablePropertyInfo(String name, String declaringPath, String path, Object value) {
        this.name = name;
        this.declaringPath = declaringPath;
        this.path = path;
        this.value = value;
    }

    public String getPropertyName() {
        return name;
    }

    public Object getPropertyValue() {
        return value;
    }

    public boolean isInherited() {
        return !declaringPath.equals(path);
    }

    public String getDeclaringNodePath() {
        return declaringPath;
    }

    public void readObject(InputStream in) throws Exception {
        name = StringStreamer.readString(in);
        declaringPath = StringStreamer.readString(in);
        path = StringStreamer.readString(in);
        value = ObjectStreamer.readValue(new DataInputStream(in));
    }

    public void writeObject(OutputStream out) throws Exception {
        StringStreamer.writeString(out, name);
        StringStreamer.writeString(out, declaringPath);
        StringStreamer.writeString(out, path);
        ObjectStreamer.writeValue(new DataOutputStream(out), value);
    }

    public String toString() {
        return name + '=' + value + " (" + declaringPath + ')';
    }
}
