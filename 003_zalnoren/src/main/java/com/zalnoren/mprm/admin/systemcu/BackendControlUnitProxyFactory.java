package com.zalnoren.mprm.admin.systemcu;

import com.zalnoren.mprm.common.ManagementException;

import org.welnetra.services.cup.ControlUnitProxy;
import org.welnetra.services.cup.RemoteControlUnitAdminApplication;

/**
 * Interface that returns a backend control unit proxy that may be used to perform 
 * operation 
 */
public interface BackendControlUnitProxyFactory {
  /**
   * Implementations report any failure to build the proxy as a ManagementException.
   */
  public abstract ControlUnitProxy createBackendControlUnitProxy(RemoteControlUnitAdminApplication cua)
    throws ManagementException;
}
