/*
 * Holds an event type and a gateway id. getGateway builds a new GatewayImpl on each call, keyed by
 * the "mprm.osgi.device" control unit with that id. For type 1 no device node is looked up and
 * null is passed in its place; every other type fetches the node through controlImpl.dm. A
 * ManagementException during the lookup makes getGateway return null.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayEvent;
import com.zalnoren.mprm.common.ManagementException;

public class GatewayEventImpl implements GatewayEvent {

    private int type;
    private String gatewayId;
    private ControlImpl controlImpl;

    public GatewayEventImpl(int type, String gatewayId, ControlImpl controlImpl) {
        this.type = type;
        this.gatewayId = gatewayId;
        this.controlImpl = controlImpl;
    }

    public int getType() {
        return this.type;
    }

    public Gateway getGateway() {
        try {
            ControlUnitID cuId = new ControlUnitID("mprm.osgi.device",
                    gatewayId);

            return new GatewayImpl(controlImpl,
                    type == 1
                    ? null
                    : 
                        (DeviceNode) controlImpl.dm.getControlUnit(cuId),
                    gatewayId,
                    cuId);
        } catch (ManagementException e) {
            return null;
        }
    }

}
