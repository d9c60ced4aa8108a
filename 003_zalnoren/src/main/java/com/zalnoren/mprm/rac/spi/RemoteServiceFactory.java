/*
 * Declares one hook that builds a service object for a given service name, working over a remote
 * access client.
 */
package com.zalnoren.mprm.rac.spi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

public interface RemoteServiceFactory {

  public static final String SERVICE_NAME = "service.name";

  public Object createServiceObject(String serviceName, RemoteAccessClient rac)
      throws ManagementException;
}
