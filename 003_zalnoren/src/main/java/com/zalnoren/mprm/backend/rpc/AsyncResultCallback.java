package com.zalnoren.mprm.backend.rpc;

/**
 * The interface representing a callback object, which is used to obtain the result and exceptions from an asynchronous
 * call to a remote object.
 * 
 */
public interface AsyncResultCallback {
  
  /**
   * Notifies the {@link AsyncResultCallback} object that the asynchronous call has finished and passes the result to it.
   */
  void result(Object result);
  
  /**
   * Notifies the {@link AsyncResultCallback} object that the asynchronous call has finished with an exception.
   */
  void error(RPCException ex);
}
