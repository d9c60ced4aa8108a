package com.zalnoren.mprm.rac;

import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.rac.spi.RemoteAccessClientFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;

/**
 * Represents a connected client to a remote M*PRM server.
 * The specification of the services provided by a M*PRM agent can be found in the appropriate service extension.
 */
public abstract class RemoteAccessClient {

  /**
   * The provided password.
   * <code>String</code>
   */
  public static final String USER_PASSWORD = "userPassword";

  /**
   * The server (Control Center) to connect to.
   * <code>String</code>
   */
  public static final String CONNECT_TO_CC = "connect.to.cc";

  /**
   * Marker parameter denoting that automatic reconnection is not needed.
   */
  public static final String DO_NOT_RECONNECT = "dont.reconnect";

  /**
   * Accept only remote events.
   */
  public static final String EVENTS_REMOTE_RAS_ONLY = "event.remote.ras.only";

  /**
   * The <code>KeyManager</code> that will be used.
   * <code>KeyManager</code>
   */
  public static final String KEY_MANAGER = "keyManager";

  /**
   * The <code>TrustManager</code> that will be used.
   * <code>TrustManager</code>
   */
  public static final String TRUST_MANAGER = "trustManager";

  /**
   * The <code>HostnameVerifier</code> the to be used.
   * <code>HostnameVerifier</code>
   */
  public static final String HOSTNAME_VERIFIER = "hostnameVerifier";

  /**
   * The <code>SSLSocketFactory</code> to be used.
   * <code>SSLSocketFactory</code>
   */
  public static final String SSL_SOCKET_FACTORY = "sslSocketFactory";

  /**
   * The <code>SSLServerSocketFactory</code> to be used.
   * <code>SSLServerSocketFactory</code>
   */
  public static final String SSL_SERVER_SOCKET_FACTORY = "sslServerSocketFactory";

  protected static RemoteAccessClientFactory factory;

  /**
   * Connects to a remote server.
   *
   * @param url the URL of the server to connect to
   * @param userName the name of the user used to authenticate to the remote server
   * @param userCredentials credentials used for authentication to a server
   * @param connectionParams optional Dictionary of optional connection parameters.
   *                         The following parameters are recognized:
   *                            <p><code>ConnectionListener.class</code> points to a
   *                               {@link ConnectionListener} object that will be
   *                               notified when disconnection occurs.
   *                            <p><code>KEY_MANAGER</code> - a KeyManager object
   *                               that will be used to create SSLContext if SSL
   *                               will be used for the connection.
   *                            <p><code>TRUST_MANAGER</code> - a TrustManager object
   *                               that will be used to create SSLContext if SSL
   *                               will be used for the connection.
   * @return the established connection
   * @throws ManagementException in case of connection failure
   */
  public static RemoteAccessClient connect(String url, String userName, Dictionary userCredentials, Dictionary connectionParams) throws ManagementException {
    return getRACFactory().connect(url, userName, userCredentials, connectionParams);
  }

  /**
   * Connects to a remote server.
   *
   * @param urls the URLs of the servers to connect to (server URLs are tried
   *             from first to last in an attempt so establish a connection)
   * @param userName the name of the user used to authenticate to the remote server
   * @param userCredentials credentials used for authentication to a server
   * @param connectionParams optional Dictionary of optional connection parameters.
   *                         See {@link #connect(String, String, java.util.Dictionary, java.util.Dictionary)} for
   *                         details on the supported parameters
   * @return the established connection
   * @throws ManagementException in case of connection failure
   */
  public static RemoteAccessClient connect(String[] urls, String userName, Dictionary userCredentials, Dictionary connectionParams) throws ManagementException {
    return getRACFactory().connect(urls, userName, userCredentials, connectionParams);
  }

  /**
   * Connects to a remote server.
   *
   * @param connection an arbitrary established point-to-point connection between two
   *                   hosts which will be used by the RAC to connect the RAP on
   * @param userName the name of the user used to authenticate to the remote server
   * @param userCredentials credentials used for authentication to a server
   * @param connectionParams optional Dictionary of optional connection parameters.
   *                         See {@link #connect(String, String, java.util.Dictionary, java.util.Dictionary)} for
   *                         details on the supported parameters.
   * @return the established connection
   * @throws ManagementException in case of connection failure
   */
  public static RemoteAccessClient connect(P2PConnection connection, String userName, Dictionary userCredentials, Dictionary connectionParams) throws ManagementException {
    return getRACFactory().connect(connection, userName, userCredentials, connectionParams);
  }

  /**
   * Returns a service provided by an AMS agent on the remote side.
   *
   * @param serviceName the name (type) of the service
   * @return a Java proxy of the service that represents the service
   *         on the remote side or <code>null</code> if no such services
   *         exist
   * @throws ManagementException in case of call failure
   * @throws SecurityException if a security manager exists and it denies the caller
   *    Permission to get a service
   */
  public abstract Object getService(String serviceName) throws ManagementException;

  /**
   * Returns a remote reference to an agent from a specified service.
   * The service has to implement <code>Remote</code> and the returned proxy will provide
   * all methods defined in the service's interface that extend the <code>Remote</code>
   * super-interface and offload their execution to the remote side.
   * The JVM installation on both sides must support object serialization.
   *
   * @param name the service identifier
   * @param expectedClass This parameter is not used in the current implementation.
   *                      Specify null.
   * @return a remote reference for the remote object.
   * @throws ManagementException if it could not obtain a reference to the specified object
   */
  public abstract RemoteReference getRemoteReference(String name, Class expectedClass) throws ManagementException;

