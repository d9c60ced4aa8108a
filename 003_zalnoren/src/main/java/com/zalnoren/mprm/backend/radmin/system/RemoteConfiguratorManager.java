/*
 * Extends RemoteObserver with access to RemoteConfigurator instances, host shutdown, and listener
 * registration per event type string such as CONFIG_EVENT_TYPE.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.data.DictionaryInfo;

public interface RemoteConfiguratorManager extends RemoteObserver {

  /**
   * A service event with this type representing a change of the system configuration.
   */
  public static final String CONFIG_EVENT_TYPE = "event.system.config";

  public RemoteConfigurator getConfigurator() throws Exception;
  
  public RemoteConfigurator createConfigurator(DictionaryInfo properties) throws Exception;
  
  public RemoteConfigurator createConfigurator() throws Exception;
  
  public void shutdown() throws Exception;
  
  public void shutdown(String hostId) throws Exception;

  /**
   * Removal takes the same eventType and listener pair as registration. Unlike the other methods,
   * neither declares a checked exception.
   */
  public void addEventListener(String eventType, EventListener listener);
  
  public void removeEventListener(String eventType, EventListener listener);
}
