package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.util.io.Remote;

/**
 * <b>This interface is used internally for the communication between a client and a server</b>
 * <p>
 * There is no reason to use it elsewhere. 
 */
public interface ProtocolControl {

    /**
     * Opens a new session for a particular user.
     * 
     * @param userName the name of the user.
     * @param credentials the credentials of the user.
     * @param sessionId the session id.
     */
    public byte[] openSession(String userName, DictionaryInfo credentials, byte[] sessionId) throws Exception;
    
    /**
     * Closes a session specified by its id.
     * 
     * @param sessionId the id of the session which will be closed.
     */
    public void closeSession(byte[] sessionId) throws Exception;
    
    public Remote getRemoteServiceReference(String clazz, String filter) throws Exception;
    
    public ExternalizableMethod[] getMethods(int objectId) throws Exception;
    
    public void disposeReference(int id);    
}
