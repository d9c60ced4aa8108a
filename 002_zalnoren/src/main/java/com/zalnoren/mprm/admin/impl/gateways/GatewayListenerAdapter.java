/*
 * Turns device-manager events about "mprm.osgi.device" control units into gateway events for one
 * wrapped GatewayListener. The constructor registers the adapter with dm for both state-variable
 * and control-unit events under the given path, each with a filter, so creating an instance is
 * enough to start delivery. Unit events of type 1 and 2 become add and remove notifications, and
 * changes of the "status" variable become online or offline notifications. The handlers repeat the
 * type checks that the filters express.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.event.ControlUnitEvent;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.admin.gateways.GatewayListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;

import java.util.Properties;

public class GatewayListenerAdapter implements MPRMControlUnitListener, MPRMStateVariableListener {
    private final GatewayListener wrapped;
    private final ControlImpl controlImpl;
    protected static final String DEBUG_CATEGORY = "GM.BE.GATEWAYS.EVENT";

    /**
     * Both filters are stored under the key "mbs.control.event.filter". Registration happens
     * inside the constructor, so a ManagementException from dm makes construction fail.
     */
    public GatewayListenerAdapter(GatewayListener wrapped, ControlImpl controlImpl, String path) throws ManagementException {
        this.wrapped = wrapped;
        this.controlImpl = controlImpl;

        Properties stateVariablesFilter = new Properties();
        stateVariablesFilter.put("mbs.control.event.filter", createStateVariableFilter());
        controlImpl.dm.registerStateVariableListener(path, this, stateVariablesFilter);

        Properties eventFilter = new Properties();
        eventFilter.put("mbs.control.event.filter", createEventFilter());
        controlImpl.dm.registerControlUnitListener(path, this, eventFilter);
    }

    /**
     * Event type 1 gives gateway event 0. The current status is then queried at once, and if it is
     * "Online", event 2 follows, so a listener learns that an already-online gateway is online
     * without waiting for a status change. Failures of that query are only logged. Type 2 gives
     * event 1, and other types are ignored. The device type check here is case-sensitive.
     */
    public void controlUnitEvent(ControlUnitEvent event) {
        Log.debug(DEBUG_CATEGORY, "OSGi Device CU event ", event);
        if (event.getControlUnitType().equals("mprm.osgi.device")) {
            String gwId = event.getControlUnitId();
            int type = event.getEventType();
            if (type == 1) {
                Log.debug(DEBUG_CATEGORY, "Throw add/connect event for ", gwId);
                GatewayEventImpl addEvent = new GatewayEventImpl(0, gwId, controlImpl);
                wrapped.gatewayEvent(addEvent);
                try {
                    if ("Online".equals(controlImpl.getGateway(gwId).getStatus())) {
                        GatewayEventImpl onlineEvent = new GatewayEventImpl(2, gwId, controlImpl);
                        wrapped.gatewayEvent(onlineEvent);
                    }
                } catch (Exception e) {
                    Log.error(DEBUG_CATEGORY, e);
                }
            } else if (type == 2) {
                Log.debug(DEBUG_CATEGORY, "Throw disconnect/remove event for ", gwId);
                GatewayEventImpl removeEvent = new GatewayEventImpl(1, gwId, controlImpl);
                wrapped.gatewayEvent(removeEvent);
            }
        }
    }

    /**
     * Only the "status" variable is handled, and it is compared case-insensitively: "online" gives
     * event 2, "OFFLINE" gives event 3, and any other value is ignored.
     */
    public void stateVariableChanged(StateVariableEvent event) {
        Log.debug(DEBUG_CATEGORY,"OSGi Device SV event ", event);
        if (event.getDeviceType().equalsIgnoreCase("mprm.osgi.device")) {
            String varId = event.getVarId();
            if (varId.equalsIgnoreCase("status")) {
                String gwId = event.getControlUnitId();
                String varValue = (String)event.getValue();
                if (varValue.equalsIgnoreCase("Online")) {
                    GatewayEventImpl onlineEvent = new GatewayEventImpl(2, gwId, controlImpl);
                    wrapped.gatewayEvent(onlineEvent);
                } else if (varValue.equalsIgnoreCase("Offline")) {
                    GatewayEventImpl offlineEvent = new GatewayEventImpl(3, gwId, controlImpl);
                    wrapped.gatewayEvent(offlineEvent);
                }
            }
        }
    }

    /**
     * Limits state-variable events to the "status" variable of gateway device units, the same case
     * stateVariableChanged checks for.
     */
    private String createStateVariableFilter() {
        return "(&(mbs.control.type=mprm.osgi.device)(mbs.control.var.id=status))";
    }

    private String createEventFilter() {
        return "(mbs.control.type=mprm.osgi.device)";
    }

}
