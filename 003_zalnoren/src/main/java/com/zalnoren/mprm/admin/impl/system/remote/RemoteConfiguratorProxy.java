/*
 * Client-side stub for the remote configurator. Each method packs its arguments into an Object
 * array and pairs it with a Class array naming the parameter types. It hands both, with the remote
 * method's name, to the inherited _invoke and casts the returned Object to the declared result
 * type. Queries about servers, contexts and state come from RemoteObserverProxy, which this class
 * extends, so one instance serves both reading and changing the configuration. The class adds no
 * fields of its own.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.GroupInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

public class RemoteConfiguratorProxy extends RemoteObserverProxy
        implements RemoteConfigurator {

    public RemoteConfiguratorProxy(RemoteReference reference) {
        super(reference);
    }

    public void init(DictionaryInfo systemDatabaseServer) throws Exception {
        // Parameter types are given explicitly in a Class array parallel to the argument array, so
        // index 0 of each describes the same value.
        Class[] types = new Class[]{DICTIONARY};
        Object[] args = new Object[]{systemDatabaseServer};
        _invoke("init", types, args);
    }

    public boolean isActive() throws Exception {
        // The reply is cast to Boolean and unboxed, so a null reply throws NullPointerException
        // here rather than reading as false.
        return ((Boolean) _invoke("isActive"));
    }

    public void apply() throws Exception {
        try {
            _invoke("apply");
        } catch (Exception e) {
            // the remote side may drop the connection while applying
            if (!"Connection closed.".equals(e.getMessage())) {
                // Only an exception whose message equals exactly "Connection closed." is
                // swallowed; a null message or any other text makes equals false and the exception
                // is rethrown unchanged.
                throw e;
            }
        }
    }

    public void release() throws Exception {
        try {
            _invoke("release");
        } catch (Exception exc) {
            // Failures are logged through Debug.error and not passed on, so the caller carries on
            // whether or not the remote release succeeded.
            Debug.error(exc);
        }
    }

    public void importLastSystemConfiguration() throws Exception {
        _invoke("importLastSystemConfiguration");
    }

    public MSInfo addManagementServer(DictionaryInfo properties) throws Exception {
        Class[] types = new Class[]{DICTIONARY};
        Object[] args = new Object[]{properties};
        // The reply is cast to MSInfo, so a reply of any other type fails with ClassCastException
        // in this method.
        return ((MSInfo) _invoke("addManagementServer", types, args));
    }

    public void removeManagementServer(String msId) throws Exception {
        Object[] args = new Object[]{msId};
        // Single-string calls reuse the shared STR_TYPE array instead of allocating a new Class
        // array on each call.
        _invoke("removeManagementServer", STR_TYPE, args);
    }

    public void removeManagementServers() throws Exception {
        _invoke("removeManagementServers");
    }

    public void updateMSContext(String msId, String newContext)
            throws Exception {
        Object[] args = new Object[]{msId, newContext};
        // Two-string calls reuse STR2_TYPE; the order of args must match it, here msId first and
        // newContext second.
        _invoke("updateMSContext", STR2_TYPE, args);
    }

    public HostInfo addBackendServer(DictionaryInfo properties)
            throws Exception {
        Class[] types = new Class[]{DICTIONARY};
        Object[] args = new Object[]{properties};
        return ((HostInfo) _invoke("addBackendServer", types, args));
    }

    public void removeBackendServer(String hostId) throws Exception {
        Object[] args = new Object[]{hostId};
        _invoke("removeBackendServer", STR_TYPE, args);
    }

    public HostInfo setBackendServerRoles(String hostId, String[] hostRoles) throws Exception {
        Class[] types = new Class[]{STRING, STRING_ARR};
        // hostRoles fills a single slot of args as one array value, matching the single STRING_ARR
        // entry in types.
        Object[] args = new Object[]{hostId, hostRoles};
        return ((HostInfo) _invoke("setBackendServerRoles", types, args));
    }

    public HostInfo setBackendServerHostURLs(String hostId,
                                             String[] urls) throws Exception {
        Class[] types = new Class[]{STRING, STRING_ARR};
        Object[] args = new Object[]{hostId, urls};
        return ((HostInfo) _invoke("setBackendServerHostURLs", types, args));
    }

    public boolean addDBServer(DBServerInfo dbServer) throws Exception {
        Class[] types = new Class[]{DB_SERVER};
        Object[] args = new Object[]{dbServer};
        return ((Boolean) _invoke("addDBServer", types, args));
    }

    public void removeDBServer(String dbServerId) throws Exception {
        Object[] args = new Object[]{dbServerId};
        _invoke("removeDBServer", STR_TYPE, args);
    }

    public void testDBServerConnection(String dbServerId) throws Exception {
        Object[] args = new Object[]{dbServerId};
        _invoke("testDBServerConnection", STR_TYPE, args);
    }

    /**
     * Same remote method name as the overload above; the two calls differ only in the type array,
     * DICTIONARY here against STR_TYPE there.
     */
    public void testDBServerConnection(DictionaryInfo configuration) throws Exception {
        Class[] types = new Class[]{DICTIONARY};
        Object[] args = new Object[]{configuration};
        _invoke("testDBServerConnection", types, args);
    }

    public DBCatalogueInfo[] getDBServerCatalogue(String dbServerId) throws Exception {
        Object[] args = new Object[]{dbServerId};
        // The cast is to an array type, so the reply must be a DBCatalogueInfo array or null; a
        // null reply casts without error and is returned as null.
        return (DBCatalogueInfo[]) _invoke("getDBServerCatalogue", STR_TYPE, args);
    }

    public void setDBServiceConfiguration(DBConfigInfo serviceConfig) throws Exception {
        Class[] types = new Class[]{DB_SERVICE_CONFIG};
        Object[] args = new Object[]{serviceConfig};
        _invoke("setDBServiceConfiguration", types, args);
    }

    public String createDBServiceFactoryConfiguration(DBConfigInfo serviceConfig) throws Exception {
        Class[] types = new Class[]{DB_SERVICE_CONFIG};
        Object[] args = new Object[]{serviceConfig};
        return (String) _invoke("createDBServiceFactoryConfiguration", types, args);
    }

    public void removeDBServiceConfiguration(String msId, String pid) throws Exception {
        Object[] args = new Object[]{msId, pid};
        _invoke("removeDBServiceConfiguration", STR2_TYPE, args);
    }

    public void selectWarningOption(String warningId, String selectedOption) throws Exception {
        Object[] args = new Object[]{warningId, selectedOption};
        _invoke("selectWarningOption", STR2_TYPE, args);
    }

    public GroupInfo createNode(String parentPath, String displayName) throws Exception {
        Object[] args = new Object[]{parentPath, displayName};
        return (GroupInfo) _invoke("createNode", STR2_TYPE, args);
    }

    public void removeNode(String path) throws Exception {
        Object[] args = new Object[]{path};
        _invoke("removeNode", STR_TYPE, args);
    }

    public GroupInfo getGroup(String path) throws Exception {
        Object[] args = new Object[]{path};
        return (GroupInfo) _invoke("getGroup", STR_TYPE, args);
    }

    public GroupInfo getParent(String path) throws Exception {
        Object[] args = new Object[]{path};
        return (GroupInfo) _invoke("getParent", STR_TYPE, args);
    }

    public GroupInfo[] getSubGroups(String path) throws Exception {
        Object[] args = new Object[]{path};
        return (GroupInfo[]) _invoke("getSubGroups", STR_TYPE, args);
    }

    public void addNetwork(String network) throws Exception {
        Object[] args = new Object[]{network};
        _invoke("addNetwork", STR_TYPE, args);
    }

    public void removeNetwork(String network) throws Exception {
        Object[] args = new Object[]{network};
        _invoke("removeNetwork", STR_TYPE, args);
    }

    public String addNetworkFilter(NetworkFilterInfo filterInfo) throws Exception {
        Class[] types = new Class[]{NETWORK_FILTER};
        Object[] args = new Object[]{filterInfo};
        return (String) _invoke("addNetworkFilter", types, args);
    }

    public void changeNetworkFilterPriority(String filterId, int priority) throws Exception {
        Class[] types = new Class[]{STRING, INT};
        // The primitive priority is boxed into an Integer because args is an Object array, while
        // types lists INT in the same position.
        Object[] args = new Object[]{filterId, new Integer(priority)};
        _invoke("changeNetworkFilterPriority", types, args);
    }

    public void removeNetworkFilter(String filterId) throws Exception {
        Object[] args = new Object[]{filterId};
        _invoke("removeNetworkFilter", STR_TYPE, args);
    }

    public void setBackendServerNetworkURLs(String hostId, String network, String[] urls) throws Exception {
        // Three parameters in fixed order: hostId and network each take a STRING slot, and urls
        // takes one STRING_ARR slot.
        Class[] types = new Class[]{STRING, STRING, STRING_ARR};
        Object[] args = new Object[]{hostId, network, urls};
        _invoke("setBackendServerNetworkURLs", types, args);
    }

    public void changeBackendServerNetwork(String hostId, String network) throws Exception {
        Object[] args = new Object[]{hostId, network};
        _invoke("changeBackendServerNetwork", STR2_TYPE, args);
    }

    public void setSystemProperties(DictionaryInfo properties) throws Exception {
        Class[] types = new Class[]{DICTIONARY};
        Object[] args = new Object[]{properties};
        _invoke("setSystemProperties", types, args);
    }

    public String getInitFileVersion() throws Exception {
        // Passes null for both the type and argument arrays instead of using the one-argument
        // _invoke overload that the other no-argument methods call.
        return (String) _invoke("getInitFileVersion", null, null);
    }

    public void setInitFileVersion(String version) throws Exception {
        // version is the only argument and is typed through STR_TYPE, like the other single-string
        // setters.
        Object args[] = new Object[]{version};
        _invoke("setInitFileVersion", STR_TYPE, args);
    }
}
