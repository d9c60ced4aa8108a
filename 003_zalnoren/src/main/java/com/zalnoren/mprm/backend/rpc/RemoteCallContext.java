package com.zalnoren.mprm.backend.rpc;

import com.zalnoren.mprm.net.connection.P2PConnection;

/**
 * Interface for the context of a remote call.
 * 
 */
public interface RemoteCallContext {

  /**
   * Gets the P2P connection over which the invocation has come.
   * 
   * @return p2p connection
   */
  public P2PConnection getP2PConnection();

  /**
   * Gets the continuous session Id over the P2P connection on invocation time.
   * 
   * @return continuous session Id
   */
  public byte[] getSessionId();
}
