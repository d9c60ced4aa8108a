/*
 * Wraps node data read from the server together with the device manager proxy that made it. Path,
 * node type and display name are answered from that data. Everything else is a remote call keyed
 * by the path, which is also the node's identity for equals and hashCode. Subclasses add group and
 * device operations on the same two fields.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.InheritableProperty;
import com.zalnoren.mprm.admin.devices.Node;
import com.zalnoren.mprm.admin.devices.event.NodeListener;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.devices.NodeInfo;

import java.util.Dictionary;

/**
 * A node of the device tree on the management server. Its path, names and type are those it had when
 * it was read; its properties are read and written on the server.
 */
public class NodeImpl implements Node {

    protected DeviceManagerProxy dm;
    protected NodeInfo info;

    public NodeImpl(DeviceManagerProxy dm, NodeInfo info) {
        this.dm = dm;
        this.info = info;
    }

    public String getPath() {
        return info.path;
    }

    public String getDisplayName() {
        return info.displayName;
    }

    public void setDisplayName(String displayName) throws ManagementException {
        dm.call("setDisplayName", new Class[] {String.class, String.class}, new Object[] {info.path, displayName});
        // The local copy changes only after the server call returns, so a failed call leaves the
        // old name.
        info.displayName = displayName;
    }

    /**
     * @return the group the node is in, null for the root
     */
    public DeviceGroup getParent() throws ManagementException {
        // The parent path is the part before the last slash: /a/b gives /a, and /a, with its slash
        // at index 0, gives the root /.
        int slash = info.path.lastIndexOf('/');
        return info.path.equals("/") ? null : (DeviceGroup) dm.getNode(slash == 0 ? "/" : info.path.substring(0, slash));
    }

    public Dictionary getNodeProperties() throws ManagementException {
        return (Dictionary) dm.call("getNodeProperties", new Class[] {String.class}, new Object[] {info.path});
    }

    public Object getProperty(String key, boolean inherit) throws ManagementException {
        InheritableProperty property = getInheritableProperty(key);
        // Null when the server has no such property, or when inheritance is not wanted and the
        // value comes from an ancestor.
        return property == null || (!inherit && property.isInherited()) ? null : property.getPropertyValue();
    }

    public void setProperty(String key, String value) throws ManagementException {
        dm.call("setProperty", new Class[] {String.class, String.class, String.class}, new Object[] {info.path, key, value});
    }

    public void setProperties(Dictionary properties) throws ManagementException {
        dm.call("setProperties", new Class[] {String.class, DictionaryInfo.class},
                new Object[] {info.path, new DictionaryInfo(properties)});
    }

    public InheritableProperty getInheritableProperty(String key) throws ManagementException {
        return (InheritableProperty) dm.call("getInheritableProperty", new Class[] {String.class, String.class},
                new Object[] {info.path, key});
    }

    public void addListener(NodeListener listener) throws ManagementException {
        // The proxy keeps the registration under this node's path, so any node object with the
        // same path can remove it.
        dm.addNodeListener(info.path, listener);
    }

    public void removeListener(NodeListener listener) {
        dm.removeNodeListener(info.path, listener);
    }

    public String getRelativeName() {
        // The text after the last slash: /a/b gives b, and the root / gives an empty string.
        return info.path.substring(info.path.lastIndexOf('/') + 1);
    }

    public String getNodeType() {
        return info.nodeType;
    }

    public boolean equals(Object obj) {
        return obj instanceof NodeImpl && info.path.equals(((NodeImpl) obj).info.path);
    }

    public int hashCode() {
        return info.path.hashCode();
    }

    public String toString() {
        return info.path;
    }
}
