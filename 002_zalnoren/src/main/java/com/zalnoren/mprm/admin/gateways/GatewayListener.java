/*
 * Callback receiving each GatewayEvent, registered through Control.addGatewayListener.
 */
package com.zalnoren.mprm.admin.gateways;

public interface GatewayListener {
  
  public void gatewayEvent(GatewayEvent event);

}
