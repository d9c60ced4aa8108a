/*
 * Keeps a static registry of open socket connections so closeAll can close them together, and
 * parses "socket" URIs into a listener or an outgoing connection. Listeners register under their
 * URI, and outgoing or accepted sockets under their local port string. Each connection removes its
 * entry on close.
 */
package com.zalnoren.mprm.rac.spi.impl.standalone.io;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.microedition.io.Connection;

import org.osgi.service.io.ConnectionFactory;

class SocketBase implements ConnectionFactory {

	/**
	 * Shared by every connection in the process. Adding an entry with a key that is already
	 * present replaces the earlier entry.
	 */
	private static Hashtable conn = new Hashtable(5);

	static void add(Object connID, Connection c) {
		conn.put(connID, c);
	}

	static void remove(Object connID) {
		conn.remove(connID);
	}

	static void closeAll() {
		Enumeration en = conn.elements();
		while (en.hasMoreElements()) {
			Connection c = ((Connection) en.nextElement());
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}

	static String scheme = "socket";

	public String getScheme() {
		return scheme;
	}

	public void open() {
	}

	public void close() {
		closeAll();
	}

	public Connection createConnection(String spec,
			int mode, boolean timeouts)
			throws IOException {
		// Only "socket" is checked, without the "://" that Connector.open requires.
		if (!spec.startsWith(scheme)) {
			throw new IllegalArgumentException("URL must start with \""
					+ scheme + ":\"");
		}
		StringTokenizer urlParser = new StringTokenizer(spec, ": ");
		urlParser.nextToken(); // skip the scheme part
		if (!urlParser.hasMoreTokens()) {
			throw new IllegalArgumentException("URL must start with \""
					+ scheme + ":\"");
		}
		String host = urlParser.nextToken();
		while ((host.length() > 0) && host.startsWith("/")) {
			host = host.substring(1);
		}
		if (!urlParser.hasMoreTokens()) {
			throw new IllegalArgumentException("Port number is not specified.");
		}
		String portStr = urlParser.nextToken();
		int port;
		try {
			// Integer.decode also accepts hexadecimal ("0x50") and a leading zero for octal.
			port = Integer.decode(portStr).intValue();
		} catch (Exception ex) {
			throw new IllegalArgumentException("Port must a integer value.");
		}
		if (host == null || host.length() == 0) {
			// open a ServerConnection
			return new ServerSocketConnection(spec, port, 0);
		} else {
			// open a Connection
			return new SocketConnection(spec, host, port, 0, mode);
		}
	}
}
