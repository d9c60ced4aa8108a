/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The read side of the management
 * server's system configuration (RemoteObserver), shared by the configurator manager, which reads the
 * applied configuration, and each configurator, which reads its own working copy of it.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.system.Roles;
import com.zalnoren.mprm.admin.system.SystemState;
import com.zalnoren.mprm.backend.radmin.system.DatabaseConfigurationMetaData;
import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteNetworkAdmin;
import com.zalnoren.mprm.backend.radmin.system.RemoteObserver;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.ExtendedDBMTP;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;
import com.zalnoren.mprm.data.system.SystemStateInfo;
import com.zalnoren.mprm.util.bundles.BundleUtilities;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * One system configuration: management servers, backend hosts, networks and their filters, DB servers and
 * DB service configurations, the gateway-group tree, the system properties and the init file version. The
 * maps are copied when a configurator starts and when it is applied; an entry is never changed in place
 * but replaced by a changed copy, so that the copies share nothing that changes.
 */
abstract class ObserverService implements RemoteObserver, Remote {
	ConfiguratorManagerService manager;
	TreeMap managementServers = new TreeMap();
	TreeMap hosts = new TreeMap();
	Vector networks = new Vector();
	TreeMap filters = new TreeMap();
	TreeMap dbServers = new TreeMap();
	/** DB service configurations by pid. */
	TreeMap dbConfigs = new TreeMap();
	/** Gateway groups by path. */
	TreeMap groups = new TreeMap();
	Hashtable systemProperties = new Hashtable();
	String initFileVersion;

	ObserverService(ConfiguratorManagerService manager) {
		this.manager = manager;
	}

	void copy(ObserverService from) {
		managementServers = (TreeMap) from.managementServers.clone();
		hosts = (TreeMap) from.hosts.clone();
		networks = (Vector) from.networks.clone();
		filters = (TreeMap) from.filters.clone();
		dbServers = (TreeMap) from.dbServers.clone();
		dbConfigs = (TreeMap) from.dbConfigs.clone();
		groups = (TreeMap) from.groups.clone();
		systemProperties = (Hashtable) from.systemProperties.clone();
		initFileVersion = from.initFileVersion;
	}

	/**
	 * Configured once a management server is known. The host data are the stand-in's own host properties
	 * with the system properties; the system database is the DB server marked as the system's.
	 */
	public SystemStateInfo getSystemState() {
		SystemStateInfo state = new SystemStateInfo();
		state.state = managementServers.isEmpty() ? SystemState.NOT_CONFIGURED : SystemState.CONFIGURED;
		Hashtable hostData = (Hashtable) manager.server.host.clone();
		hostData.putAll(systemProperties);
		state.hostData = hostData;
		for (Iterator i = dbServers.values().iterator(); i.hasNext();) {
			DBServerInfo dbServer = (DBServerInfo) i.next();
			if (dbServer.isSystem()) {
				state.systemDatabaseData = dbServer;
			}
		}
		return state;
	}

	/**
	 * @return the one management server with the context, or null if there is none or more than one
	 */
	public String getStrictContextManagementServerId(String context) {
		String[] ids = getContextManagementServerIds(context);
		return ids.length == 1 ? ids[0] : null;
	}

