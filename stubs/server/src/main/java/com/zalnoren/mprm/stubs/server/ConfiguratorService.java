/*
 * STAND-IN: stands in for a configurator of the management server (RemoteConfigurator, behind the admin
 * library's Configurator): a transaction on a working copy of the system configuration, which apply()
 * makes the applied one and release() drops.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.admin.system.ConfigurationWarning;
import com.zalnoren.mprm.admin.system.DatabaseServerConfiguration;
import com.zalnoren.mprm.admin.system.ManagementServer;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.GroupInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Removing a management server that still has backend hosts raises a ConfigurationWarning; the option
 * chosen for it with selectWarningOption decides whether its hosts go with it. The client names a new
 * gateway group before its parent's path.
 */
public class ConfiguratorService extends ObserverService implements RemoteConfigurator {
	/** The warning raised when a management server with backend hosts is removed. */
	static final String MS_HOSTS_WARNING = "ms.hosts";
	static final String REMOVE_HOSTS = "remove.hosts";
	static final String KEEP_HOSTS = "keep.hosts";

	private final Hashtable warningOptions = new Hashtable();
	private boolean initialized;
	private boolean done;

	ConfiguratorService(ConfiguratorManagerService manager) {
		super(manager);
		copy(manager);
	}

	public Class[] remoteInterfaces() {
		return new Class[] {RemoteConfigurator.class};
	}

	/**
	 * @param systemDBServer the system DB server; its driver jar, when it comes along as driverLib, is
	 *        stored under driverLibName
	 */
	public void init(DictionaryInfo systemDBServer) throws Exception {
		if (systemDBServer != null) {
			DBServerInfo dbServer = new DBServerInfo(systemDBServer);
			Object driver = dbServer.remove(DatabaseServerConfiguration.DRIVER_LIB);
			if (driver instanceof byte[]) {
				manager.drivers.put(dbServer.getDriverId(), driver);
			}
			dbServer.setSystem(true);
			addDBServer(dbServer);
		}
		initialized = systemDBServer != null;
	}

	public void apply() {
		manager.apply(this);
		done = true;
	}

	public void release() {
		done = true;
	}

	public boolean isActive() {
		return initialized && !done;
	}

	/**
	 * Drops the changes of this configurator: it works on the applied configuration again.
	 */
	public void importLastSystemConfiguration() {
		copy(manager);
	}

	public MSInfo addManagementServer(DictionaryInfo properties) throws Exception {
		MSInfo ms = new MSInfo();
		ms.id = (String) required(properties, ManagementServer.ID);
		ms.context = (String) properties.get(ManagementServer.CONTEXT);
		if (managementServers.containsKey(ms.id)) {
			throw new Exception("Management server " + ms.id + " already exists");
		}
		managementServers.put(ms.id, ms);
		return ms;
	}

	public void removeManagementServer(String serverId) throws Exception {
		if (!managementServers.containsKey(serverId)) {
			throw new Exception("No such management server: " + serverId);
		}
		Vector msHosts = new Vector();
		for (Iterator i = hosts.values().iterator(); i.hasNext();) {
			HostInfo host = (HostInfo) i.next();
			if (serverId.equals(host.getManagementServerId())) {
				msHosts.addElement(host.hostId);
			}
		}
		Object option = warningOptions.get(MS_HOSTS_WARNING);
		if (!msHosts.isEmpty() && option == null) {
			throw new ConfigurationWarning("Management server " + serverId + " has backend hosts", MS_HOSTS_WARNING,
					"Remove the backend hosts of the management server with it, or keep them",
					new String[] {REMOVE_HOSTS, KEEP_HOSTS}, 0);
		}
		if (REMOVE_HOSTS.equals(option)) {
			hosts.keySet().removeAll(msHosts);
		}
		managementServers.remove(serverId);
	}

	public void removeManagementServers() {
		managementServers.clear();
	}

	public void updateMSContext(String serverId, String newContext) throws Exception {
		MSInfo old = (MSInfo) managementServers.get(serverId);
		if (old == null) {
			throw new Exception("No such management server: " + serverId);
		}
		MSInfo ms = new MSInfo();
		ms.id = serverId;
		ms.context = newContext;
		managementServers.put(serverId, ms);
	}

