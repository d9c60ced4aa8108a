package com.zalnoren.mprm.data.operations;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The state of an operation of the management server. The admin client sends one to define an
 * operation (name, command or procedure text, context path) and a command to run; the server
 * answers with the whole state. The times are in milliseconds, 0 for none; a period of 0 means that
 * the operation is not periodic. It travels as the six strings, the command (CommandUtils), then the
 * flags and numbers in the order of the fields.
 */
public class OperationInfo implements Externalizable {

    public String id;
    public String name;
    public String status;
    public String statusRemark;
    public String procedureText;
    public String contextPath;
    public Command command;
    public boolean permanent;
    public int options;
    public long startTime;
    public long finishTime;
    public int period;
    public boolean fixedRate;
    public int delayTolerance;
    public int involvedDevices;
    public int successReplies;
    public int errorReplies;
    public int warningReplies;

    public OperationInfo() {
    }

    public OperationInfo(String name, Command command, String procedureText, String contextPath) {
        this.name = name;
        this.command = command;
        this.procedureText = procedureText;
        this.contextPath = contextPath;
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = new DataInputStream(is);
        id = StringStreamer.readString(in);
        name = StringStreamer.readString(in);
        status = StringStreamer.readString(in);
        statusRemark = StringStreamer.readString(in);
        procedureText = StringStreamer.readString(in);
        contextPath = StringStreamer.readString(in);
        command = CommandUtils.readCommand(in);
        permanent = in.readBoolean();
        options = in.readInt();
        startTime = in.readLong();
        finishTime = in.readLong();
        period = in.readInt();
        fixedRate = in.readBoolean();
        delayTolerance = in.readInt();
        involvedDevices = in.readInt();
        successReplies = in.readInt();
        errorReplies = in.readInt();
        warningReplies = in.readInt();
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = new DataOutputStream(os);
        StringStreamer.writeString(out, id);
        StringStreamer.writeString(out, name);
        StringStreamer.writeString(out, status);
        StringStreamer.writeString(out, statusRemark);
        StringStreamer.writeString(out, procedureText);
        StringStreamer.writeString(out, contextPath);
        CommandUtils.writeCommand(out, command);
        out.writeBoolean(permanent);
        out.writeInt(options);
        out.writeLong(startTime);
        out.writeLong(finishTime);
        out.writeInt(period);
        out.writeBoolean(fixedRate);
        out.writeInt(delayTolerance);
        out.writeInt(involvedDevices);
        out.writeInt(successReplies);
        out.writeInt(errorReplies);
        out.writeInt(warningReplies);
        out.flush();
    }

    public String toString() {
        return id + " " + name + " (" + status + ')';
    }
}
