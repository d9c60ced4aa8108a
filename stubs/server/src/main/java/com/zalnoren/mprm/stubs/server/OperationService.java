/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * operation engine (OperationManagerServer): operations in memory whose commands run on the devices' control
 * units in memory, one device after another.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationEvent;
import com.zalnoren.mprm.backend.radmin.operations.OperationManagerServer;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.operations.OperationEventInfo;
import com.zalnoren.mprm.data.operations.OperationInfo;
import com.zalnoren.mprm.data.operations.OperationResultInfo;
import com.zalnoren.mprm.data.operations.PendingCommandInfo;
import com.zalnoren.mprm.util.filters.Filter;
import com.zalnoren.mprm.util.filters.LDAP;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * An operation runs on the devices of its context path that its command has something to do on. Started now, it
 * runs at once; scheduled, each of its devices has a pending command until then, and a device whose pending
 * command was removed is left out. A periodic operation runs again each period (milliseconds) until it is
 * cancelled. A device replies with success, with a warning (a command done only in part) or with an error.
 */
public class OperationService implements OperationManagerServer, Remote {
	private final ControlUnits units;
	private final DeviceService devices;
	private final ServerEventService events;
	private final ScheduledExecutorService runner = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Stand-in server operations");
		thread.setDaemon(true);
		return thread;
	});
	/** The operations by id, in the order they were defined. */
	private final LinkedHashMap operations = new LinkedHashMap();
	private final Vector pending = new Vector();
	private int lastId;
	private int lastCommandId;

	public OperationService(ControlUnits units, DeviceService devices, ServerEventService events) {
		this.units = units;
		this.devices = devices;
		this.events = events;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {OperationManagerServer.class};
	}

	/**
	 * An operation with the replies of its devices, by device id.
	 */
	private static class Op {
		OperationInfo info;
		LinkedHashMap results = new LinkedHashMap();
		ScheduledFuture next;
	}

	private synchronized Op op(String operationId) throws ManagementException {
		Op op = (Op) operations.get(operationId);
		if (op == null) {
			throw new ManagementException("There is no operation " + operationId);
		}
		return op;
	}

	/**
	 * @return a copy that later changes don't reach
	 */
	private static OperationInfo copy(OperationInfo info) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			info.writeObject(bytes);
			OperationInfo copy = new OperationInfo();
			copy.readObject(new ByteArrayInputStream(bytes.toByteArray()));
			return copy;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void event(Op op, int type) {
		Hashtable properties = new Hashtable();
		properties.put("operation.id", op.info.id);
		events.sendEventLater(OPERATION_EVENT, properties, new OperationEventInfo(type, copy(op.info)));
	}

	public OperationInfo createOperation(OperationInfo definition) throws ManagementException {
		if (definition.command == null && definition.procedureText == null) {
			throw new ManagementException("An operation needs a command or a procedure");
		}
		if (devices.getNode(definition.contextPath) == null) {
			throw new ManagementException("There is no node " + definition.contextPath);
		}
		try {
			Scripts.check(definition.command, definition.procedureText);
		} catch (Exception e) {
			throw new ManagementException(e.getMessage());
		}
		Op op = new Op();
		op.info = definition;
		synchronized (this) {
			definition.id = String.valueOf(++lastId);
			definition.status = Operation.STATUS_DEFINED;
			operations.put(definition.id, op);
			event(op, OperationEvent.OPERATION_DEFINED);
			return copy(definition);
		}
	}

	public synchronized OperationInfo getOperation(String operationId) {
		Op op = (Op) operations.get(operationId);
		return op == null ? null : copy(op.info);
	}

	/**
	 * @throws ManagementException for a wrong filter
	 */
	public synchronized Enumerator listOperations(String filter) throws ManagementException {
		Filter ldap = filter == null ? null : LDAP.createFilter(filter);
		Vector found = new Vector();
		for (Iterator i = operations.values().iterator(); i.hasNext();) {
			OperationInfo info = ((Op) i.next()).info;
			Hashtable properties = new Hashtable();
			properties.put("operation.id", info.id);
			properties.put("operation.status", info.status);
			properties.put("operation.context", info.contextPath);
			if (info.name != null) {
				properties.put("operation.name", info.name);
			}
			if (ldap == null || ldap.match(properties)) {
				found.addElement(copy(info));
			}
		}
		return new ListEnumerator(found);
	}

	public synchronized void setPermanent(String operationId, boolean permanent, int options)
			throws ManagementException {
		Op op = op(operationId);
		op.info.permanent = permanent;
		op.info.options = options;
		event(op, OperationEvent.OPERATION_CHANGED);
	}

	public synchronized void setPeriod(String operationId, int period, boolean fixedRate, int delayTolerance)
			throws ManagementException {
		Op op = op(operationId);
		op.info.period = period;
		op.info.fixedRate = fixedRate;
		op.info.delayTolerance = delayTolerance;
		event(op, OperationEvent.OPERATION_CHANGED);
	}

	public synchronized void start(String operationId, long when, boolean retry) throws ManagementException {
		Op op = op(operationId);
		if (Operation.STATUS_RUNNING.equals(op.info.status) || Operation.STATUS_SCHEDULED.equals(op.info.status)) {
			throw new ManagementException("The operation " + operationId + " is " + op.info.status.toLowerCase()
					+ " already");
		}
		Vector targets = new Vector();
		if (retry) {
			for (Iterator i = op.results.values().iterator(); i.hasNext();) {
				OperationResultInfo result = (OperationResultInfo) i.next();
				MemoryControlUnit device = units.get(result.deviceType, result.deviceId);
				if (result.status == CommandResultListener.ERROR && device != null) {
					targets.addElement(device);
				}
			}
		} else {
			targets = targets(op);
			op.results.clear();
			op.info.involvedDevices = targets.size();
			count(op);
		}
		schedule(op, targets, when);
	}

	/**
	 * @return the devices of the context that the command has something to do on
	 */
	private Vector targets(Op op) throws ManagementException {
		MemoryControlUnit[] all = devices.devicesAt(op.info.contextPath, true);
		Vector targets = new Vector();
		for (int i = 0; i < all.length; i++) {
			boolean applies;
			try {
				applies = op.info.command == null || Scripts.appliesTo(op.info.command, all[i]);
			} catch (Exception e) {
				// the device replies with the error
				applies = true;
			}
			if (applies) {
				targets.addElement(all[i]);
			}
		}
		return targets;
	}

	/**
	 * Runs the operation at the time, giving the devices pending commands until then.
	 */
	private synchronized void schedule(final Op op, final Vector targets, long when) {
		final long delay = Math.max(0, when - System.currentTimeMillis());
		if (delay > 0) {
			op.info.status = Operation.STATUS_SCHEDULED;
			for (int i = 0; i < targets.size(); i++) {
				MemoryControlUnit device = (MemoryControlUnit) targets.elementAt(i);
				pending.addElement(new PendingCommandInfo(String.valueOf(++lastCommandId), device.getType(),
						device.getId(), op.info.id, op.info.command));
			}
			event(op, OperationEvent.OPERATION_SCHEDULED);
		} else {
			started(op);
		}
		op.next = runner.schedule(() -> run(op, targets, delay > 0), delay, TimeUnit.MILLISECONDS);
	}

	private void started(Op op) {
		op.info.status = Operation.STATUS_RUNNING;
		op.info.startTime = System.currentTimeMillis();
		op.info.finishTime = 0;
		event(op, OperationEvent.OPERATION_STARTED);
	}

	private synchronized void run(Op op, Vector targets, boolean scheduled) {
		if (!scheduled && !Operation.STATUS_RUNNING.equals(op.info.status)
				|| scheduled && !Operation.STATUS_SCHEDULED.equals(op.info.status)) {
			// cancelled
			return;
		}
		if (scheduled) {
			started(op);
		}
		for (int i = 0; i < targets.size(); i++) {
			MemoryControlUnit device = (MemoryControlUnit) targets.elementAt(i);
			if (scheduled && removePending(device.getType(), device.getId(), op.info.id, null) == 0) {
				continue;
			}
			OperationResultInfo result = execute(op.info, device);
			op.results.put(device.getId(), result);
			count(op);
			resultEvent(op.info, result);
			event(op, OperationEvent.OPERATION_CHANGED);
		}
		if (op.info.period > 0) {
			long from = op.info.fixedRate ? op.info.startTime : System.currentTimeMillis();
			try {
				schedule(op, targets(op), from + op.info.period);
			} catch (ManagementException e) {
				// the context is gone
				finish(op);
			}
		} else {
			finish(op);
		}
	}

	private void finish(Op op) {
		op.info.status = Operation.STATUS_FINISHED;
		op.info.finishTime = System.currentTimeMillis();
		event(op, OperationEvent.OPERATION_FINISHED);
	}

	/**
	 * Counts the replies, and remarks on the first that isn't a success.
	 */
	private static void count(Op op) {
		int[] counts = new int[4];
		op.info.statusRemark = null;
		for (Iterator i = op.results.values().iterator(); i.hasNext();) {
			OperationResultInfo result = (OperationResultInfo) i.next();
			counts[result.status]++;
			if (op.info.statusRemark == null && result.status != CommandResultListener.SUCCESS) {
				op.info.statusRemark = result.deviceId + ": " + result.message;
			}
		}
		op.info.successReplies = counts[CommandResultListener.SUCCESS];
		op.info.warningReplies = counts[CommandResultListener.WARNING];
		op.info.errorReplies = counts[CommandResultListener.ERROR];
	}

	/**
	 * @return the device's reply; its result id is the path of the device's node
	 */
	private OperationResultInfo execute(OperationInfo operation, MemoryControlUnit device) {
		OperationResultInfo result = new OperationResultInfo(operation.id, device.getType(), device.getId(),
				devices.pathOf(device.getId()));
		try {
			Object value = Scripts.run(operation.command, operation.procedureText, device);
			result.result = value == null || value instanceof String || value instanceof Number
					|| value instanceof Boolean ? value : String.valueOf(value);
			result.status = CommandResultListener.SUCCESS;
		} catch (Scripts.Warning e) {
			result.status = CommandResultListener.WARNING;
			result.message = e.getMessage();
		} catch (Exception e) {
			result.status = CommandResultListener.ERROR;
			result.message = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		return result;
	}

	private void resultEvent(OperationInfo operation, OperationResultInfo result) {
		Hashtable properties = new Hashtable();
		if (result.operationId != null) {
			properties.put("operation.id", result.operationId);
		}
		properties.put("command.type", operation.command == null ? ScriptCommand.SCRIPT_TYPE : operation.command.getType());
		events.sendEventLater(RESULT_EVENT, properties, result);
	}

	public synchronized void cancel(String operationId) throws ManagementException {
		Op op = op(operationId);
		if (op.next != null) {
			op.next.cancel(false);
		}
		removePending(null, null, operationId, null);
		if (!Operation.STATUS_FINISHED.equals(op.info.status)) {
			finish(op);
		}
	}

	public synchronized void delete(String operationId) throws ManagementException {
		Op op = op(operationId);
		if (Operation.STATUS_RUNNING.equals(op.info.status) || Operation.STATUS_SCHEDULED.equals(op.info.status)) {
			throw new ManagementException("The operation " + operationId + " is not finished");
		}
		operations.remove(operationId);
		event(op, OperationEvent.OPERATION_DELETED);
	}

	public synchronized Enumerator getResults(String operationId, int status) throws ManagementException {
		Vector results = new Vector();
		for (Iterator i = op(operationId).results.values().iterator(); i.hasNext();) {
			OperationResultInfo result = (OperationResultInfo) i.next();
			if (result.status == status) {
				results.addElement(result);
			}
		}
		return new ListEnumerator(results);
	}

	public synchronized OperationResultInfo executeOperationSync(String deviceType, String deviceId,
			OperationInfo command) throws ManagementException {
		MemoryControlUnit device = units.get(deviceType, deviceId);
		if (device == null) {
			throw new ManagementException("There is no device " + deviceType + ':' + deviceId);
		}
		OperationResultInfo result = execute(command, device);
		resultEvent(command, result);
		return result;
	}

	public synchronized PendingCommandInfo[] getPendingCommands(String deviceType, String deviceId,
			String operationId) {
		Vector found = new Vector();
		for (int i = 0; i < pending.size(); i++) {
			PendingCommandInfo command = (PendingCommandInfo) pending.elementAt(i);
			if (matches(command, deviceType, deviceId, operationId, null)) {
				found.addElement(command);
			}
		}
		return (PendingCommandInfo[]) found.toArray(new PendingCommandInfo[found.size()]);
	}

	public synchronized void removePendingCommands(String deviceType, String deviceId, String operationId,
			String commandId) throws ManagementException {
		if (removePending(deviceType, deviceId, operationId, commandId) == 0) {
			throw new ManagementException("There is no pending command of " + (commandId != null ? commandId
					: "the operation " + operationId) + " for " + deviceId);
		}
	}

	/**
	 * @return the number of pending commands removed
	 */
	private synchronized int removePending(String deviceType, String deviceId, String operationId, String commandId) {
		int removed = 0;
		for (int i = pending.size() - 1; i >= 0; i--) {
			if (matches((PendingCommandInfo) pending.elementAt(i), deviceType, deviceId, operationId, commandId)) {
				pending.removeElementAt(i);
				removed++;
			}
		}
		return removed;
	}

	/**
	 * A null value matches any.
	 */
	private static boolean matches(PendingCommandInfo command, String deviceType, String deviceId, String operationId,
			String commandId) {
		return (deviceType == null || deviceType.equals(command.deviceType))
				&& (deviceId == null || deviceId.equals(command.deviceId))
				&& (operationId == null || operationId.equals(command.operationId))
				&& (commandId == null || commandId.equals(command.id));
	}
}
