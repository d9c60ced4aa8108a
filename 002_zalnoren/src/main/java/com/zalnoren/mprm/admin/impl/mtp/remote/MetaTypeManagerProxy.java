/*
 * Looks up metatype providers by forwarding each request to the MetaTypeManagerServer through a
 * remote reference obtained at construction.
 */
package com.zalnoren.mprm.admin.impl.mtp.remote;

import com.zalnoren.mprm.admin.mtp.MetaTypeManager;
import com.zalnoren.mprm.backend.radmin.mtp.MetaTypeManagerServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import org.osgi.service.metatype.MetaTypeProvider;

/**
 * The metatype manager of a remote access client: the providers come from the MetaTypeManagerServer.
 */
public class MetaTypeManagerProxy implements MetaTypeManager {

    private RemoteReference ref;

    public MetaTypeManagerProxy(RemoteAccessClient rac) throws ManagementException {
        // The reference is fetched once and reused by every lookup.
        ref = rac.getRemoteReference(MetaTypeManagerServer.class.getName(), getClass());
    }

    public MetaTypeProvider getMetaTypeProvider(String pid, String locale) throws ManagementException {
        try {
            // The pid and locale are passed as given, and the result is cast to MetaTypeProvider.
            return (MetaTypeProvider) ref.invoke("getMetaTypeProvider", new Class[] {String.class, String.class},
                    new Object[] {pid, locale});
        } catch (RPCException e) {
            // Only the RPC error message is carried over into the ManagementException.
            throw new ManagementException(e.getMessage());
        }
    }
}
