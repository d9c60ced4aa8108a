package com.zalnoren.mprm.net.impl.event.rac;

import com.zalnoren.mprm.net.impl.event.EventImpl;

import java.util.Vector;

/**
 * Pairs one event with the snapshot of listeners taken when it was queued, and the users it is for.
 */
public class EventDispatcher {
	
	private EventImpl event;
	private Vector listeners;
	private String[] targetUsers;
	
	public EventDispatcher(EventImpl event, Vector listeners, String[] targetUsers) {
		this.event = event;
		this.listeners = listeners;
		this.targetUsers = targetUsers;
	}
		
	public EventImpl getEvent() {
		return event;
	}
	
	public Vector getListeners() {
		return listeners;
	}

	public String[] getTargetUsers() {
		return targetUsers;
	}
	
}
