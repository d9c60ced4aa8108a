/*
 * Presents an operation-layer Operation through the gateway-level Operation interface, forwarding
 * nearly every call to the wrapped source. Listeners and command result listeners are wrapped in
 * adapters. Error and warning result listings are wrapped so their elements become
 * OperationResultImpl. Permanent options are copied between the two option types by their integer
 * value. Instances are created around existing operations by NodeOperationsImpl,
 * OperationEnumerator and OperationEventImpl.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationListener;
import com.zalnoren.mprm.admin.gateways.OperationPermanentOptions;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Date;

public class OperationImpl implements Operation {
	private com.zalnoren.mprm.admin.operations.Operation source;

	public OperationImpl (com.zalnoren.mprm.admin.operations.Operation source) {
		this.source = source;		
	}

	public void addOperationListener (OperationListener listener)
		throws ManagementException
	{
		// The wrapper makes events reach the listener as gateway-level OperationEventImpl objects.
		source.addOperationListener(new OperationListenerAdapter(listener));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#cancel()
	 */
	public void cancel () throws ManagementException {
		source.cancel();
	}
	
	public void delete () throws ManagementException {
		source.delete();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getCommand()
	 */
	public Command getCommand () throws ManagementException {
		return source.getCommand();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getContextPath()
	 */
	public String getContextPath () throws ManagementException {
		return source.getContextPath();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getErrorRepliesNumber()
	 */
	public int getErrorRepliesNumber () throws ManagementException {
		return source.getErrorRepliesNumber();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getErrorResults()
	 */
	public Enumerator getErrorResults () throws ManagementException {
		// Each result read from the returned enumerator becomes an OperationResultImpl; the
		// warning listing below works the same way.
		return new OperationResultEnumerator(source.getErrorResults());
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getFinishTime()
	 */
	public Date getFinishTime () throws ManagementException {
		return source.getFinishTime();
	}
	
	public int getInvolvedGatewaysNumber () throws ManagementException {
		// The gateway count is the source's involved-devices count.
		return source.getInvolvedDevicesNumber();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getName()
	 */
	public String getName () {
		return source.getName();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getOperationId()
	 */
	public String getOperationId () throws ManagementException {
		return source.getOperationId();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getPeriod()
	 */
	public int getPeriod () throws ManagementException {
		return source.getPeriod();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getProcedureText()
	 */
	public String getProcedureText () throws ManagementException {
		return source.getProcedureText();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getStartTime()
	 */
	public Date getStartTime () throws ManagementException {
		return source.getStartTime();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getStatus()
	 */
	public String getStatus () throws ManagementException {
		return source.getStatus();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getStatusRemark()
	 */
	public String getStatusRemark () throws ManagementException {
		return source.getStatusRemark();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getSuccessRepliesNumber()
	 */
	public int getSuccessRepliesNumber () throws ManagementException {
		return source.getSuccessRepliesNumber();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getWarningRepliesNumber()
	 */
	public int getWarningRepliesNumber () throws ManagementException {
		return source.getWarningRepliesNumber();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getWarningResults()
	 */
	public Enumerator getWarningResults () throws ManagementException {
		return new OperationResultEnumerator(source.getWarningResults());
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#isPeriodic()
	 */
	public boolean isPeriodic () throws ManagementException {
		return source.isPeriodic();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#isPermanent()
	 */
	public boolean isPermanent () throws ManagementException {
		return source.isPermanent();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#removeOperationListener(OperationListener)
	 */
	public void removeOperationListener (OperationListener listener) {
		// A fresh adapter is passed. It matches the registered one because
		// OperationListenerAdapter equality goes by the wrapped listener.
		source.removeOperationListener(new OperationListenerAdapter(listener));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#retry()
	 */
	public void retry () throws ManagementException {
		source.retry();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#retry(CommandResultListener)
	 */
	public void retry (CommandResultListener commandResultListener)
		throws ManagementException
	{
		// The command result listener is wrapped in CommandResultListenerAdapter before being
		// handed to the source; the schedule and start overloads with a listener do the same.
		source.retry(new CommandResultListenerAdapter(commandResultListener));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#schedule(Date, CommandResultListener)
	 */
	public void schedule (Date startTime,
			CommandResultListener commandResultListener)
		throws ManagementException
	{
		source.schedule(startTime,
				new CommandResultListenerAdapter(commandResultListener));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#schedule(Date)
	 */
	public void schedule (Date startTime)
		throws ManagementException
	{
		source.schedule(startTime);
	}

	public void setDelayTolerance (int delayMinutes)
		throws ManagementException
	{
		source.setDelayTolerance(delayMinutes);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#setFixedRate(boolean)
	 */
	public void setFixedRate (boolean fixedRate)
		throws ManagementException
	{
		source.setFixedRate(fixedRate);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#setPeriod(int)
	 */
	public void setPeriod (int periodInMinutes) throws ManagementException {
		source.setPeriod(periodInMinutes);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#setPermanent(boolean)
	 */
	public void setPermanent (boolean isPermanent)
		throws ManagementException
	{
		source.setPermanent(isPermanent);
	}

	public void setPermanent (OperationPermanentOptions permanentOptions)
		throws ManagementException
	{
		// The options are copied into a new operation-layer options object by their integer value,
		// so the caller's object itself is not handed to the source.
		com.zalnoren.mprm.admin.operations.OperationPermanentOptions opo =
			new com.zalnoren.mprm.admin.operations.OperationPermanentOptions();
		opo.setOptions(permanentOptions.getOptions());
		source.setPermanent(opo);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#getPermanentOptions()
	 */
	public OperationPermanentOptions getPermanentOptions ()
		throws ManagementException
	{
		OperationPermanentOptions opo = new OperationPermanentOptions();
		com.zalnoren.mprm.admin.operations.OperationPermanentOptions
			permanent = source.getPermanentOptions();
		// If the source has no permanent options, the result is an options object with value 0.
		opo.setOptions(permanent == null ? 0 : permanent.getOptions());
		return opo;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#addOperationListener(OperationListener, boolean)
	 */
	public void addOperationListener (OperationListener listener, boolean thisOperationOnly)
		throws ManagementException
	{
		throw new ManagementException("Not implemented!");
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#start()
	 */
	public void start () throws ManagementException {
		source.start();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Operation#start(CommandResultListener)
	 */
	public void start (CommandResultListener commandResultListener)
		throws ManagementException
	{
		source.start(new CommandResultListenerAdapter(commandResultListener));
	}
	
	/**
	 * Hash delegates to the source so that two wrappers of one operation hash alike, matching
	 * equals below.
	 */
	public int hashCode () { return source.hashCode(); }
	
	public boolean equals (Object arg0) {
		// Another OperationImpl is compared by its wrapped operation, so two wrappers of one
		// operation are equal; any other object is compared with the source directly.
		if (arg0 instanceof OperationImpl) {
			return source.equals(((OperationImpl) arg0).source);
		}
		return source.equals(arg0);
	}
	
	public String toString () { return source.toString(); }
}
