package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.system.GroupInfo;

/**
 * This service allows the remote population of the mprm browser.
 *
 */
public interface RemoteTreeBrowser {
  /**
   * Creates a new node.
   */
  public GroupInfo createNode(String properties, String parentSource) throws Exception;

  /**
   * Removes a node.
   */
  public void removeNode(String nodeId) throws Exception;

  /**
   * Gets the group with the given source id.
   */
  public GroupInfo getGroup(String source) throws Exception;

  /**
   * Returns the parent of a node with the given id.
   */
  public GroupInfo getParent(String childNodeId) throws Exception;

  /**
   * Returns the direct subgroups of a node.
   */
  public GroupInfo[] getSubGroups(String groupSource) throws Exception;
}
