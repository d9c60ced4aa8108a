/*
 * Connection factory for the "stream" scheme, built on whatever CommunicationService the activator
 * last set. createConnection rewrites the URL to the scheme named by its transport parameter and
 * appends any extra parameters from the system property for that transport. It then returns a
 * StreamAdapterConnectionNotifier for a server binding, or opens a message connection and wraps it
 * in a client StreamAdapterConnection. Notifiers are remembered so close can close them.
 */
package com.zalnoren.mprm.net.impl.streams;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.CommunicationService;
import com.zalnoren.mprm.net.transport.URLParser;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.osgi.service.io.ConnectionFactory;

public class StreamAdapterFactory implements ConnectionFactory {

	public static final String DEBUG = "GM.NET.STREAM";
	public static final String SCHEME = "stream";
	public static final String TRANSPORT_PARAM = "transport";
	public static final String URL_PARAM = "url";

	/**
	 * Read on each createConnection, so a connection uses whichever service is set at that moment.
	 */
	private volatile CommunicationService communication;
	private final Vector notifiers = new Vector();

	public Connection createConnection(String url, int mode, boolean timeouts)
			throws IOException {
		Log.debug(DEBUG, "createConnection(", url, ")");

		String transport = URLParser.getParameter(url, TRANSPORT_PARAM);

		// replace the stream scheme with the transport scheme
		String noScheme = url.substring(url.indexOf("://") + 3);
		String transportUrl = transport + "://" + noScheme;

		String moreParams = System.getProperty("prm.net.stream.params.".concat(transport));
		if (moreParams != null) {
			transportUrl += '&' + moreParams;
		}

		Log.debug(DEBUG, "Openning lower layer connection: ", transportUrl);
		// TODO: find better way to get if it binds the server socket or
		// opens the client connection
		boolean createBinding = transportUrl.indexOf("://:") > 0;
		String transportType = transport;

		if (createBinding) {
			// server - bind the communication service and returns a service
			// notifier
			StreamAdapterConnectionNotifier connectionNotifier = new StreamAdapterConnectionNotifier(communication,
					transportType);
			notifiers.addElement(connectionNotifier);
			return connectionNotifier;
		} else {
			// client - returns the connection
			com.zalnoren.mprm.net.message.Connection messageConn = communication.openConnection(transportUrl);
			return new StreamAdapterConnection(messageConn, communication, transportType);
		}
	}

	protected void setCommunicationService(CommunicationService communication) {
		this.communication = communication;
	}

	protected void unsetCommunicationService() {
		this.communication = null;
	}

	public void close() {
		for (int i = 0; i < notifiers.size(); i++) {
			StreamAdapterConnectionNotifier notifier = 
				(StreamAdapterConnectionNotifier) notifiers.elementAt(i);
			try {
				notifier.close();
			} catch (Exception e) {
				Log.error(DEBUG, e);
			}
		}
	}
}
