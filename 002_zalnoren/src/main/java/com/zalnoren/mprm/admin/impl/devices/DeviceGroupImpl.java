/*
 * Turns each group operation into a remote call on the device manager proxy, with this group's
 * path as the first argument. Member groups come back as node data and are wrapped as nodes while
 * they are read. Unit searches return the server's enumerator unchanged, and the static search is
 * shared with device nodes.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.devices.NodeInfo;

import java.util.Dictionary;

/**
 * A group of the device tree on the management server.
 */
public class DeviceGroupImpl extends NodeImpl implements DeviceGroup {

    public DeviceGroupImpl(DeviceManagerProxy dm, NodeInfo info) {
        super(dm, info);
    }

    public DeviceGroup createSubGroup(String name, Dictionary properties) throws ManagementException {
        // The new group is built from the node data the server returns; null properties are sent
        // as null instead of being wrapped.
        return new DeviceGroupImpl(dm, (NodeInfo) dm.call("createSubGroup",
                new Class[] {String.class, String.class, DictionaryInfo.class},
                new Object[] {info.path, name, properties == null ? null : new DictionaryInfo(properties)}));
    }

    public void delete() throws ManagementException {
        // Both delete methods call the same server method and differ only in the boolean second
        // argument, false here and true in deleteAll.
        dm.call("deleteGroup", new Class[] {String.class, boolean.class}, new Object[] {info.path, Boolean.FALSE});
    }

    public void deleteAll() throws ManagementException {
        dm.call("deleteGroup", new Class[] {String.class, boolean.class}, new Object[] {info.path, Boolean.TRUE});
    }

    public boolean hasMembers() throws ManagementException {
        return ((Boolean) dm.call("hasMembers", new Class[] {String.class}, new Object[] {info.path})).booleanValue();
    }

    public Enumerator getMemberGroups() throws ManagementException {
        final Enumerator groups = (Enumerator) dm.call("getMemberGroups", new Class[] {String.class},
                new Object[] {info.path});
        // Wraps the server's enumerator so that each NodeInfo is turned into a group or device
        // node by the proxy as it is read; close is passed on.
        return new Enumerator() {
            public boolean hasMoreElements() throws Exception {
                return groups.hasMoreElements();
            }

            public Object nextElement() throws Exception {
                return dm.toNode((NodeInfo) groups.nextElement());
            }

            public void close() {
                groups.close();
            }
        };
    }

    public Enumerator getControlUnits(String cuType, String filter, boolean recursive) throws ManagementException {
        // Same as a search with no finder id and no finder arguments.
        return findControlUnits(cuType, null, null, filter, recursive);
    }

    public Enumerator findControlUnits(String cuType, String finderId, Object finderArgs, String filter,
            boolean recursive) throws ManagementException {
        return findControlUnits(dm, info.path, cuType, finderId, finderArgs, filter, recursive);
    }

    static Enumerator findControlUnits(DeviceManagerProxy dm, String path, String cuType, String finderId,
            Object finderArgs, String filter, boolean recursive) throws ManagementException {
        // The recursion flag is boxed to fill the boolean.class slot of the remote signature.
        return (Enumerator) dm.call("getControlUnits", new Class[] {String.class, String.class, String.class,
                Object.class, String.class, boolean.class}, new Object[] {path, cuType, finderId, finderArgs, filter,
                Boolean.valueOf(recursive)});
    }
}
