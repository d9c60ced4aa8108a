/*
 * Reads database configuration: which databases are configurable, their metadata providers, and
 * their factory configuration pids, configurations and property dictionaries. ManagementServer
 * extends this interface.
 */
package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

public interface DatabaseConfiguration {
  /**
   * Name of Database from the arriving filter Dictionary.
   */
  public static final String DATABASE_NAME = "database.name";

  public String[] getConfigurableDatabases() throws CommunicationException, Exception;

  public DBMetaTypeProviderExtension[] getDBConfigMetaData(String dataBase) 
  throws CommunicationException, Exception;
  
  public String[] getPidsOfDBFactoryConfiguration(String database)
  throws CommunicationException, Exception;
  
  /**
   * Returns a RoleConfig, which is a Dictionary that also reports a scope.
   */
  public RoleConfig getDBConfiguration(String pid) 
  throws CommunicationException, Exception;
  
  public Dictionary[] getDBFactoryConfigurations(String database) 
  throws CommunicationException, Exception;
}
