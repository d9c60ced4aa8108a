/*
 * Carries an int type and the affected Gateway. The types run sequentially from 0 to 7 rather than
 * as single bits, so they are compared for equality rather than combined.
 */
package com.zalnoren.mprm.admin.gateways;

public interface GatewayEvent {

  public static final int GATEWAY_REGISTERED     = 0;
  public static final int GATEWAY_UNREGISTERED   = 1;
  public static final int GATEWAY_CONNECTED      = 2;
  public static final int GATEWAY_DISCONNECTED   = 3;
  public static final int GATEWAY_STATE_SYNCHRONIZED = 4;
  public static final int OPERATION_SCHEDULED    = 5;
  public static final int OPERATION_SUCCEEDED    = 6;
  public static final int OPERATION_FAILED       = 7;
  
  public int getType();

  public Gateway getGateway();

}
