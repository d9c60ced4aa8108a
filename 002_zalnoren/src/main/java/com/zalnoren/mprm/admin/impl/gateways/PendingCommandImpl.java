/*
 * Adapts an operations-level pending command to the gateway-level PendingCommand view by
 * forwarding every getter to the wrapped object.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.PendingCommand;
import com.zalnoren.mprm.commands.Command;

/**
 * An implementation of {@link PendingCommand}.
 *
 */

public class PendingCommandImpl implements PendingCommand {

    /**
     * Held by reference and read on every call, so the getters always reflect the wrapped
     * command's current values.
     */
    com.zalnoren.mprm.admin.operations.PendingCommand wrapped;

    /**
     * Creates an instance
     */
    public PendingCommandImpl (com.zalnoren.mprm.admin.operations.PendingCommand wrapped) {
        this.wrapped = wrapped;
    }

    public String getPendingCommandId () {
        return wrapped.getPendingCommandId();
    }

    public String getGatewayId () {
        // The gateway view reports the wrapped command's device ID as its gateway ID.
        return wrapped.getDeviceId();
    }

    public String getOperationId () {
        return wrapped.getOperationId();
    }

    public Command getCommand () {
        return wrapped.getCommand();
    }
}
