/*
 * Presents an operation-layer OperationEvent as a gateway-level OperationEvent: the event type is
 * passed through and the operation is wrapped in OperationImpl.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationEvent;

public class OperationEventImpl implements OperationEvent {
	private com.zalnoren.mprm.admin.operations.OperationEvent source;

	public OperationEventImpl (com.zalnoren.mprm.admin.operations.OperationEvent source) {
		this.source = source;
		
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationEvent#getOperation()
	 */
	public Operation getOperation () {
		// A new OperationImpl wrapper is built on every call.
		return new OperationImpl(source.getOperation());
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationEvent#getType()
	 */
	public int getType () {
		return source.getType();
	}
	public int hashCode () { return source.hashCode(); }
	public boolean equals (Object arg0) {
		// Another OperationEventImpl is compared by its wrapped event; any other object is
		// compared against the wrapped event directly.
		if (arg0 instanceof OperationEventImpl) return source.equals(((OperationEventImpl) arg0).source);
		return source.equals(arg0);
	}
	public String toString () { return super.toString(); }

}
