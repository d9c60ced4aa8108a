/*
 * Drains the service's pending-event queue on one pool thread and hands each event to every
 * listener in its snapshot that accepts it. The start time of each listener call is stored under
 * this object's lock. The queuing thread can then call isListenerCallTimedOut to find a call that
 * has run past the timeout, stop this loop and mark that listener bad.
 */
package com.zalnoren.mprm.net.impl.event.rac;

import com.zalnoren.mprm.net.impl.event.EventImpl;

import java.util.Vector;

public class EventDispatcherThread implements Runnable {

	private RACEventService service;
	private boolean active;
	private long listenerCallTime;
	/**
	 * Milliseconds, read from the system property mprm.mc.listener.timeout, or 60000 if it is
	 * unset.
	 */
	private static final long LISTENER_TIMEOUT = Long.getLong("mprm.mc.listener.timeout", 60000).longValue(); 
	private ListenerRegistration currentListener;

	public EventDispatcherThread(RACEventService service) {
		this.service = service;
		active = true;
	}

	public void run() {
		while (active) {
			EventDispatcher eventDispatcher = service.pollEventForDispatching();
			if (eventDispatcher == null) {
				//No more events to dispatch
				return;
			}
			Vector listeners = eventDispatcher.getListeners();
			EventImpl event = eventDispatcher.getEvent();
			for (int i = 0; i < listeners.size(); i++) {
				currentListener = (ListenerRegistration)listeners.elementAt(i);
				if (currentListener.match(event.getEventProperties(), eventDispatcher.getTargetUsers())) {
					synchronized (this) {
						listenerCallTime = System.currentTimeMillis();
					}
					currentListener.notifyListener(event);
					synchronized (this) {
						listenerCallTime = 0;
						currentListener = null;
						if (!active) {
							return;
						}
					}
				}
			}
		}
	}
	
	public synchronized boolean isListenerCallTimedOut() {
		// Zero means no call is in progress; e.g. a call started at 1000 and checked at 61001
		// gives 60001 > 60000, so it has timed out.
		boolean result = listenerCallTime > 0 && (System.currentTimeMillis() - listenerCallTime > LISTENER_TIMEOUT);
		if (result) {
			active = false;
			if (currentListener != null) {
				currentListener.markAsBad();
			}
		}
		return result;
	}
}
