/*
 * Receives an asynchronous enumeration result one element per call, with separate error and
 * completion notices.
 */
package com.zalnoren.mprm.backend.rpc;

public interface AsyncEnumeratorResultCallback {
  
  void nextResultElement(Object element);
  
  void error(RPCException ex);
  
  void resultFinished();
}
