/*
 * Implements OperationManager on the client by turning each method into a remote invocation on the
 * server's OperationManagerServer, through a RemoteReference obtained in the constructor.
 * Operation data comes back as OperationInfo and is wrapped in OperationImpl objects, which hold
 * this proxy and call back into call(), getOperationInfo() and the listener methods. Listeners are
 * wrapped in OperationEventListener adapters and registered with the RemoteAccessClient for the
 * server's operation or result events. Two Vectors record the adapters of operation listeners and
 * of command result listeners, so that duplicates are skipped and removal finds the adapter that
 * was registered. RPC failures come back as ManagementException carrying only the message.
 */
package com.zalnoren.mprm.admin.impl.operations.remote;

import com.zalnoren.mprm.admin.impl.operations.OperationEventListener;
import com.zalnoren.mprm.admin.impl.operations.OperationImpl;
import com.zalnoren.mprm.admin.operations.CommandResultListener;
import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.admin.operations.OperationFilter;
import com.zalnoren.mprm.admin.operations.OperationListener;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.admin.operations.PendingCommand;
import com.zalnoren.mprm.backend.radmin.operations.OperationManagerServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.operations.OperationInfo;
import com.zalnoren.mprm.data.operations.OperationResultInfo;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The operation manager of a remote access client. The calls are translated to remote calls of the
 * OperationManagerServer, and the listeners are the client's listeners of the server's operation and
 * result events.
 */
public class OperationManagerProxy implements OperationManager {

    /**
     * Event registrations go through the client, not through ref.
     */
    private RemoteAccessClient rac;
    /**
     * Bound to the server's OperationManagerServer in the constructor; every remote call goes
     * through it.
     */
    private RemoteReference ref;
    /**
     * The OperationEventListeners of operation listeners and of command result listeners.
     */
    private Vector operationListeners = new Vector();
    /**
     * Adapters of listeners added with addCommandResultListener, guarded by synchronizing on the
     * Vector itself.
     */
    private Vector resultListeners = new Vector();

    public OperationManagerProxy(RemoteAccessClient rac) throws ManagementException {
        this.rac = rac;
        // The lookup runs in the constructor, so any ManagementException it raises comes from
        // creating the proxy rather than from its first use.
        ref = rac.getRemoteReference(OperationManagerServer.class.getName(), getClass());
    }

    /**
     * Calls the server; its errors come back with their message.
     */
    public Object call(String methodName, Class[] paramTypes, Object[] params) throws ManagementException {
        try {
            return ref.invoke(methodName, paramTypes, params);
        } catch (RPCException e) {
            // The RPCException's stack trace is dropped; callers see only its message.
            throw new ManagementException(e.getMessage());
        }
    }

    /**
     * @return the operation, or null if there is none with the id
     */
    public OperationInfo getOperationInfo(String operationId) throws ManagementException {
        return (OperationInfo) call("getOperation", new Class[] {String.class}, new Object[] {operationId});
    }

    private Operation create(OperationInfo definition) throws ManagementException {
        // The OperationImpl wraps what the server returns, not the local definition, so its id and
        // name are those the server stored.
        return new OperationImpl(this, (OperationInfo) call("createOperation", new Class[] {OperationInfo.class},
                new Object[] {definition}));
    }

    public Operation createOperation(String name, Command command, String contextPath) throws ManagementException {
        // A command operation has a null procedure text, and a procedure operation below has a
        // null command; getCommand() on the result then gives null for a procedure.
        return create(new OperationInfo(name, command, null, contextPath));
    }

    public Operation createOperation(String name, String procedureText, String contextPath)
            throws ManagementException {
        return create(new OperationInfo(name, null, procedureText, contextPath));
    }

    public Operation getOperation(String operationId) throws ManagementException {
        OperationInfo info = getOperationInfo(operationId);
        return info == null ? null : new OperationImpl(this, info);
    }

