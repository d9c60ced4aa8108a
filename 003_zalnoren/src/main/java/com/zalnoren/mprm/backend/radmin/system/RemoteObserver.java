/*
 * Declares read queries over system state, management and backend servers, and context ownership.
 * It also has accessors that return the database metadata, bundle admin and network admin
 * interfaces.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.MSInfo;
import com.zalnoren.mprm.data.system.SystemStateInfo;

public interface RemoteObserver {

  public SystemStateInfo getSystemState() throws Exception;
  
  /**
   * Returns a single server id for a context, while the next method returns every matching id as
   * an array.
   */
  public String getStrictContextManagementServerId(String context) throws Exception;
  
  public String[] getContextManagementServerIds(String context) throws Exception;
  
  public MSInfo[] getManagementServers() throws Exception;
  
  public int getBackendServerState(String backendId) throws Exception;
  
  public HostInfo[] getBackendServers() throws Exception;
  
  public String[] unObservedContexts() throws Exception;

  public DatabaseConfigurationMetaData getDBMetaData() throws Exception;
  
  public RemoteBundleAdmin getBundleAdmin() throws Exception;

  public RemoteNetworkAdmin getNetworkAdmin() throws Exception;
}
