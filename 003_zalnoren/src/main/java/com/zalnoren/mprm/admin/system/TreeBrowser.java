package com.zalnoren.mprm.admin.system;

/**
 * Interface allowing access and modification of the Gateway Group
 * tree structure. The GatewayGroup objects used to build tree structure and 
 * manipulated with this interface does not differ from any other GatewayGroup 
 * manipulated with the GatewayGroup interface. 
 */
public interface TreeBrowser {
	
  /**
   * Create new Gateway Group to THE tree structure. The created group is child of the
   * group with the given parentId. <br>
   * NOTE: The same object is returned when using the <code>getGroup(<i>parentId</i>)</code> 
   * method with parentId the parentId of the newly created group. 
   * 
   * @param name the name for the new group
   * @param parentId the target parent id for the new group
   * @return the object created (in the same moment it is added to the tree)
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if <ul>
   * <li>target parent group (parent group with given indexId) does not exist any more  
   * <li>new group can not be created because parameter is not valid. 
   * For example if <table>
   * <tr><td>null</td><td>parentId</td><td>is not valid</td></tr>
   * <tr><td>indexId</td><td>parentId</td><td>is not valid</td></tr>
   * <tr><td>"virtual"</td><td>name</td><td>is not valid</td></tr>
   * </table><br>
   * <li>new group can not be created because another group with the same name 
   * belongs to the parent group. This is valid if checking of the naming group policy 
   * is on configuration of the Management Server is on
   * <li>or target parent group can not be modified because the caller of 
   * the method is not authorized to perform the method
   * <li>or target parent group can not be modified because parent group is CP group 
   * and the caller of the method does not have MODIFY_CP_GROUP_CONTENT permission
   * <li>or target parent group can not be modified because parent group is non CP group 
   * and the caller of the method does not have MODIFY_GATEWAY_NON_CP_GROUPS permission
   * <li>or target parent group can not be modified because parent group is non CP group 
   * and the caller of the method does not have MODIFY_NON_CP_GROUP_CONTENT permission
   * <li>or parent group can not be accessed because the caller of the method does not 
   * have BROWSE_CP_GROUP_CONTENT permission
   * <li>or parent group can not be accessed because parent group is non CP group 
   * and the caller of the method does not have BROWSE_GATEWAY_NON_CP_GROUPS permission
   * <li>or parent group can not be accessed because parent group is non CP group 
   * and the caller of the method does not have BROWSE_NON_CP_GROUP_CONTENT permission
   * <li>or new Group interface could not be created or modified 
   * because the caller of method is not authorized to perform the method
   * <li>or new group can not be created if maximum allowed number of gateways in 
   * system exceeded.
   */
  GatewayGroup createNode(String name, String parentId)
    throws CommunicationException, Exception;

  /**
   * Removes a group from the tree structure. Devices owned only by this group
   * are deleted.<br/>
   * If the group is not empty all its sub-groups will be deleted without warning.
   * 
   * @param groupIndexId the group for removal
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if <ul>
   * <li>group with given indexId does not exist<br>
   * <li>or indexId = "" <br>
   * <li>or indexId = null <br>
   * <li>or target group can not be modified because the caller of 
   * the method is not authorized to perform the method
   * <li>or target group can not be modified because group is CP group 
   * and the caller of the method does not have MODIFY_CP_GROUP_CONTENT permission
   * <li>or target group can not be modified because group is non CP group 
   * and the caller of the method does not have MODIFY_GATEWAY_NON_CP_GROUPS permission
   * <li>or target group can not be modified because group is non CP group 
   * and the caller of the method does not have MODIFY_NON_CP_GROUP_CONTENT permission
   * <li>or parent group can not be accessed because the caller of the method does not 
   * have BROWSE_CP_GROUP_CONTENT permission
   * <li>or parent group can not be accessed because parent group is non CP group 
   * and the caller of the method does not have BROWSE_GATEWAY_NON_CP_GROUPS permission
   * <li>or parent group can not be accessed because parent group is non CP group 
   * and the caller of the method does not have BROWSE_NON_CP_GROUP_CONTENT permission
   * <li>or the current indexId of the object is not the same as the indexId of the
   * object or all sub-groups exists in the system.
   */
  void removeNode(String groupIndexId)
    throws CommunicationException, Exception;

  /**
   * Returns the Gateway Group with the given indexId. <br/>
   * 
   * The user, who calls this method must have permission 
   * BROWSE_CP_GROUP_CONTENT, if the retrieved group is CP and
   * BROWSE_NON_CP_GROUP_CONTENT, if the group is non CP group, else Exception is thrown
   * 
   * @param groupIndexId the indexId of the gateway group to get.
   * @return the gateway group with the given indexId 
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if indexId is null, the group is not in the system or the caller
   * of the method is not authorized to perform the method.
   */
  GatewayGroup getGroup(String groupIndexId)
    throws CommunicationException, Exception;

  /**
   * Returns the parent of the Gateway Group with the indexId.  
   * 
   * The user, who calls this method must have permission 
   * BROWSE_CP_GROUP_CONTENT, if the retrieved group is CP and
   * BROWSE_NON_CP_GROUP_CONTENT, if the group is non CP group, else Exception is thrown
   * 
   * @param indexId the target index id 
   * @return Group interface with the parent group
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if indexId is null, the group is not in the system or the caller
   * of the method is not authorized to perform the method.
   */
  GatewayGroup getParent(String indexId)
    throws CommunicationException, Exception;

  /**
   * Returns the sub-groups of the Gateway Group with the indexId.  
   * 
   * The user, who calls this method must have permission 
   * BROWSE_CP_GROUP_CONTENT, if the retrieved group is CP and
   * BROWSE_NON_CP_GROUP_CONTENT, if the group is non CP group, else Exception is thrown
   * 
   * @param indexId the indexId of the gateway group for which 
   * the sub-groups are retrieved. 
   * @return a list with the GatewayGroup interfaces representing the sub-groups 
   * of the Gateway Group.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the group is not in the system or the caller of the method
   * is not authorized to perform the method.
   */
  GatewayGroup[] getSubGroups(String indexId)
    throws CommunicationException, Exception;
}
