/*
 * Callback receiving each BundleEvent, registered through GatewayOperations.addBundleListener.
 */
package com.zalnoren.mprm.admin.gateways;

public interface BundleListener {
  
  public void event(BundleEvent event);

}
