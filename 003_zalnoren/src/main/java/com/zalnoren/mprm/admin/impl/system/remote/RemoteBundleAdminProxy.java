/*
 * Exposes bundle, package, configuration and permission administration on a remote server as local
 * calls. Every method builds a parameter-type array and a matching argument array, passes them
 * with the remote method name to the inherited RPCProxy._invoke, and casts the returned object to
 * the interface's result type. Methods whose parameters are all Strings reuse the shared STR_TYPE
 * or STR2_TYPE arrays. Signatures that mix in streams, String arrays, booleans or config objects
 * build their own type arrays.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;
import com.zalnoren.mprm.data.system.ExtendedMTP;
import com.zalnoren.mprm.data.system.PackageInfo;

import java.io.InputStream;

/**
 * A proxy representing the remote {@link
 * RemoteBundleAdmin} object.
 */
public class RemoteBundleAdminProxy extends RPCProxy implements RemoteBundleAdmin  {

    /**
     * Constructs new proxy by a <code>RemoteReference</code> which identifies
     * the specific <code>RemoteBundleAdmin</code>.
     * 
     * @param remoteReference the <code>RemoteReference</code> for the specific 
     * RemoteBundleAdmin.
     */
    public RemoteBundleAdminProxy(RemoteReference remoteReference){
        // RPCProxy keeps the reference and uses it on every later _invoke; this class adds no
        // fields.
        super(remoteReference);
    }

    public DeployedBackendBundleInfo[] getInstalledBundles (String roleId) throws Exception {
        Object[] args = {roleId}; 
        // A remote failure reaches the caller as the exception wrapped in the RPCException, or as
        // a CommunicationException when none is wrapped, so callers see server-side exceptions
        // directly.
        return (DeployedBackendBundleInfo[])_invoke("getInstalledBundles", STR_TYPE, args);
    }

    public int getState (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        // The remote int comes back as an Integer object and is unboxed here; a null result would
        // throw NullPointerException at intValue.
        return ((Integer)_invoke("getState", STR2_TYPE, args)).intValue();
    }

    public DeployedBackendBundleInfo installBundle (String roleId, InputStream inputBundle) throws Exception {
        // This overload and the location overload below share the remote name installBundle. Only
        // the type array tells them apart: STRING plus INPUT_STREAM here, against STR2_TYPE there.
        Class[] types = {STRING, INPUT_STREAM};
        Object[] args = {roleId, inputBundle};
        return (DeployedBackendBundleInfo)_invoke("installBundle", types, args);
    }

    public DeployedBackendBundleInfo installBundle (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        return (DeployedBackendBundleInfo)_invoke("installBundle", STR2_TYPE, args);
    }

    public InputStream getBundleStream (String location) throws Exception {
        Object[] args = {location}; 
        return (InputStream)_invoke("getBundleStream", STR_TYPE, args);
    }
    
    public void start (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        // start, stop, uninstall and the two-argument update all send the same role-then-location
        // pair of Strings, so swapping the arguments would address the wrong bundle without any
        // type error.
        _invoke("start", STR2_TYPE, args);
    }

    public void stop (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        _invoke("stop", STR2_TYPE, args);
    }

    public void uninstall (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        _invoke("uninstall", STR2_TYPE, args);
    }

    public void update (String roleId, String location) throws Exception {
        Object[] args = {roleId, location};
        _invoke("update", STR2_TYPE, args);
    }
    
    public void update (String roleId, String location, InputStream input) throws Exception {
        // In this three-parameter overload of update, the trailing INPUT_STREAM entry
        // distinguishes it from the location-only update above, which uses STR2_TYPE.
        Class[] types = {STRING, STRING, INPUT_STREAM};
        Object[] args = {roleId, location, input};
        _invoke("update", types, args);
    }
    
    public BackendBundleInfo[] getBundles() throws Exception {
        // This shares its remote name with the two-String getBundles below; the empty type array
        // sent by the one-argument _invoke selects the no-parameter form.
        return (BackendBundleInfo[])_invoke("getBundles");
    }
    
    public BackendBundleInfo[] getBundles(String packName, String targetRole) 
    throws Exception {
        Object[] args = {packName, targetRole};
        return (BackendBundleInfo[])_invoke("getBundles", STR2_TYPE, args);
    }
    
    public PackageInfo[] getBundlePackages() throws Exception {
        return (PackageInfo[])_invoke("getBundlePackages");
    }

    public BackendBundleInfo addBundle(String[] deploymentTargets, InputStream bundle) throws Exception {
        // STRING_ARR describes the String[] as one parameter, so the whole targets array is a
        // single element of args rather than being spread across it.
        Class[] types = {STRING_ARR, INPUT_STREAM};
        Object[] args = {deploymentTargets, bundle};
        return (BackendBundleInfo)_invoke("addBundle", types, args);
    }

    public BackendBundleInfo updateBundle(String location, InputStream bundle) throws Exception {        
        Class[] types = {STRING, INPUT_STREAM};
        Object[] args = {location, bundle};
        return (BackendBundleInfo)_invoke("updateBundle", types, args);
    }

    public BackendBundleInfo updateBundleTargets(String location, String[] deploymentTargets) 
    throws Exception {
        Class[] types = {STRING, STRING_ARR};
        Object[] args = {location, deploymentTargets};
        return (BackendBundleInfo)_invoke("updateBundleTargets", types, args);
        
    }

    public void removeBundle(String location) throws Exception {
        Object[] args = {location};
        _invoke("removeBundle", STR_TYPE, args);
    }

