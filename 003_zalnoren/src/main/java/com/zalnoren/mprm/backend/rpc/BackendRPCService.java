package com.zalnoren.mprm.backend.rpc;

/**
 * Service interface for Backend Remote Procedure Call Module.
 * <p>
 * Provides methods for remote invoking.
 * </p>
 */
public interface BackendRPCService {

	/**
	 * Gets reference to object <code>objectName</code> in module
	 * <code>moduleName</code> on terminal <code>hostId</code>
	 * 
	 * @param hostId ID of host, where the call will be executed
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getUniHostReference(String hostId, String moduleName,
			String objectName, Class clazz) throws RPCException;

	/**
	 * Gets reference to object <code>objectName</code> in module
	 * <code>moduleName</code> running in the role <code>roleId</code>
	 * 
	 * @param roleId ID of user role, where the call will be executed
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getUniRoleReference(String roleId, String moduleName,
			String objectName, Class clazz) throws RPCException;

	/**
	 * Gets reference to object in module objectName running in the role
	 * <code>roleId</code> on every terminal of this role
	 * 
	 * @param roleId ID of user role, that is associated with invoking object
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getMultiRoleReference(String[] roleId, String moduleName,
			String objectName, Class clazz) throws RPCException;

	/**
	 * Gets reference to object in module objectName running on every
	 * host in <code>hostId</code>
	 * 
	 * @param hostId IDs of hosts, that are associated with invoking object
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getMultiHostReference(String[] hostId, String moduleName,
			String objectName, Class clazz) throws RPCException;

	/**
	 * Gets reference to object in module <code>objectName</code> running in
	 * every <code>roleId</code> role.
	 * 
	 * @param roleId ID of user role, that is associated with invoking object
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getContextMultiRoleReference(String roleId, String moduleName,
			String objectName, Class clazz) throws RPCException;

	/**
	 * Gets reference to object in module <code>objectName</code> running in 
	 * every <code>hosts</code> arguments.
	 * 
	 * @param hostId IDs of hosts, that are associated with invoking object
	 * @param moduleName name of module to be invoked
	 * @param objectName name of object to be invoked
	 * @param clazz the class that contains methods to be invoked
	 * @return the remote object reference
	 * @throws RPCException if object can not be found or calling permissions are not obtained
	 */
	RemoteReference getContextMultiHostReference(String hostId, String moduleName,
			String objectName, Class clazz) throws RPCException;
}
