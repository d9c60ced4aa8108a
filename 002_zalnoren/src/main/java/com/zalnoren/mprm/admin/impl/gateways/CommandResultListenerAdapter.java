package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.operations.CommandResultListener;

/**
 * Wrapper class for CommandResultListener to fit
 * the API of the new operations.
 *
 */
public class CommandResultListenerAdapter implements CommandResultListener {
	/**
	 * Listener of the older gateways API that all calls are passed to.
	 */
	private com.zalnoren.mprm.admin.gateways.CommandResultListener wrapped;
	
	public CommandResultListenerAdapter(
			com.zalnoren.mprm.admin.gateways.CommandResultListener listener) {
		wrapped = listener;
	}
	
	/**
	 * deviceType is dropped because the wrapped addingResult has no parameter for it. The result id,
	 * the path of the device's node, is the path, and the device id the gateway.
	 */
	public void addingResult(String operationId, String deviceType, String deviceId, String resultId, int success, Object result) {
		wrapped.addingResult(operationId, resultId, deviceId, success, result);
	}

	/**
	 * Equality and hash code follow the wrapped listener. A fresh adapter around the same listener
	 * therefore matches the registered one, and removal in ControlImpl depends on this.
	 */
	@Override
	public boolean equals(Object arg0) {
		if(!(arg0 instanceof CommandResultListenerAdapter)) {
			return false;
		}
		return wrapped.equals(((CommandResultListenerAdapter)arg0).wrapped);
	}
	
	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public String toString() {
		return wrapped.toString();
	}
}