	/**
	 * @param properties the BackendServerHost keys: host id, address, port, network and the rest, which the
	 *        host keeps as its properties
	 */
	public HostInfo addBackendServer(DictionaryInfo properties) throws Exception {
		HostInfo host = new HostInfo();
		host.hostId = (String) required(properties, BackendServerHost.HOST_ID);
		if (hosts.containsKey(host.hostId)) {
			throw new Exception("Backend host " + host.hostId + " already exists");
		}
		host.host = (String) properties.get(BackendServerHost.ADDRESS);
		host.port = (String) properties.get(BackendServerHost.PORT);
		host.roles = new String[0];
		host.properties = OSGiDeviceTypes.copy(properties);
		hosts.put(host.hostId, host);
		return host;
	}

	public void removeBackendServer(String backendId) throws Exception {
		host(backendId);
		hosts.remove(backendId);
	}

	public HostInfo setBackendServerRoles(String backendId, String[] roles) throws Exception {
		HostInfo host = change(backendId);
		host.roles = roles;
		return host;
	}

	public HostInfo setBackendServerHostURLs(String backendId, String[] hostURLs) throws Exception {
		HostInfo host = change(backendId);
		host.properties.put(HostInfo.URLS + ".default", hostURLs);
		return host;
	}

	public void setBackendServerNetworkURLs(String backendId, String network, String[] networkAddresses)
			throws Exception {
		network(network);
		change(backendId).properties.put(HostInfo.URLS + '.' + network, networkAddresses);
	}

	public void changeBackendServerNetwork(String backendId, String network) throws Exception {
		network(network);
		change(backendId).properties.put(BackendServerHost.HOST_NETWORK, network);
	}

	/**
	 * @return false when the server's driver is not uploaded yet
	 */
	public boolean addDBServer(DBServerInfo dbServer) throws Exception {
		required(dbServer, DatabaseServerConfiguration.DB_SERVER_NAME);
		dbServers.put(dbServer.getName(), dbServer);
		return dbServer.getDriverId() != null && manager.drivers.containsKey(dbServer.getDriverId());
	}

	public void removeDBServer(String dbServerId) throws Exception {
		dbServer(dbServerId);
		dbServers.remove(dbServerId);
	}

	public void testDBServerConnection(String dbServerId) throws Exception {
		testDriver(dbServer(dbServerId));
	}

	public void testDBServerConnection(DictionaryInfo dbProperties) throws Exception {
		testDriver(new DBServerInfo(dbProperties));
	}

	/**
	 * The stand-in has no database to connect to: it checks that the server's JDBC driver is there.
	 */
	private void testDriver(DBServerInfo dbServer) throws Exception {
		String driverId = dbServer.getDriverId();
		if (driverId == null || !manager.drivers.containsKey(driverId)) {
			throw new Exception("The JDBC driver " + driverId + " is not uploaded");
		}
	}

	/**
	 * The stand-in makes no databases on the DB servers, so their catalogues are empty.
	 */
	public DBCatalogueInfo[] getDBServerCatalogue(String dbServerId) throws Exception {
		dbServer(dbServerId);
		return new DBCatalogueInfo[0];
	}

	public void setDBServiceConfiguration(DBConfigInfo config) throws Exception {
		required(config, DBConfigInfo.PID);
		dbConfigs.put(config.getPid(), config);
	}

	public String createDBServiceFactoryConfiguration(DBConfigInfo config) throws Exception {
		config.setPid(manager.nextId(required(config, DBConfigInfo.FPID) + "_"));
		dbConfigs.put(config.getPid(), config);
		return config.getPid();
	}

	public void removeDBServiceConfiguration(String scope, String pid) throws Exception {
		if (dbConfigs(scope, null, pid).isEmpty()) {
			throw new Exception("No DB service configuration " + pid + " in scope " + scope);
		}
		dbConfigs.remove(pid);
	}

	public void addNetwork(String name) throws Exception {
		if (networks.contains(name)) {
			throw new Exception("Network " + name + " already exists");
		}
		networks.addElement(name);
	}

	/**
	 * The network's filters go with it.
	 */
	public void removeNetwork(String name) throws Exception {
		network(name);
		networks.removeElement(name);
		for (Iterator i = filters.values().iterator(); i.hasNext();) {
			NetworkFilterInfo filter = (NetworkFilterInfo) i.next();
			if (name.equals(filter.srcNetwork) || name.equals(filter.dstNetwork)) {
				i.remove();
			}
		}
	}

