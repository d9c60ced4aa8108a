package com.zalnoren.mprm.net.sysrpc;

import com.zalnoren.mprm.net.connection.P2PConnection;

import java.io.IOException;

/**
 * This service makes RPC calls between hosts.
 *
 *
 */
public interface SystemRPCService {
  /**
   * Creates an RPC connection identified by <code>host</code> and <code>port</code> values.
   *
   * @param host the host name or IP address of the remote host to connect to
   * @param port the port of the server to connect to
   * @return an RPC connection
   * @throws IOException in case of networking failure or failed authentication
   * @throws SecurityException if the caller does not have permission to access the service
   */
  SystemRPCConnection getSysRPCConnection(String host, String port) throws IOException;

  /**
   * Creates an RPC connection identified by the provided URL.
   *
   * @param url a URL consisting of Internet domain name or IP address followed by colon and port number.
   * @return an RPC connection
   * @throws IOException in case of networking failure or failed authentication
   * @throws SecurityException if the caller does not have permission to access the service
   */
  SystemRPCConnection getSysRPCConnection(String url) throws IOException;

  /**
   * Creates an RPC connection from an already established point-to-point connection.
   * This allows for RPC calls to be made using an already established connection at no
   * additional cost and provides means for the server to be reachable by the client
   * in case of NAT configurations.
   *
   * @param connection an arbitrary established P2P connection between two
   *                    hosts which will be used to make the RPC calls on
   * @return an RPC connection based on the specified P2P one
   */
  SystemRPCConnection getSysRPCConnection(P2PConnection connection) throws IOException;

  /**
   * Allows new services to be made available to RPC calls.
   *
   * @param path the path to the service.
   * @param service a Java instance of the RPC service
   */
  void addService(String path, Object service);
}
