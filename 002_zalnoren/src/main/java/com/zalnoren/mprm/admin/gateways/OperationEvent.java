package com.zalnoren.mprm.admin.gateways;

/**
 * Operation event in situations when the operation state changes from list of
 * states: OPERATION_SCHEDULED, OPERATION_STARTED, OPERATION_FINISHED, 
 * OPERATION_CHANGED, OPERATION_DELETED, OPERATION_DEFINED. <code>source</code>
 * defines the operation for which event have occurred.
 */
public 
interface OperationEvent {

	/**
	 * The operation is scheduled
	 */
	public static final int OPERATION_SCHEDULED = 0x1;
	/**
	 * The operation is started
	 */
	public static final int OPERATION_STARTED = 0x2;
	/**
	 * The operation is finished. This can be because of successful 
	 * execution of all included commands or after user cancel. 
	 * An operation in this state can be deleted.
	 */
	public static final int OPERATION_FINISHED = 0x4;
	/**
	 * The operation state is changed to indicate that some command has 
	 * finished.
	 */
	public static final int OPERATION_CHANGED = 0x8;
	/**
	 * The operation is removed from the operation managements 
	 * lists of operations.
	 */
	public static final int OPERATION_DELETED = 0xf;
	/**
	 * An operation is created.
	 */
	public static final int OPERATION_DEFINED = 0x10;

	/**
	 * Returns the type of the information.
	 * @return returns the type of the information.
	 */
	int getType();

	/**
	 * Returns the operation that generated the event.
	 * @return Operation for which this event have occurred.
	 */
	Operation getOperation();
}
