/*
 * Builds the remote software repository service object for a client: a request naming the
 * SoftwareRepository interface gets a SoftwareRepositoryRC bound to the client's user name, any
 * other or null name gets null, and failures surface as ManagementException.
 */
package com.zalnoren.mprm.admin.impl.softrepository.remote;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepository;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Creates the remote software repository service object for a logged user.
 */
public class SoftwareRepositoryFactory implements RemoteServiceFactory {

  private static final String SR_SERVICE = SoftwareRepository.class.getName();
  
  // Override
  public Object createServiceObject(String serviceName,
      RemoteAccessClient rac) throws ManagementException {
    try {
      if (serviceName == null || !serviceName.equals(SR_SERVICE)) {
        return null;
      }
  
      // The user name of the client is passed to the SR service object.
      String un = rac.getUserName();
      // A client with no user name is refused before any remote reference is built.
      if (un == null) {
        throw new ManagementException("[SoftwareRepositoryRemoteFactory] " + 
        													"User not logged!");      
      }
      
      return new SoftwareRepositoryRC(rac, un);
    } catch (Exception ex) {
      // The ManagementException thrown above passes through unchanged, so its message is kept; any
      // other failure is wrapped with its message.
      throw (ex instanceof ManagementException) ? (ManagementException)ex : 
      		new ManagementException("[SoftwareRepositoryRemoteFactory] Error " + 
        		"occured while instantiating the software repository. "
        				+ "Details: " + ex.getMessage());
    }
  }
}
