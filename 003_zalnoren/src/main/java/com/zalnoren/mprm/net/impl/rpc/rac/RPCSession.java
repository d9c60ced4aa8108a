/*
 * Keeps one RPC session, identified by a byte-array id, tied to whichever RPCConnection currently
 * carries it. References obtained through getRemoteReference are stamped with this session's id,
 * the caller's class loader and the connection manager. setConnection reopens the same id over a
 * new connection before switching to it. close asks the current connection's control reference to
 * end the session.
 */
package com.zalnoren.mprm.net.impl.rpc.rac;

import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.impl.rpc.ConnectionManager;
import com.zalnoren.mprm.net.impl.rpc.RPCConnection;
import com.zalnoren.mprm.net.impl.rpc.RemoteReferenceImpl;

import java.util.Dictionary;

/**
 * A class that represents an RPC session.
 * Used by RemoteRPCNode - the server side represenatation of a RAC client.
 *
 */
public class RPCSession {
  private RPCConnection connection;
  private byte [] sessionId;
  private ConnectionManager connectionManager;

  public RPCSession(RPCConnection connection, byte [] sessionId, ConnectionManager connectionManager) {
    this.connection = connection;
    this.sessionId = sessionId;
    this.connectionManager = connectionManager;
  }

  public RemoteReference getRemoteReference(String name, String filter, ClassLoader classLoader) throws Exception {
    RemoteReferenceImpl ref = connection.getRemoteServiceReference(name, filter, classLoader, true);
    ref.setSessionId(sessionId);
    ref.setClassLoader(classLoader);
    ref.setConnectionManager(connectionManager);
    return ref;
  }

  public void setConnection(RPCConnection connection, String loginName, Dictionary headers) throws RPCException {
    try {
      // Passes the existing session id, so the new connection opens the same session rather than a
      // fresh one.
      connection.getProtocolControlReference().openSession(loginName, new DictionaryInfo(headers), this.sessionId);
    } catch (Exception e) {
      throw new RPCException(e);
    }
    // The switch happens only after openSession succeeds; on failure the old connection is kept
    // and the cause is wrapped in RPCException.
    this.connection = connection;
  }

  /**
   * Failures are logged and not thrown; the connection itself stays open.
   */
  public void close() {
    try {
      connection.getProtocolControlReference().closeSession(sessionId);
    } catch (Exception e) {
      Log.error("SYSTEM.NET.RPC", e);
    }
  }
}
