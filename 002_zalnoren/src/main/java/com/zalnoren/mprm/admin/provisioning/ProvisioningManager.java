package com.zalnoren.mprm.admin.provisioning;

import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * The MPRM allows the administrator to provision a gateway remotely
 * using the Web Browser. For this purpose the administrator can use the
 * MobilePRMServlet class.
 * In order to be able to accomplish its task, this class requires a
 * Management Service that discovers the managed gateways on the
 * administrator's local network.
 * The ProvisioningManager represents such a tool. In order to
 * accomplish its purpose, the implementation of the ProvisioningManager
 * must be run on the same local network as the MobilePRMServlet.
 * It performs the discovery in 3 steps:
 * - First the ProvisioningManager sends a multicast message on all network
 * interfaces.
 * - The prospective gateway replies with an unicast message.
 * - The answer is received by the ProvisioningManager which evaluates
 * the correctness of the packet and replies with an unicast message
 * requesting the ip address, port and id of the gateway.
 *
 */
public interface ProvisioningManager {

  /**
   * Use HTTP as transport.
   */
  public static final int HTTP = 1;
  /**
   * Use RSH as transport.
   */
  public static final int RSH = 1 << 1;

  /**
   * Use HTTPS as transport.
   */
  public static final int HTTPS = 1 << 2;

  /**
   * Enables the Web browser to determine possible Gateways. In order to do
   * this, the ProvisioningManager can utilize various technologies.
   *
   * @param address A comma separated list with IP addresses, IP address ranges
   *                (using '-') or subnet masks for the address.
   *                May be null.
   *
   * @param ports A comma separated list with port numbers or ranges with serial
   *              numbers (using '-').
   *              May be null.
   *
   * @param timeout The time in seconds during which the search will be performed.
   *
   * @param proto The protocols in use. The parameter is represented by
   *              binary sum of the transport constants.
   * @return Array with instances of all gateways discovered that share the subnet
   *         of the computer they run on.
   */
  DiscoveredGateway[] discoverGateways(String address,
                                         String ports,
                                         int timeout,
                                         int proto)
                                            throws ManagementException;

  /**
   * It generates a set of Provisioning.* variables that contain all the necessary
   * data and files for a remote gateway to be provisioned.
   *
   * @param gatewayId The Gateway Id of the Gateway as reported by the gateway the Discovery method.
   * @param props Properties needed to provision the gateway.
   * Here is the list of the properties that must be present inside this dictionary:
   *          - uid Optional
   *          - write.access Optional
   *          - localport Optional
   *          - remote.port Optional
   *          - remote.host Optional
   *          - keystore Optional
   *          - private.key Optional
   *          - client.certificate Optional
   *          - ms.certificate Optional
   *          - accept.any.certificate Optional
   * @param types The PTUs and their version that must be bound to the PFU in the
   * provisioning package (optional).
   * @return InputStream with the data from the PFU package.
   */
  InputStream createProvisioningAgent (String gatewayId,
                                       Dictionary props,
                                       String[] types)
                                          throws ManagementException;

   /**
    * It generates a set of Provisioning.* variables that contain all the necessary
    * data and files for a remote gateway to be provisioned.
    *
    * @param gatewayId The Gateway Id of the Gateway as reported by the gateway the Discovery method.
    * @param props Properties needed to provision the gateway.
    * Here is the list of the properties that must be present inside this dictionary:
    *          - uid Optional
    *          - write.access Optional
    *          - localport Optional
    *          - remote.port Optional
    *          - remote.host Optional
    *          - keystore Optional
    *          - private.key Optional
    *          - client.certificate Optional
    *          - ms.certificate Optional
    *          - accept.any.certificate Optional
    * @param types The PTUs and their version that must be bound to the PFU in the
    * provisioning package (optional).
    * @param updateWebSwitch boolean specifying whether the webswitch bundle should be updated or not 
    * @param updateFelix boolean specifying whether the felix framework should be updated or not 
    * @return InputStream with the data from the PFU package.
    */
   InputStream createProvisioningAgent (String gatewayId,
                                        Dictionary props,
                                        String[] types,
                                        boolean updateWebSwitch,
                                        boolean updateFelix)
                                            throws ManagementException;
     

  /**
   * Retrieves from the whiteboard database optional features that
   * can be bound to the provisioning package
   * @return a property dictionary with pairs of existing feature id and feature name.
   */
  Dictionary getOptionalFeatures()
            throws ManagementException;

  /**
   * Returns the symbolic name of the bundle implementing the specified feature.
   *
   * @param featureID the id of the feature (@see getOptionalFeatures())
   * @return The symbolic name of the given feature
   * @throws com.zalnoren.mprm.common.ManagementException
   */
  String getOptionalFeatureBundle(String featureID)
            throws ManagementException;
  
  /**
   * Returns the gateway HTTP port.
   * @param gatewayId the Gateway Id
   * @return the HTTP port
   * @throws ManagementException the exception
   */
  String getHttpPort (String gatewayId) throws ManagementException;

  /**
   * Returns the gateway HTTPS port.
   * @param gatewayId the Gateway Id
   * @return the HTTPS port
   * @throws ManagementException the exception
   */
  String getHttpsPort (String gatewayId) throws ManagementException;


}
