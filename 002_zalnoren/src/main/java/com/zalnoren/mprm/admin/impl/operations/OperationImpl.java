/*
 * Gives the client one server operation to read and drive. The OperationInfo it is built with
 * supplies only the id, the name and toString. Every other getter calls read(), which fetches a
 * fresh OperationInfo through the OperationManagerProxy on each call. Setters and actions go
 * through call(), which puts the operation id first among the remote arguments and hands the call
 * to the proxy. Setters that change one of several values the server takes together (permanence
 * with options; period, fixed rate and delay tolerance) first read the current values, so the
 * server always receives the full set.
 */
package com.zalnoren.mprm.admin.impl.operations;

import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.impl.operations.remote.OperationManagerProxy;
import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.admin.operations.OperationListener;
import com.zalnoren.mprm.admin.operations.OperationPermanentOptions;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.operations.OperationInfo;

import java.util.Date;

/**
 * An operation of the management server. Its id and name are those it was read with; every other
 * value is read from the server when asked for.
 */
public class OperationImpl implements Operation {

    /**
     * Carries every remote call and listener registration; OperationImpl objects that the same
     * proxy creates share it.
     */
    private OperationManagerProxy om;
    /**
     * Snapshot from creation time; only its id and name are read directly, so later server changes
     * are not seen through this field.
     */
    private OperationInfo info;

    public OperationImpl(OperationManagerProxy om, OperationInfo info) {
        this.om = om;
        this.info = info;
    }

    /**
     * @throws ManagementException if the operation was deleted
     */
    private OperationInfo read() throws ManagementException {
        // A null reply is taken to mean the operation no longer exists. Each call is a separate
        // round trip, so two getters called in a row may see different states.
        OperationInfo read = om.getOperationInfo(info.id);
        if (read == null) {
            throw new ManagementException("There is no operation " + info.id);
        }
        return read;
    }

    /**
     * Builds the remote signature with the operation id first: for setPeriod's types {int,
     * boolean, int}, the sent types become {String, int, boolean, int} and the values {id, period,
     * fixedRate, delayTolerance}. paramTypes and params must have the same length, and the remote
     * call's result is discarded.
     */
    private void call(String methodName, Class[] paramTypes, Object[] params) throws ManagementException {
        Class[] types = new Class[paramTypes.length + 1];
        Object[] values = new Object[params.length + 1];
        types[0] = String.class;
        values[0] = info.id;
        System.arraycopy(paramTypes, 0, types, 1, paramTypes.length);
        System.arraycopy(params, 0, values, 1, params.length);
        om.call(methodName, types, values);
    }

    public String getOperationId() {
        return info.id;
    }

    public String getName() {
        return info.name;
    }

    public String getStatus() throws ManagementException {
        return read().status;
    }

    public String getStatusRemark() throws ManagementException {
        return read().statusRemark;
    }

    public String getProcedureText() throws ManagementException {
        return read().procedureText;
    }

    public String getContextPath() throws ManagementException {
        return read().contextPath;
    }

    public Command getCommand() throws ManagementException {
        return read().command;
    }

    public void setPermanent(boolean permanent) throws ManagementException {
        // Keeps the server's current option bits and changes only the flag. The read happens
        // before the set, so a deleted operation fails in read() before anything is sent.
        call("setPermanent", new Class[] {boolean.class, int.class},
                new Object[] {Boolean.valueOf(permanent), new Integer(read().options)});
    }

    public boolean isPermanent() throws ManagementException {
        return read().permanent;
    }

    public void setPermanent(OperationPermanentOptions options) throws ManagementException {
        // Always sends true for the flag, so setting options also makes the operation permanent.
        call("setPermanent", new Class[] {boolean.class, int.class},
                new Object[] {Boolean.TRUE, new Integer(options.getOptions())});
    }

    public OperationPermanentOptions getPermanentOptions() throws ManagementException {
        OperationPermanentOptions options = new OperationPermanentOptions();
        options.setOptions(read().options);
        return options;
    }

    private static Date toDate(long time) {
        // A zero time is returned as null rather than as a Date at the epoch.
        return time == 0 ? null : new Date(time);
    }

    public Date getStartTime() throws ManagementException {
        return toDate(read().startTime);
    }

    public Date getFinishTime() throws ManagementException {
        return toDate(read().finishTime);
    }