  /**
   * Returns a remote reference to an agent from a specified service.
   * The service has to implement <code>Remote</code> and the returned proxy will provide
   * all methods defined in the service's interface that extend the <code>Remote</code>
   * super-interface and offload their execution to the remote side.
   * The JVM installation on both sides must support object serialization.
   *
   * @param name The service name.
   * @param filter A filter that will be used to select from the available agents.
   *               This LDAP-type filter is applied on the set of headers of every agent and
   *               passing agents are selected.
   * @param expectedClass This parameter is not used in the current implementation.
   *                      Specify null.
   * @return a remote reference for the remote object.
   * @throws ManagementException if it could not obtain a reference to the specified object
   */
  public abstract RemoteReference getRemoteReference(String name, String filter, Class expectedClass) throws ManagementException;

  /**
   * Returns a NetService from a remote MRP agent.
   *
   * @param agentFilter a filter that will be used to query for the MRP agent to
   *                    whom the NetService request will be sent. This LDAP-type
   *                    filter is applied on the set of headers of the agents and
   *                    the first passing agent is queried.
   * @return the requested NetService
   * @throws ManagementException in case of error
   * @throws SecurityException if a security manager exists and it denies the caller
   *    Permission to get a NetService
   */
  public abstract NetService getNetService(String agentFilter) throws ManagementException;

  /**
   * Adds a listener for receiving events from the specified service on the remote side.
   *
   * @param serviceName the name of the service to receive events from
   * @param el the listener for the events received
   * @throws ManagementException in case of error, or if the invocation of the event
   *    listener in this manner is not supported
   */
  public abstract void addEventListener(String serviceName, EventListener el) throws ManagementException;

  /**
   * Adds a listener for receiving events from the specified service on the remote side.
   *
   * @param serviceName the name of the service to receive events from
   * @param filter an LDAP-type filter which will be applied to the service's events.
   * @param el the listener for the events received.
   * @throws ManagementException in case of error, or if the invocation
   *    of the event listener in this manner is not supported.
   */
  public abstract void addEventListener(String serviceName, Dictionary filter, EventListener el) throws ManagementException;

  /**
   * Removes a listener from a service.
   *
   * @param serviceName the service to remove the event listener from
   * @param el the listener which should be removed from the remote event generator
   */
  public abstract void removeEventListener(String serviceName, EventListener el);

  /**
   * Checks if this <code>RemoteAccessClient</code> instance is connected
   * to the Control Center.
   *
   * @return true if we are connected to a Control Center
   */
  public abstract boolean isConnectedToControlCenter();

  /**
   * Switch, if possible, from the currently connected agent to another that
   * runs on a Control Center.
   *
   * @throws ManagementException if the switch was not successful or
   *    it is not supported
   */
  public abstract void switchToControlCenter() throws ManagementException;

  /**
   * Adds a connection listener that will be notified when a connection event
   * occurs for this remote access client.
   *
   * @param listener the listener to be notified of connection events
   */
  public abstract void addConnectionListener(ConnectionListener listener);

  /**
   * Removes a connection listener that is registered with this remote access client.
   *
   * @param listener the listener to register with this remote access client
   */
  public abstract void removeConnectionListener(ConnectionListener listener);

  /**
   * Checks if this <code>RemoteAccessClient</code> instance is connected.
   *
   * @return true if this <code>RemoteAccessClient</code> instance is
   *         connected to a remote server
   */
  public abstract boolean isConnected();

  /**
   * Closes this instance of the access client
   * and terminates the connection, if any.
   */
  public abstract void close();

  /**
   * Returns the name of the user that has opened
   * this <code>RemoteAccessClient</code> instance to a remote server.
   *
   * @return the user name
   */
  public abstract String getUserName();

  private static synchronized RemoteAccessClientFactory getRACFactory() throws ManagementException {
    try {
      RemoteAccessClientFactory factoryFromProps = (RemoteAccessClientFactory) System.getProperties().get("mprm.rac.factory.instance");
      if (factoryFromProps != null) {
        return factoryFromProps;
      }
    } catch (Exception e) {
      // SecurityException
    }
    if (factory == null) {
      factory = createRACFactory();
    }
    return factory;
  }

  private static RemoteAccessClientFactory createRACFactory() throws ManagementException {
    try {
      String name = System.getProperty("mprm.rac.factory");
      if (name != null) {
        return newInstance(name);
      }
    } catch (SecurityException se) {/*no op, just jump to META-INF*/}
    String factoryPath = "META-INF/services/mprm.rac.factory";
    try {
      InputStream is = null;
      try {
        is = RemoteAccessClient.class.getClassLoader().getResourceAsStream(factoryPath);
      } catch (Exception e) { }

      if (is == null) {
        is = ClassLoader.getSystemResourceAsStream(factoryPath);
      }
      if (is != null) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String factoryClassName;
        factoryClassName = rd.readLine();
        rd.close();
        if (factoryClassName != null && !"".equals(factoryClassName)) {
          return newInstance(factoryClassName);
        }
      }
    } catch (ManagementException me) {
      throw me;
    } catch (Exception ex) {
    }
    return newInstance("com.zalnoren.mprm.rac.spi.impl.standalone.RACFactory");
  }

  private static RemoteAccessClientFactory newInstance(String name) throws ManagementException {
    try {
      Class spiClass = Class.forName(name);
      return (RemoteAccessClientFactory) spiClass.newInstance();
    } catch (ClassNotFoundException x) {
      throw new ManagementException("Factory " + name + " not found" + x);
    } catch (Exception x) {
      throw new ManagementException("Provider " + name + " could not be instantiated: " + x);
    }
  }
}
