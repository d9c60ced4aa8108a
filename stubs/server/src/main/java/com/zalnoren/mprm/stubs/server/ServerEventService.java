/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server end of the "event" net
 * service: it keeps the event types each client listens to and sends it those events with the product's
 * EventMarshaller.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.net.impl.event.EventConstants;
import com.zalnoren.mprm.net.impl.event.EventImpl;
import com.zalnoren.mprm.net.impl.event.EventMarshaller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The types a client listens to live in its connection's context, so they go with the connection. The
 * client itself applies its listeners' filters and the target users.
 */
public class ServerEventService extends EventMarshaller implements ServiceConnectionAcceptor {
	private static final String EVENT_TYPES = "event.types";
	private final ConnectionManager connectionManager;
	/** Sends the events of sendEventLater one after another, apart from the requests that cause them. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Stand-in server events");
		thread.setDaemon(true);
		return thread;
	});

	public ServerEventService(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
		connectionManager.setNetService("event", this);
	}

	/**
	 * Reads a registration (operation, type, listener type, filters) or an unregistration (operation, type).
	 */
	public void acceptConnection(MultiplexedConnection conn) {
		try {
			DataInputStream in = conn.openDataInputStream();
			int op = in.read();
			String eventType = in.readUTF();
			P2PConnection connection = conn.getPoint2PointConnection();
			synchronized (connection) {
				Vector types = (Vector) connection.getConnectionContext(EVENT_TYPES);
				if (types == null) {
					types = new Vector();
					connection.setConnectionContext(EVENT_TYPES, types);
				}
				types.removeElement(eventType);
				if (op == EventConstants.OP_REGISTER_EVENT_LISTENER) {
					types.addElement(eventType);
				}
			}
			conn.close();
		} catch (IOException e) {
			Log.error("SYSTEM.NET.EVENT", e);
		}
	}

	/**
	 * Sends the event to each client that listens to its type, and waits until the client has taken it.
	 *
	 * @param targetUsers the users the event is for, or null for all users
	 */
	public void sendEvent(String eventType, Dictionary properties, Object data, String[] targetUsers) {
		P2PConnection[] connections = connectionManager.getConnections();
		for (int i = 0; i < connections.length; i++) {
			Vector types = (Vector) connections[i].getConnectionContext(EVENT_TYPES);
			if (types != null && types.contains(eventType)) {
				try {
					MultiplexedConnection conn = connections[i].getNetService("event").openConnection();
					DataOutputStream out = conn.openDataOutputStream();
					marshallEvent(out, new EventImpl(eventType, data, null, false, properties, null), targetUsers);
					out.close();
					conn.openInputStream().read();
					conn.close();
				} catch (Exception e) {
					Log.error("SYSTEM.NET.EVENT", e);
				}
			}
		}
	}

	/**
	 * Sends the event to all users on the sender thread, after the events sent that way before it. The data
	 * is written then, so it must not change meanwhile.
	 */
	public void sendEventLater(final String eventType, final Dictionary properties, final Object data) {
		sender.execute(() -> sendEvent(eventType, properties, data, null));
	}
}
