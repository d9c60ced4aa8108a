package com.zalnoren.mprm.admin.operations;

import com.zalnoren.mprm.commands.Command;

/**
 * A command of an operation that waits to be run on a device.
 */
public interface PendingCommand {

    public String getPendingCommandId();

    public String getDeviceId();

    public String getOperationId();

    public Command getCommand();
}
