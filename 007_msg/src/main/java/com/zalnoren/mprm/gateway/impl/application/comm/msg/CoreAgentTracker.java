/*
 * Tracks ManagementAgentAdmin services. Each arrival is stored by the proxy as its agent and
 * triggers publication of the CommunicationProxy service. A departure of the stored agent
 * withdraws that service and clears the callbacks. Because the proxy keeps only the latest agent,
 * removing an older one changes nothing in the proxy, but the service is still released here.
 */
package com.zalnoren.mprm.gateway.impl.application.comm.msg;

import com.zalnoren.mprm.gateway.agent.ManagementAgentAdmin;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * ServiceTracker for Agent service.
 */

public class CoreAgentTracker extends ServiceTracker {

  private final CommunicationProxyMsgImpl proxy;
  
  public CoreAgentTracker(CommunicationProxyMsgImpl agentUtil) {
    // agentUtil.context must be non-null, so this must run after start assigns the context.
    super(agentUtil.context, 
        ManagementAgentAdmin.class.getName(), 
        null);
    this.proxy = agentUtil;
  }
  
  public Object addingService(ServiceReference ref) {
    proxy.debug("\n######################### ManagementAgentAdmin appears.");

    ManagementAgentAdmin agent = (ManagementAgentAdmin) super.context
        .getService(ref);

    proxy.mprmAgentRegistered(agent);

    return agent;
  }
  
  public void removedService(ServiceReference reference, 
                             Object service) {
    proxy.debug("\n######################### ManagementAgentAdmin disappears.");
    
    ManagementAgentAdmin agent = (ManagementAgentAdmin) service;
    proxy.mprmAgentUnregistered(agent);
    // The service is released only after the proxy has dropped its reference and, if needed,
    // withdrawn the proxy service.
    super.context.ungetService(reference);
  }

}
