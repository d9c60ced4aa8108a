/*
 * Client-side stub for queries on system state, management servers, backend servers and contexts.
 * Each query is sent by name through the inherited _invoke, and its reply is cast to the declared
 * type. Three getters instead fetch a RemoteReference through _invokeRemoteReference and wrap it
 * in a new proxy, so the network, bundle and database metadata objects are reached through their
 * own remote references. RemoteConfiguratorProxy extends this class and adds the configuring
 * calls.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.radmin.system.DatabaseConfigurationMetaData;
import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteNetworkAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteObserver;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.SystemStateInfo;

public class RemoteObserverProxy extends RPCProxy implements RemoteObserver {

    public RemoteObserverProxy(RemoteReference reference) {
        super(reference);
    }

    public SystemStateInfo getSystemState() throws Exception {
        return ((SystemStateInfo) _invoke("getSystemState"));
    }

    public MSInfo[] getManagementServers() throws Exception {
        return ((MSInfo[]) _invoke("getManagementServers"));
    }

    public String getStrictContextManagementServerId(String context) throws Exception {
        Object[] args = new Object[]{context};
        return ((String) _invoke("getStrictContextManagementServerId",
                STR_TYPE, args));
    }

    public String[] getContextManagementServerIds(String context) throws Exception {
        Object[] args = new Object[]{context};
        return ((String[]) _invoke("getContextManagementServerIds",
                STR_TYPE, args));
    }

    public int getBackendServerState(String bsId) throws Exception {
        Object[] args = new Object[]{bsId};
        // The Integer reply is unboxed with intValue, so a null reply throws NullPointerException
        // here.
        return ((Integer) _invoke("getBackendServerState", STR_TYPE, args)).intValue();
    }

    public HostInfo[] getBackendServers() throws Exception {
        return ((HostInfo[]) _invoke("getBackendServers"));
    }

    public String[] unObservedContexts() throws Exception {
        return ((String[]) _invoke("unObservedContexts"));
    }

    public DatabaseConfigurationMetaData getDBMetaData() throws Exception {
        // Each call fetches a fresh reference and builds a new wrapper; nothing is cached, so
        // repeated calls return distinct proxy objects.
        RemoteReference rProxy = _invokeRemoteReference("getDBMetaData");
        return new DBConfigurationMetaData(rProxy);
    }

    public RemoteBundleAdmin getBundleAdmin() throws Exception {
        RemoteReference rProxy = _invokeRemoteReference("getBundleAdmin");
        return new RemoteBundleAdminProxy(rProxy);
    }

    public RemoteNetworkAdmin getNetworkAdmin() throws Exception {
        RemoteReference rProxy = _invokeRemoteReference("getNetworkAdmin");
        return new RemoteNetworkAdminProxy(rProxy);
    }
}
