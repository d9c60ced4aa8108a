/*
 * Bridges a gateway-level node listener onto the device event API: each device NodeEvent is
 * wrapped in NodeEventImpl, with the shared ControlImpl, and passed to the wrapped listener.
 * Equality and hash go by the wrapped listener, so an adapter created later for removal matches
 * the one registered earlier.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.event.NodeEvent;
import com.zalnoren.mprm.admin.devices.event.NodeListener;

public class NodeListenerAdapter implements NodeListener {
	private com.zalnoren.mprm.admin.gateways.NodeListener wrapped;
	private ControlImpl controlImpl;
	
	public NodeListenerAdapter (
			com.zalnoren.mprm.admin.gateways.NodeListener wrapped,
			ControlImpl controlImpl)
	{
		this.wrapped = wrapped;
		this.controlImpl = controlImpl;
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.devices.event.NodeListener#nodeEvent(NodeEvent)
	 */
	public void nodeEvent (NodeEvent event) {
		// A new NodeEventImpl is created for every delivered event.
		wrapped.nodeEvent(new NodeEventImpl(event, controlImpl));
	}
	

	public boolean equals (Object arg0)
	{
		if (!(arg0 instanceof NodeListenerAdapter)) return false;
		return wrapped.equals(((NodeListenerAdapter)arg0).wrapped);
	}
	
	public int hashCode () {
		return wrapped.hashCode();
	}
	
	public String toString () {
		return wrapped.toString();
	}
}
