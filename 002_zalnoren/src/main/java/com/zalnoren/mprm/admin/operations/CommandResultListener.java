package com.zalnoren.mprm.admin.operations;

/**
 * Receives the result of each command run on a device; the status codes are those of the gateways
 * CommandResultListener.
 */
public interface CommandResultListener {

    public void addingResult(String operationId, String deviceType, String deviceId, String resultId,
            int status, Object result);
}
