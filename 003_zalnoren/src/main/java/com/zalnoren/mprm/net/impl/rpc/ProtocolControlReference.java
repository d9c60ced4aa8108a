/*
 * Client-side proxy whose calls have the same names and parameter types as ProtocolControl's
 * methods. The constructor binds to remote object id 0 over the given RPCConnection and resolves
 * one method descriptor per call. Each public method packs its arguments into an Object array and
 * passes them, with its descriptor, to rpcConnection.invoke. openSession and closeSession unwrap
 * RPCException, disposeReference only logs failures, and the other two let RPCException propagate.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.debug.Log;

public class ProtocolControlReference extends RemoteReferenceImpl {

    private RemoteMethodImpl openSession;
    private RemoteMethodImpl closeSession;
    private RemoteMethodImpl getRemoteServiceReference;
    private RemoteMethodImpl getMethods;
    private RemoteMethodImpl disposeReference;
    
    public ProtocolControlReference(RPCConnection rpcConn, RemoteClassInfo classInfo) throws RPCException {
        super(rpcConn, new RemoteObjectInfo(rpcConn, classInfo, 0), null, null, null);

        // Descriptors are looked up once, here, and reused on every call. The lookup uses exact
        // parameter classes, int.class for the id-based methods.
        openSession = (RemoteMethodImpl) getMethod("openSession", new Class[] {String.class, DictionaryInfo.class, byte[].class});
        closeSession = (RemoteMethodImpl) getMethod("closeSession", new Class[] {byte[].class});
        getRemoteServiceReference = (RemoteMethodImpl) getMethod("getRemoteServiceReference", new Class[] {String.class, String.class});
        getMethods = (RemoteMethodImpl) getMethod("getMethods", new Class[] {int.class});
        disposeReference = (RemoteMethodImpl) getMethod("disposeReference", new Class[] {int.class});
    }
    
    public byte[] openSession(String userName, DictionaryInfo credentials, byte[] sessionId) throws Exception {
        try {
            return (byte[]) rpcConnection.invoke(this, openSession, new Object[] {userName, credentials, sessionId}, null);
        } catch (RPCException e) {
            Exception exception = e.getBasicException();
            // When the RPCException wraps an underlying exception, that one is thrown so callers
            // see it directly; otherwise the RPCException itself is rethrown.
            throw exception == null ? e : exception;
        }
    }

    public void closeSession(byte[] sessionId) throws Exception {
        try {
            rpcConnection.invoke(this, closeSession, new Object[] {sessionId}, null);
        } catch (RPCException e) {
            Exception exception = e.getBasicException();
            throw exception == null ? e : exception;
        }
    }

    public RemoteReferenceImpl getRemoteServiceReference(String service, String filter, ClassLoader loader) throws RPCException {
        // This is the only call that passes a class loader to invoke; all the others pass null.
        return (RemoteReferenceImpl) rpcConnection.invoke(this, getRemoteServiceReference, new Object[] {service, filter}, loader);
    }

    public ExternalizableMethod[] getMethods(int objectId) throws RPCException {
        return (ExternalizableMethod[]) rpcConnection.invoke(this, getMethods, new Object[] {new Integer(objectId)}, null);
    }
    
    public void disposeReference(int objectId) {
        try {
            rpcConnection.invoke(this, disposeReference, new Object[] {new Integer(objectId)}, null);
        } catch (RPCException e) {
            // Only RPCException is caught. It is logged under SYSTEM.NET.RPC, so a failed disposal
            // never reaches the caller.
            Log.error("SYSTEM.NET.RPC", e);
        }
    }

    @Override
    public byte[] getSessionId() {
        // Returns a new one-byte array {0} on every call, rather than an id obtained from
        // openSession.
        return new byte[] {0};
    }
}
