package com.zalnoren.mprm.admin.provisioning;

import java.util.Dictionary;

/**
 * Represents a gateway discovered on the network. An array of objects
 * implementing DiscoveredGateway interface is returned by the
 * discoverGateways method of the ProvisioningManager management service.
 */
public interface DiscoveredGateway {

  /**
   * Returns the ID of the gateway.
   * @return gateway id
   */
  String getGatewayId();

  /**
   * Returns the host name or IP address of the gateway, if available.
   * @return host name or IP address of the gateway
   */
  String getHost();

  /**
   * Returns the MAC address of the gateway.
   * @return the MAC address of the gateway.
   */
  String getAddress();

  /**
   * Returns the port on which this gateway accepts HTTP connections.
   * @return port for HTTP connection
   */
  String getHttpPort();

  /**
   * Returns the port on which this gateway accepts HTTPS connections.
   * @return port for HTTPS connection
   */
  String getHttpsPort();

  /**
   * Returns true if this gateway has been managed. A gateway is managed when a Device object
   * that wraps it is registered in PRM.
   *
   * @return true is this gateway is managed in PRM
   */
  boolean isManaged();

  /**
   * Returns true if a connection with the gateway can be opened by the specified scheme (http or https).
   *
   * @param scheme the scheme to check
   * @return true if a connection with the gateway can be opened by the specified scheme
   */
  boolean isSchemeAllowed (int scheme);

  /**
   * Returns the ID of the Master Server that discovered this gateway.
   *
   * @return the ID of the Master Server that discovered this gateway
   */
  String getDiscovererMS();

  /**
   * Returns a Dictionary with additional information about the gateway.
   * Each entry in the dictionary represents one bit of information.
   * The keys should be generally understandable such as Vendor or Hardware Version.
   * These keys can be repeated from Gateway to Gateway.
   * The user should identify the Gateways by their gateway IDs. All information is in String format.
   * @return the additional information about the gateway
   */
  Dictionary getInfo();

}
