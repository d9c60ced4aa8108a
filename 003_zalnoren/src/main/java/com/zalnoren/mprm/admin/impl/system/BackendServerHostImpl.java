package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.data.system.HostInfo;

/**
 * An implementation of the <code>BackendServerHost</code> interface.
 */
public class BackendServerHostImpl implements BackendServerHost {


	private final HostInfo info;
	private final SystemObserverImpl observer;

	BackendServerHostImpl(HostInfo info, SystemObserverImpl observer) {
		this.info = info;
		this.observer = observer;
	}

	/**
	 * Gets the identifier of the backend server host.
	 *
	 * @return the host identifier.
	 */
	public String getId() {
		return info.hostId;
	}

	/**
	 * Gets the address of the host.
	 *
	 * @return the host address.
	 */
	public String getHostAddress() {
		return info.host;
	}

	/**
	 * Gets the port used when establishing connection with the host.
	 *
	 * @return the port number.
	 */
	public String getPort() {
		return info.port;
	}

	/**
	 * Gets the &quot;socket://&quot; mPRM URL of the backend server host.
	 *
	 * @return the host URL.
	 */
	public String getURL() {
		return "socket://" + getHostAddress() + ':' + getPort();
	}

	/**
	 * Gets list of URLs of the backend server host. This method is equivalent to
	 * <code>getNetURLs("default")</code>.
	 *
	 * @return the backend server's URLs.
	 */
	public String[] getURLs() {
		return getNetURLs("default");
	}

	/**
	 * Gets the first backend server URL, prefixed with the supplied
	 * <code>urlSchema</code>, if any.
	 *
	 * @param urlSchema the scheme of the url required, for example "socket".
	 * @return the first backend server URL, <code>null</code> if none of the supported
	 * types are available on the server.
	 */
	public String getURL(String urlSchema) {
		// Searches only the default network's URLs.
		return filterURL(getURLs(), urlSchema);
	}

	/**
	 * Gets list of URLs of the backend server host for the requested
	 * <code>network</code>
	 *
	 * @return the backend server's URLs, <code>null</code> if none are
	 * available for a non-default network.
	 */
	public String[] getNetURLs(String network) {
		String property = "urls." + network;
		String[] urls = null;
		if (info.properties != null) {
			urls = (String[])info.properties.get(property);
		}
		// Only the default network falls back to the single URL built from host and port. Other
		// networks may return null.
		if ("default".equals(network)
				&& (urls == null || urls.length == 0))
		{
			urls = new String[] {getURL()};
		}
		return urls;
	}

	/**
	 * Gets the first backend server URL, prefixed with the supplied
	 * <code>urlScheme</code>, if any.
	 *
	 * @param network requested network name
	 * @param urlScheme the scheme of the url required, for example "socket".
	 * @return the first backend server URL, <code>null</code> if none of the supported
	 * types are available on the server.
	 */
	public String getNetURL(String network, String urlScheme) {
		return filterURL(getNetURLs(network), urlScheme);
	}
	
	private static String filterURL(String[] urls, String urlScheme) {
		if (urls != null) {
			urlScheme = urlScheme + "://";
			for (int i=0;i < urls.length;i++) {
				// The first match in array order wins. A null element throws NullPointerException.
				if(urls[i].startsWith(urlScheme)) {
					return urls[i];
				}
			}
		}
		return null;
	}

	/**
	 * Gets a copy of the array describing the roles
	 * which are in use on the backend server host.
	 *
	 * @return the array of roles played on the specified host.
	 */
	public String[] getRoles() {
		final String[] roles = info.roles;
		// Cloned so callers cannot change the info's array. The result is never null.
		return roles == null ? new String[0] : (String[])roles.clone();
	}

	/**
	 * Returns the network to which server host is assigned.
	 *
	 * @return the network name.
	 */
	public String getNetwork() {
		if (info.properties != null) {
			// Any non-null value is converted with toString. With no value the host is in
			// "default".
			Object x = info.properties.get("mprm.host.network");
			if (x != null)
				return x.toString();
		}
		return "default";
	}

	/**
	 * Gets the identifier of the management server associated with the backend server host.
	 * 
	 * @return
	 * 		the server identifier;	null if there is no server associated with the host.
	 */
	public String getManagementServerId() {
		return info.getManagementServerId();
	}
	
	/**
	 * Provides the information about the state of this backend host.
	 * 
	 * @return an integer describing the host's state; -1 if it cannot be obtained.
	 */
	public int getState() {
		try {
			return observer.getBackendServerState(getId());
		}
		catch (Exception exc) {
			// Any failure, remote or otherwise, collapses to -1.
			return -1;
		}
	}
}
