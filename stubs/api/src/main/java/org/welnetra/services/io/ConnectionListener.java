package org.welnetra.services.io;

import javax.microedition.io.Connection;

/**
 * Stand-in for the maker's API (org.welnetra.services.io): told when a connection it listens to
 * changes state.
 */
public interface ConnectionListener {

	/**
	 * @param url
	 *            the URL of the connection
	 * @param event
	 *            1: the connection was closed
	 * @param source
	 *            the connection
	 */
	public void notify(String url, int event, Connection source);
}
