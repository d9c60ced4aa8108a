/*
 * Gives admin code one view of the managed system: its state, networks, management and backend
 * servers, bundles and packs, role configurations, permissions, database metadata and drivers.
 * Reads of stable data go through caches that are built in the constructor, each handed a
 * reference back to this instance, while live data and writes go straight to remote interfaces
 * reached through the inherited service. Each write clears the caches it affects before the remote
 * call, so the next read goes back to the server. Three admin interfaces are fetched lazily from
 * the RemoteObserver under one shared lock. Installing a new service through setService drops
 * every cache and all three references.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendBundle;
import com.zalnoren.mprm.admin.system.BackendBundlePack;
import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.DBMetaTypeProviderExtension;
import com.zalnoren.mprm.admin.system.ManagementServer;
import com.zalnoren.mprm.admin.system.MetaTypeProviderExtension;
import com.zalnoren.mprm.admin.system.Network;
import com.zalnoren.mprm.admin.system.NetworkFilter;
import com.zalnoren.mprm.admin.system.RoleConfig;
import com.zalnoren.mprm.admin.system.SystemObserver;
import com.zalnoren.mprm.admin.system.SystemState;
import com.zalnoren.mprm.backend.radmin.system.DatabaseConfigurationMetaData;
import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteNetworkAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteObserver;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.ExtendedDBMTP;
import com.zalnoren.mprm.data.system.ExtendedMTP;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;
import com.zalnoren.mprm.data.system.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Dictionary;

import org.osgi.service.permissionadmin.PermissionInfo;

/**
 * Extends Service, whose getService/setService hold the remote object; getRemoteObserver casts
 * that object to RemoteObserver.
 */
public class SystemObserverImpl extends Service implements SystemObserver {
	
	/**
	 * Lazily fetched remote interfaces: each is null until its accessor (dbMetaData, bundleAdmin,
	 * networkAdmin) first runs, and clearCache sets it back to null.
	 */
	private DatabaseConfigurationMetaData dbConfigMetadata;
	private RemoteBundleAdmin bundleAdmin;
	private RemoteNetworkAdmin networkAdmin;
	
	/**
	 * Per-topic caches, all created once in the constructor and emptied through the clear* groups
	 * further down.
	 */
	BSCache bServersCache;
	MSCache mServersCache;
	BundlePackCache packagesCache;
	BundleCache bundlesCache;
	MTPCache mtpCache;
	DBMTPCache dbMtpCache;
	DriversCache driversCache;
	DBServerConfigurationImpl dbServers;
	DatabaseConfigurationImpl dbConfiguration;
	NetworkCache networkCache;
	NetworkFiltersCache networkFiltersCache;
	
	/**
	 * Holds the result of the most recent getSystemState call and is overwritten on every call.
	 */
	SystemState lastKnownSystemState;
	
	/**
	 * Role ids shared with subclasses and the package as a static array.
	 */
	protected static String[] CORE_ROLES = new String[] {
		"mprm.cc",
		"mprm.ms",
		"mprm.ras",
		"mprm.mc",
		"mprm.sg",
	};
	
	protected SystemObserverImpl(ServiceProvider provider) {
		super(provider);
		// DatabaseConfigurationImpl is given this instance and null as its second argument; every
		// other helper is given only this instance.
		dbConfiguration = new DatabaseConfigurationImpl(this, null);
		dbServers = new DBServerConfigurationImpl(this);
		dbMtpCache = new DBMTPCache(this);
		driversCache = new DriversCache(this);
		bServersCache = new BSCache(this);
		mServersCache = new MSCache(this);
		packagesCache = new BundlePackCache(this);
		bundlesCache = new BundleCache(this);
		mtpCache = new MTPCache(this);
		networkCache = new NetworkCache(this);
		networkFiltersCache = new NetworkFiltersCache(this);
	}
	
	/**
	 * Never cached: every call asks the server and wraps the returned info in a new
	 * SystemStateImpl.
	 */
	public SystemState getSystemState() throws CommunicationException, Exception {
		RemoteObserver remoteInterface = getRemoteObserver();
		lastKnownSystemState = new SystemStateImpl(remoteInterface.getSystemState());
		return lastKnownSystemState;
	}
	
	public Network getNetwork(String name) throws CommunicationException,
		Exception 
	{
		return networkCache.find(name);
	}
	
