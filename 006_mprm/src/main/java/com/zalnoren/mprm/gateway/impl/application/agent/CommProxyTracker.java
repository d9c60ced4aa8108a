/*
 * Watches the OSGi service registry for CommunicationProxy services and forwards each arrival and
 * departure to the ApplicationManagementAgentImpl it was built with. When a proxy is added, it is
 * fetched and passed to agent.connected. When it is removed, agent.disconnected runs before the
 * reference is released. As with any ServiceTracker, no callbacks arrive until open() is called.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mprm.gateway.appagent.communication.CommunicationProxy;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class CommProxyTracker extends ServiceTracker {
	private ApplicationManagementAgentImpl agent = null;

	public CommProxyTracker(ApplicationManagementAgentImpl agent, BundleContext bc) {
		// The tracked class is resolved once and cached in commProxyClass. The customizer is null,
		// so this tracker's own addingService and removedService handle events.
		super(bc, (commProxyClass == null
				? (commProxyClass = classForName("com.zalnoren.mprm.gateway.appagent.communication.CommunicationProxy"))
				: commProxyClass).getName(), null);
		this.agent = agent;
	}

	/**
	 * The returned proxy is what the tracker later hands back as `service` to removedService.
	 */
	public Object addingService(ServiceReference ref) {
		CommunicationProxy proxy = (CommunicationProxy) super.context.getService(ref);
		agent.connected(proxy);
		return proxy;
	}

	/**
	 * The agent is told first, while the proxy is still usable, and only then is the service
	 * reference released.
	 */
	public void removedService(ServiceReference reference, Object service) {
		agent.disconnected((CommunicationProxy) service);
		super.context.ungetService(reference);
	}

	static Class commProxyClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
	 * inside the super(...) argument.
	 */
	static Class classForName (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