    private Enumerator listOperations(String filter) throws ManagementException {
        final Enumerator operations = (Enumerator) call("listOperations", new Class[] {String.class},
                new Object[] {filter});
        // Each element becomes a new OperationImpl only when it is read, and close() is passed
        // through so that closing the wrapper closes the server's enumerator.
        return new Enumerator() {
            public boolean hasMoreElements() throws Exception {
                return operations.hasMoreElements();
            }

            public Object nextElement() throws Exception {
                return new OperationImpl(OperationManagerProxy.this, (OperationInfo) operations.nextElement());
            }

            public void close() {
                operations.close();
            }
        };
    }

    public Enumerator listOperations() throws ManagementException {
        // A null filter asks the server for all operations.
        return listOperations(null);
    }

    /**
     * @param filter an LDAP filter over operation.id, operation.name, operation.status and
     *            operation.context
     */
    public OperationFilter createOperationFilter(final String filter) throws ManagementException {
        // The filter string is kept and sent again on each listOperations() call, so each call
        // returns the server's current matches; it is not checked here.
        return new OperationFilter() {
            public Enumerator listOperations() throws ManagementException {
                return OperationManagerProxy.this.listOperations(filter);
            }

            public String getFilter() {
                return filter;
            }
        };
    }

    public void executeOperation(String contextPath, Command command, boolean persistent)
            throws ManagementException {
        executeOperation(contextPath, command, persistent, null);
    }

    /**
     * Starts a new operation without a name; a persistent one is permanent.
     */
    public void executeOperation(String contextPath, Command command, boolean persistent,
            CommandResultListener listener) throws ManagementException {
        // The operation gets no name, is made permanent before it starts, and is started with the
        // listener, which may be null.
        Operation operation = createOperation(null, command, contextPath);
        if (persistent) {
            operation.setPermanent(true);
        }
        operation.start(listener);
    }

    /**
     * @throws ManagementException with the device's message if it replied with an error
     */
    public void executeOperationSync(String deviceType, String deviceId, Command command,
            CommandResultListener listener) throws ManagementException {
        // Sends a command-only OperationInfo with no name, procedure or context path, for the one
        // device.
        OperationResultInfo result = (OperationResultInfo) call("executeOperationSync",
                new Class[] {String.class, String.class, OperationInfo.class},
                new Object[] {deviceType, deviceId, new OperationInfo(null, command, null, null)});
        // The listener gets the result before any error is thrown, so it also sees error replies.
        if (listener != null) {
            listener.addingResult(result.operationId, result.deviceType, result.deviceId, result.resultId,
                    result.status, result.result);
        }
        // Only ERROR throws; any other status returns normally.
        if (result.status == com.zalnoren.mprm.admin.gateways.CommandResultListener.ERROR) {
            throw new ManagementException(result.message);
        }
    }

    private void addListener(Vector listeners, String eventType, Hashtable properties, OperationEventListener adapter)
            throws ManagementException {
        // The check and the registration happen under the Vector's lock, so an adapter equal to
        // one already stored is never registered with the client again.
        synchronized (listeners) {
            if (!listeners.contains(adapter)) {
                rac.addEventListener(eventType, properties, adapter);
                listeners.addElement(adapter);
            }
        }
    }

    private void removeListener(Vector listeners, String eventType, OperationEventListener adapter) {
        synchronized (listeners) {
            int i = listeners.indexOf(adapter);
            if (i != -1) {
                // Removes the stored adapter rather than the new one passed in, because the stored
                // one is the instance registered with the client; indexOf finds it by equals.
                rac.removeEventListener(eventType, (OperationEventListener) listeners.elementAt(i));
                listeners.removeElementAt(i);
            }
        }
    }

    /**
     * @param operationId the operation, or null for all
     */
    public void addOperationListener(String operationId, OperationListener listener) throws ManagementException {
        // A new adapter is made on each call, and addListener skips it if an equal one is stored;
        // the null properties set no filter.
        addListener(operationListeners, OperationManagerServer.OPERATION_EVENT, null,
                new OperationEventListener(this, operationId, listener, false));
    }

