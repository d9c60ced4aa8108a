package com.zalnoren.mbs.impl.services.io.util;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.welnetra.services.io.ConnectionListener;
import org.welnetra.services.io.ConnectionNotifier;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.impl.services.io.util): base of the socket
 * connections. The table holds the connection's information (addresses, ports, timeout), which
 * subclasses set through setInfo; they may override put to act on keys such as "timeout".
 */
public abstract class AbstractConnectionNotifier extends Hashtable implements ConnectionNotifier {

	private final Vector listeners = new Vector(2);

	public void addConnectionListener(ConnectionListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Stores an information entry, bypassing any put of a subclass.
	 */
	protected void setInfo(String key, Object value) {
		super.put(key, value);
	}

	/**
	 * Tells every listener that the connection is closed (event 1).
	 */
	protected void notifyClosed() {
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++) {
			((ConnectionListener) copy.elementAt(i)).notify(getURL(), 1, getConnection());
		}
	}

	protected abstract String getURL();

	protected abstract Connection getConnection();
}
