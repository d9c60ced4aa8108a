package com.zalnoren.mprm.admin.system;

/**
 * Interface which should be implemented if someone wants to listen for 
 * changes in configuration of Management Server. <br/>
 * Updates when
 * 
 * 1. Internal state:
 *  * Configurator.release() executed successfully. <br/>
 * 
 * 2. Management Server Reports: 
 *  * notifyCompleted() - when configuration complete successfully, the 
 *  returned Management Server's state isn't OFFLINE or ERROR; <br/>
 *  * notifyDamaged() - configuration updated only with specific Management Server's 
 *  notifyDamaged(String, long, String). <br/>
 */
public interface ConfigurationListener {

  /**
   * Notify for changes in configuration.
   */
  public void configurationChanged();
}