	public Network[] getNetworks() throws CommunicationException, Exception {
		return networkCache.get();
	}
	
	/**
	 * Uncached network name list, taken directly from the network admin.
	 */
	protected String[] listNetworks() throws CommunicationException, Exception {
		RemoteNetworkAdmin remoteInterface = networkAdmin();
		return remoteInterface.getNetworks();
	}
	
	protected NetworkFilter[] getNetworkFilters(
		String network) throws CommunicationException, Exception 
	{
		return networkFiltersCache.find(network);
	}
	
	/**
	 * Uncached filters for all networks, unlike the cached per-network overload above.
	 */
	protected NetworkFilterInfo[] getNetworkFilters() throws CommunicationException,
		Exception 
	{
		RemoteNetworkAdmin remoteInterface = networkAdmin();
		return remoteInterface.getNetworkFilters();
	}

	public String[] getManagementServerIds() 
		throws CommunicationException, Exception
	{
		return mServersCache.getIds();
	}

	public ManagementServer getManagementServer(String msId) 
		throws CommunicationException, Exception
	{
		return mServersCache.find(msId);
	}
	
	/**
	 * Both context lookups go to the server on every call and bypass mServersCache.
	 */
	public String getStrictContextManagementServerId(String context) 
		throws CommunicationException, Exception
	{
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.getStrictContextManagementServerId(context);
	}
	
	public String[] getContextManagementServerIds(String context) 
		throws CommunicationException, Exception
	{
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.getContextManagementServerIds(context);
	}
	
