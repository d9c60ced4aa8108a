/*
 * Turns backend info records, and plain network strings, into this package's implementation
 * objects, with one static overload per record type and a matching array form for each. Every
 * single-record overload maps null to null and otherwise wraps the record in a new object, passing
 * along the observer or bundle admin where that type needs one. Every array overload sizes its
 * result to the input, treating a null array as empty, and fills it through the single-record
 * overload, so null elements stay null in the same slot.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;
import com.zalnoren.mprm.data.system.GroupInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;
import com.zalnoren.mprm.data.system.PackageInfo;

/**
 * <p>Title: Convertor.java</p>
 * <p>Description: Converts information objects from the backend to their
 * corresponding user interface equivalents. This class is used to hide part of
 * the objects which are implementation details from the user.</p>
 *
 */
class Convertor
{

    /**
     * A network is held as a plain string here, and the observer is handed to the wrapper
     * alongside it.
     */
    static NetworkImpl convert(String info, SystemObserverImpl observer)
    {
        return (info == null) ? null : new NetworkImpl(info, observer);
    }

    static NetworkImpl[] convert(String[] infos, SystemObserverImpl observer)
    {
        // A null array gives a zero-length result instead of null, so callers can loop without a
        // check; for example {"a", null} becomes a two-slot array holding one wrapper and then
        // null.
        int length = (infos == null) ? 0 : infos.length;
        NetworkImpl[] networks = new NetworkImpl[length];
        for (int i = 0; i < length; i++)
            networks[i] = convert(infos[i], observer);
        return networks;
    }

    static NetworkFilterImpl convert(NetworkFilterInfo info)
    {
        // A network filter wraps only its own record, so no observer is passed.
        return (info == null) ? null : new NetworkFilterImpl(info);
    }

    static NetworkFilterImpl[] convert(NetworkFilterInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        NetworkFilterImpl[] filters = new NetworkFilterImpl[length];
        for (int i = 0; i < length; i++)
            filters[i] = convert(infos[i]);
        return filters;
    }

    static BackendServerHostImpl convert(HostInfo info, SystemObserverImpl observer)
    {
        return (info == null) ? null : new BackendServerHostImpl(info, observer);
    }

    static BackendServerHostImpl[] convert(HostInfo[] infos, SystemObserverImpl observer)
    {
        int length = (infos == null) ? 0 : infos.length;
        BackendServerHostImpl[] msHosts = new BackendServerHostImpl[length];
        for (int i = 0; i < length; i++)
            msHosts[i] = convert(infos[i], observer);
        return msHosts;
    }

    /**
     * Unlike most other overloads this one declares Exception, because the ManagementServerImpl
     * constructor can throw.
     */
    static ManagementServerImpl convert(MSInfo info, SystemObserverImpl observer) throws Exception
    {
        return (info == null) ? null : new ManagementServerImpl(info, observer);
    }

    static ManagementServerImpl[] convert(MSInfo[] infos, SystemObserverImpl observer) throws Exception
    {
        int length = (infos == null) ? 0 : infos.length;
        ManagementServerImpl[] mServers = new ManagementServerImpl[length];
        // If any element's constructor throws, the exception leaves the loop and the partly filled
        // array is lost to the caller.
        for (int i = 0; i < length; i++)
            mServers[i] = convert(infos[i], observer);
        return mServers;
    }


    static GatewayGroupImpl convert(GroupInfo info)
    {
        return (info == null) ? null : new GatewayGroupImpl(info);
    }

    static GatewayGroupImpl[] convert(GroupInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        GatewayGroupImpl[] groups = new GatewayGroupImpl[length];
        for (int i = 0; i < length; i++)
            groups[i] = convert(infos[i]);
        return groups;
    }


    static BackendBundlePackImpl convert(PackageInfo info, SystemObserverImpl observer)
    {
        return (info == null) ? null : new BackendBundlePackImpl(info, observer);
    }

    static BackendBundlePackImpl[] convert(PackageInfo[] infos,  SystemObserverImpl observer)
    {
        int length = (infos == null) ? 0 : infos.length;
        BackendBundlePackImpl[] packs = new BackendBundlePackImpl[length];
        for (int i = 0; i < length; i++)
            packs[i] = convert(infos[i], observer);
        return packs;
    }

    static BackendBundleImpl convert(BackendBundleInfo info)
    {
        return (info == null) ? null : new BackendBundleImpl(info);
    }

    static BackendBundleImpl[] convert(BackendBundleInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        BackendBundleImpl[] bundles = new BackendBundleImpl[length];
        for (int i = 0; i < length; i++)
            bundles[i] = convert(infos[i]);
        return bundles;
    }

    /**
     * Named differently from the convert overloads, and binds each deployed bundle to the given
     * bundle admin rather than to an observer.
     */
    static DeployedBackendBundleImpl convertDeployed(DeployedBackendBundleInfo info, BackendBundleAdminImpl admin)
    {
        return (info == null) ? null : new DeployedBackendBundleImpl(info, admin);
    }

    static DeployedBackendBundleImpl[] convertDeployed(DeployedBackendBundleInfo[] infos, BackendBundleAdminImpl admin)
    {
        int length = (infos == null) ? 0 : infos.length;
        DeployedBackendBundleImpl[] bundles = new DeployedBackendBundleImpl[length];
        for (int i = 0; i < length; i++)
            bundles[i] = convertDeployed(infos[i], admin);
        return bundles;
    }

    static DatabaseCatalogRecordImpl convert(DBCatalogueInfo info)
    {
        return (info == null) ? null : new DatabaseCatalogRecordImpl(info);
    }

    static DatabaseCatalogRecordImpl[] convert(DBCatalogueInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        DatabaseCatalogRecordImpl[] records = new DatabaseCatalogRecordImpl[length];
        for (int i = 0; i < length; i++)
            records[i] = convert(infos[i]);
        return records;
    }

    static RoleConfigImpl convert(DBConfigInfo info)
    {
        // The record's scope fills the second constructor argument.
        return (info == null) ? null : new RoleConfigImpl(info, info.getScope());
    }

    static RoleConfigImpl[] convert(DBConfigInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        RoleConfigImpl[] configs = new RoleConfigImpl[length];
        for (int i = 0; i < length; i++)
            configs[i] = convert(infos[i]);
        return configs;
    }

    static RoleConfigImpl convert(BundleConfigInfo info)
    {
        // Same target type as the DBConfigInfo overload, but the record's role fills the slot that
        // scope fills there, so both kinds of config reach callers as RoleConfigImpl.
        return (info == null) ? null : new RoleConfigImpl(info, info.getRole());
    }

    static RoleConfigImpl[] convert(BundleConfigInfo[] infos)
    {
        int length = (infos == null) ? 0 : infos.length;
        RoleConfigImpl[] configs = new RoleConfigImpl[length];
        for (int i = 0; i < length; i++)
            configs[i] = convert(infos[i]);
        return configs;
    }

}
