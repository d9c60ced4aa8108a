package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

/**
 * Publicly exposed interface class to control the enabling/disabling of a given bundle.
 */
public interface DeployedBackendBundle extends BackendBundle 
{
  
  /**
   * The state of the bundle on its host. start and stop reach the server, so they can fail.
   */
  public int getState();
  
  public void start()
  	throws CommunicationException, Exception;
  
  public void stop()
  	throws CommunicationException, Exception;
  
  public Dictionary[] getServices()
  	throws CommunicationException, Exception;
}
