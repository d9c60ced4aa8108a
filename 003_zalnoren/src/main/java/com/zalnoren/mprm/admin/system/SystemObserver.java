package com.zalnoren.mprm.admin.system;

/**
 * The Management Server System observer service interface.
 */
public interface SystemObserver 
	extends DatabaseServerConfiguration, DatabaseConfiguration, BackendBundleInventory {
  /**
   * Returns information for the current Management Server system state.
   * 
   * @return an object containing information for the system state. Never null
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method
   */
  SystemState getSystemState()
    throws CommunicationException, Exception;

  /**
   * Returns the Management Server Network object with the contexts, registered in 
   * the current Management system or null if the context is not found. The Network 
   * object can be used to run multi server tasks.
   * 
   * @return the Network object with the given contexts, registered in the current 
   * Management system. Can be null.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method
   */
  Network getNetwork(String context)
    throws CommunicationException, Exception;

  /**
   * Returns Management Server Network objects with the contexts, registered in 
   * the current Management system. The Network object can be used to run multi 
   * server tasks. If no contexts is registered the method returns empty array.
   * 
   * @return the Network objects with the contexts, registered in the current 
   * Management system. Never null.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method
   */
  Network[] getNetworks()
    throws CommunicationException, Exception;

  /**
   * Returns the ids of the Management Servers current registered in the Management system or 
   * an empty array if no management server is registered in the system.
   * 
   * @return the ids of the registered Management Servers.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  String [] getManagementServerIds()
    throws CommunicationException, Exception;
  
  /**
   * Returns the id of the Management Server that is registered and has the given context.
   * 
   * @param context the context property of the target Management Server. It should 
   * contain only digits. Should be different from empty string.
   * @return the context id belonging to management server with the given context.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  String getStrictContextManagementServerId(String context)
    throws CommunicationException, Exception;

  /**
   * Returns ids of the Management Servers that are registered and has the given context.
   * 
   * @param context the context property of the target Management Server. It should 
   * contain only digits. Should be different from empty string.
   * @return the context ids belonging to management servers with the given
   * context if there are some or an empty array if no management servers with 
   * the given context are currently registered in the system.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  String[] getContextManagementServerIds(String context)
    throws CommunicationException, Exception;

  /**
   * Returns Management Servers that are registered and has the given context.
   * 
   * @param context the context property of the target Management Server. It should 
   * contain only digits. Should be different from empty string.
   * @return the Management Servers belonging to management servers with the given
   * context if there are some or an empty array if no management servers with 
   * the given context are currently registered in the system.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  ManagementServer [] getContextManagementServers(String context)
    throws CommunicationException, Exception;

  /**
   * Returns Management Server object owned by the Management Server with the given id.
   * 
   * @return Management Server interface with the given id if there is one or null if
   * there is no server with the given id or the server is unregistered.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  ManagementServer getManagementServer(String mServerId)
    throws CommunicationException, Exception;

  /**
   * Returns Management Server objects of all registered at the moment Management 
   * Servers in the Management system or an empty array if no management server is 
   * registered in the system.
   * 
   * @return the Management Servers registered in the Management system.Never null.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  ManagementServer [] getManagementServers()
    throws CommunicationException, Exception;
   
  /**
   * Returns registered Backend Server Hosts ids or an empty array if no 
   * Backend Server Host is registered in the Management system.
   * 
   * @return an array with registered Backend Server Hosts ids or an empty 
   * array if no Backend Server Host is registered in the system.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  String [] getBackendServerHostIds()
    throws CommunicationException, Exception;

  /**
   * Returns registered Backend Server Hosts or an empty array if no Backend Server Host is 
   * registered in the Management system.
   * 
   * @return an array with registered active Backend Server Host interfaces or an empty 
   * array if no Backend Server Host is registered in the system.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  BackendServerHost [] getBackendServerHosts()
    throws CommunicationException, Exception;

  /**
   * Returns Backend Server Host objects owned by the Host with the given id. More than
   * one Backend Server Hosts can be owned by a single Host. In fact this is the usual
   * case where more than one Backend Server Host are associated with a single Backend 
   * Server host in order to serve different group of computers. This can happen when 
   * a brick does not have enough resources to serve alone to a group of computers.
   * 
   * @param hostId a backend host id. Should be different from empty string. Should be 
   * one of the ids returned by the getBackendServerHostIds() method.
   * @return the Backend Server Host owned by the Host with the given id. If there is no 
   * registered Backend Server Host for the given Host or no Host with the given id 
   * the method returns empty array.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  BackendServerHost [] getBackendServerHosts(String hostId)
    throws CommunicationException, Exception;

  /**
   * Returns Backend Server Host objects owned by the Host with the given id. More than
   * one Backend Server Hosts can be owned by a single Host. In fact this is the usual
   * case where more than one Backend Server Host are associated with a single Backend 
   * Server host in order to serve different group of computers. This can happen when 
   * a brick does not have enough resources to serve alone to a group of computers.
   * 
   * @param hostId the target Host id
   * @return the Backend Server Host owned by the Host with the given id. If there is 
   * no registered Backend Server Host for the given Host or no Host with the given 
   * id the method returns empty array.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  BackendServerHost [] getNetworkBackendServerHosts(String hostId)
    throws CommunicationException, Exception;

  /**
   * Returns the details for the active Backend Server Host with the given id.
   * 
   * @param bshostId a backend host id. Should be different from empty string. Should be 
   * one of the ids returned by the getBackendServerHostIds() method.
   * @return backend server host with the given id or null if an active backend host
   * with such id is not found.
   * @throws CommunicationException if an error occurs during the execution of the 
   * method. When a remote call is used to connect to the Management Server the 
   * problem may be related to a communication error
   * @throws Exception if the caller is not authorized to perform the this method.
   */
  BackendServerHost getBackendServerHost(String bshostId)
    throws CommunicationException, Exception;

  /**
   * Returns the possible context with an observed Brick bundle that 
   * the Management Systems does not know to work with or an empty array if such are
   * not.
   * 
   * @return unknown to Management Server contexts with Backend Bricks
   */
  String[] unObservedContexts()
    throws CommunicationException, Exception;
}
