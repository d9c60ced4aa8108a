package com.zalnoren.mprm.net.impl.rpc.rac;

import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.net.impl.rpc.ConnectionManager;
import com.zalnoren.mprm.net.impl.rpc.RPCConnection;
import com.zalnoren.mprm.net.impl.rpc.RPCNode;
import com.zalnoren.mprm.net.impl.rpc.RemoteReferenceImpl;
import com.zalnoren.util.io.Remote;

import java.util.Dictionary;

/**
 * A class that represents the server side part of a client session.
 * Extends the RPCNode class by introducing functionality to support RPC sessions
 * opened over that connection.
 *
 */
public class RemoteRPCNode extends RPCNode {
  public byte [] openSession(String loginName, DictionaryInfo headers, byte [] id) throws Exception {
    throw new RPCException("Can't open session to a remote client.");
  }

  public void closeSession(byte [] sessionId) throws Exception {
  }

  public Remote getRemoteServiceReference(String name, String filter) throws Exception {
    throw new RPCException("Can't get service reference from a remote client.");
  }

  protected void assignSessionId(RemoteReferenceImpl sessionOwner, RemoteReferenceImpl refCopy) {
    refCopy.setSessionId(sessionOwner.getSessionId());
  }

  protected byte[] getSessionId(RemoteReferenceImpl ref) {
    return ref.getSessionId();
  }

  /**
   * Open RPC session to specifed host.
   *
   * @param loginName the user login name used to open the RPC session
   * @param headers the headers passed with the RPC session
   * @return the created RPC session
   * @throws Exception in case of networking error, authentication error,
   *              or security exception
   */
  public RPCSession openSession(RPCConnection connection, String loginName, Dictionary headers, ConnectionManager connectionManager) throws Exception {
    byte [] sessionId = connection.getProtocolControlReference().openSession(loginName, new DictionaryInfo(headers), null);
    return new RPCSession(connection, sessionId, connectionManager);
  }
}
