package com.zalnoren.mprm.admin.gateways;

/**
 * Listener for operation lifecycle events.
 */
public 
interface OperationListener {
/**
 * Called when an operation's status has been changed.
 * @param operationEvent the event object. 
 */
	void operationEvent(OperationEvent operationEvent);
}
