/*
 * Adds calls that change system configuration to the read queries of RemoteObserver and the node
 * operations of RemoteTreeBrowser. The changes cover management and backend servers, database
 * servers and service configurations, networks and network filters, and system properties. init,
 * apply, release and isActive make up a lifecycle, and their names point to a configuration
 * session. Every method declares throws Exception.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

public interface RemoteConfigurator extends RemoteObserver, RemoteTreeBrowser {

  /**
   * Takes its settings as a DictionaryInfo, the same carrier used by addManagementServer,
   * addBackendServer, testDBServerConnection and setSystemProperties.
   */
  public void init(DictionaryInfo properties) throws Exception;
  
  public void apply() throws Exception;
  
  public void release() throws Exception;
  
  public boolean isActive() throws Exception;

  public void importLastSystemConfiguration() throws Exception;
  
  /**
   * Builds a server from a property dictionary and returns its MSInfo record, while the matching
   * remove calls need only the id string.
   */
  public MSInfo addManagementServer(DictionaryInfo properties) throws Exception;

  public void removeManagementServer(String serverId) throws Exception;

  public void removeManagementServers() throws Exception;
  
  public void updateMSContext(String serverId, String newContext) throws Exception;

  public HostInfo addBackendServer(DictionaryInfo properties) throws Exception;
  
  public void removeBackendServer(String backendId) throws Exception;
  
  /**
   * Both setters return the updated HostInfo, so callers get the new record without querying
   * getBackendServers again.
   */
  public HostInfo setBackendServerRoles(String backendId, String[] roles) throws Exception;
  
  public HostInfo setBackendServerHostURLs(String backendId, String[] hostURLs) throws Exception;
  
  /**
   * Reports its outcome as a boolean, unlike the other add methods, which return a record, a
   * String or nothing.
   */
  public boolean addDBServer(DBServerInfo dbServer) throws Exception;
  
  public void removeDBServer(String dbServerId) throws Exception;
  
  /**
   * One overload tests a server already known by id, and the other tests raw connection
   * properties.
   */
  public void testDBServerConnection(String dbServerId) throws Exception;
  
  public void testDBServerConnection(DictionaryInfo dbProperties) throws Exception;
  
  public DBCatalogueInfo[] getDBServerCatalogue(String dbServerId) throws Exception;
  
  public void setDBServiceConfiguration(DBConfigInfo config) throws Exception;
  
  /**
   * Returns a String, while setDBServiceConfiguration returns nothing. Removal needs both
   * dbServerId and pid.
   */
  public String createDBServiceFactoryConfiguration(DBConfigInfo config) throws Exception;

  public void removeDBServiceConfiguration(String dbServerId, String pid) throws Exception;
  
  public void addNetwork(String name) throws Exception;
  
  public void removeNetwork(String name) throws Exception;
  
  /**
   * Returns a String, and filters are later addressed by a filterId string in the priority and
   * removal calls.
   */
  public String addNetworkFilter(NetworkFilterInfo networkFilter) throws Exception;
  
  public void changeNetworkFilterPriority(String filterId, int priority) throws Exception;
  
  public void removeNetworkFilter(String filterId) throws Exception;
  
  public void setBackendServerNetworkURLs(String backendId, String network, String[] networkAddresses) throws Exception;
  
  public void changeBackendServerNetwork(String backendId, String network) throws Exception;

  public void selectWarningOption(String option, String value) throws Exception;

  public void setSystemProperties(DictionaryInfo properties) throws Exception;

  /**
   * Paired with setInitFileVersion below, with the version held as a String.
   */
  public String getInitFileVersion() throws Exception;

  public void setInitFileVersion(String version) throws Exception;
}
