/*
 * Gives per-host access, through ConfiguratorManager.getBackendBundleAdmin, to deployed bundles,
 * which add state and start/stop.
 */
package com.zalnoren.mprm.admin.system;

public interface BackendBundleAdmin 
{
  public DeployedBackendBundle[] getBundles() throws CommunicationException, Exception;
  public DeployedBackendBundle getBundle(String id) throws CommunicationException, Exception;
}
