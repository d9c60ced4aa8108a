package com.zalnoren.mprm.admin.devices.event;

import com.zalnoren.mprm.admin.devices.Node;

/**
 * A change of a node of the device tree; the types are those of the gateways NodeEvent.
 */
public interface NodeEvent {

    public int getType();

    public Node getSource();
}
