/*
 * Adapts a DeviceGroup to the GatewayGroup interface. Tree operations such as deleting, creating
 * sub groups and listing member groups go to the wrapped group. Gateway queries are limited to the
 * "mprm.osgi.device" control-unit type, and a user filter is wrapped by gatewayFilter first. Each
 * returned ControlUnitID becomes a GatewayImpl built from its device node, fetched through
 * controlImpl.dm. findGateways builds an array at once, while getGateways returns a lazy
 * enumerator that the list methods drain and close.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Vector;

public class GatewayGroupImpl extends NodeImpl implements GatewayGroup {

    /**
     * The same object that is passed to the superclass, kept with its DeviceGroup type for the
     * group-specific calls.
     */
    private DeviceGroup source;

    public GatewayGroupImpl(DeviceGroup source, ControlImpl controlImpl) {
        super(source, controlImpl);
        this.source = source;
    }


    public GatewayGroup createSubGroup(String name, Dictionary attributes) throws ManagementException {
        // The sub group is created with no attributes; the given ones are applied afterwards
        // through setProperties on the new wrapper.
        DeviceGroup group = source.createSubGroup(name, null);
        GatewayGroupImpl result = new GatewayGroupImpl(group, controlImpl);
        if (attributes != null) {
            result.setProperties(attributes);
        }

        return result;
    }

    public void delete() throws ManagementException {
        source.delete();
    }

    public void deleteAll() throws ManagementException {
        source.deleteAll();
    }

    public Gateway[] findGateways(String gatewayFilter, boolean wholeSubtree) throws ManagementException {

        Enumerator e = null;
        try {
            // All matching ControlUnitIDs are drained into a vector before any device node is
            // fetched.
            e = source.findControlUnits("mprm.osgi.device",
                    null, null, gatewayFilter(gatewayFilter), wholeSubtree);

            if (e != null) {
                Vector temp = new Vector();
                while (e.hasMoreElements()) {
                    temp.addElement(e.nextElement());
                }

                // converting to Gateway[]
                if (temp.size() > 0) {
                    Gateway[] toReturn = new Gateway[temp.size()];
                    for (int i = 0; i < toReturn.length; i++) {
                        ControlUnitID controlUnitID = (ControlUnitID) temp.elementAt(i);
                        DeviceNode deviceNode = (DeviceNode) controlImpl.dm.getControlUnit(controlUnitID);
                        toReturn[i] = new GatewayImpl(controlImpl,
                                deviceNode, controlUnitID.getDeviceId(), controlUnitID);
                    }
                    return toReturn;
                }
            }
        } catch (Exception exc) {
            Log.error("Error occured while finding gateways", exc);
            throw new ManagementException(exc);
        } finally {
            if (e != null) {
                e.close();
            }
        }
        return new Gateway[0];
    }

    public boolean hasMembers() throws ManagementException {
        return source.hasMembers();
    }

    public Enumerator getGateways(String gatewayFilter, boolean wholeSubtree) throws ManagementException {
        try {
            final Enumerator e = source.getControlUnits("mprm.osgi.device", gatewayFilter(gatewayFilter), wholeSubtree);
            // A null source enumerator is replaced so that callers always get a non-null
            // Enumerator to iterate and close.
            if (e == null) {
                return new EmptyEnumerator();
            }

            // The device node is fetched only when each element is requested, so lookup errors
            // surface from nextElement, and the caller owns closing.
            return new Enumerator() {
                public Object nextElement() throws Exception {
                    ControlUnitID cuID = (ControlUnitID) e.nextElement();
                    return new GatewayImpl(controlImpl,
                            (DeviceNode) controlImpl.dm.getControlUnit(cuID),
                            cuID.getDeviceId(), cuID);
                }

                public boolean hasMoreElements() throws Exception {
                    return e.hasMoreElements();
                }

                public void close() {
                    e.close();
                }
            };
        } catch (Exception exc) {
            Log.error("Error occured while finding gateways", exc);
            throw new ManagementException(exc);
        }
    }

    public Enumerator getMemberGateways() throws ManagementException {
        // A null filter with wholeSubtree true selects every gateway under this group, not only
        // its direct members.
        return getGateways(null, true);
    }

    public Enumerator getMemberGroups() throws ManagementException {
        Enumerator groups = source.getMemberGroups();
        return new GatewayGroupEnumerator(groups, controlImpl);
    }

    public Node[] getMembers() throws ManagementException {
        //gateways and gw groups
        Vector members = new Vector(Arrays.asList(listMemberGateways()));
        members.addAll(Arrays.asList(listMemberGroups()));
        return (Node[]) members.toArray(new Node[members.size()]);
    }

    public Gateway[] listMemberGateways() throws ManagementException {
        Enumerator en = getMemberGateways();
        Vector temp = new Vector();
        try {
            while (en.hasMoreElements()) {
                temp.addElement(en.nextElement());
            }
        } catch (Exception e) {
            controlImpl.error("Error occured while listing member gateways!", e);
            throw new ManagementException(e);
        } finally {
            // The enumerator is closed even after a failure, and the error is logged and rethrown
            // wrapped.
            en.close();
        }
        Gateway[] result = new Gateway[temp.size()];
        temp.copyInto(result);
        return result;
    }

    public GatewayGroup[] listMemberGroups() throws ManagementException {
        Enumerator en = getMemberGroups();
        Vector temp = new Vector();
        try {
            while (en.hasMoreElements()) {
                temp.addElement(en.nextElement());
            }
        } catch (Exception e) {
            controlImpl.error("Error occured while listing member groups!", e);
            throw new ManagementException(e);
        } finally {
            en.close();
        }
        GatewayGroup[] gGroups = new GatewayGroup[temp.size()];
        temp.copyInto(gGroups);
        return gGroups;
    }

    private String gatewayFilter(String gatewayFilter) {
        // A null or empty filter becomes null, meaning no filter at all. Otherwise "(a=1)" becomes
        // "ON ((a=1))".
        return (gatewayFilter == null || gatewayFilter.length() == 0) ? null :
                "ON (" + gatewayFilter + ")";
    }

}
