/*
 * Supplies the remote backing for CertificateManagerImpl. The constructor builds a dynamic proxy
 * for CertificateService whose calls are forwarded by method name through a RemoteReference taken
 * from the RemoteAccessClient. The listener hooks subscribe this manager to the
 * "mprm.certificate.event" topic on that client. The base class calls them as its listener list
 * fills and empties, and incoming events then reach the base class's event method.
 */
package com.zalnoren.mprm.admin.impl.certificate.rc;

import com.zalnoren.mprm.admin.impl.certificate.CertificateManagerImpl;
import com.zalnoren.mprm.backend.radmin.certificate.CertificateService;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CertificateManagerRC extends CertificateManagerImpl {

  private RemoteAccessClient rac;

  public CertificateManagerRC(RemoteAccessClient rac)  throws ManagementException {
    this.rac = rac;

	  // Every certService call made by the base class passes through Handler, so the whole
	  // inherited API runs remotely without per-method code.
	  certService = (CertificateService) Proxy.newProxyInstance(CertificateManagerRC.class.getClassLoader(),
			  new Class[]{CertificateService.class},
			  new Handler(rac.getRemoteReference(CertificateService.class.getName(), CertificateService.class)));
  }
  @Override
  public void removeListener() {
    rac.removeEventListener("mprm.certificate.event",this);
  }
  @Override
  public void addListener() throws ManagementException {
    rac.addEventListener("mprm.certificate.event",this);
  }

  private static class Handler implements InvocationHandler{

	  private RemoteReference ref;

	  private Handler(RemoteReference ref){
		  this.ref = ref;
	  }

	  public Object invoke(Object proxy, Method method, Object[] args)
	      throws Throwable{
	    try{
	      // Calls the remote side by method name and parameter types. Reflection passes null args
	      // for no-argument methods, so an empty array is sent instead.
	      return ref.invoke(method.getName(),method.getParameterTypes(),args == null ? new Object[0] : args);
	    } catch (RPCException ex) {
	      // wrap the basic exception unless it is already a ManagementException
	      Exception e = ex.getBasicException();
	      throw e == null ? new ManagementException(ex) : e instanceof ManagementException ? e : new ManagementException(e);
	    }
	  }

  }//:class Handler

}
