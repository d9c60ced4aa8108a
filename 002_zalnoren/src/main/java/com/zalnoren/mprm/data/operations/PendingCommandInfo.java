/*
 * Holds the ids of a pending command, of its device and of its operation, together with the
 * command itself. It exposes them through the PendingCommand getters and writes and reads them as
 * one record, whose field order both methods must share.
 */
package com.zalnoren.mprm.data.operations;

import com.zalnoren.mprm.admin.operations.PendingCommand;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A command of an operation that waits to be run on a device. It travels as the four strings, then
 * the command (CommandUtils).
 */
public class PendingCommandInfo implements PendingCommand, Externalizable {

    public String id;
    public String deviceType;
    public String deviceId;
    public String operationId;
    public Command command;

    /**
     * Leaves every field null; readObject fills them in, so a reader can build an instance before
     * it knows the contents.
     */
    public PendingCommandInfo() {
    }

    public PendingCommandInfo(String id, String deviceType, String deviceId, String operationId, Command command) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.operationId = operationId;
        this.command = command;
    }

    public String getPendingCommandId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOperationId() {
        return operationId;
    }

    public Command getCommand() {
        return command;
    }

    /**
     * Reads in the same order that writeObject writes. Reordering either side would put, for
     * example, the device id into deviceType.
     */
    public void readObject(InputStream is) throws Exception {
        DataInputStream in = new DataInputStream(is);
        id = StringStreamer.readString(in);
        deviceType = StringStreamer.readString(in);
        deviceId = StringStreamer.readString(in);
        operationId = StringStreamer.readString(in);
        command = CommandUtils.readCommand(in);
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = new DataOutputStream(os);
        StringStreamer.writeString(out, id);
        StringStreamer.writeString(out, deviceType);
        StringStreamer.writeString(out, deviceId);
        StringStreamer.writeString(out, operationId);
        CommandUtils.writeCommand(out, command);
        // DataOutputStream adds no buffer of its own, so flush passes straight on to the caller's
        // stream.
        out.flush();
    }

    /**
     * The device type is left out of the text.
     */
    public String toString() {
        return id + " of " + operationId + " on " + deviceId;
    }
}
