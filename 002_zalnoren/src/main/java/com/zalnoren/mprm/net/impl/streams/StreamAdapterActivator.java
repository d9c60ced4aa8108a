/*
 * Bundle activator that publishes a StreamAdapterFactory as the ConnectionFactory for the "stream"
 * scheme. A ServiceTracker keeps the factory supplied with a CommunicationService. Each added
 * service replaces the one the factory holds. After a removal the factory falls back to a service
 * the tracker still returns, if there is one.
 */
package com.zalnoren.mprm.net.impl.streams;

import com.zalnoren.mprm.net.message.CommunicationService;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.io.ConnectionFactory;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class StreamAdapterActivator implements BundleActivator,
		ServiceTrackerCustomizer {
	private ServiceTracker commTracker;

	private StreamAdapterFactory factory;

	private BundleContext bc;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		// The factory and bc must exist before the tracker opens, because open() can call
		// addingService at once for services already registered.
		factory = new StreamAdapterFactory();

		commTracker = new ServiceTracker(bc, CommunicationService.class
				.getName(), this);
		commTracker.open();

		Dictionary props = new Hashtable();
		props.put("io.scheme", new String[] { StreamAdapterFactory.SCHEME });
		bc.registerService(ConnectionFactory.class.getName(), factory, props);

	}

	public void stop(BundleContext bc) throws Exception {

		// Closing the tracker calls removedService for each tracked service; the factory then
		// closes the notifiers it created.
		commTracker.close();
		factory.close();

	}

	public Object addingService(ServiceReference ref) {
		Object serv = bc.getService(ref);
		if (serv instanceof CommunicationService) {
			CommunicationService communication = (CommunicationService) serv;
			factory.setCommunicationService(communication);
		}
		return serv;
	}

	public void modifiedService(ServiceReference ref, Object serv) {

	}

	public void removedService(ServiceReference ref, Object serv) {
		if (serv instanceof CommunicationService) {
			// Removing a tracked service clears the factory's reference, and another one that is
			// still tracked takes its place.
			factory.unsetCommunicationService();
			Object other = commTracker.getService();
			if (other instanceof CommunicationService) {
				factory.setCommunicationService((CommunicationService) other);
			}
		}
		bc.ungetService(ref);
	}
}
