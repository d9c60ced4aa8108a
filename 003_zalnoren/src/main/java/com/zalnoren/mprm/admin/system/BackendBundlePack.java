/*
 * Groups backend bundles into a named, versioned pack with dependencies, an active flag and
 * per-bundle enabling; BackendBundleInventory hands out these packs.
 */
package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

public interface BackendBundlePack 
{
  public String getName();
  
  public String getVersion();
 
  public Dictionary getPackDependencies();

  public boolean isActive();
  
  public void setActive(boolean flag) 
  	throws CommunicationException, Exception;
  
  public BackendBundle[] getBundles()
  	throws CommunicationException, Exception;
  
  public void setBundleEnabled(String id, boolean flag) 
  throws CommunicationException, Exception;
}
