package com.zalnoren.mprm.data.operations;

import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A change of an operation, the data of the operation manager's operation events: the type (those of
 * the gateways OperationEvent) and the operation's state after it. It travels as the type, then the
 * operation.
 */
public class OperationEventInfo implements Externalizable {

    public int type;
    public OperationInfo operation;

    public OperationEventInfo() {
    }

    public OperationEventInfo(int type, OperationInfo operation) {
        this.type = type;
        this.operation = operation;
    }

    public void readObject(InputStream in) throws Exception {
        type = new DataInputStream(in).readInt();
        operation = new OperationInfo();
        operation.readObject(in);
    }

    public void writeObject(OutputStream out) throws Exception {
        new DataOutputStream(out).writeInt(type);
        operation.writeObject(out);
    }

    public String toString() {
        return type + " " + operation;
    }
}
