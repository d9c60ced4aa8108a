/*
 * Defines a named group described by a gateways filter string and a base node path, both settable,
 * with its current members returned as an Enumerator. Because it extends NodeOperations, the same
 * operation builders used for nodes apply to it.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

public interface DynamicGatewayGroup extends NodeOperations {

  public void setGatewaysFilter(String gatewaysFilter) throws ManagementException;

  public String getGatewaysFilter() throws ManagementException;

  public void setBaseNode(String baseNodePath) throws ManagementException;

  public String getBaseNode() throws ManagementException;

  public String getName() throws ManagementException;

  public Enumerator getCurrentMemberGateways() throws ManagementException;

}
