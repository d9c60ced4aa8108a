/*
 * Wraps a devices-package NodeEvent as a gateways NodeEvent, passing the event type through
 * unchanged and converting the source node on each getSource call.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.admin.gateways.NodeEvent;

public class NodeEventImpl implements NodeEvent {
    private com.zalnoren.mprm.admin.devices.event.NodeEvent source;
    private ControlImpl controlImpl;

    public NodeEventImpl(com.zalnoren.mprm.admin.devices.event.NodeEvent source, ControlImpl controlImpl) {
        this.source = source;
        this.controlImpl = controlImpl;
    }

    /**
     * A DeviceGroup source becomes a GatewayGroupImpl and any other source a plain NodeImpl. A new
     * wrapper is built on every call.
     */
    public Node getSource() {
        if (source.getSource() instanceof DeviceGroup) {
            return new GatewayGroupImpl((DeviceGroup)source.getSource(), controlImpl);
        }
        return new NodeImpl(source.getSource(), controlImpl);
    }

    public int getType() {
        return source.getType();
    }
}
