/*
 * Identifies one remote object on a connection by id and class info, and tracks whether that
 * identity can still be used. The object counts as invalidated once flagged or once its connection
 * closes.
 */
package com.zalnoren.mprm.net.impl.rpc;

public class RemoteObjectInfo {
    private RPCConnection rpcConnection;
    private RemoteClassInfo classInfo;
    private int objectId;
    private boolean invalidated;

    /**
     * Placeholder with id 0 and no class info that starts out invalidated, so its finalizer never
     * reports it to the connection.
     */
    public RemoteObjectInfo(RPCConnection rpcConnection) {
        this(rpcConnection, null, 0);
        invalidated = true;
    }

    public RemoteObjectInfo(RPCConnection rpcConnection, RemoteClassInfo classInfo, int objectId) {
        this.rpcConnection = rpcConnection;
        this.classInfo = classInfo;
        this.objectId = objectId;
    }

    public int getObjectId() {
        return objectId;
    }

    public RemoteClassInfo getRemoteClassInfo() {
        return classInfo;
    }

    public void setRemoteClassInfo(RemoteClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    public boolean isInvalidated() {
        return invalidated || rpcConnection.isClosed();
    }

    public void invalidate() {
        invalidated = true;
    }

    /**
     * When an info that was never invalidated is collected, the connection is told that this
     * object id is no longer referenced here.
     */
    protected void finalize() {
        if (!invalidated && rpcConnection != null) {
            rpcConnection.unreferenced(objectId, this);
        }
    }
}