    public void removeOperationListener(String operationId, OperationListener listener) {
        removeListener(operationListeners, OperationManagerServer.OPERATION_EVENT,
                new OperationEventListener(this, operationId, listener, false));
    }

    public void addOperationListener(OperationListener listener) throws ManagementException {
        addOperationListener(null, listener);
    }

    public void removeOperationListener(OperationListener listener) {
        removeOperationListener(null, listener);
    }

    /**
     * @param commandTypes the types of the commands whose results are wanted, null for all
     */
    public void addCommandResultListener(CommandResultListener listener, String[] commandTypes)
            throws ManagementException {
        // For commandTypes {"a", "b"} the filter becomes (|(command.type=a)(command.type=b)). An
        // empty array gives (|), null leaves the properties null so no filter is set, and each
        // type is inserted as given.
        Hashtable properties = null;
        if (commandTypes != null) {
            StringBuffer filter = new StringBuffer("(|");
            for (int i = 0; i < commandTypes.length; i++) {
                filter.append("(command.type=").append(commandTypes[i]).append(')');
            }
            properties = new Hashtable();
            properties.put("event.custom.filter", filter.append(')').toString());
        }
        addListener(resultListeners, OperationManagerServer.RESULT_EVENT, properties,
                new OperationEventListener(this, null, listener, false));
    }

    public void removeCommandResultListener(CommandResultListener listener) {
        removeListener(resultListeners, OperationManagerServer.RESULT_EVENT,
                new OperationEventListener(this, null, listener, false));
    }

    /**
     * Gives the listener the results of the operation until it finishes.
     */
    public void addResultListener(String operationId, CommandResultListener listener) throws ManagementException {
        // Unlike the other registrations, this adapter is kept in neither Vector and gets no
        // duplicate check. It is registered for both result and operation events, and
        // removeEventListener below removes it from one event type per call.
        OperationEventListener adapter = new OperationEventListener(this, operationId, listener, true);
        rac.addEventListener(OperationManagerServer.RESULT_EVENT, adapter);
        rac.addEventListener(OperationManagerServer.OPERATION_EVENT, adapter);
    }

    public void removeEventListener(String eventType, OperationEventListener adapter) {
        rac.removeEventListener(eventType, adapter);
    }

    public String[] getPendingOperationIds(String deviceType, String deviceId) throws ManagementException {
        // Keeps the first occurrence of each operation id, in the order of the pending commands.
        PendingCommand[] pending = getPendingCommands(deviceType, deviceId);
        Vector ids = new Vector();
        for (int i = 0; i < pending.length; i++) {
            if (!ids.contains(pending[i].getOperationId())) {
                ids.addElement(pending[i].getOperationId());
            }
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    public PendingCommand[] getPendingCommands(String deviceType, String deviceId) throws ManagementException {
        return getPendingCommands(deviceType, deviceId, null);
    }

    /**
     * @param operationId the operation, or null for all
     */
    public PendingCommand[] getPendingCommands(String deviceType, String deviceId, String operationId)
            throws ManagementException {
        // A null operationId asks for the pending commands of all operations on the device.
        return (PendingCommand[]) call("getPendingCommands", new Class[] {String.class, String.class, String.class},
                new Object[] {deviceType, deviceId, operationId});
    }

    private void removePendingCommands(String deviceType, String deviceId, String operationId, String commandId)
            throws ManagementException {
        // One server method serves both removals; of the two callers below, one passes a null
        // commandId and the other a null operationId.
        call("removePendingCommands", new Class[] {String.class, String.class, String.class, String.class},
                new Object[] {deviceType, deviceId, operationId, commandId});
    }

    public void removePendingOperation(String deviceType, String deviceId, String operationId)
            throws ManagementException {
        removePendingCommands(deviceType, deviceId, operationId, null);
    }

    public void removePendingCommand(String deviceType, String deviceId, String commandId)
            throws ManagementException {
        removePendingCommands(deviceType, deviceId, null, commandId);
    }
}
