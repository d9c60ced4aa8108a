/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server's message end point, the
 * product's EndPointImpl: it takes the gateways' connections over the HTTP transport and over WebSocket (ws and
 * wss), answers their application agents (ApplicationsService), sends them HTTP requests for their HTTP tunnel
 * from the console, and takes the admin library's stream:// connections as P2P connections.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.impl.message.EndPointImpl;
import com.zalnoren.mprm.net.impl.streams.StreamAdapterConnectionNotifier;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.mprm.net.impl.websocket.fw.FwWebSocketFactory;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;
import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

import org.osgi.service.io.ConnectorService;

public class GatewayServer extends EndPointImpl {
	private final StandInServer server;
	private final Vector gateways = new Vector();
	private final TcpFactory webSockets;
	private HttpTransportServer http;
	private ServerSocket ws;
	private ServerSocket wss;
	private long lastRequest;

	public GatewayServer(StandInServer server) throws Exception {
		super(new ThreadPool());
		this.server = server;
		webSockets = new FwWebSocketFactory(0, 4096, 0, 0, true, new ObjectPool(new ObjectCreator() {
			public Object getInstance() {
				return new byte[4096];
			}
		}, 8, 8, 8), com.zalnoren.mprm.net.impl.Log.getLog(null, "GN.NET.WS", "ws"));
	}

	/**
	 * The server opens no connections; the gateways do.
	 */
	protected ConnectorService getConnector() throws IOException {
		throw new IOException("The stand-in server opens no connections.");
	}

	/**
	 * @param apps the folder of the software repository's PAR archives
	 */
	public void start(int httpPort, ServerSocket ws, ServerSocket wss, File apps) throws IOException {
		registerMessageHandler(new ApplicationsService(this, apps), new String[] {"appsagent.Request"});
		http = new HttpTransportServer(this, httpPort);
		this.ws = ws;
		this.wss = wss;
		accept(ws, "ws");
		accept(wss, "wss");
		streams("http");
		streams("ws");
		streams("wss");
	}

	public void stop() throws IOException {
		http.stop();
		ws.close();
		wss.close();
	}

	void accepted(TransportConnection transport) {
		gateways.addElement(attach(transport));
		System.out.println("Gateway connected: " + transport.getURL());
	}

	private void accept(final ServerSocket listener, final String scheme) {
		new Thread("Stand-in server " + scheme + " acceptor") {
			public void run() {
				try {
					for (;;) {
						WebSocketServerConnection connection = new WebSocketServerConnection(webSockets, listener.accept(), scheme);
						try {
							connection.handshake();
							accepted(connection);
							connection.start();
						} catch (IOException e) {
							Log.error("GN.NET.WS", e);
						}
					}
				} catch (IOException closed) {
					// the listener is closed
				}
			}
		}.start();
	}

	/**
	 * The P2P connections that the admin library tunnels through the messages of a transport.
	 */
	private void streams(String transport) {
		server.accept(new StreamAdapterConnectionNotifier(this, transport), "stream", "?transport=" + transport);
	}

	/**
	 * @return the gateways connected now, oldest first
	 */
	public Connection[] gateways() {
		Vector open = new Vector();
		for (int i = 0; i < gateways.size(); i++) {
			Connection connection = (Connection) gateways.elementAt(i);
			if (connection.isClosed()) {
				gateways.removeElementAt(i--);
			} else {
				open.addElement(connection);
			}
		}
		Connection[] result = new Connection[open.size()];
		open.copyInto(result);
		return result;
	}

	/**
	 * Tells every gateway: an ApplicationInfo, an ApplicationRemoved with the id, or an ApplicationError.
	 */
	void push(String type, ApplicationInfo info, String applicationId, String error) {
		Connection[] connections = gateways();
		for (int i = 0; i < connections.length; i++) {
			try {
				Packet packet = connections[i].createPacket();
				DataOutputStream out = packet.beginMessage(type).getOutput();
				if (info != null) {
					info.writeObject(out);
				} else {
					StringStreamer.writeString(out, applicationId);
					if (applicationId == null) {
						StringStreamer.writeString(out, error);
					}
				}
				packet.sendPacket();
			} catch (IOException e) {
				Log.error("GM.NET.MESSAGE", e);
			}
		}
	}

	/**
	 * Sends an HTTP GET of the path to the gateway's web server through its HTTP tunnel. Each
	 * "http.response" holds the request's id, then 1 and a piece of the response, or 2 at its end.
	 * 
	 * @return the response, or null if none came
	 */
	public String http(Connection gateway, String path) throws IOException {
		Packet packet = gateway.createPacket(true);
		DataOutputStream out = packet.beginMessage("http.request").getOutput();
		long id = ++lastRequest;
		out.writeLong(id);
		out.write(("GET " + path + " HTTP/1.0\r\nHost: localhost\r\n\r\n").getBytes());
		Packet reply = packet.sendPacket();
		if (reply == null) {
			return null;
		}
		StringBuffer response = new StringBuffer();
		for (Message message; (message = reply.getNextMessage()) != null;) {
			DataInputStream in = message.getInput();
			if (in.readLong() == id && in.read() == 1) {
				byte[] data = new byte[in.available()];
				in.readFully(data);
				response.append(new String(data));
			}
		}
		return response.toString();
	}

	/**
	 * A console command: "gateways" lists the connected gateways, "http [n] path" sends a GET of the path to
	 * gateway n (the last connected by default).
	 */
	void command(String[] words) {
		Connection[] connections = gateways();
		try {
			if ("gateways".equals(words[0])) {
				for (int i = 0; i < connections.length; i++) {
					System.out.println(i + ": " + connections[i].getURL());
				}
			} else if (words.length > 1) {
				int n = words.length > 2 ? Integer.parseInt(words[1]) : connections.length - 1;
				System.out.println(n >= 0 && n < connections.length ? http(connections[n], words[words.length - 1])
						: "There is no gateway " + (words.length > 2 ? words[1] : "connected"));
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
