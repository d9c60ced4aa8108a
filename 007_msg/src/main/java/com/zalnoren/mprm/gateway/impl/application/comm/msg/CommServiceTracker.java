/*
 * Watches the OSGi registry for CommunicationService instances and passes each one that appears to
 * the proxy, which registers itself on it as a message handler. When a service goes away, the
 * handler is unregistered only if that service is the one the proxy currently holds, so losing
 * some other instance leaves the active registration in place.
 */
package com.zalnoren.mprm.gateway.impl.application.comm.msg;

import com.zalnoren.mprm.net.message.CommunicationService;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * ServiceTracker for CommunicationService.
 */

public class CommServiceTracker extends ServiceTracker {
  
  private final CommunicationProxyMsgImpl proxy;
  
  public CommServiceTracker(CommunicationProxyMsgImpl cUtil) {
    // The proxy's context must already be non-null; start assigns it before it builds this
    // tracker.
    super(cUtil.context, CommunicationService.class.getName(), null);
    this.proxy = cUtil;
  }
  
  public Object addingService(ServiceReference ref) {
    proxy.debug("\n!!!!!!!!!!!!!!!!!! CommunicationService appears");
    CommunicationService commService = (CommunicationService) 
                                         super.context.getService(ref);
    proxy.registerHandler(commService);
    
    // The returned object is what the tracker later hands back as service to removedService.
    return commService;
  }
  
  public void removedService(ServiceReference ref, 
                             Object service) {
    proxy.debug("\n!!!!!!!!!!!!!!!!!! CommunicationService disappears");
    
    CommunicationService commService = (CommunicationService) service;
    if (proxy.commService == commService) {
      proxy.unregisterHandler();
    }
    super.removedService(ref, service);
  }
}