    public void enableBundle(String location, boolean deployOnStart) throws Exception {        
        Class[] types = {STRING, BOOLEAN};
        // args is an Object array, so the primitive flag is boxed to the shared Boolean constants.
        // Meanwhile types still names primitive boolean, which lets the remote side match a
        // boolean parameter.
        Object[] args = {location, deployOnStart 
                ? Boolean.TRUE 
                : Boolean.FALSE};
        _invoke("enableBundle", types, args);
    
    }
    
    public PackageInfo addBundlePackage(InputStream pack) throws Exception {
        // A one-element type array is built here because no shared array covers a lone
        // InputStream.
        Class[] types = {INPUT_STREAM};
        Object[] args = {pack};
        return (PackageInfo)_invoke("addBundlePackage", types, args);
    }

    public PackageInfo updateBundlePackage(String packName, InputStream pack) throws Exception {
        Class[] types = {STRING, INPUT_STREAM};
        Object[] args = {packName, pack};
        return (PackageInfo)_invoke("updateBundlePackage", types, args);
    }

    public void removeBundlePackage(String packName) throws Exception {
        Object[] args = {packName};
        _invoke("removeBundlePackage", STR_TYPE, args);
    }

    public void activatePackage(String packName, boolean deployOnStart) 
    throws Exception {        
        Class[] types = {STRING, BOOLEAN};
        // This uses the same boxing as enableBundle: Boolean.TRUE or Boolean.FALSE goes into the
        // argument array against the primitive BOOLEAN type.
        Object[] args = {packName, deployOnStart 
                ? Boolean.TRUE 
                : Boolean.FALSE};
        _invoke("activatePackage", types, args);
    }
    
    public DictionaryInfo[] getServices(String roleId, String bundleLocation) 
    throws Exception {
        Object[] args = {roleId, bundleLocation}; 
        // The result is cast to DictionaryInfo[] as a whole; an array with a different component
        // type would fail with ClassCastException.
        return (DictionaryInfo[]) _invoke("getServices", STR2_TYPE, args);    
    }

    public ExtendedMTP[] getMetaTypeProviders(String roleId) throws Exception {
        Object[] args = {roleId}; 
        return (ExtendedMTP[])_invoke("getMetaTypeProviders", STR_TYPE, args);
    }

    public ExtendedMTP getMetaTypeProvider(String pid) throws Exception {
        Object[] args = {pid}; 
        return (ExtendedMTP)_invoke("getMetaTypeProvider", STR_TYPE, args);
    }

    public String[] getConfigurationPids (String roleId) throws Exception{
        Object[] args = {roleId}; 
        return (String[])_invoke("getConfigurationPids", STR_TYPE, args);
    }
    
    public String[] getFactoryConfigurationPids(String roleId) throws Exception {
        Object[] args = {roleId}; 
        return (String[])_invoke("getFactoryConfigurationPids", STR_TYPE, args);
    }           

    public String[] getPidsOfFactoryConfiguration(String roleId, String factoryPid) 
    throws Exception {
        Object[] args = {roleId, factoryPid};
        return (String[])_invoke("getPidsOfFactoryConfiguration", STR2_TYPE, args);
    }

    public BundleConfigInfo[] getConfigurations (String roleId) throws Exception {
        Object[] args = {roleId}; 
        return (BundleConfigInfo[])_invoke("getConfigurations", STR_TYPE, args);
    }

    public BundleConfigInfo getConfiguration (String roleId, String pid) throws Exception {
        Object[] args = {roleId, pid};
        return (BundleConfigInfo)_invoke("getConfiguration", STR2_TYPE, args);
    }

    public String createFactoryConfiguration(String roleId, String factoryPid) 
    throws Exception {
        Object[] args = {roleId, factoryPid};
        // The returned String is whatever the remote side reports for the new factory
        // configuration; this proxy neither reads nor checks it.
        return (String)_invoke("createFactoryConfiguration", STR2_TYPE, args);
    }

    public void setConfiguration(BundleConfigInfo config) throws Exception {
        // BUNDLE_CONFIG names the BundleConfigInfo class, so the whole config object travels as
        // the single argument.
        Class[] types = {BUNDLE_CONFIG};
        Object[] args = {config};
        _invoke("setConfiguration", types, args);
    }

    public void deleteConfiguration(String roleId, String pid) throws Exception {
        Object[] args = {roleId, pid};
        _invoke("deleteConfiguration", STR2_TYPE, args);
    }

    public String[] getPermissions(String roleId, String encodedOwner) throws Exception {
        Object[] args = {roleId, encodedOwner};
        // The owner and permissions travel as encoded Strings and come back as the remote side
        // gives them; this proxy neither encodes nor decodes them.
        return (String[]) _invoke("getPermissions", STR2_TYPE, args);
    }

    public void setPermissions(String roleId, String encodedOwner, String[] encodedPermissions) 
    throws Exception {
        // setPermissions sends the whole String array as one STRING_ARR parameter. add and remove
        // below instead send one permission String each, using three STRING entries.
        Class[] types = {STRING, STRING, STRING_ARR};
        Object[] args = {roleId, encodedOwner, encodedPermissions};
        _invoke("setPermissions", types, args);
    }

    public void addPermission(String roleId, String encodedOwner, String encodedPermission) 
    throws Exception {
        Class[] types = {STRING, STRING, STRING};
        Object[] args = {roleId, encodedOwner, encodedPermission};
        _invoke("addPermission", types, args);
    }

    public void removePermission(String roleId, String encodedOwner, String encodedPermission) 
    throws Exception {
        Class[] types = {STRING, STRING, STRING};
        Object[] args = {roleId, encodedOwner, encodedPermission};
        _invoke("removePermission", types, args);
    }           

}
