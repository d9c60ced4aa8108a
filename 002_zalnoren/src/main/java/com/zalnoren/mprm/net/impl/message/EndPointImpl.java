package com.zalnoren.mprm.net.impl.message;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.CloseListener;
import com.zalnoren.mprm.net.message.CommunicationService;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.IOException;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.io.ConnectorService;

/**
 * The message end point: it opens message connections over the transport connections of its
 * connector ("http://...", "ws://..."), and hands each received message to the handlers of its
 * type, those registered here and, with a bundle context, the MessageHandler services whose
 * "mprm.message.type" property names the type. The messages of one packet are handled in order,
 * on a thread of the pool; the handlers' answers go back as the reply packet.
 */
public abstract class EndPointImpl implements CommunicationService {

	static final String DEBUG = "GM.NET.MESSAGE";

	/**
	 * The service property of a MessageHandler service: the message types it handles.
	 */
	public static final String MESSAGE_TYPE = "mprm.message.type";

	/**
	 * How long a sender waits for the next message of a reply, in ms.
	 */
	static final int REPLY_TIMEOUT = Integer.getInteger("mprm.message.timeout", 60000).intValue();

	final ThreadPoolManager threadPool;

	private BundleContext bc;

	/**
	 * Object[] { MessageHandler, String[] of its types }, by identity: a handler may be a Hashtable
	 * whose hash code changes.
	 */
	private final Vector handlers = new Vector();

	public EndPointImpl(ThreadPoolManager threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * @return the connector that opens the transport connections
	 */
	protected abstract ConnectorService getConnector() throws IOException;

	/**
	 * Lets the MessageHandler services of the framework receive messages too.
	 */
	public void setBundleContext(BundleContext bc) {
		this.bc = bc;
	}

	public void registerMessageHandler(MessageHandler handler, String[] types) {
		unregisterMessageHandler(handler);
		handlers.addElement(new Object[] { handler, types });
	}

	public void unregisterMessageHandler(MessageHandler handler) {
		synchronized (handlers) {
			for (int i = 0; i < handlers.size(); i++) {
				if (((Object[]) handlers.elementAt(i))[0] == handler) {
					handlers.removeElementAt(i--);
				}
			}
		}
	}

	public Connection openConnection(String url) throws IOException {
		return attach((TransportConnection) getConnector().open(url));
	}

	/**
	 * Carries messages over a transport connection, whichever side opened it.
	 */
	protected Connection attach(TransportConnection transport) {
		ConnectionImpl connection = new ConnectionImpl(this, transport);
		transport.setup(connection);
		return connection;
	}

	/**
	 * Passes a received message to every handler of its type.
	 */
	void dispatch(Connection connection, Message message, Packet response) {
		String type = message.getType();
		boolean handled = false;
		Object[] registered = handlers.toArray();
		for (int h = 0; h < registered.length; h++) {
			String[] types = (String[]) ((Object[]) registered[h])[1];
			for (int i = 0; types != null && i < types.length; i++) {
				if (type.equals(types[i])) {
					process((MessageHandler) ((Object[]) registered[h])[0], connection, message, response);
					handled = true;
				}
			}
		}
		ServiceReference[] refs = null;
		try {
			refs = bc == null ? null : bc.getServiceReferences(MessageHandler.class.getName(), "(" + MESSAGE_TYPE
					+ "=" + type + ")");
		} catch (Exception e) {
			Log.error(DEBUG, e);
		}
		for (int i = 0; refs != null && i < refs.length; i++) {
			MessageHandler handler = (MessageHandler) bc.getService(refs[i]);
			if (handler != null) {
				try {
					process(handler, connection, message, response);
					handled = true;
				} finally {
					bc.ungetService(refs[i]);
				}
			}
		}
		if (!handled) {
			Log.warning(DEBUG, "No handler for message type: " + type);
		}
	}

	private void process(MessageHandler handler, Connection connection, Message message, Packet response) {
		try {
			handler.processMessage(connection, message, response);
		} catch (Throwable t) {
			Log.error(DEBUG, "Message handler failed: " + handler, t);
		}
	}

	/**
	 * Tells the registered handlers that are close listeners.
	 */
	void closed(Connection connection, int reason) {
		Object[] registered = handlers.toArray();
		for (int h = 0; h < registered.length; h++) {
			Object handler = ((Object[]) registered[h])[0];
			if (handler instanceof CloseListener) {
				((CloseListener) handler).connectionClosed(connection, reason);
			}
		}
	}
}
