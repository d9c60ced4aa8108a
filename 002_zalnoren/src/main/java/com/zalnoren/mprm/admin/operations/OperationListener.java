package com.zalnoren.mprm.admin.operations;

/**
 * Listener for operation lifecycle events.
 */
public interface OperationListener {

    public void operationEvent(OperationEvent event);
}
