/*
 * Represents one management server built from its MSInfo. It answers id and context from that info
 * and backend host queries through SystemObserverImpl. All database configuration calls go to a
 * DatabaseConfigurationImpl created in the constructor with this server's id as module id, so pid
 * and factory lookups are scoped to this server.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.DBMetaTypeProviderExtension;
import com.zalnoren.mprm.admin.system.ManagementServer;
import com.zalnoren.mprm.admin.system.RoleConfig;
import com.zalnoren.mprm.data.system.MSInfo;

import java.util.Dictionary;

public class ManagementServerImpl implements ManagementServer {

	private final MSInfo info;
	private final SystemObserverImpl observer;
	private final DatabaseConfigurationImpl dbConfiguration;
	//************************** constructors *****************************
	
	public ManagementServerImpl(MSInfo info, SystemObserverImpl observer) {
		this.info = info;
		this.observer = observer;
		// getId reads info, so info must be assigned before this line; a null info makes the
		// constructor throw.
		this.dbConfiguration = new DatabaseConfigurationImpl(observer, getId());
	}
	
	/**
	 * @see ManagementServer#getId()
	 */
	public String getId() {
		
		return info.id;
	}
	
	/**
	 * @see ManagementServer#getContext()
	 */
	public String getContext() {
		
		return info.context;
	}

	/**
	 * @see ManagementServer#getHosts()
	 */
	public BackendServerHost[] getHosts() throws CommunicationException, Exception {
		
		// This class keeps no copy of the hosts; each call goes to the observer.
		return observer.getBackendServerHosts(getId());
	}
	
	/**
	 * @see DatabaseConfiguration#getConfigurableDatabases()
	 */
	public String[] getConfigurableDatabases() throws CommunicationException,
			Exception {
		
		// The database methods below add nothing of their own and pass their arguments straight to
		// dbConfiguration.
		return dbConfiguration.getConfigurableDatabases();
	}
	
	/**
	 * @see DatabaseConfiguration#getDBConfigMetaData(String)
	 */
	public DBMetaTypeProviderExtension[] getDBConfigMetaData(
			String databaseName) throws CommunicationException, Exception  {
		
		return dbConfiguration.getDBConfigMetaData(databaseName);
	}
	
	/**
	 * @see DatabaseConfiguration#getPidsOfDBFactoryConfiguration(String)
	 */
	public String[] getPidsOfDBFactoryConfiguration(String factoryPid)
			throws CommunicationException, Exception {
		
		return dbConfiguration.getPidsOfDBFactoryConfiguration(factoryPid);
	}
	
	/**
	 * @see DatabaseConfiguration#getDBConfiguration(String)
	 */
	public RoleConfig getDBConfiguration(String pid)
			throws CommunicationException, Exception {
		
		return dbConfiguration.getDBConfiguration(pid);
	}
	
	/**
	 * @see DatabaseConfiguration#getDBFactoryConfigurations(String)
	 */
	public Dictionary[] getDBFactoryConfigurations(String factoryPid)
			throws CommunicationException, Exception {
		
		return dbConfiguration.getDBFactoryConfigurations(factoryPid);
	}
}
