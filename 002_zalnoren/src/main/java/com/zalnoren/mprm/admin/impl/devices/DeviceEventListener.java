/*
 * Adapts server events to the client listener given with a path. Node events reach a NodeListener
 * only for that exact path, while state variable and unit events reach their listener for the path
 * and every path below it. The proxy keeps these adapters to find them again for removal, and it
 * also turns node event data into Node objects.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.Node;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.NodeEvent;
import com.zalnoren.mprm.admin.devices.event.NodeListener;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.devices.DeviceManagerServer;
import com.zalnoren.mprm.data.devices.DeviceEventInfo;
import com.zalnoren.mprm.data.devices.NodeInfo;

/**
 * Hands the device manager's events on to a listener of the device manager: the unit and state
 * variable events of the devices in the subtree at the path, or the events of the node at the path.
 * Adapters are equal when they have equal paths and listeners.
 */
public class DeviceEventListener implements EventListener {

    private DeviceManagerProxy dm;
    private String path;
    /**
     * Cast on each event to the listener type that fits the event type, so it must match the kind
     * of event it was registered for.
     */
    private Object listener;

    public DeviceEventListener(DeviceManagerProxy dm, String path, Object listener) {
        this.dm = dm;
        this.path = path;
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }

    public void event(Event event) {
        final DeviceEventInfo info = (DeviceEventInfo) event.getEventData();
        if (DeviceManagerServer.NODE_EVENT.equals(event.getEventType())) {
            if (path.equals(info.path)) {
                ((NodeListener) listener).nodeEvent(new NodeEvent() {
                    public int getType() {
                        return info.eventType;
                    }

                    public Node getSource() {
                        // The source node is built again from the event's node data on each call.
                        return dm.toNode((NodeInfo) info.value);
                    }
                });
            }
        } else if (info.path.equals(path) || info.path.startsWith(path.endsWith("/") ? path : path + '/')) {
            // Any event type other than the state variable one goes to the control unit listener.
            if (DeviceManagerServer.SV_EVENT.equals(event.getEventType())) {
                ((MPRMStateVariableListener) listener).stateVariableChanged(info);
            } else {
                ((MPRMControlUnitListener) listener).controlUnitEvent(info);
            }
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DeviceEventListener && path.equals(((DeviceEventListener) obj).path)
                && listener.equals(((DeviceEventListener) obj).listener);
    }

    public int hashCode() {
        // Hashes the listener only, which stays consistent with equals because equal adapters have
        // equal listeners.
        return listener.hashCode();
    }
}
