/*
 * Implements the database-configuration view for one module by passing each query on to a shared
 * SystemObserverImpl. The module id given at construction goes with the factory and per-pid
 * lookups, so their results are scoped to that module. Database names and metatype providers are
 * fetched without it. getDBConfiguration converts the raw DBConfigInfo into a RoleConfig through
 * Convertor before returning it.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.DBMetaTypeProviderExtension;
import com.zalnoren.mprm.admin.system.DatabaseConfiguration;
import com.zalnoren.mprm.admin.system.RoleConfig;
import com.zalnoren.mprm.data.system.DBConfigInfo;

import java.util.Dictionary;

public class DatabaseConfigurationImpl implements DatabaseConfiguration {
	
	private final SystemObserverImpl observer;
	
	/**
	 * Module id added to every pid-based observer call; ManagementServerImpl passes its own server
	 * id here.
	 */
	private final String moduleId; 
	
	//************************** constructors *****************************
	
	DatabaseConfigurationImpl(SystemObserverImpl observer, String moduleId) {
		this.observer = observer;
		this.moduleId = moduleId;
	}
	
	/**
	 * @see DatabaseConfiguration#getConfigurableDatabases()
	 */
	public String[] getConfigurableDatabases() throws CommunicationException, Exception {
		
		return observer.getDatabaseNames();
	}
	
	/**
	 * @see DatabaseConfiguration#getDBConfigMetaData(String)
	 */
	public DBMetaTypeProviderExtension[] getDBConfigMetaData(String databaseName) throws CommunicationException, Exception {
		
		return observer.getDBMetaTypeProviders(databaseName);
	}
	
	/**
	 * @see DatabaseConfiguration#getPidsOfDBFactoryConfiguration(String)
	 */
	public String[] getPidsOfDBFactoryConfiguration(String factoryPid)
			throws CommunicationException, Exception {
		
		return observer.getPidsOfDBFactoryConfiguration(moduleId, factoryPid);
	}
	
	/**
	 * @see DatabaseConfiguration#getDBConfiguration(String)
	 */
	public RoleConfig getDBConfiguration(String pid)
			throws CommunicationException, Exception {
		
		DBConfigInfo config = observer.getDBServiceConfiguration(moduleId, pid);
		// The observer returns the data-layer form, and Convertor maps it to the admin-side
		// RoleConfig type that callers expect.
		return Convertor.convert(config);
	}

	/**
	 * @see DatabaseConfiguration#getDBFactoryConfigurations(String)
	 */
	public Dictionary[] getDBFactoryConfigurations(String factoryPid)
			throws CommunicationException, Exception {
		
		return observer.getDBServiceFactoryConfigurations(moduleId, factoryPid);
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(30);
	    buffer.append("DatabaseConfigurationImpl[").append(hashCode()).append("]");
		return buffer.toString();
	}
}
