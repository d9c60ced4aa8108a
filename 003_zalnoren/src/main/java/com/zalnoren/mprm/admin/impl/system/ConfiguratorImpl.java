/*
 * Offers the configurator operations on top of a remote configurator proxy. Most methods fetch the
 * proxy, clear the inherited observer caches the change affects, forward the call, and convert any
 * returned info into admin objects through Convertor. Per-database-server catalogue caches live in
 * catalogCaches and are dropped together with the other database caches. apply and release both
 * end in cancel, which unregisters from the parent, records a reason and clears caches. After
 * that, isActive is false and checkOperation throws.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.Configurator;
import com.zalnoren.mprm.admin.system.DatabaseCatalogRecord;
import com.zalnoren.mprm.admin.system.GatewayGroup;
import com.zalnoren.mprm.admin.system.ManagementServer;
import com.zalnoren.mprm.admin.system.Network;
import com.zalnoren.mprm.admin.system.NetworkHelper;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.GroupInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;

public class ConfiguratorImpl extends SystemObserverImpl implements
		Configurator {
	private final ConfiguratorManagerImpl parent;
	/**
	 * Maps a database server name to its DBCatalogCache; entries are created lazily by
	 * getDBServerCatalog and all removed by clearDbCache.
	 */
	private final Hashtable catalogCaches = new Hashtable(7, 1.0f);
	private boolean canceled;
	private String cancelReason;

	public ConfiguratorImpl(ConfiguratorManagerImpl parent,
			RemoteConfigurator proxy) {
		super(null);
		this.parent = parent;
		// The proxy is supplied through setService after the superclass is built with null.
		setService(proxy, false);
	}

	/**
	 * The configuration is rewritten by initDriver, which embeds driver bytes and shortens the
	 * driver name, before it reaches the proxy. A null configuration is sent as null.
	 */
	public void init(Dictionary configuration) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		if (Debug.isOn())
			Debug.dump("{ConfiguratorImpl} Configurator asked: "
					+ configuration);
		DictionaryInfo defaultConfiguration = initDriver(configuration);
		if (Debug.isOn())
			Debug.dump("{ConfiguratorImpl} Configurator actual properties: "
					+ defaultConfiguration);
		proxy.init(defaultConfiguration);
	}

	public boolean isActive() throws CommunicationException, Exception {
		// Short-circuits, so a canceled configurator reports inactive without contacting the
		// remote side.
		return !canceled && getRemoteConfigurator().isActive();
	}

	public void removeBackendServerHost(String hostId)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		// The cache is cleared before the remote call, so even a failed removal forces the next
		// read to refetch.
		bServersCache.clear();
		proxy.removeBackendServer(hostId);
	}

	public BackendServerHost setBackendServerHostRoles(String hostId,
			String[] hostRoles) throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		bServersCache.clear();
		HostInfo host = proxy.setBackendServerRoles(hostId, hostRoles);
		return Convertor.convert(host, this);
	}

	public BackendServerHost updateBackendServerHostURLs(String hostId,
			String[] urls) throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		bServersCache.clear();
		HostInfo host = proxy.setBackendServerHostURLs(hostId, urls);
		return Convertor.convert(host, this);
	}

	public void addDBServer(Dictionary configuration)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		DBServerInfo info = new DBServerInfo(configuration);
		// Database caches are cleared up front. When the proxy reports false, the file named by
		// the driver id is opened and handed to uploadDriver. Any failure there, including a
		// missing driver id, triggers a best-effort removeDBServer whose own errors are ignored,
		// and then the original exception is rethrown.
		clearDbCache();
		if (!proxy.addDBServer(info)) {
			try {
				String driverLibName = info.getDriverId();
				if (driverLibName == null)
					throw new Exception("Driver library not specified.");
				FileInputStream driverStream = new FileInputStream(
						driverLibName);
				uploadDriver(driverLibName, driverStream);
			} catch (Exception exc) {
				try {
					removeDBServer(info.getName());
				} catch (Exception e) {
				}
				throw exc;
			}
		}
	}

	public void removeDBServer(String dbServerName)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.removeDBServer(dbServerName);
		// Unlike addDBServer, caches are cleared only after the remote removal returns; if it
		// throws, they stay as they were.
		clearDbCache();
	}

	public void testDBServerConnection(String dbServerName)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.testDBServerConnection(dbServerName);
	}

	public void testDBServerConnection(Dictionary configuration)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.testDBServerConnection(new DictionaryInfo(configuration));
	}

	/**
	 * Lazily creates one catalogue cache per server name and reuses it until clearDbCache empties
	 * the map.
	 */
	public DatabaseCatalogRecord[] getDBServerCatalog(String dbServerName)
			throws CommunicationException, Exception {
		DBCatalogCache cache = (DBCatalogCache) catalogCaches.get(dbServerName);
		if (cache == null) {
			cache = new DBCatalogCache(this, dbServerName);
			catalogCaches.put(dbServerName, cache);
		}
		return cache.get();
	}

	/**
	 * Uncached remote read of a server's catalogue.
	 */
	protected DBCatalogueInfo[] getDBServerCatalogue(String dbServerName)
			throws Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		return proxy.getDBServerCatalogue(dbServerName);
	}

	public void setDBServiceConfiguration(String roleId, Dictionary configuration)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		DBConfigInfo serviceConfig = new DBConfigInfo(configuration);
		// The role id becomes the scope of the service configuration.
		serviceConfig.setScope(roleId);
		proxy.setDBServiceConfiguration(serviceConfig);
	}

	public String createDBServiceFactoryConfiguration(String roleId,
			String factoryPid, Dictionary configuration)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		DBConfigInfo serviceConfig = new DBConfigInfo(configuration);
		serviceConfig.setScope(roleId);
		serviceConfig.setFactoryPid(factoryPid);
		// Returns whatever identifier the remote side assigns to the new factory configuration.
		return proxy.createDBServiceFactoryConfiguration(serviceConfig);
	}

	public void removeDBServiceConfiguration(String roleId, String pid)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.removeDBServiceConfiguration(roleId, pid);
	}

	public ManagementServer addManagementServer(Dictionary properties)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		mServersCache.clear();
		MSInfo info = proxy.addManagementServer(new DictionaryInfo(properties));
		return Convertor.convert(info, this);
	}

	public void removeManagementServer(String msId)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		// Host caches are cleared before removal so later reads see the change even if the call
		// fails.
		clearHostCache();
		proxy.removeManagementServer(msId);
	}

	public void removeManagementServers() throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearHostCache();
		proxy.removeManagementServers();
	}

	public BackendServerHost addBackendServerHost(Dictionary hostProperties)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		bServersCache.clear();
		HostInfo info = proxy.addBackendServer(new DictionaryInfo(
				hostProperties));
		return Convertor.convert(info, this);
	}

	public void updateManagementServerContext(String msId, String msContext)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		mServersCache.clear();
		proxy.updateMSContext(msId, msContext);
	}

	public Network addNetwork(String network) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearNetCache();
		proxy.addNetwork(network);
		// The network cache was cleared above, so this find re-reads the network list, which now
		// includes the network just added.
		return (Network) networkCache.find(network);
	}

	public void removeNetwork(String network) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearNetCache();
		proxy.removeNetwork(network);
	}

	public String addNetworkFilter(String srcNetwork, String dstNetwork,
			int priority, String netAddress, String netMask)
			throws CommunicationException, Exception {
		// Address and mask are validated before the proxy is fetched or any cache is cleared, so
		// bad input leaves the caches untouched.
		NetworkHelper.validate(netAddress);
		NetworkHelper.validate(netMask);
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearNetCache();
		NetworkFilterInfo filter = new NetworkFilterInfo();
		filter.srcNetwork = srcNetwork;
		filter.dstNetwork = dstNetwork;
		filter.priority = priority;
		filter.netAddress = netAddress;
		filter.netmask = netMask;
		return proxy.addNetworkFilter(filter);
	}

	public void changeNetworkFilterPriority(String filterId, int priority)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearNetCache();
		proxy.changeNetworkFilterPriority(filterId, priority);
	}

	public void removeNetworkFilter(String filterId)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		clearNetCache();
		proxy.removeNetworkFilter(filterId);
	}

	public void setBackendServerNetworkURLs(String hostId, String network,
			String[] urls) throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		bServersCache.clear();
		proxy.setBackendServerNetworkURLs(hostId, network, urls);
	}

	public void changeBackendServerNetwork(String hostId, String network)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		bServersCache.clear();
		proxy.changeBackendServerNetwork(hostId, network);
	}

	public void importLastSystemConfiguration() throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.importLastSystemConfiguration();
	}

	public void selectWarningOption(String warningId, String option)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.selectWarningOption(warningId, option);
	}

	public void apply() throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		// If apply throws, cancel is not reached and this configurator stays usable.
		proxy.apply();
		cancel("Configuration applied.");
	}

	/**
	 * Does nothing once canceled. Otherwise the finally block cancels even when the remote release
	 * fails, so a second call is a no-op.
	 */
	public void release() throws CommunicationException, Exception {
		if (!canceled) {
			try {
				RemoteConfigurator proxy = getRemoteConfigurator();
				proxy.release();
			} finally {
				cancel("Configurator released...");
			}
		}
	}

	public void setSystemProperties(Dictionary properties)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.setSystemProperties(new DictionaryInfo(properties));
	}
	
	public String getInitFileVersion() throws CommunicationException, Exception {
		return getRemoteConfigurator().getInitFileVersion();
	}
	
	public void setInitFileVersion(String version) throws CommunicationException, Exception {
		getRemoteConfigurator().setInitFileVersion(version);
	}

	public GatewayGroup createNode(String parentPath, String displayName)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		GroupInfo info = proxy.createNode(parentPath, displayName);
		return Convertor.convert(info);
	}

	public void removeNode(String path) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		proxy.removeNode(path);
	}

	public GatewayGroup getGroup(String path) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		GroupInfo info = proxy.getGroup(path);
		return Convertor.convert(info);
	}

	public GatewayGroup getParent(String path) throws CommunicationException,
			Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		GroupInfo info = proxy.getParent(path);
		return Convertor.convert(info);
	}

	public GatewayGroup[] getSubGroups(String path)
			throws CommunicationException, Exception {
		RemoteConfigurator proxy = getRemoteConfigurator();
		GroupInfo[] infos = proxy.getSubGroups(path);
		return Convertor.convert(infos);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(30);
		buffer.append("ConfiguratorImpl[").append(hashCode()).append("]");
		return buffer.toString();
	}

	/**
	 * Once canceled, every check throws an IllegalStateException carrying the recorded reason,
	 * such as "Configuration applied.".
	 */
	protected void checkOperation() {
		Debug.dump("checkOperation()");
		if (canceled)
			throw new IllegalStateException(cancelReason);
	}

	/**
	 * The parent is told to drop this configurator on every call. Only the first call sets the
	 * reason and clears the caches.
	 */
	protected void cancel(String reason) {
		parent.removeConfigurator(this);
		if (!canceled) {
			canceled = true;
			cancelReason = reason;
			clearCache();
		}
	}

	/**
	 * Database changes also invalidate every per-server catalogue cache.
	 */
	protected void clearDbCache() {
		super.clearDbCache();
		catalogCaches.clear();
	}

	private RemoteConfigurator getRemoteConfigurator() throws Exception {
		return (RemoteConfigurator) getRemoteObserver();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns no more bytes. The stream is not
	 * closed here.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int readed;
		while ((readed = in.read(bytes)) > 0)
			out.write(bytes, 0, readed);
		return out.toByteArray();
	}

	/**
	 * Copies the configuration and embeds the driver library bytes,
	 * keeping only the file name part of the driver library name.
	 */
	private static DictionaryInfo initDriver(Dictionary configuration)
			throws IOException {
		if (configuration == null)
			return null;

		// The copy is cloned, and the puts below go to the clone.
		DictionaryInfo defaultConfiguration = new DictionaryInfo(configuration);
		defaultConfiguration = (DictionaryInfo) defaultConfiguration.clone();

		String driverLibName = (String) defaultConfiguration
				.get("driverLibName");
		if (driverLibName != null) {
			InputStream driver = null;
			Object driverLib = defaultConfiguration
					.get("driverLib");
			// A driverLib already given as an InputStream is used first; otherwise driverLibName
			// is tried as a local file path. If neither yields a stream, the configuration is
			// returned without driver bytes.
			if (driverLib instanceof InputStream) {
				driver = (InputStream) driverLib;
			} else {
				File file = new File(driverLibName);
				if (file.exists())
					driver = new FileInputStream(file);
			}
			if (driver != null) {
				byte[] bytes;
				try {
					bytes = readBytes(driver);
				} finally {
					// Only a stream this method opened is closed; a caller-supplied stream is left
					// open.
					if (driver != driverLib)
						driver.close();
				}
				// The bytes replace any stream that was stored under driverLib.
				defaultConfiguration.put(
						"driverLib",
						bytes);
				// Keeps the part after the last '/' and then after the last '\\'. For example,
				// "lib/drv/x.jar" becomes "x.jar" and "C:\\drv\\x.jar" becomes "x.jar". When
				// neither separator is present, lastIndexOf gives -1, ++idx is 0, and the name is
				// unchanged.
				int idx = driverLibName.lastIndexOf('/');
				driverLibName = driverLibName.substring(++idx);
				idx = driverLibName.lastIndexOf('\\');
				driverLibName = driverLibName.substring(++idx);
				defaultConfiguration
						.put("driverLibName",
								driverLibName);
			}
		}
		return defaultConfiguration;
	}
}