    public boolean isPeriodic() throws ManagementException {
        // Any positive period counts as periodic; 0 or a negative value does not.
        return read().period > 0;
    }

    public int getPeriod() throws ManagementException {
        return read().period;
    }

    /**
     * The server takes period, fixed rate and delay tolerance in one call, so each public setter
     * below reads the other two and resends them unchanged.
     */
    private void setPeriod(int period, boolean fixedRate, int delayTolerance) throws ManagementException {
        call("setPeriod", new Class[] {int.class, boolean.class, int.class},
                new Object[] {new Integer(period), Boolean.valueOf(fixedRate), new Integer(delayTolerance)});
    }

    public void setPeriod(int period) throws ManagementException {
        OperationInfo read = read();
        setPeriod(period, read.fixedRate, read.delayTolerance);
    }

    public void setFixedRate(boolean fixedRate) throws ManagementException {
        OperationInfo read = read();
        setPeriod(read.period, fixedRate, read.delayTolerance);
    }

    public void setDelayTolerance(int delayTolerance) throws ManagementException {
        OperationInfo read = read();
        setPeriod(read.period, read.fixedRate, delayTolerance);
    }

    public int getInvolvedDevicesNumber() throws ManagementException {
        return read().involvedDevices;
    }

    public int getSuccessRepliesNumber() throws ManagementException {
        return read().successReplies;
    }

    public int getErrorRepliesNumber() throws ManagementException {
        return read().errorReplies;
    }

    public int getWarningRepliesNumber() throws ManagementException {
        return read().warningReplies;
    }

    /**
     * Calls the proxy directly rather than through call(), because the returned Enumerator is
     * needed; status is a gateways CommandResultListener code such as ERROR or WARNING.
     */
    private Enumerator getResults(int status) throws ManagementException {
        return (Enumerator) om.call("getResults", new Class[] {String.class, int.class},
                new Object[] {info.id, new Integer(status)});
    }

    public Enumerator getErrorResults() throws ManagementException {
        return getResults(CommandResultListener.ERROR);
    }

    public Enumerator getWarningResults() throws ManagementException {
        return getResults(CommandResultListener.WARNING);
    }

    /**
     * @param listener receives the results of this run, may be null
     */
    private void start(long when, boolean retry, com.zalnoren.mprm.admin.operations.CommandResultListener listener)
            throws ManagementException {
        // The listener is registered before the start call, so results sent right after the start
        // can reach it.
        if (listener != null) {
            om.addResultListener(info.id, listener);
        }
        // start() and retry() pass 0 for when, and schedule passes the Date's time in
        // milliseconds; only the retry methods send true for retry.
        call("start", new Class[] {long.class, boolean.class}, new Object[] {new Long(when), Boolean.valueOf(retry)});
    }

    public void start() throws ManagementException {
        start(0, false, null);
    }

    public void start(com.zalnoren.mprm.admin.operations.CommandResultListener listener) throws ManagementException {
        start(0, false, listener);
    }

    public void schedule(Date when) throws ManagementException {
        start(when.getTime(), false, null);
    }

    public void schedule(Date when, com.zalnoren.mprm.admin.operations.CommandResultListener listener)
            throws ManagementException {
        start(when.getTime(), false, listener);
    }

    public void cancel() throws ManagementException {
        call("cancel", new Class[0], new Object[0]);
    }

    public void delete() throws ManagementException {
        call("delete", new Class[0], new Object[0]);
    }

    public void retry() throws ManagementException {
        start(0, true, null);
    }

    public void retry(com.zalnoren.mprm.admin.operations.CommandResultListener listener) throws ManagementException {
        start(0, true, listener);
    }

    public void addOperationListener(OperationListener listener) throws ManagementException {
        om.addOperationListener(info.id, listener);
    }

    public void removeOperationListener(OperationListener listener) {
        om.removeOperationListener(info.id, listener);
    }

    /**
     * Two instances with the same id are equal even if their snapshots differ, which matches
     * hashCode below.
     */
    public boolean equals(Object obj) {
        return obj instanceof OperationImpl && info.id.equals(((OperationImpl) obj).info.id);
    }

    public int hashCode() {
        return info.id.hashCode();
    }

    /**
     * Shows the creation-time snapshot, not the current server state.
     */
    public String toString() {
        return info.toString();
    }
}
