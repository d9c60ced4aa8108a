/*
 * A tree node holding sub-groups and gateways; members can be listed as arrays or as Enumerators,
 * and a sub-group is created from a name and a property dictionary. All methods declare
 * ManagementException.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;

public interface GatewayGroup extends Node {

  public boolean hasMembers() throws ManagementException;

  public Enumerator getMemberGroups() throws ManagementException;

  public Enumerator getMemberGateways() throws ManagementException;

  /**
   * getGateways and findGateways take the same filter and recursion arguments, returning an
   * Enumerator and an array respectively.
   */
  public Enumerator getGateways(String filter, boolean recursiveSearch) throws ManagementException;

  public GatewayGroup createSubGroup(String name, Dictionary properties) throws ManagementException;

  public void delete() throws ManagementException;

  public void deleteAll() throws ManagementException;

  public GatewayGroup[] listMemberGroups() throws ManagementException;

  public Gateway[] listMemberGateways() throws ManagementException;

  public Node[] getMembers() throws ManagementException;

  public Gateway[] findGateways(String filter, boolean recursiveSearch) throws ManagementException;

}