	/**
	 * Maps context ids to cached server objects, keeping the order of the ids, and leaves null
	 * where no cached server matches. For example, ids ["a","b"] with only "a" cached give
	 * [serverA, null]. A null id array gives an empty result, and a null id entry throws
	 * NullPointerException.
	 */
	public ManagementServer[] getContextManagementServers(
		String context) throws CommunicationException, Exception
	{
		String[] msIds = getContextManagementServerIds(context);
		int length = msIds == null ? 0 : msIds.length;
		ManagementServer[] contextMSs = new ManagementServer[length];
		ManagementServer[] mServers = mServersCache.get();
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < mServers.length; j++) {
				if (msIds[i].equals(mServers[j].getId())) {
					contextMSs[i] = mServers[j];
					break;
				}
			}
		}
		return contextMSs;
	}
	
	public ManagementServer[] getManagementServers() throws Exception {
		return mServersCache.get();
	}
	
	/**
	 * Raw remote lists of hosts and management servers, returned without touching bServersCache or
	 * mServersCache.
	 */
	protected HostInfo[] getHostInfos() throws Exception {
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.getBackendServers();
	}
	
	protected MSInfo[] getMSsInfos() throws Exception {
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.getManagementServers();
	}
	
	public String[] getBackendServerHostIds() 
		throws CommunicationException, Exception
	{
		return bServersCache.getIds();
	}
	
	public BackendServerHost[] getBackendServerHosts()
		throws CommunicationException, Exception
	{
		return bServersCache.get();
	}

	public BackendServerHost[] getBackendServerHosts(
			String roleId) throws CommunicationException, Exception
	{
		return bServersCache.get(roleId);
	}
	
	public BackendServerHost getBackendServerHost(String hostId) 
		throws CommunicationException, Exception 
	{
		return bServersCache.find(hostId);
	}
	
	public BackendServerHost[] getNetworkBackendServerHosts(
		String network) throws CommunicationException, Exception
	{
		return bServersCache.filterByNetwork(network);
	}
	
	public String[] unObservedContexts() throws CommunicationException, Exception {
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.unObservedContexts();
	}

	/**
	 * Returns the host state as the int code the server sends, with no caching.
	 */
	protected int getBackendServerState(String hostId) throws Exception {
		RemoteObserver remoteInterface = getRemoteObserver();
		return remoteInterface.getBackendServerState(hostId);
	}

	public BackendBundle[] getBundles() throws CommunicationException,
			Exception 
	{
		return getBundles(null, null);
	}
	
	/**
	 * A null targetRole is answered from bundlesCache, filtered by pack. Any other role is a live
	 * remote inventory query that is converted and not cached.
	 */
	public BackendBundle[] getBundles(String packName, String targetRole) 
		throws CommunicationException, Exception 
	{
		if (targetRole == null) {
			return bundlesCache.findPackaged(packName);
		}
		BackendBundleInfo[] inventoryBundleInfos = getInventoryBundleInfos(packName, targetRole);
		return Convertor.convert(inventoryBundleInfos);
	}

	public BackendBundle getBundle(String location)
			throws CommunicationException, Exception {
		return bundlesCache.find(location);
	}
	
	public BackendBundle getBundle(String packName, String bundleName, String bundleVendor) 
		throws CommunicationException, Exception
	{
		return bundlesCache.find(packName, bundleName, bundleVendor) ;
	}

	public BackendBundlePack[] getBundlePacks()
		throws CommunicationException, Exception
	{
		return packagesCache.get();
	}

	public BackendBundlePack getBundlePack(String packName) 
		throws CommunicationException, Exception 
	{
		return packagesCache.find(packName);
	}

	/**
	 * The admin is fetched before the caches are cleared, so a failed lookup leaves the caches
	 * intact. The caches are cleared before the upload, so they are dropped even when the remote
	 * call then fails.
	 */
	public BackendBundle addBundle(InputStream is, String[] targets) 
		throws CommunicationException, Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		BackendBundleInfo bundleInfo = bundleAdmin.addBundle(targets, is); 
		return Convertor.convert(bundleInfo);
	}

	public BackendBundle updateBundle(String location, InputStream bundleStream)
		throws CommunicationException, Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		BackendBundleInfo bundleInfo = bundleAdmin.updateBundle(location, bundleStream);
		return Convertor.convert(bundleInfo);
	}

	/**
	 * Clears only bundlesCache here; the pack, MTP and DB MTP caches stay as they are.
	 */
	public BackendBundle updateBundleTargets(String bundleLocation,
				String[] deploymentTargets) throws CommunicationException, Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		bundlesCache.clear();
		BackendBundleInfo bundleInfo = bundleAdmin.updateBundleTargets(bundleLocation, deploymentTargets);
		return Convertor.convert(bundleInfo);
	}

	public void removeBundle(String bundleLocation) throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		bundleAdmin.removeBundle(bundleLocation);
	}

	public BackendBundlePack addBundlePack(InputStream bundleStream) 
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		PackageInfo bPackage = bundleAdmin.addBundlePackage(bundleStream);
		return Convertor.convert(bPackage, this);
	}

	public BackendBundlePack updateBundlePack(String packName,
			InputStream is) throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		PackageInfo bPackage = bundleAdmin.updateBundlePackage(packName, is);
		return Convertor.convert(bPackage, this);
	}

	public void removeBundlePack(String packName)
			throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		clearBundlesCache();
		bundleAdmin.removeBundlePackage(packName);
	}

	/**
	 * The stream comes straight from the server and nothing is cached.
	 */
	public InputStream getBundleStream(String bundleLocation) 
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.getBundleStream(bundleLocation);
	}

	public MetaTypeProviderExtension getMetaTypeProvider(String pid) 
		throws CommunicationException, Exception 
	{
		return mtpCache.getByPid(pid);
	}

	public MetaTypeProviderExtension[] getMetaTypeProviders(
			String bundleLocation) throws CommunicationException, Exception 
	{
		return mtpCache.getByLocation(bundleLocation);
	}
	
	/**
	 * Uncached remote query called with a null argument.
	 */
	protected ExtendedMTP[] getMetaTypeProviders() 
		throws CommunicationException, Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.getMetaTypeProviders(null);
	}

	public String[] getPidsOfFactoryConfiguration(
			String roleId, String factoryPid) 
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.getPidsOfFactoryConfiguration(roleId, factoryPid);
	}

	public RoleConfig getConfiguration(String roleId, String pid)
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		BundleConfigInfo config = bundleAdmin.getConfiguration(roleId, pid);
		return Convertor.convert(config);
	}

	/**
	 * Wraps data in a BundleConfigInfo, sets its role, adds service.factoryPid only when a factory
	 * pid is given, then sets the pid and sends the whole object in one call.
	 */
	public void setConfiguration(String roleId, String factoryPid, String pid, Dictionary data)
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin(); 
		BundleConfigInfo bundleConfig = new BundleConfigInfo(data);
		bundleConfig.setRole(roleId);
		if (factoryPid != null) {
			bundleConfig.put("service.factoryPid", factoryPid);
		}
		bundleConfig.setPid(pid);
		bundleAdmin.setConfiguration(bundleConfig);
	}

	public String createFactoryConfiguration(String roleId, String fpid)
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.createFactoryConfiguration(roleId, fpid);
	}

	public void deleteConfiguration(String roleId, String pid)
		throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		bundleAdmin.deleteConfiguration(roleId, pid);
	}

	/**
	 * The server holds permissions as encoded strings, and each one is parsed back into a
	 * PermissionInfo. A null array gives an empty result. A string that PermissionInfo cannot
	 * parse makes its constructor throw IllegalArgumentException.
	 */
	public PermissionInfo[] getPermissions(String roleId,
				String bundleLocation) throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		String[] encodedPermissions = bundleAdmin.getPermissions(roleId, bundleLocation);
		int length = encodedPermissions == null ? 0 : encodedPermissions.length;
		PermissionInfo[] permissions = new PermissionInfo[length];
		for (int i = 0; i < length; i++) {
			permissions[i] = new PermissionInfo(encodedPermissions[i]);
		}
		return permissions;
	}

	/**
	 * Reverse of getPermissions: each PermissionInfo becomes its encoded string, and a null array
	 * is sent as an empty array.
	 */
	public void setPermissions(String roleId, String bundleLocation,
			PermissionInfo[] permissions) throws CommunicationException, Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		int length = permissions == null ? 0 : permissions.length;
		String[] encodedPermissions = new String[length];
		for (int i = 0; i < length; i++) {
			encodedPermissions[i] = permissions[i].getEncoded();
		}
		bundleAdmin.setPermissions(roleId, bundleLocation, encodedPermissions);
	}

	/**
	 * A null permission throws NullPointerException before any remote call.
	 */
	public void addPermission(String roleId, String bundleLocation,
			PermissionInfo permission) throws CommunicationException, Exception {
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		bundleAdmin.addPermission(roleId, bundleLocation, permission.getEncoded());
	}

	public void removePermission(String roleId, String bundleLocation,
			PermissionInfo permission) throws CommunicationException, Exception {
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		bundleAdmin.removePermission(roleId, bundleLocation, permission.getEncoded());
	}
	
	protected PackageInfo[] getBundlePackageInfos() throws Exception {
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.getBundlePackages();
	}
	
	protected BackendBundleInfo[] getInventoryBundleInfos(String packageName,
				String targetRole) throws Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		return bundleAdmin.getBundles(packageName, targetRole);
	}
	
	/**
	 * Only packagesCache is cleared, because activation changes pack state and not the bundle
	 * list.
	 */
	protected void activatePackage(String packageName, boolean activate) 
		throws Exception 
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		packagesCache.clear();
		bundleAdmin.activatePackage(packageName, activate);
	}
	
	/**
	 * Only bundlesCache is cleared.
	 */
	protected void enableBundle(String bundleLocation, boolean enabled) 
		throws Exception
	{
		RemoteBundleAdmin bundleAdmin = bundleAdmin();
		bundlesCache.clear();
		bundleAdmin.enableBundle(bundleLocation, enabled);
	}

	public String[] getDBServerNames()
			throws CommunicationException, Exception
	{
		return dbServers.getDBServerNames();
	}

	public String[] getDBServerNames(String serverType)
		throws CommunicationException, Exception
	{
		return dbServers.getDBServerNames(serverType);
	}

	public Dictionary getDBServerConfiguration(
			String dbServerName) throws CommunicationException, Exception
	{
		return dbServers.getDBServerConfiguration(dbServerName);
	}

	public String getSystemDBServer()
			throws CommunicationException, Exception
	{
		return dbServers.getSystemDBServer();
	}

	public String[] getConfigurableDatabases()
			throws CommunicationException, Exception 
	{
		return dbConfiguration.getConfigurableDatabases();
	}
	
	/**
	 * Uncached list of database names, read from the database metadata interface.
	 */
	protected String[] getDatabaseNames() throws Exception {
		DatabaseConfigurationMetaData dbMetadata = dbMetaData();
		return dbMetadata.getConfigurableDatabases();
	}

	public DBMetaTypeProviderExtension[] getDBConfigMetaData(String databaseName)
			throws CommunicationException, Exception
	{
		return dbConfiguration.getDBConfigMetaData(databaseName);
	}
	
	/**
	 * Cached counterpart of getExtendedDBMTPs below, answered by dbMtpCache.
	 */
	protected DBMetaTypeProviderExtension[] getDBMetaTypeProviders(String databaseName) throws Exception {
		return dbMtpCache.get(databaseName);
	}
	
	protected ExtendedDBMTP[] getExtendedDBMTPs(String databaseName) 
		throws Exception 
	{
		DatabaseConfigurationMetaData dbMetadata = dbMetaData();
		return dbMetadata.getDBConfigMetaData(databaseName);
	}

	public RoleConfig getDBConfiguration(
			String pid) throws CommunicationException, Exception
	{
		return dbConfiguration.getDBConfiguration(pid);
	}

	public String[] getPidsOfDBFactoryConfiguration(String factoryPid)
			throws CommunicationException, Exception
	{
		return dbConfiguration.getPidsOfDBFactoryConfiguration(factoryPid);
	}
	
	/**
	 * Role-scoped remote query; the public overload above goes through dbConfiguration instead.
	 */
	protected String[] getPidsOfDBFactoryConfiguration(String roleId, String factoryPid) 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getPidsOfDBFactoryConfiguration(roleId, factoryPid);
	}
	
	
	public Dictionary[] getDBFactoryConfigurations(String factoryPid) throws CommunicationException,
			Exception
	{
		return dbConfiguration.getDBFactoryConfigurations(factoryPid);
	}
	
	protected DBServerInfo[] getDBServersInfo() 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getDBServers();
	}
	
	protected DBConfigInfo[] getDBServiceFactoryConfigurations(String roleId, String factoryPid) 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getDBServiceFactoryConfigurations(roleId, factoryPid);
	}
	
	protected DBConfigInfo getDBServiceConfiguration(String roleId, String pid) 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getDBServiceConfiguration(roleId, pid);
	}

	public String[] getDriverIds() throws CommunicationException, Exception {
		return driversCache.get();
	}

	public InputStream getDriver(String driverId) 
		throws CommunicationException, Exception
	{
		return driversCache.getStream(driverId);
	}

	/**
	 * The drivers cache is cleared before the remote remove, so the next getDriverIds call reloads
	 * from the server.
	 */
	public void removeDriver(String driverId) throws Exception {
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		driversCache.clear();
		dbMetaData.removeDriver(driverId);
	}

	public void uploadDriver(String driverId, InputStream stream) throws Exception {
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		driversCache.clear();
		dbMetaData.uploadDriver(driverId, stream);
	}
	
	/**
	 * Uncached driver ids and bytes straight from the database metadata interface.
	 */
	protected String[] loadDriverIds() 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getDriverIds();
	}
	
	protected InputStream loadDriverBytes(String driverId) 
		throws CommunicationException, Exception
	{
		DatabaseConfigurationMetaData dbMetaData = dbMetaData();
		return dbMetaData.getDriver(driverId);
	}

	/**
	 * One monitor shared by the three lazy accessors and by the reset in clearCache.
	 */
	private final Object lock = new Object();
	/**
	 * Double-checked lazy fetch. The field is copied into a local once, so a clearCache that nulls
	 * it concurrently cannot make this method return null after the check. Inside the lock the
	 * field is read again, so only one thread fetches. A fresh fetch calls checkOperation through
	 * getRemoteObserver, and the reuse paths call it directly, so every path calls it exactly
	 * once.
	 */
	protected DatabaseConfigurationMetaData dbMetaData() throws Exception {
		DatabaseConfigurationMetaData dbMetadata = dbConfigMetadata;
		if (dbMetadata == null) {
			synchronized (lock) {
				if (dbConfigMetadata == null) {
					RemoteObserver remoteInterface = getRemoteObserver();
					dbMetadata = remoteInterface.getDBMetaData();
					dbConfigMetadata = dbMetadata;
				}
				else {
					dbMetadata = dbConfigMetadata;
					checkOperation();
				}
			}
		}
		else {
			checkOperation();
		}
		return dbMetadata;
	}
	
	/**
	 * Same lazy pattern as dbMetaData, for the bundle admin.
	 */
	protected RemoteBundleAdmin bundleAdmin() throws Exception {
		RemoteBundleAdmin bAdmin = bundleAdmin;
		if (bAdmin == null) {
			synchronized (lock) {
				if (bundleAdmin == null) {
					RemoteObserver remoteInterface = getRemoteObserver();
					bAdmin = remoteInterface.getBundleAdmin();
					bundleAdmin = bAdmin;
				}
				else {
					bAdmin = bundleAdmin;
					checkOperation();
				}
			}
		}
		else {
			checkOperation();
		}
		return bAdmin;
	}
	
	/**
	 * Same lazy pattern as dbMetaData, for the network admin.
	 */
	protected RemoteNetworkAdmin networkAdmin() throws Exception {
		RemoteNetworkAdmin nAdmin = networkAdmin;
		if (nAdmin == null) {
			synchronized (lock) {
				if (networkAdmin == null) {
					RemoteObserver remoteInterface = getRemoteObserver();
					nAdmin = remoteInterface.getNetworkAdmin();
					networkAdmin = nAdmin;
				}
				else {
					nAdmin = networkAdmin;
					checkOperation();
				}
			}
		}
		else {
			checkOperation();
		}
		return nAdmin;
	}
	
	/**
	 * Only passes the label "SystemObserverImpl[hash]#checkOperation()" to Debug.dump, and builds
	 * that string even when debug output is off.
	 */
	protected void checkOperation() {
		Debug.dump(toString().concat("#checkOperation()"));
	}
	
	/**
	 * Produces text such as "SystemObserverImpl[12345]", using hashCode as the identity; 30
	 * characters is only the starting buffer size.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(30);
		buffer.append("SystemObserverImpl[").append(hashCode()).append("]");
		return buffer.toString();
	}
	
	protected void clearNetCache() {
		networkCache.clear();
		networkFiltersCache.clear();
	}
	
	/**
	 * Clears both the management server and backend host caches.
	 */
	protected void clearHostCache() {
		mServersCache.clear();
		bServersCache.clear();
	}
	
	/**
	 * Clears everything that depends on installed bundles, including the DB metatype providers.
	 */
	protected void clearBundlesCache() {
		packagesCache.clear();
		bundlesCache.clear();
		mtpCache.clear();
		dbMtpCache.clear();
	}
		

	/**
	 * dbMtpCache is also cleared by clearBundlesCache, since it depends on both bundles and
	 * database state.
	 */
	protected void clearDbCache() {
		dbServers.clearCache();
		driversCache.clear();
		dbMtpCache.clear();
	}
	
	/**
	 * Clears all cache groups first, then sets the three remote references to null under the lock.
	 * The next accessor call then fetches fresh interfaces from whatever service is current.
	 */
	protected void clearCache() {
		if (Debug.isOn()) {
			Debug.dump(toString().concat("#clearCache()"));
		}
		clearBundlesCache();
		clearHostCache();
		clearNetCache();
		clearDbCache();
		synchronized (lock) {
			dbConfigMetadata = null;
			bundleAdmin = null;
			networkAdmin = null;
		}
	}
	
	/**
	 * Reads the whole stream into memory in 1 KB chunks and returns the bytes, or null for a null
	 * stream. For example, 2500 bytes are read as 1024, 1024 and 452, and then read returns -1.
	 * The stream is always closed, and any error from close is ignored.
	 */
	protected static byte[] downloadStream(InputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] bytes = new byte[1024];
			int readed;
			while ((readed = in.read(bytes)) > 0) {
				out.write(bytes, 0, readed);
				out.flush();
			}
			return out.toByteArray();
		}
		finally {
			try {
				in.close();
			}
			catch (Exception exc) {
			}
		}
	}
	
	/**
	 * Every remote path starts here. A service that is not a RemoteObserver causes a
	 * ClassCastException.
	 */
	protected RemoteObserver getRemoteObserver() throws Exception {
		checkOperation();
		return (RemoteObserver)getService();
	}
	
	/**
	 * Installing a service through the public method always resets every cache and remote
	 * reference.
	 */
	public void setService(Object service) {
		setService(service, true);
	}
	
	/**
	 * Passing false keeps the current caches and remote references. When clearing, it happens
	 * before the new service is stored.
	 */
	protected void setService(Object service, boolean clearCache) {
		if (clearCache) {
			clearCache();
		}
		super.setService(service);
	}
	
	/**
	 * Returns false for a null array. A null element in the array throws NullPointerException, and
	 * a null string matches nothing.
	 */
	protected static final boolean contains(String[] array, String string) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(string)) {
				return true;
			}
		}
		return false;
	}
	
}
