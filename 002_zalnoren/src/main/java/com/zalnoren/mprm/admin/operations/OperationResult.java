package com.zalnoren.mprm.admin.operations;

/**
 * The result of an operation on one device.
 */
public interface OperationResult {

    public String getDeviceId();

    public String getMessage();
}
