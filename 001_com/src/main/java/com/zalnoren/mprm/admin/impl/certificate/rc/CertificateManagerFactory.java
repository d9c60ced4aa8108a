/*
 * Builds a CertificateManagerRC for a RemoteAccessClient when asked for the CertificateManager
 * interface's class name.
 */
package com.zalnoren.mprm.admin.impl.certificate.rc;

import com.zalnoren.mprm.admin.certificate.CertificateManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Creates the remote Certificate Manager for a Remote Access Client.
 */
public class CertificateManagerFactory implements RemoteServiceFactory {

  public static final String MAN_CLASS = CertificateManager.class.getName();
  
  public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
	  // Any other service name is rejected with a ManagementException before a manager is built,
	  // so this factory serves only that one interface.
	  if(!MAN_CLASS.equals(serviceName)) throw new ManagementException("Service Name Incorrect");
    return new CertificateManagerRC(rac);
  }

}
