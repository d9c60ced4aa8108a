package com.zalnoren.mprm.data.operations;

import com.zalnoren.mprm.admin.operations.OperationResult;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply of one device to the command of an operation: its status (the SUCCESS, WARNING and ERROR
 * codes of the gateways CommandResultListener), a message for a warning or an error, and the value
 * the command returned. The result id is the path of the device's node. It travels as the five
 * strings, the status and the value (ObjectStreamer).
 */
public class OperationResultInfo implements OperationResult, Externalizable {

    public String operationId;
    public String deviceType;
    public String deviceId;
    public String resultId;
    public String message;
    public int status;
    public Object result;

    public OperationResultInfo() {
    }

    public OperationResultInfo(String operationId, String deviceType, String deviceId, String resultId) {
        this.operationId = operationId;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.resultId = resultId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return message;
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = new DataInputStream(is);
        operationId = StringStreamer.readString(in);
        deviceType = StringStreamer.readString(in);
        deviceId = StringStreamer.readString(in);
        resultId = StringStreamer.readString(in);
        message = StringStreamer.readString(in);
        status = in.readInt();
        result = ObjectStreamer.readValue(in);
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = new DataOutputStream(os);
        StringStreamer.writeString(out, operationId);
        StringStreamer.writeString(out, deviceType);
        StringStreamer.writeString(out, deviceId);
        StringStreamer.writeString(out, resultId);
        StringStreamer.writeString(out, message);
        out.writeInt(status);
        ObjectStreamer.writeValue(out, result);
        out.flush();
    }

    public String toString() {
        return deviceId + ": " + status + (message == null ? "" : " " + message);
    }
}
