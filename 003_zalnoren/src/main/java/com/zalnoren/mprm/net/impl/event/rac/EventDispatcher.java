package com.zalnoren.mprm.net.impl.event.rac;

import com.zalnoren.mprm.net.impl.event.EventImpl;

import java.util.Vector;

/**
 * Pairs one event with the snapshot of listeners taken when it was queued.
 */
public class EventDispatcher {
	
	private EventImpl event;
	private Vector listeners;
	
	public EventDispatcher(EventImpl event, Vector listeners) {
		this.event = event;
		this.listeners = listeners;
	}
		
	public EventImpl getEvent() {
		return event;
	}
	
	public Vector getListeners() {
		return listeners;
	}
	
}
