/*
 * Creates HTTP(S) transport connections and records each in a shared Vector so stop can close them
 * all. A null store marks the transport as stopped, after which getConnection refuses new
 * connections.
 */
package com.zalnoren.mprm.net.impl.http.client;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.transport.TransportConnection;

import java.io.IOException;
import java.util.Vector;

public class HttpClientTransport {

	public static final String DEBUG = "GM.NET.HTTP.CLIENT";
	private Vector store;

	public HttpClientTransport() {
		setStore(new Vector(3));
	}

	/**
	 * The scheme check is case-sensitive, so a URL starting with "HTTP:" is rejected.
	 */
	public TransportConnection getConnection(String url) throws IOException {
		if (!(url.startsWith("http:") || url.startsWith("https:"))) {
			throw new IOException("Only http(s) connections can be created!");
		}
		Log.debug(DEBUG, new StringBuffer().append("Connects to ").append(url)
				.append('.').toString());
		TransportConnection connection = null;
		try {
			if (getStore() == null) {
				throw new IOException("The Http Client Transport is down!");
			}
			connection = new HttpClientTransportConnection(this, url);
			synchronized (getStore()) {
				getStore().addElement(connection);
			}
			return connection;
		} catch (NullPointerException npe) {
			Log.debug(DEBUG, null, npe);
			// A NullPointerException here means stop cleared store between the null check and the
			// lock; the new connection is closed and the caller gets the same "down" error.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
			throw new IOException("The Http Client Transport is down!");
		}
	}

	/**
	 * store is swapped out under its own lock, and the connections are closed outside it, newest
	 * first.
	 */
	public void stop() {
		Vector store = null;
		synchronized (getStore()) {
			store = getStore();
			setStore(null);
		}

		int i = store.size();
		while (i-- > 0) {
			((HttpClientTransportConnection) store.elementAt(i)).close();
		}
	}

	void setStore(Vector store) {
		this.store = store;
	}

	Vector getStore() {
		return store;
	}


}
