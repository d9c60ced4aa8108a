/*
 * Declares lookups over database servers, their configuration metadata and service configurations,
 * plus management of drivers keyed by driver class name. Configuration queries take a dbServerId
 * to scope the lookup, and every method may throw any Exception.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.ExtendedDBMTP;

import java.io.InputStream;

public interface DatabaseConfigurationMetaData {

  public DBServerInfo[] getDBServers() throws Exception;

  public String[] getConfigurableDatabases() throws Exception;

  public ExtendedDBMTP[] getDBConfigMetaData(String dbServerId) throws Exception;

  public String[] getPidsOfDBFactoryConfiguration(String dbFactoryPid, String dbServerId) throws Exception;

  public DBConfigInfo getDBServiceConfiguration(String pid, String dbServerId) throws Exception;

  public DBConfigInfo[] getDBServiceFactoryConfigurations(String dbFactoryPid, String dbServerId) throws Exception;

  public String[] getDriverIds() throws Exception;

  public InputStream getDriver(String driverClass) throws Exception;

  /**
   * Uses the same driverClass key as getDriver and removeDriver, and the driver data arrives as a
   * stream.
   */
  public void uploadDriver(String driverClass, InputStream metaTypeData) throws Exception;

  public void removeDriver(String driverClass) throws Exception;
}
