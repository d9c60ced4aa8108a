package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;

/**
 *  Proxy for remote object accessed through RPC calls. This class is
 * package private and is for internal use only.
 *
 */
class RPCProxy implements Arguments {

    /** The encapsulated reference to the remote object. */
    private RemoteReference reference;


    /**
     * Shared empty arrays for no-argument calls, so those calls allocate nothing.
     */
    private static final Class[] DEFAULT_TYPES = new Class[0];

    private static final Object[] DEFAULT_ARGS = new Object[0];

    /**
     * Constructs new proxy by specified remote object reference.
     *
     * @param remoteReference the reference to the remote object.
     */
    RPCProxy(RemoteReference remoteReference){
        reference = remoteReference;
    }

    /**
     * Invokes a remote method of the encapsulated object
     * with no parameters.
     *
     * @param method the name of the method to be invoked.
     * @return the result of the invocation.
     * @throws Exception if any error occurs.
     */
    Object _invoke(String method) throws Exception {
        return _invoke(method, DEFAULT_TYPES, DEFAULT_ARGS);
    }

    /** used for debugging purpose */
    private static int CALL_ID = 0;

    /**
     * Invokes a remote method of the encapsulated object.
     *
     * @param method the name of the method to be invoked.
     * @param types the parameter types.
     * @param args the arguments of the method.
     * @return the result of the invocation.
     * @throws Exception if any error occurs.
     */
    Object _invoke(final String method, final Class[] types, final Object[] args)
    throws Exception {
        // Tags each log line of one call, so interleaved calls can be matched. The first call gets
        // 0.
        int ID;
        synchronized (RPCProxy.class) { ID = CALL_ID++; }
        boolean isOnDebug = Debug.isOn();
        try {
            if (isOnDebug) {
                Debug.debug("{"+ID+"} OBJECT := "+this);
                Debug.debug("{"+ID+"} METHOD := "+method);
                // A null argument array is tolerated when logging and is passed to the reference
                // unchanged.
                if (args != null) for (int i = 0; i < args.length; i++) {
                    Debug.debug("{"+ID+"} ARG("+i+") := "+asString(args[i]));
                }
            }

            Object result = reference.invoke(method, types, args);
            
            // Reached only on success. An exception means no RESULT line.
            if (isOnDebug) {
                Debug.debug("{"+ID+"} RESULT := "+asString(result));
            }
            
            return result;

        } catch (RPCException rpc_exc) {
            if (isOnDebug) {
                Debug.debug("{"+ID+"} "+rpc_exc);
            }
            // If the RPC failure carries the remote side's own exception, that one is rethrown, so
            // callers see the same type a local call would throw. Otherwise it is wrapped as a
            // CommunicationException. Only RPCException is caught here; other exceptions propagate
            // untouched.
            Exception internal = rpc_exc.getBasicException();
            throw (internal != null) ? internal : new CommunicationException(rpc_exc);
        }
    }

    /**
     * Invokes a remote method of the encapsulated object
     * with no parameters and returns a remote reference.
     *
     * @param method the name of the method to be invoked.
     * @return the result of the invocation.
     * @throws Exception if any error occurs.
     */
    RemoteReference _invokeRemoteReference(String method) throws Exception {
        return _invokeRemoteReference(method, DEFAULT_TYPES, DEFAULT_ARGS);
    }

    /**
     * Invokes a remote method of the encapsulated object
     * with parameters and returns a remote reference.
     *
     * @param method the name of the method to be invoked.
     * @param types the parameter types.
     * @param args the arguments of the method.
     * @return the result of the invocation.
     * @throws Exception if any error occurs.
     */
    RemoteReference _invokeRemoteReference(final String method,
            final Class[] types, final Object[] args) throws Exception
    {
        Object obj = _invoke(method, types, args);
        // Null is passed through as null. Any other non-reference result is treated as an error.
        if (obj == null) {
            return null;
        }
        else if (obj instanceof RemoteReference) {
            return (RemoteReference)obj;
        }
        else {
            if (Debug.isOn()) {
                Debug.debug("Unexpected object returned: " + obj);
            }
            throw new Exception("Remote Reference not found.");
        }
    }

    /**
     *  Use for debugging purpose, lets you create a very flat string presentation
     *  for aray arguments and results.
     *
     * @param obj the object to be presented.
     * @return the string representation of the specified object.
     */
    private String asString (Object obj){
        // Only Object[] is expanded, recursively for nested arrays. Primitive arrays fall through
        // to String.valueOf. Example: String[]{"a","b"} gives "java.lang.String[2][a, b]".
        if (obj instanceof Object[]){
            Object[] arr = (Object[])obj;
            // Capacity guess of 20 characters per element plus one slot. For 3 elements that is
            // 80.
            StringBuffer sb = new StringBuffer ((arr.length+1)*20);
            sb.append (arr.getClass().getComponentType().getName());
            sb.append ("["+arr.length+"]");
            sb.append ('[');

            for (int i=0; i<arr.length; i++){
                sb.append (asString (arr[i]));
                // Stops before the separator on the last element, so no trailing ", " appears.
                if (i+1 ==arr.length) break;
                sb.append (", ");
            }

            sb.append (']');
            return new String (sb);
        }

        return String.valueOf (obj);
    }
}
