package com.zalnoren.mprm.net.sysrpc;

import com.zalnoren.util.io.Externalizable;

/**
 * A class that represents an RPC connection.
 *
 *
 */
public interface SystemRPCConnection {
  /**
   * Invokes a remote method with a specified name with no parameters.
   *
   * @param serviceName the name of the remote RPC service
   * @param method the name of the remote method
   * @param resultClassLoader the <code>ClassLoader</code> that will be used
   *                          to load the result object of the method call (if any)
   * @return the result of the method call or <code>null</code> if the method returns void
   * @throws Exception in case of network communication failure, or when an
   *                   exception occurs on the remote host
   * @throws SecurityException if the caller does not have permission to access
   *                           the remote node
   */
  Object invoke(String serviceName, String method, ClassLoader resultClassLoader) throws Exception;

  /**
   * Invokes a remote method with a specified name with a parameter of <code>String</code> type.
   *
   * @param serviceName the name of the remote RPC service
   * @param method the name of the remote method
   * @param argument the argument to be passed to the invoked method.
   * @param resultClassLoader the <code>ClassLoader</code> that will be used
   *                          to load the result object of the method call (if any)
   * @return the result of the method call or <code>null</code> if the method returns void
   * @throws Exception in case of network communication failure, or when an
   *                   exception occurs on the remote host
   * @throws SecurityException if the caller does not have permission to access
   *                           the remote node
   */
  Object invoke(String serviceName, String method, String argument, ClassLoader resultClassLoader) throws Exception;

  /**
   * Invokes a remote method with a specified name with a parameter of type which
   * extends <code>Externalizable</code>.
   *
   * @param serviceName the name of the remote RPC service
   * @param method the name of the remote method
   * @param argument the argument to be passed to the invoked method. The argument must be
   *                 of a type which implements <code>Externalizable</code>. A copy of this object
   *                 will be created to be passed to the method call. The copy is created using
   *                 the <code>writeObject</code> method of the argument to serialize the object
   *                 to a byte stream and then calling the instantiated class of the argument on the
   *                 remote host and invoking its <code>readObject</code> method to restore the object.
   * @param resultClassLoader the <code>ClassLoader</code> that will be used
   *                          to load the result object of the method call (if any)
   * @return the result of the method call or <code>null</code> if the method returns void
   * @throws Exception in case of network communication failure, or when an
   *                   exception occurs on the remote host
   * @throws SecurityException if the caller does not have permission to access
   *                           the remote node
   */
  Object invoke(String serviceName, String method, Externalizable argument, ClassLoader resultClassLoader) throws Exception;
}
