/*
 * Tracks Connection services and reports each arrival and departure to the proxy. The proxy keeps
 * the latest arrival as its current connection and clears it only when that same connection
 * leaves.
 */
package com.zalnoren.mprm.gateway.impl.application.comm.msg;

import com.zalnoren.mprm.net.message.Connection;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * ServiceTracker for Connection services.
 */

public class ConnectionTracker extends ServiceTracker {
  
  private final CommunicationProxyMsgImpl proxy;
  
  public ConnectionTracker(CommunicationProxyMsgImpl cUtil) {
    // cUtil.context must already be set, so this tracker can only be built after start assigns the
    // context.
    super(cUtil.context, Connection.class.getName(), null);
    this.proxy = cUtil;
  }
  
  public Object addingService(ServiceReference ref) {
    proxy.debug("\n@@@@@@@@@@@@@@@@@@@@@@ Connection appears.");
    
    Connection connection = 
          (Connection) super.context.getService(ref);
    
    proxy.connected(connection);
    
    return connection;
  }
  
  public void removedService (ServiceReference ref,
                              Object service) {
    proxy.debug("\n@@@@@@@@@@@@@@@@@@@@@@ Connection disappears.");
    
    Connection connection = 
          (Connection) service;
    
      // The proxy drops its reference before the service object is released back to the framework.
      proxy.disconnected(connection);
      super.context.ungetService(ref);
  }
}
