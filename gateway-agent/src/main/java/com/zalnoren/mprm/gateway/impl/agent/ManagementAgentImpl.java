package com.zalnoren.mprm.gateway.impl.agent;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.gateway.agent.ManagementAgentAdmin;
import com.zalnoren.mprm.net.impl.message.sa.StandaloneCommunicationService;
import com.zalnoren.mprm.net.impl.streams.StreamAdapterActivator;
import com.zalnoren.mprm.net.impl.streams.sa.StandaloneMessageTransportConnector;
import com.zalnoren.mprm.net.impl.websocket.fw.ssl.FwWebSocketSSLActivator;
import com.zalnoren.mprm.net.message.Channel;
import com.zalnoren.mprm.net.message.CloseListener;
import com.zalnoren.mprm.net.message.CommunicationService;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.IOException;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The gateway's management agent. It registers the message end point as the CommunicationService,
 * connects to the management server at the URL of the setting "mprm.server.url" (http://, https://,
 * ws:// or wss://), and registers the open connection as a Connection service until it closes.
 * It also starts the stream adapter and the secure WebSocket factory of the message layer.
 */
public class ManagementAgentImpl implements ManagementAgentAdmin, BundleActivator, MessageHandler, CloseListener {

	public static final String SERVER_URL = "mprm.server.url";

	private BundleContext bc;
	private StandaloneCommunicationService endPoint;
	private final StreamAdapterActivator streams = new StreamAdapterActivator();
	private final FwWebSocketSSLActivator secureWebSockets = new FwWebSocketSSLActivator();
	private Connection connection;
	private ServiceRegistration connectionRegistration;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		ThreadPoolManager threadPool = (ThreadPoolManager) bc.getService(bc.getServiceReference(ThreadPoolManager.class.getName()));
		endPoint = new StandaloneCommunicationService(threadPool, new StandaloneMessageTransportConnector());
		endPoint.setBundleContext(bc);
		// no message types: the agent only listens for the close of its connection
		endPoint.registerMessageHandler(this, new String[0]);
		bc.registerService(CommunicationService.class.getName(), endPoint, null);
		streams.start(bc);
		secureWebSockets.start(bc);
		bc.registerService(ManagementAgentAdmin.class.getName(), this, null);
		new Thread("Management agent connect") {
			public void run() {
				try {
					connectSync();
				} catch (IOException e) {
					Log.error("GM.AGENT", "Management agent: no connection to " + bc.getProperty(SERVER_URL) + ": " + e);
				}
			}
		}.start();
	}

	public void stop(BundleContext bc) throws Exception {
		secureWebSockets.stop(bc);
		streams.stop(bc);
		Connection open = connection;
		if (open != null) {
			open.close();
		}
	}

	public synchronized Connection connectSync() throws IOException {
		if (connection == null || connection.isClosed()) {
			if (connection != null) {
				// closed, but its close callback has not run yet
				try {
					connectionRegistration.unregister();
				} catch (IllegalStateException e) {
					// already unregistered
				}
				connection = null;
			}
			String url = bc.getProperty(SERVER_URL);
			if (url == null) {
				throw new IOException("No management server URL is set in " + SERVER_URL);
			}
			connection = endPoint.openConnection(url);
			Hashtable props = new Hashtable();
			props.put(SERVER_URL, url);
			connectionRegistration = bc.registerService(Connection.class.getName(), connection, props);
			Log.debug("GM.AGENT", "Management agent: connected to " + url);
		}
		return connection;
	}

	public synchronized void connectionClosed(Connection closed, int reason) {
		if (closed == connection) {
			connection = null;
			try {
				connectionRegistration.unregister();
			} catch (IllegalStateException e) {
				// the bundle is stopping
			}
		}
	}

	public void processMessage(Connection conn, Message message, Packet response) {
	}

	public void openChannel(Connection conn, Channel channel) {
	}
}
