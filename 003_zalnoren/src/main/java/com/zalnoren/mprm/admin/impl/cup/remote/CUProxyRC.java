/*
 * Builds a control unit proxy that reaches a remote control unit agent through the remote access
 * client. The constructor looks up a remote reference for the agent, wraps it in a DataProxy and
 * hands that to the inherited init together with the application. Event listeners are registered
 * on the same client, and each registration is returned as an object that can later undo it.
 */
package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.admin.impl.cup.CUProxyImpl;
import com.zalnoren.mprm.admin.impl.cup.EventRegistration;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Hashtable;

import org.welnetra.services.cup.RemoteControlUnitAdminApplication;

public class CUProxyRC extends CUProxyImpl {

	private RemoteAccessClient rac;

	public CUProxyRC(RemoteAccessClient rac, RemoteControlUnitAdminApplication cuApplication) throws ManagementException {
		// Passing null as the filter selects the server's own agent.
		this(rac, cuApplication, null);
	}

	/**
	 * @param filter chooses the agent, e.g. the one of a device's components, or null for the server's own
	 */
	public CUProxyRC(RemoteAccessClient rac, RemoteControlUnitAdminApplication cuApplication, String filter) throws ManagementException {
		// The client is kept because addEventListener registers listeners on the client directly,
		// not through the agent reference.
		this.rac = rac;
		RemoteReference ref = rac.getRemoteReference(ControlUnitAgent.class.getName(), filter, getClass());
		// The DataProxy is the only path from the inherited proxy logic to the remote agent.
		DataProxy dataProxy = new DataProxy(ref);
		init(dataProxy, cuApplication);
	}

	public EventRegistration addEventListener(String eventName, EventListener agentListener, boolean forRemoteClientsOnly) throws ManagementException {
		Hashtable eventProps = new Hashtable(3);
		// The flag travels as the string "true" or "false" under the event.remote.ras.only
		// property, not as a Boolean.
		String propVal = forRemoteClientsOnly ? "true" : "false";
		eventProps.put("event.remote.ras.only", propVal);
		this.rac.addEventListener(eventName, eventProps, agentListener);
		// The registration keeps the same client, listener and event name, so its
		// removeEventListener undoes exactly this subscription.
		return new EventRegistrationRemote(this.rac, agentListener, eventName);
	}

}
