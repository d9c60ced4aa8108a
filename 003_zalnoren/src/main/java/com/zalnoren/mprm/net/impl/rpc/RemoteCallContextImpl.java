/*
 * Holds the session id of one dispatched call and, once linked, the request it belongs to, which
 * gives access to the caller's peer connection.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RemoteCallContext;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.RequestContext;

public class RemoteCallContextImpl implements RemoteCallContext {
  private byte[] sessionId;
  private RequestContext requestContext;
  
  public RemoteCallContextImpl(byte[] sessionId) {
    this.sessionId = sessionId;
  }
  
  public P2PConnection getP2PConnection() {
    // Valid only after setRequestContext; before that, requestContext is null.
    return requestContext.getP2PConnection();
  }

  public byte[] getSessionId() {
    return sessionId;
  }
  
  void setRequestContext(RequestContext context) {
    this.requestContext = context;
  }
}