	public String addNetworkFilter(NetworkFilterInfo networkFilter) throws Exception {
		network(networkFilter.srcNetwork);
		network(networkFilter.dstNetwork);
		networkFilter.id = manager.nextId("filter-");
		filters.put(networkFilter.id, networkFilter);
		return networkFilter.id;
	}

	public void changeNetworkFilterPriority(String filterId, int priority) throws Exception {
		NetworkFilterInfo old = filter(filterId);
		NetworkFilterInfo filter = new NetworkFilterInfo();
		filter.id = filterId;
		filter.priority = priority;
		filter.srcNetwork = old.srcNetwork;
		filter.dstNetwork = old.dstNetwork;
		filter.netAddress = old.netAddress;
		filter.netmask = old.netmask;
		filters.put(filterId, filter);
	}

	public void removeNetworkFilter(String filterId) throws Exception {
		filter(filterId);
		filters.remove(filterId);
	}

	public void selectWarningOption(String option, String value) {
		warningOptions.put(option, value);
	}

	public void setSystemProperties(DictionaryInfo properties) {
		systemProperties = OSGiDeviceTypes.copy(properties);
	}

	public String getInitFileVersion() {
		return initFileVersion;
	}

	public void setInitFileVersion(String version) {
		initFileVersion = version;
	}

	public GroupInfo createNode(String name, String parentPath) throws Exception {
		group(parentPath);
		GroupInfo group = new GroupInfo();
		group.path = (parentPath.endsWith("/") ? parentPath : parentPath + '/') + name;
		group.displayName = name;
		if (groups.containsKey(group.path)) {
			throw new Exception("Group " + group.path + " already exists");
		}
		groups.put(group.path, group);
		return group;
	}

	/**
	 * The group's sub-groups go with it.
	 */
	public void removeNode(String path) throws Exception {
		if (group(path).path.equals("/")) {
			throw new Exception("The root group can't be removed");
		}
		groups.remove(path);
		groups.subMap(path + '/', path + '0').clear();
	}

	public GroupInfo getGroup(String path) throws Exception {
		return group(path);
	}

	/**
	 * @return the parent group, or null for the root
	 */
	public GroupInfo getParent(String path) throws Exception {
		group(path);
		int slash = path.lastIndexOf('/');
		return path.equals("/") ? null : group(slash == 0 ? "/" : path.substring(0, slash));
	}

	public GroupInfo[] getSubGroups(String path) throws Exception {
		group(path);
		Vector subGroups = new Vector();
		for (Iterator i = groups.values().iterator(); i.hasNext();) {
			GroupInfo group = (GroupInfo) i.next();
			if (!group.path.equals("/") && equal(path, getParent(group.path).path)) {
				subGroups.addElement(group);
			}
		}
		return (GroupInfo[]) subGroups.toArray(new GroupInfo[subGroups.size()]);
	}

	private GroupInfo group(String path) throws Exception {
		GroupInfo group = (GroupInfo) groups.get(path);
		if (group == null) {
			throw new Exception("No such group: " + path);
		}
		return group;
	}

	private void network(String name) throws Exception {
		if (!networks.contains(name)) {
			throw new Exception("No such network: " + name);
		}
	}

	private NetworkFilterInfo filter(String filterId) throws Exception {
		NetworkFilterInfo filter = (NetworkFilterInfo) filters.get(filterId);
		if (filter == null) {
			throw new Exception("No such network filter: " + filterId);
		}
		return filter;
	}

	/**
	 * @return a copy of the host that replaces it in this configuration, to be changed
	 */
	private HostInfo change(String hostId) throws Exception {
		HostInfo old = host(hostId);
		HostInfo host = new HostInfo();
		host.hostId = old.hostId;
		host.roles = old.roles;
		host.host = old.host;
		host.port = old.port;
		host.properties = OSGiDeviceTypes.copy(old.properties);
		hosts.put(hostId, host);
		return host;
	}

	private static Object required(Dictionary properties, String key) throws Exception {
		Object value = properties.get(key);
		if (value == null) {
			throw new Exception("Missing " + key);
		}
		return value;
	}
}
