package com.zalnoren.mprm.admin.operations;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Date;

/**
 * An operation of the operation manager: a command or procedure run on the devices of a context
 * path, started at once, scheduled or periodic. The statuses are those of the gateways Operation.
 */
public interface Operation {

    public String getOperationId() throws ManagementException;

    public String getName();

    public String getStatus() throws ManagementException;

    public String getStatusRemark() throws ManagementException;

    public String getProcedureText() throws ManagementException;

    public String getContextPath() throws ManagementException;

    /**
     * @return the command of a simple operation, null for a procedure
     */
    public Command getCommand() throws ManagementException;

    public void setPermanent(boolean permanent) throws ManagementException;

    public boolean isPermanent() throws ManagementException;

    public void setPermanent(OperationPermanentOptions options) throws ManagementException;

    public OperationPermanentOptions getPermanentOptions() throws ManagementException;

    public Date getStartTime() throws ManagementException;

    public Date getFinishTime() throws ManagementException;

    public boolean isPeriodic() throws ManagementException;

    public int getPeriod() throws ManagementException;

    public void setPeriod(int period) throws ManagementException;

    public void setFixedRate(boolean fixedRate) throws ManagementException;

    public void setDelayTolerance(int delayTolerance) throws ManagementException;

    public int getInvolvedDevicesNumber() throws ManagementException;

    public int getSuccessRepliesNumber() throws ManagementException;

    public int getErrorRepliesNumber() throws ManagementException;

    public int getWarningRepliesNumber() throws ManagementException;

    /**
     * @return an enumerator of the OperationResult of the devices that replied with errors
     */
    public Enumerator getErrorResults() throws ManagementException;

    /**
     * @return an enumerator of the OperationResult of the devices that replied with warnings
     */
    public Enumerator getWarningResults() throws ManagementException;

    public void start() throws ManagementException;

    public void start(CommandResultListener listener) throws ManagementException;

    public void schedule(Date when) throws ManagementException;

    public void schedule(Date when, CommandResultListener listener) throws ManagementException;

    public void cancel() throws ManagementException;

    public void delete() throws ManagementException;

    public void retry() throws ManagementException;

    public void retry(CommandResultListener listener) throws ManagementException;

    public void addOperationListener(OperationListener listener) throws ManagementException;

    public void removeOperationListener(OperationListener listener);
}
