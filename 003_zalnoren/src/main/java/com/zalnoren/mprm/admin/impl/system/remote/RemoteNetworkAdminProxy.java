/*
 * Client-side stub for listing networks and network filters: both methods call the inherited
 * _invoke with no arguments and cast the reply to a String array or a NetworkFilterInfo array.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.radmin.system.RemoteNetworkAdmin;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

public class RemoteNetworkAdminProxy extends RPCProxy implements RemoteNetworkAdmin {

    public RemoteNetworkAdminProxy(RemoteReference reference) {
        super(reference);
    }

    public String[] getNetworks() throws Exception {
        return (String[]) _invoke("getNetworks");
    }

    public NetworkFilterInfo[] getNetworkFilters() throws Exception {
        return (NetworkFilterInfo[]) _invoke("getNetworkFilters");
    }
}
