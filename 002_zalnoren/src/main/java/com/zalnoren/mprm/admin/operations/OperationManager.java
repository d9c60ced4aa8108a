package com.zalnoren.mprm.admin.operations;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Creates and runs operations on the devices of a context path. Obtained with
 * <code>RemoteAccessClient.getService(OperationManager.class.getName())</code>.
 */
public interface OperationManager {

    /**
     * @return the new operation, not yet started
     */
    public Operation createOperation(String name, Command command, String contextPath) throws ManagementException;

    public Operation createOperation(String name, String procedureText, String contextPath)
            throws ManagementException;

    public Operation getOperation(String operationId) throws ManagementException;

    /**
     * @return an enumerator of all Operation objects
     */
    public Enumerator listOperations() throws ManagementException;

    public OperationFilter createOperationFilter(String filter) throws ManagementException;

    public void executeOperation(String contextPath, Command command, boolean persistent)
            throws ManagementException;

    public void executeOperation(String contextPath, Command command, boolean persistent,
            CommandResultListener listener) throws ManagementException;

    /**
     * Runs the command on one device and returns when it has replied.
     * @param listener receives the result, may be null
     */
    public void executeOperationSync(String deviceType, String deviceId, Command command,
            CommandResultListener listener) throws ManagementException;

    public void addOperationListener(OperationListener listener) throws ManagementException;

    public void removeOperationListener(OperationListener listener);

    public void addCommandResultListener(CommandResultListener listener, String[] commandTypes)
            throws ManagementException;

    public void removeCommandResultListener(CommandResultListener listener);

    public String[] getPendingOperationIds(String deviceType, String deviceId) throws ManagementException;

    /**
     * @return the pending commands of the device, or null if there are none
     */
    public PendingCommand[] getPendingCommands(String deviceType, String deviceId) throws ManagementException;

    public PendingCommand[] getPendingCommands(String deviceType, String deviceId, String operationId)
            throws ManagementException;

    public void removePendingOperation(String deviceType, String deviceId, String operationId)
            throws ManagementException;

    public void removePendingCommand(String deviceType, String deviceId, String commandId)
            throws ManagementException;
}
