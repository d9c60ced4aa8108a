package com.zalnoren.mprm.admin.operations;

/**
 * A change of an operation's state; the types are those of the gateways OperationEvent.
 */
public interface OperationEvent {

    public int getType();

    public Operation getOperation();
}
