/*
 * Delivers application-management notifications on a single worker thread that drains a shared
 * FIFO queue. The schedule methods append an entry under the queue's lock and wake the worker.
 * Each send call removes the head entry. A received event goes back to the agent's processEvent; a
 * local event or error goes to every ApplicationManagementListener service found by the tracker.
 * noWait ends the loop and closes the tracker that the constructor opened.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mprm.gateway.appagent.ApplicationManagementEvent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener;
import com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class ServiceEventRunner implements Runnable {

	private ApplicationManagementAgentImpl agent;
	private Vector eventsQueue = new Vector(5, 2);
	/**
	 * Cleared by noWait. run exits once it sees false, and it checks the flag under the queue
	 * lock.
	 */
	private boolean waitFor = true;
	private ServiceTracker listenerTracker;

	
	public ServiceEventRunner(BundleContext bc, ApplicationManagementAgentImpl agent) {
		this.agent = agent;
		listenerTracker = new ServiceTracker(bc, ApplicationManagementListener.class.getName(), null);
		listenerTracker.open();
	}

	public void run() {
		while (true) {
			synchronized (eventsQueue) {
				if (!waitFor) {
					break;
				}
				// On an empty queue it wakes other threads waiting on the queue, then sleeps until
				// a schedule call or noWait notifies it.
				if (eventsQueue.isEmpty()) {
					eventsQueue.notifyAll();
					try {
						eventsQueue.wait();
					} catch (InterruptedException ex) {
					}
				}

				// Rechecked after waking, so noWait stops the thread without one more send.
				if (!waitFor) return;
			}
			// Any Throwable from a delivery is logged, so the worker thread keeps running.
			try {
				send();
			} catch (Throwable e) {
				ApplicationManagementAgentImpl.debug(e);
			}
		}
	}
	
	// maps an event type code to its name for debug output
	private String toString(int event) {
		switch (event) {
		case ApplicationManagementEvent.APPLICATION_APPEARED:
			return "APPLICATION_APPEARED";
		case ApplicationManagementEvent.APPLICATION_DISAPPEARED:
			return "APPLICATION_DISAPPEARED";
		case ApplicationManagementEvent.APPLICATION_INSTALLED: 
			return "APPLICATION_INSTALLED";
		case ApplicationManagementEvent.APPLICATION_STARTED:
			return "APPLICATION_STARTED";
		case ApplicationManagementEvent.APPLICATION_STOPPED: 
			return "APPLICATION_STOPPED";
		case ApplicationManagementEvent.INSTALLATION_STATUS_CHANGED:
			return "INSTALLATION_STATUS_CHANGED"; 
		// Any unlisted code, not only the uninstall code, prints as APPLICATION_UNINSTALLED.
		default: 
			return "APPLICATION_UNINSTALLED";
		}	
	}

	void scheduleEvent(ServiceApplicationInfo service, int eType) {
		synchronized (eventsQueue) {
			eventsQueue.addElement(new AppsEvent(service, eType));
			eventsQueue.notifyAll();
		}
	}

	void scheduleError(ServiceApplicationInfo service, Exception e) {
		synchronized (eventsQueue) {
			eventsQueue.addElement(new AppsError(service, e));
			eventsQueue.notifyAll();
		}
	}

	void send() {
		// The debug switch is read on every call, so setting the system property takes effect
		// without a restart.
		String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.event.debug");
			}
		});
		
		if ("true".equals(debug)) {
			System.out.println("\n[apps.event.debug] try to send : "
					+ eventsQueue.isEmpty());
		}
		if (eventsQueue.isEmpty()) {
			return;
		}
		// Only the head entry is taken per call; FIFO order keeps deliveries in scheduling order.
		Object eventData = eventsQueue.elementAt(0);
		eventsQueue.removeElementAt(0);
		if (eventData instanceof ReceivedEvent) {
			ReceivedEvent event = (ReceivedEvent)eventData;
			agent.processEvent(event.id, event.type);
		} else {		
			Object[] listeners = listenerTracker.getServices();
			// The entry has already been removed, so with no listeners registered it is dropped,
			// not retried.
			if (listeners == null || listeners.length == 0) {
				return;
			}
			for (int ii = 0; ii < listeners.length; ii++) {
				ApplicationManagementListener listener = (ApplicationManagementListener)listeners[ii];
				if (listener == null) {
					continue;
				}
				if (eventData instanceof AppsEvent) {
					AppsEvent event = (AppsEvent)eventData;
					if ("true".equals(debug)) {
						System.out.println("\n[apps.event.debug] send '"
								+ toString(event.type) + "' event for '"
								+ event.service.getName() + "' service to "
								+ listener.getClass().getName());
					}
					// Each listener is guarded separately, so one failing listener does not stop
					// delivery to the rest.
					try {
						listener.event(event);
					} catch (Throwable e) {
						ApplicationManagementAgentImpl.debug("Error in application listener: "+ listener.getClass(), e);
					}
						
				} else if (eventData instanceof AppsError) {
					AppsError event = (AppsError)eventData;
					if ("true".equals(debug)) {
						System.out
								.println("\n[apps.event.debug] send error for '"
										+ event.service.getName()
										+ "' service to "
										+ listener.getClass().getName());
					}
					try {
						listener.handleException(event.service, event.e);
					} catch (Throwable e) {
						ApplicationManagementAgentImpl.debug("Error in application listener: "+ listener.getClass(), e);
					}
				}
			}
		}
	}

	void noWait() {
		synchronized (eventsQueue) {
			waitFor = false;
			eventsQueue.notifyAll();
		}
		listenerTracker.close();
	}
	
	public void scheduleReceivedEvent(String id, int type) {
		synchronized (eventsQueue) {
			eventsQueue.addElement(new ReceivedEvent(id, type));
			eventsQueue.notifyAll();
		}		
	}
	
	/**
	 * Event reported to the agent from elsewhere, identified only by application id and type code.
	 */
	static class ReceivedEvent {
		private String id;
		private int type;

		ReceivedEvent(String id, int type) {
			this.id = id;
			this.type = type;
		}
	}

	static class AppsError {
		private ServiceApplicationInfo service;
		private Exception e;

		AppsError(ServiceApplicationInfo service, Exception e) {
			this.service = service;
			this.e = e;
		}
	}

	static class AppsEvent implements ApplicationManagementEvent {

		private int type;
		private ServiceApplicationInfo service;

		AppsEvent(ServiceApplicationInfo service, int type) {
			this.service = service;
			this.type = type;
		}

		public int getEventType() {
			return type;
		}

		public ServiceApplicationInfo getApplication() {
			return service;
		}
	}
}
