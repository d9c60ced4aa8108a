package com.zalnoren.mprm.admin.system;

/**
 * Instance of this service is registered for each Host 
 * in a Management Server. It is stored in the Server's local Registry.
 */
public interface BackendServerHost 
{
	
	/**
	 * The key for obtaining this BackendServerHost's address.
	 */
	public final static String ADDRESS = "mprm.host.address";
	
	/**
	 * The key for obtaining this BackendServerHost's port.
	 */
	public final static String PORT = "mprm.host.port";
	
	/**
	 * The key for obtaining this BackendServerHost's user.
	 */
	public final static String USER = "mprm.host.user";
	
	/**
	 * The key for obtaining this BackendServerHost's password.
	 */
	public final static String PASS = "mprm.host.password";
	
	/**
	 * The key for obtaining this BackendServerHost's id.
	 */
	public final static String HOST_ID = "mprm.host.id";
	
	/**
	 * The key for obtaining this BackendServerHost's network.
	 */
	public final static String HOST_NETWORK = "mprm.host.network";

	/**
	 * The state of this Host is unknown.
	 */
	public final static int STATE_OFFLINE = -1;
	
	/**
	 * Host instance is being activated.
	 */
	public final static int STATE_STARTING = 0;
	
	/**
	 * Error occurred during the last start of this Host.
	 */
	public final static int STATE_ERROR = 1;
	
	/**
	 * Host has been activated, but has not received MR information yet.
	 */
	public final static int STATE_NOT_CONFIGURED = 2;
	
	/**
	 * All necessary MR's are available, the system is opoerating.
	 */
	public final static int STATE_RUNNING = 8;
	
	/**
	 * Tells with a integer the state of this particular Host.
	 * Look for the STATE_* constants to see which do what.
	 * @return integer value associated with a concrete state.
	 */
	public int getState();

	/**
	 * Returns the Host's id.
	 * @return
	 */
	public String getId();

	/**
	 * Obtains the host's address.
	 * @return the host's address.
	 */
	public String getHostAddress();
	
	/**
	 * Returns the management Host's port.
	 * @return
	 */
	public String getPort();

	/**
	 * Obtains the mrs of this host.
	 * @return the roles.
	 */
	public String[] getRoles();
	
	/**
	 * Obtains the URL for this Host.
	 * @return
	 */
	public String getURL();
	
	/**
	 * Obtains all the URLs under which this Host can be found.
	 * @return
	 */
	public String[] getURLs();
	
	/**
	 * Returns the URL under which this host is reached from the given network. Network names
	 * follow Network: "default" takes hosts that match no filter, and the null network means the
	 * host's original deployment address.
	 */
	public String getURL( final String network);
	
	/**
	 * Obtains the network to which belongs this Host.
	 * @return the network where this Host belongs to.
	 */
	public String getNetwork();

	/**
	 * Returns every URL of this host within the named network.
	 * Configurator.setBackendServerNetworkURLs sets URLs per host and network, and
	 * changeBackendServerNetwork moves the host to another network.
	 */
	public String[] getNetURLs(final String network);
	
	/**
	 * Obtains the URL of this Host in the given network for the given URL.
	 */
	public String getNetURL(final String network, final String url);

}
