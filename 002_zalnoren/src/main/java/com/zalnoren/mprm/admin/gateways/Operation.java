package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Date;

/**
 * Interface for operation than can be scheduled and canceled
 * and operation operation parameters can be specified.
 */
public 
interface Operation {
	/**
	 * Operation defined, but not started
	 */
	public static final String STATUS_DEFINED = "Defined";
	/**
	 * Operation scheduled
	 */
	public static final String STATUS_SCHEDULED = "Scheduled";
	/**
	 * Operation running
	 */
	public static final String STATUS_RUNNING = "Running";
	/**
	 * Operation finished
	 */
	public static final String STATUS_FINISHED = "Finished";
	
/**
 * Get operation's unique identifier 
 * @return the operation's unique identifier
 * @throws ManagementException when system error
 */
	String getOperationId() throws ManagementException;
	
/**
 * Get the operation user given name
 * @return the operation's name
 */
	String getName();
	
/**
 * Get operation's status
 * @return STATUS_DEFINED if operation is defined
 * <br>STATUS_SCHEDULED if operation is scheduled
 * <br>STATUS_RUNNING if operation is running
 * <br>STATUS_FINISHED when operation is finished.
 * @throws ManagementException when system error
 */
	String getStatus() throws ManagementException;

/**
 * Get information about the operation's commands. If all commands are
 * finished with OK status returns null, otherwise there is some
 * information about executed command and its erroneous result.
 * @return remark as described
 * @throws ManagementException when system error
 */
   String getStatusRemark() throws ManagementException;

/**
 * Retrieves procedure as text in javascript language
 * @return the text of procedure
 * @throws ManagementException when system error
 */
	String getProcedureText() throws ManagementException;

/**
 * Retrieves context path for operation command's execution. The command's
 * localization is evaluated as intersection on gateway groups presented in the 
 * context path
 * @return the context path
 * @throws ManagementException when system error
 */
	String getContextPath() throws ManagementException;

/**
 * Retrieves the command associated with this operation if it is 
 * simple operation
 * @return the simple operation's command or null if it is script operation
 * @throws ManagementException when system error
 */
	Command getCommand() throws ManagementException;

/**
 * Set if operation is saved. The changes in its state will be reflected also
 * in the user repository so the operation can be deleted via deleteOperation
 * @throws ManagementException when system error
 */
	void setPermanent(boolean permanent) throws ManagementException;

/**
 * Get if operation is saved.
 * @return true if the operation is saved
 * @throws ManagementException when system error
 */
	boolean isPermanent() throws ManagementException;
	
/**
 * Set if operation is saved, using the given permanent options.
 * @param value defines behavior of saved operation
 * @throws ManagementException when system error
 */
	void setPermanent(OperationPermanentOptions value) throws ManagementException;
	
/**
 * Get operation options
 * @throws ManagementException when system error
 */
	OperationPermanentOptions getPermanentOptions() throws ManagementException;

/**
 * Retrieves start time of the operation. Valid only for finished operations
 * @return start time
 * @throws ManagementException when system error
 */
	Date getStartTime() throws ManagementException;

/**
 * Retrieves finish time of the operation. Valid only for finished operations
 * @return finish time
 * @throws ManagementException when system error
 */
	Date getFinishTime() throws ManagementException;

/**
 * Gets if the operation should execute periodically
 * @return true if the operation should execute periodically
 * @throws ManagementException when system error
 */
	boolean isPeriodic() throws ManagementException;

/**
 * Get the period of execution
 * @return the period
 * @throws ManagementException when system error
 */
	int getPeriod() throws ManagementException;
	
/**
 * Set the period of execution
 * @param period in milliseconds
 * @throws ManagementException when system error
 */
	void setPeriod(int period) throws ManagementException;

/**
 * Set whether the time between executions is counted at fixed rate
 * or with fixed delay.
 * @param fixedRate true for fixed rate, false for fixed delay
 * @throws ManagementException when system error
 */
	void setFixedRate(boolean fixedRate)
			throws ManagementException;

/**
 * Set the maximum time (in millis) the the operation can wait for gateway to
 * execute the next command after the previous one has finished. For example if
 * period = 4000 and the delay tolerance is 1000 the next command will be sent
 * after 4 seconds and will wait for an additional second max.
 * @param delayTolerance the maximum additional time to wait for the previous
 * command (if it still executed) to finish.
 * @throws ManagementException when system error
 */
	void setDelayTolerance(int delayTolerance) throws ManagementException;

/**
 * Gets the number of devices involved in this operation.
 * @return the number of devices involved in this operation.
 * @throws ManagementException when system error
 */
	int getInvolvedGatewaysNumber() throws ManagementException;

/**
 * Gets the number of devices in this operation that have
 * executed and replied successful results.
 * @return the number of devices in this operation replied OK
 * @throws ManagementException when system error
 */
	int getSuccessRepliesNumber() throws ManagementException;

/**
 * Gets the number of devices that have executed in this operation
 * and replied unsuccessful results.
 * @return the number of devices in this operation
 * the unsuccessfully replied
 * @throws ManagementException when system error
 */
	int getErrorRepliesNumber() throws ManagementException;

/**
 * Gets the number of gateways that have executed successfully in
 * this operation but have warned that the task cannot be accomplished
 * fully.
 * @return the number of gateways that have warned that
 * the task cannot be accomplished fully, but have executed
 * successfully in this operation
 * @throws ManagementException when system error
 */
	int getWarningRepliesNumber() throws ManagementException;

/**
 * Enumerates gateway ids and corresponding results for all gateways 
 * that have returned unsuccessful results or some errors has occurred
 * with them.
 * @return enumeration of gateway ids and corresponding results for 
 * all gateways that have returned unsuccessful results.
 * @throws ManagementException when system error
 */
	Enumerator getErrorResults() throws ManagementException;

/**
 * Enumerates gateway ids and corresponding results for all gateways
 * that have executed successfully in this operation but have 
 * warned that the task cannot be accomplished fully.
 * @return enumeration of gateway ids and corresponding results for 
 * all gateways that have warned that the task cannot be accomplished fully.
 * @throws ManagementException when system error
 */
	Enumerator getWarningResults() throws ManagementException;

/**
 * Start the execution.
 * @throws ManagementException when system error
 */
	void start() throws ManagementException;

/**
 * Starts the execution with given command result listener
 * @param commandResultListener the command result listener
 * @throws ManagementException when system error
 */
	void start(CommandResultListener commandResultListener)
			throws ManagementException;

/**
 * Schedule the execution.
 * @param when the scheduled time
 * @throws ManagementException when system error
 */
	void schedule(Date when) throws ManagementException;
		
/**
 * Schedule the execution with given command result listener
 * @param when the schedule time
 * @param commandResultListener the command result listener
 * @throws ManagementException when system error
 */
	void schedule(Date when, CommandResultListener commandResultListener)
			throws ManagementException;
		
/**
 * Cancel the operation - removes all pending commands from
 * failure rejection queue and sets the finished time.
 * @throws ManagementException when system error
 */
	void cancel() throws ManagementException;

/**
 * Delete the operation only if it has reached finished status.
 * @throws ManagementException when system error
 */
	void delete() throws ManagementException;

/**
 * Retry all errors
 * @throws ManagementException when system error
 */
	void retry() throws ManagementException;
	
/**
 * Retry all errors with given command result listener.
 * @param commandResultListener user command results listener
 * @throws ManagementException when system error
 */
	void retry(CommandResultListener commandResultListener)
			throws ManagementException;
	
/**
 * Add operation life cycle listeners
 * @param listener the listener
 * @throws ManagementException when system error
 */
	void addOperationListener(OperationListener listener)
			throws ManagementException;

/**
 * Add operation life cycle listeners with automatic refresh option.
 * @param listener the listener
 * @param autorefresh whether automatic refresh is enabled
 * @throws ManagementException when system error
 */
	void addOperationListener(OperationListener listener, boolean autorefresh)
			throws ManagementException;

/**
 * remove operation listener
 * @param listener the listener
 */
	void removeOperationListener(OperationListener listener);
}
