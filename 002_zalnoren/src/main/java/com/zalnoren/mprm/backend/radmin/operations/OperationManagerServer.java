package com.zalnoren.mprm.backend.radmin.operations;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.operations.OperationInfo;
import com.zalnoren.mprm.data.operations.OperationResultInfo;
import com.zalnoren.mprm.data.operations.PendingCommandInfo;

/**
 * The operations of the management server: a command or a procedure run on the devices of a context
 * path. OPERATION_EVENT carries operation.id with an OperationEventInfo as data; RESULT_EVENT carries
 * operation.id and command.type with the OperationResultInfo of one device as data, and comes before
 * the event that the operation finished.
 */
public interface OperationManagerServer {

    public static final String OPERATION_EVENT = "mprm.operations.operation";
    public static final String RESULT_EVENT = "mprm.operations.result";

    /**
     * @param definition the name, and the command or the procedure text, and the context path
     */
    public OperationInfo createOperation(OperationInfo definition) throws ManagementException;

    /**
     * @return the operation, or null if there is none with the id
     */
    public OperationInfo getOperation(String operationId) throws ManagementException;

    /**
     * @param filter an LDAP filter over operation.id, operation.name, operation.status and
     *            operation.context, or null for all
     * @return an enumerator of the OperationInfo of the operations
     */
    public Enumerator listOperations(String filter) throws ManagementException;

    public void setPermanent(String operationId, boolean permanent, int options) throws ManagementException;

    public void setPeriod(String operationId, int period, boolean fixedRate, int delayTolerance)
            throws ManagementException;

    /**
     * Runs the operation now (when 0), or at a time, on the devices of its context; a retry runs it
     * again on the devices that replied with errors.
     */
    public void start(String operationId, long when, boolean retry) throws ManagementException;

    public void cancel(String operationId) throws ManagementException;

    public void delete(String operationId) throws ManagementException;

    /**
     * @param status the status of the results
     * @return an enumerator of the OperationResultInfo of the devices that replied with it
     */
    public Enumerator getResults(String operationId, int status) throws ManagementException;

    /**
     * Runs a command on one device and returns its reply.
     */
    public OperationResultInfo executeOperationSync(String deviceType, String deviceId, OperationInfo command)
            throws ManagementException;

    public PendingCommandInfo[] getPendingCommands(String deviceType, String deviceId, String operationId)
            throws ManagementException;

    public void removePendingCommands(String deviceType, String deviceId, String operationId, String commandId)
            throws ManagementException;
}
