package com.zalnoren.mprm.backend.rpc;

import com.zalnoren.mbs.services.pmp.RemoteMethod;
import com.zalnoren.mbs.services.pmp.RemoteObject;
import com.zalnoren.mprm.data.Enumerator;

/**
 * This interface provides a common way for remote method invocation.
 * <p>
 * Every object, which want to provide remote methods to clients must implement this interface.
 * </p>
 */
public interface RemoteReference extends RemoteObject {

  /**
   * Synchronously invokes the method <code>method</code> with parameters <code>args</code>
   * 
   * @param method method name
   * @param parmTypes the types of the parameter
   * @param args method arguments
   * @return the invocation result
   * @throws RPCException if any error was encountered during invocation
   */
  Object invoke(String method, Class[] parmTypes, Object[] args) throws RPCException;

  /**
   * Asynchronously invokes the method <code>method</code> with parameters
   * <code>args</code>
   * 
   * @param method method name
   * @param parmTypes the types of the parameter
   * @param args method arguments
   * @param callback callback for the results of the invocation
   */
  void invoke(String method, Class[] parmTypes, Object[] args, AsyncResultCallback callback);
  
  /**
   * Asynchronously invokes the method <code>method</code> with parameters
   * <code>args</code>.
   * The method is expected to return an enumeration of objects.
   * The results of the invocation will be returned via multiple calls
   * to the provided callback object.
   * The results are delivered in some arbitrary order.
   * 
   * @param method method name
   * @param parmTypes the types of the parameter
   * @param args method arguments
   * @param callback callback for the results of the invocation
   */
  void invoke(String method, Class[] parmTypes, Object[] args, AsyncEnumeratorResultCallback callback);

  /**
   * Synchronously invokes the method <code>method</code> with parameters
   * <code>args</code>.
   * The method is expected to return an enumeration of Objects.
   * The results will be returned in some sorted order.
   * 
   * @param method method name
   * @param parmTypes the types of the parameter
   * @param args the arguments
   * @param ascending should the information be returned in an ascending or descending order
   * @return the invocation result enumeration with the specified order
   */
  Enumerator sortedInvoke(String method, Class[] parmTypes, Object[] args, boolean ascending) 
  	throws RPCException;

  /**
   * Asynchronously invokes the method <code>method</code> with parameters
   * <code>args</code>.
   * The method is expected to return an enumeration of objects arranged in some order.
   * The results of the invocation will be returned via multiple calls
   * to the provided callback object in the requested order.
   * 
   * @param method method name
   * @param parmTypes the types of the parameter
   * @param args the arguments
   * @param ascending should the information be returned in an ascending or descending order
   * @param callback callback for the results of the invocation
   */
  void sortedInvoke(String method, Class[] parmTypes, Object[] args, 
  		boolean ascending, AsyncEnumeratorResultCallback callback);  	
  
  /**
   * Returns method via its name and class parameter types.
   * If one of the class parameter type is a subclass of a parameter type of a concrete
   * method form the implementation then the method will be returned if is unique for
   * the parameter signature otherwise {@link RPCException} will be thrown.
   * 
   * @param name the method name
   * @param parmTypes the array of parameter types
   * @return the remote method object or null if the method is not found
   * @throws RPCException if the methods are many that match the name and the parameter
   * signature
   */
  RemoteMethod getMethod(String name, Class[] parmTypes) 
  	throws RPCException;
}
