package org.welnetra.services.io;

/**
 * Stand-in for the maker's API (org.welnetra.services.io): a connection that tells listeners when
 * it closes. Adding a listener twice registers it once.
 */
public interface ConnectionNotifier {

	public void addConnectionListener(ConnectionListener listener);

	public void removeConnectionListener(ConnectionListener listener);
}