	public String[] getContextManagementServerIds(String context) {
		Vector ids = new Vector();
		for (Iterator i = managementServers.values().iterator(); i.hasNext();) {
			MSInfo ms = (MSInfo) i.next();
			if (context.equals(ms.context)) {
				ids.addElement(ms.id);
			}
		}
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	public MSInfo[] getManagementServers() {
		return (MSInfo[]) managementServers.values().toArray(new MSInfo[managementServers.size()]);
	}

	public int getBackendServerState(String hostId) throws Exception {
		host(hostId);
		return manager.state(hostId);
	}

	public HostInfo[] getBackendServers() {
		return (HostInfo[]) hosts.values().toArray(new HostInfo[hosts.size()]);
	}

	/**
	 * @return the management server roles of backend hosts that no management server of the configuration
	 *         has
	 */
	public String[] unObservedContexts() {
		Vector contexts = new Vector();
		for (Iterator i = hosts.values().iterator(); i.hasNext();) {
			String msId = Roles.getMSRole(((HostInfo) i.next()).roles);
			if (msId != null && !managementServers.containsKey(msId) && !contexts.contains(msId)) {
				contexts.addElement(msId);
			}
		}
		return (String[]) contexts.toArray(new String[contexts.size()]);
	}

	public DatabaseConfigurationMetaData getDBMetaData() {
		return new DBMetaData();
	}

	public RemoteBundleAdmin getBundleAdmin() {
		return manager.bundles;
	}

	public RemoteNetworkAdmin getNetworkAdmin() {
		return new NetworkAdmin();
	}

	HostInfo host(String hostId) throws Exception {
		HostInfo host = (HostInfo) hosts.get(hostId);
		if (host == null) {
			throw new Exception("No such backend host: " + hostId);
		}
		return host;
	}

	DBServerInfo dbServer(String name) throws Exception {
		DBServerInfo dbServer = (DBServerInfo) dbServers.get(name);
		if (dbServer == null) {
			throw new Exception("No such DB server: " + name);
		}
		return dbServer;
	}

	/**
	 * @return the DB service configurations of the scope (null for the common scope)
	 */
	Vector dbConfigs(String scope, String factoryPid, String pid) {
		Vector configs = new Vector();
		for (Iterator i = dbConfigs.values().iterator(); i.hasNext();) {
			DBConfigInfo config = (DBConfigInfo) i.next();
			if (equal(scope, config.getScope()) && (factoryPid == null || factoryPid.equals(config.getFactoryPid()))
					&& (pid == null || pid.equals(config.getPid()))) {
				configs.addElement(config);
			}
		}
		return configs;
	}

	static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	static String[] strings(Collection values) {
		return (String[]) values.toArray(new String[values.size()]);
	}

	/**
	 * The DB servers and DB service configurations of this configuration, the DB metatypes of the backend
	 * bundles and the JDBC drivers of the server. The client sends the scope (a role or management server
	 * id, null for the common scope) before the pid.
	 */
	class DBMetaData implements DatabaseConfigurationMetaData, Remote {
		public Class[] remoteInterfaces() {
			return new Class[] {DatabaseConfigurationMetaData.class};
		}

		public DBServerInfo[] getDBServers() {
			return (DBServerInfo[]) dbServers.values().toArray(new DBServerInfo[dbServers.size()]);
		}

		public String[] getConfigurableDatabases() {
			Vector names = new Vector();
			ExtendedDBMTP[] mtps = manager.bundles.dbMetaTypes(null);
			for (int i = 0; i < mtps.length; i++) {
				if (!names.contains(mtps[i].database)) {
					names.addElement(mtps[i].database);
				}
			}
			return strings(names);
		}

		public ExtendedDBMTP[] getDBConfigMetaData(String database) {
			return manager.bundles.dbMetaTypes(database);
		}

		public String[] getPidsOfDBFactoryConfiguration(String scope, String factoryPid) {
			Vector configs = dbConfigs(scope, factoryPid, null);
			String[] pids = new String[configs.size()];
			for (int i = 0; i < pids.length; i++) {
				pids[i] = ((DBConfigInfo) configs.elementAt(i)).getPid();
			}
			return pids;
		}

		public DBConfigInfo getDBServiceConfiguration(String scope, String pid) {
			Vector configs = dbConfigs(scope, null, pid);
			return configs.isEmpty() ? null : (DBConfigInfo) configs.firstElement();
		}

		public DBConfigInfo[] getDBServiceFactoryConfigurations(String scope, String factoryPid) {
			Vector configs = dbConfigs(scope, factoryPid, null);
			return (DBConfigInfo[]) configs.toArray(new DBConfigInfo[configs.size()]);
		}

		public String[] getDriverIds() {
			return strings(manager.drivers.keySet());
		}

		public InputStream getDriver(String driverClass) throws Exception {
			byte[] driver = (byte[]) manager.drivers.get(driverClass);
			if (driver == null) {
				throw new Exception("No such driver: " + driverClass);
			}
			return new ByteArrayInputStream(driver);
		}

		public void uploadDriver(String driverClass, InputStream driver) {
			manager.drivers.put(driverClass, BundleUtilities.toByteArray(driver));
		}

		public void removeDriver(String driverClass) throws Exception {
			if (manager.drivers.remove(driverClass) == null) {
				throw new Exception("No such driver: " + driverClass);
			}
		}
	}

	class NetworkAdmin implements RemoteNetworkAdmin, Remote {
		public Class[] remoteInterfaces() {
			return new Class[] {RemoteNetworkAdmin.class};
		}

		public String[] getNetworks() {
			return strings(networks);
		}

		public NetworkFilterInfo[] getNetworkFilters() {
			return (NetworkFilterInfo[]) filters.values().toArray(new NetworkFilterInfo[filters.size()]);
		}
	}
}
