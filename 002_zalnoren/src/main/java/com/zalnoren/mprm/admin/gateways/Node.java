/*
 * Covers the shared node contract: path, names, parent, owner and user model, node properties read
 * directly or with inheritance, listener registration and node type, on top of the operation
 * builders from NodeOperations.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Gateway tree operations and properties which are common for all Nodes. A node
 * can be a Gateway or a GatewayGroup.
 */
public interface Node extends NodeOperations {

  public String getPath();

  public String getDisplayName();

  public void setDisplayName(String newName) throws ManagementException;

  public GatewayGroup getParent() throws ManagementException;  

  public String getOwnerName() throws ManagementException;  
  
  public String getUserModel() throws ManagementException;

  public Dictionary getNodeProperties() throws ManagementException;

  /**
   * getInheritableProperty also reports whether the value is inherited and which node path
   * declares it.
   */
  public String getProperty(String key, boolean inherit) throws ManagementException;

  public void setProperty(String key, String value) throws ManagementException;

  public void setProperties(Dictionary properties) throws ManagementException;

  /**
   * Declares plain Exception rather than ManagementException, so callers must catch the broader
   * type.
   */
  public InheritableProperty getInheritableProperty(String key) throws Exception;

  public void addListener(NodeListener listener) throws ManagementException;

  public void removeListener(NodeListener listener);

  public String getRelativeName();

  public String getNodeType();

}
