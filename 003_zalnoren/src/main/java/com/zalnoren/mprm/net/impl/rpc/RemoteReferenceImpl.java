/*
 * Client-side handle to a remote object that finds methods by signature, forwards calls to the
 * RPCConnection, and renews itself when the remote object or connection goes away. objectInfo
 * names the current remote object, and methods holds handles built from its class info.
 * checkReference runs before lookups and calls, replacing the connection through the
 * ConnectionManager and looking the object up again by service name and filter. A
 * NoSuchObjectException from a call leads to one retry after prepareRetryCall.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mbs.services.pmp.RemoteMethod;
import com.zalnoren.mprm.backend.rpc.AsyncEnumeratorResultCallback;
import com.zalnoren.mprm.backend.rpc.AsyncResultCallback;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.Enumerator;

public class RemoteReferenceImpl 
	implements RemoteReference 
{
    protected RPCConnection rpcConnection;
    private RemoteObjectInfo objectInfo;
    private ClassLoader classLoader;
    private byte[] sessionId;
    /**
     * Built lazily; index i holds the handle whose method id is i.
     */
    private RemoteMethodImpl[] methods;
	/**
	 * Lets the object be looked up again; with a null name the reference cannot be renewed.
	 */
	private String serviceName;
	private String serviceFilter;
    private ConnectionManager connectionManager;

    public RemoteReferenceImpl(RPCConnection rpcConn, RemoteObjectInfo objectInfo, ClassLoader loader, String serviceName, String filter) {
        rpcConnection = rpcConn;
        this.objectInfo = objectInfo; 
        classLoader = loader;
        this.serviceName = serviceName;
        serviceFilter = filter;
    }

    public void setConnectionManager(ConnectionManager manager){
        this.connectionManager = manager;
    }

    public ConnectionManager getConnectionManager(ConnectionManager manager){
        return connectionManager;
    }

    protected void setService(String name, String filter) {
	    serviceName = name;
	    serviceFilter = filter;
	}

	/**
	 * Two attempts. If no handle matches and a service name is set, it fetches a fresh object,
	 * rebuilds the handles and searches again. Without a service name it stops after one search.
	 * An unmatched name ends in RPCException.
	 */
	public RemoteMethod getMethod(String methodName, String[] argumenClassNames) 
	    throws RPCException 
	{
	    for (int attempts = 0; attempts < 2; attempts++) {
            checkReference();
            for (int i = 0; i < methods.length; i++)
                if (methods[i].equals(methodName, argumenClassNames))
                    return methods[i];
			if (reobtainReference(true)) {
				reinitMethods(objectInfo.getRemoteClassInfo());
				continue;
			}
		    break;
		}
		throw new RPCException("No such remote method: " +
			 objectInfo.getRemoteClassInfo().getClassName() + "." + methodName);
	}

    /**
     * Same two-attempt lookup as the String[] overload, matching Class objects instead of names.
     */
    public RemoteMethod getMethod(String methodName, Class[] argumenTypes)
	    throws RPCException 
	{
	    for (int attempts = 0; attempts < 2; attempts++) {
            checkReference();
            for (int i = 0; i < methods.length; i++)
                if (methods[i].equals(methodName, argumenTypes))
                    return methods[i];
			if (reobtainReference(true)) {
				reinitMethods(objectInfo.getRemoteClassInfo());
				continue;
			}
		    break;
	    }
	    throw new RPCException("No such remote method: " +
	         objectInfo.getRemoteClassInfo().getClassName() + "." + methodName);
	}

    public RemoteMethod[] getMethods() throws RPCException {
        checkReference();
        return methods;
    }

    /**
     * The lookup also runs checkReference. If the call reports the remote object gone,
     * prepareRetryCall points this reference at a freshly looked-up object and the same handle is
     * sent once more; a second failure is passed on.
     */
    public Object invoke(String methodName, Class[] argumentTypes, Object[] arguments) 
	    throws RPCException 
	{
	    RemoteMethodImpl method = (RemoteMethodImpl)
	            getMethod(methodName, argumentTypes);
        try {
        	return rpcConnection.invoke(this, method, arguments, classLoader);
        } catch (NoSuchObjectException e) {
        	prepareRetryCall();
        	return rpcConnection.invoke(this, method, arguments, classLoader);
        }
    }

    /**
     * Lookup errors reach the caller through callback.error instead of being thrown.
     */
    public void invoke(String methodName, Class[] argTypes, Object[] args,
                       AsyncResultCallback callback) 
	{
        try {
            RemoteMethodImpl method = (RemoteMethodImpl)getMethod(methodName, argTypes);         
            rpcConnection.invoke(this, method, args, classLoader, callback, true);
        } catch (RPCException e) {
        	callback.error(e);
        }
    }
    
    public void invoke(String methodName, Class[] argTypes, Object[] args,
                       AsyncEnumeratorResultCallback callback) 
	{
        try {
            RemoteMethodImpl method = (RemoteMethodImpl) getMethod(methodName, argTypes);         
            rpcConnection.invoke(this, method, args, classLoader, callback, true);
        } catch (RPCException e) {
        	callback.error(e);
        }
    }
    
    /**
     * The increasing flag is not used; a plain invoke's result is cast to Enumerator.
     */
    public Enumerator sortedInvoke(String methodName, Class[] argumentTypes, 
                                   Object[] arguments, boolean increasing) 
	    throws RPCException 
	{
        return (Enumerator)invoke(methodName, argumentTypes, arguments);
    }

    public void sortedInvoke(String methodName, Class[] argTypes, Object[] args, 
    		boolean inc, AsyncEnumeratorResultCallback callback) 
	{
        invoke(methodName, argTypes, args, callback);
    }

    /**
     * Dropping objectInfo makes every later checkReference throw.
     */
    public void dispose() throws RPCException {
        objectInfo = null;
    }

    public void setClassLoader(ClassLoader loader)
    {
        classLoader = loader;
    }

    /**
     * Entry point for RemoteMethodImpl.invoke, with the same check and single retry as the
     * name-based invoke.
     */
    protected Object invoke(RemoteMethodImpl method, Object[] arguments) 
	    throws RPCException 
	{
        checkReference();
        try {
        	return rpcConnection.invoke(this, method, arguments, classLoader);
        } catch (NoSuchObjectException e) {
        	prepareRetryCall();
        	return rpcConnection.invoke(this, method, arguments, classLoader);
        }
    }

    protected ClassLoader getClassLoader() {
        return classLoader;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public void setSessionId(byte[] id) {
        this.sessionId = id;
    }

    protected int getObjectId() {
        return objectInfo.getObjectId();
    }

    protected RemoteObjectInfo getObjectInfo(){
        return objectInfo;
    }

    /**
     * Order matters. A null objectInfo means disposed and fails at once. An invalidated object
     * first gets a replacement connection if the old one is gone, taken from the ConnectionManager
     * when one is set, and then a fresh object by service name. An invalidated class info forces
     * another lookup and a rebuild of the handles, and the handles are built last if still
     * missing.
     */
    private synchronized void checkReference() 
	    throws RPCException 
	{
        if (objectInfo == null)
            throw new RPCException("Remote Reference is not longer valid.");
		if (objectInfo.isInvalidated()) {
            if (rpcConnection == null || rpcConnection.isClosed()) {
                if(connectionManager !=null){
                    rpcConnection = connectionManager.getConnection();
                }
                if( rpcConnection == null )
	                throw new RPCException("Connection was closed.");
            }
	        reobtainReference(false);
	    }
	    RemoteClassInfo classInfo = objectInfo.getRemoteClassInfo();
	    if (classInfo.isInvalidated()) {
	        objectInfo.invalidate();
			reobtainReference(false);
		    classInfo = objectInfo.getRemoteClassInfo();
			reinitMethods(classInfo);
	    }
        if (methods == null)
	        initMethods(classInfo);
    }

    /**
     * With doNotDispose set, a missing service name returns false so the caller can stop;
     * otherwise the reference is disposed and RPCException thrown. A successful lookup only
     * replaces objectInfo, and the caller must rebuild the handles. An unavailable service throws.
     */
    private boolean reobtainReference(boolean doNotDispose) 
        throws RPCException 
    {
        if (serviceName == null) {
            if(doNotDispose) return false;
            dispose();
            throw new RPCException("Remote Reference was invalidated.");
        }
        RemoteReferenceImpl ref = rpcConnection
        .getRemoteServiceReference(serviceName, serviceFilter, classLoader, false);
		if (ref == null) throw new RPCException("Remote service " +
				serviceName + " is not available");
		objectInfo = ref.getObjectInfo();
        return true;
	}

	/**
	 * Marks the current object invalid and fetches a new one by service name. checkReference then
	 * rebuilds the handles if the new class info requires it.
	 */
	protected void prepareRetryCall() throws RPCException {
		objectInfo.invalidate();
		reobtainReference(false);
		checkReference();
	}
	
    private void initMethods(RemoteClassInfo classInfo) 
    		throws RPCException 
    {
    	RemoteMethodInfo[] methodsInfo = getMethods(classInfo);
        methods = new RemoteMethodImpl[methodsInfo.length];
        for (int i = 0; i < methodsInfo.length; i++) {
            methods[i] = new RemoteMethodImpl(this, i, methodsInfo[i]);
        }
    }

    /**
     * Keeps existing method objects whose name and argument classes still match at the same
     * position, so handles already given to callers stay in the array.
     */
    private void reinitMethods(RemoteClassInfo classInfo) 
    		throws RPCException 
    {
    	// Reuse depends on the index because a handle's method id was fixed at creation. Example:
    	// old [a(int), b()] and new [b(), a(int), c()] reuse nothing, since each match sits at a
    	// different index, so three new handles are made.
    	if (methods == null) initMethods(classInfo);
    	else {
	    	RemoteMethodInfo[] methodsInfo = getMethods(classInfo);
	    	RemoteMethodImpl[] old = methods;
	        RemoteMethodImpl[] fresh = new RemoteMethodImpl[methodsInfo.length];
	        for (int i = 0; i < methodsInfo.length; i++) {
	        	RemoteMethodImpl oldMethod = getMethod(old, methodsInfo[i]);
	            fresh[i] = oldMethod != null && i < old.length && old[i] == oldMethod ? oldMethod :
	                         new RemoteMethodImpl(this, i, methodsInfo[i]);
	        }
	        methods = fresh;
    	}
	}
	
    /**
     * Returns the first handle whose name and Class arguments equal the info's, or null.
     */
    private RemoteMethodImpl getMethod(RemoteMethodImpl[] methods, 
    		                           RemoteMethodInfo methodInfo)
    {
    	for (int i = 0; i < methods.length; i++) {
    		if (methods[i].equals(methodInfo.name, methodInfo.argumentTypes))
    			return methods[i];
    	}
    	return null;
    }
    
    /**
     * A null from the class info means no signatures are known yet. They are then fetched by
     * object id through the connection's protocol control reference, with one retry after
     * prepareRetryCall if the object is gone. The result is stored in the class info and resolved
     * for this reference's loader.
     */
    private RemoteMethodInfo[] getMethods(RemoteClassInfo classInfo)
    		throws RPCException
	{
    	RemoteMethodInfo[] methodsInfo = classInfo.getMethods(classLoader);
        if (methodsInfo == null) {
        	ExternalizableMethod[] extMethods;
            try {
            	extMethods = rpcConnection.getProtocolControlReference().getMethods(getObjectId());
            } catch (NoSuchObjectException e) {
            	prepareRetryCall();
            	extMethods = rpcConnection.getProtocolControlReference().getMethods(getObjectId());
            }
        	classInfo.setMethods(extMethods);
        	methodsInfo = classInfo.getMethods(classLoader);
        }
        return methodsInfo;
    }
}
