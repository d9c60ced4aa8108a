/*
 * Bridges a gateway-level operation listener onto the operation-layer listener API by wrapping
 * each event in OperationEventImpl before delivery. Equality and hash go by the wrapped listener,
 * which lets OperationImpl.removeOperationListener pass a fresh adapter that matches the one it
 * registered.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.operations.OperationEvent;
import com.zalnoren.mprm.admin.operations.OperationListener;

public class OperationListenerAdapter
	implements OperationListener
{
	private com.zalnoren.mprm.admin.gateways.OperationListener wrapped;
	
	public OperationListenerAdapter (
			com.zalnoren.mprm.admin.gateways.OperationListener wrapped)
	{
		this.wrapped = wrapped;
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.operations.OperationListener#operationEvent(OperationEvent)
	 */
	public void operationEvent (OperationEvent event) {
		// A new OperationEventImpl is created for every delivered event.
		wrapped.operationEvent(new OperationEventImpl(event));
	}
	

	public boolean equals (Object arg0)
	{
		if (!(arg0 instanceof OperationListenerAdapter)) return false;
		return wrapped.equals(((OperationListenerAdapter)arg0).wrapped);
	}
	
	public int hashCode () {
		return wrapped.hashCode();
	}
	
	public String toString () {
		return wrapped.toString();
	}
}
