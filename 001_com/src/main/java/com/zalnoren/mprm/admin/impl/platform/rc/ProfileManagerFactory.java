package com.zalnoren.mprm.admin.impl.platform.rc;

import com.zalnoren.mprm.admin.platform.ProfileManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Creates instances of the profile manager remote object.
 * @see	RemoteServiceFactory
 */
public class ProfileManagerFactory implements RemoteServiceFactory {
  /*
   * Name of the remote object class.
   */
  public static final String MAN_CLASS = ProfileManager.class.getName();

/**
 * Constructor of the remote object.
 * This method is invoked by mPRM RAC each time instance of a profile manager remote object should be created.
 * @param	serviceName	the name of a service which instance should be returned.
 * @param rac mPRM remote access client to be passed to the new remote object.
 * @return	the information which MUST implement a management interface
 * @throws	ManagementException	generic mPRM exception
 * @see RemoteServiceFactory#createServiceObject(String, RemoteAccessClient)
 */
  public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
	  // Only the exact class name of ProfileManager is accepted; any other name, null included,
	  // raises ManagementException. Each accepted call builds a new ProfileManagerRC bound to the
	  // given client, so nothing is shared between callers.
	  if (MAN_CLASS.equals(serviceName))
	    return new ProfileManagerRC(rac);
	  else
	    throw new ManagementException("Service Name Incorrect");
  }

}
