/*
 * Runs as the bundle activator, opening three trackers, and as the CommunicationProxy service,
 * which is published once a ManagementAgentAdmin appears and withdrawn when that agent leaves.
 * Tracker callbacks update shared state under this object's monitor and then call notifyAll: the
 * agent, the current connection, the communication service and the handler flag. Each public proxy
 * call first runs connectToMPRM, which finds an open connection or, in explicit-connect mode, asks
 * the agent for one. The call is then delegated to the inherited request methods, which talk over
 * that connection.
 */
package com.zalnoren.mprm.gateway.impl.application.comm.msg;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.gateway.agent.ManagementAgentAdmin;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;
import com.zalnoren.mprm.gateway.appagent.communication.CommunicationProxy;
import com.zalnoren.mprm.net.message.CommunicationService;
import com.zalnoren.mprm.net.message.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/*
 * Implementation for CommunicationProxy service.
 */

public class CommunicationProxyMsgImpl extends MessageHandlerImpl
                                       implements CommunicationProxy,
                                                  BundleActivator {

  private static final String EXPLICIT_CONNECT =
    "mprm.explicit.connect";
  /**
   * Read once at class load. Any value other than "true" (case-insensitive) leaves the mode off,
   * and the connection then comes only from a tracked Connection service.
   */
  private static final boolean EXPLICIT_CONNECT_MODE = 
    Boolean.valueOf(System.getProperty(EXPLICIT_CONNECT, "false")).booleanValue();
     
  /**
   * These are the types the handler registers for, and they match the branches in processMessage.
   */
  protected static final String[] MSG_TYPES = new String[] {
    "appsagent.ApplicationInfo",
    "appsagent.ApplicationRemoved",
    "appsagent.ApplicationError"};
  
  protected BundleContext context;
  protected ManagementAgentAdmin mprmAgent;
  
  protected CommunicationService commService;
  private CoreAgentTracker mprmAgentTracker;
  private ConnectionTracker connTracker;
  private CommServiceTracker commSrvTracker;

  private ServiceRegistration reg = null;
  /**
   * True while this object is registered with commService. It prevents a second registration and
   * gates unregistering.
   */
  private boolean regHandler;
  
  /*
   * BundleActivator implementation.
   */
  
  public void start(BundleContext context) {
    // The context is assigned before the trackers are built because each tracker's constructor
    // reads it. Holding the monitor makes callbacks arriving on other threads wait until all three
    // trackers exist.
    synchronized (this) {
      this.context = context;
  
      mprmAgentTracker = new CoreAgentTracker(this);
      commSrvTracker = new CommServiceTracker(this);
      connTracker = new ConnectionTracker(this);
  
      mprmAgentTracker.open();
      commSrvTracker.open();
      connTracker.open();
    }
  }

  /**
   * The handler and the proxy service are removed first, then the trackers are closed. Removal
   * callbacks fired by close find reg already null, so the service is not unregistered twice.
   */
  public void stop(BundleContext context) {
    // Unregister message handler
    unregisterHandler();
    
    ServiceRegistration toUnreg;
    synchronized (this) {
      // reg is taken and nulled under the lock and unregistered outside it, the same pattern
      // mprmAgentUnregistered uses, so only one caller ever unregisters a given registration.
      toUnreg = reg;
      reg = null;
    }
    if (toUnreg != null) {
      // Unregister management service
      toUnreg.unregister();
    }
    
    // Close trackers
    if (mprmAgentTracker != null) {
      mprmAgentTracker.close();
      mprmAgentTracker = null;
    }
    
    if (commSrvTracker != null) {
      commSrvTracker.close();
      commSrvTracker = null;
    }
    
    if (connTracker != null) {
      connTracker.close();
      connTracker = null;
    }
  }
  
  /*
   * CommunicationProxy implementation.
   */
  public ApplicationInfo[] getApplications(String filter)
      throws ApplicationManagementException {
    debug("#################### getApplications : " + filter);

    // Connect to mPRM
    connectToMPRM();

    return super.processApplications(filter);
  }
  
  public ApplicationInfo getApplication(String serviceID)
      throws ApplicationManagementException {
    debug("#################### getApplication : " + serviceID);

    // Connect to mPRM
    connectToMPRM();

    ApplicationInfo result = null;
    // A null serviceID skips the request and yields null, but only after the connection check, so
    // a missing connection still throws.
    if (serviceID != null) {
      result = super.processApplication(serviceID);
    }
    return result;
  }
  
  public InputStream getStream(String serviceID, String url)
      throws ApplicationManagementException {
    debug("#################### getStream : " + serviceID + " - " +url);
    
    // Connect to mPRM
    connectToMPRM();
    
    // The last argument is sent as the resource kind: 1 here, 2 for resource streams and 3 for the
    // icon, whose url is null.
    return super.getStream(serviceID, url, 1);
  }
  
  public InputStream getResourceStream(String serviceID, String url)
    throws ApplicationManagementException {
    debug("#################### getStream : " + serviceID + " - " +url);
    
    // Connect to mPRM
    connectToMPRM();
    
    return super.getStream(serviceID, url, 2);
  }
  
  public InputStream getApplcationIcon(String serviceID)
    throws ApplicationManagementException {
    debug("#################### getApplcationIcon : " + serviceID);
    
    // Connect to mPRM
    connectToMPRM();
    
    return super.getStream(serviceID, null, 3);
  }

  public Properties getAggregatorCatalog()
                                      throws ApplicationManagementException {
    debug("#################### getAggregatorCatalog");
    
    // Connect to mPRM
    connectToMPRM();

    return super.processCatalog();
  }

  public void applicationStateChanged(String serviceID, boolean installed) {
    debug("#################### applicationStateChanged");
    
    // A failed connection check is only logged and swallowed, so callers never see an error from
    // this method.
    try {
      // Connect to mPRM
      connectToMPRM();
      
      super.processChangedState(serviceID, installed);
    } catch (ApplicationManagementException e) {
      debug(e);
    }
  }

  public boolean hasEvents() {
    return true;
  }
  
  /*
   * Private Implementation.
   */
  
  private void connectToMPRM() 
                          throws ApplicationManagementException {
    synchronized (this) {
      // Nothing happens when an open connection already exists. Otherwise the agent must be
      // present even in the default mode, or error 8205 is thrown.
      if ((super.connection == null) || super.connection.isClosed()) {
        // Check for mPRM Connection Agent Service
        if (mprmAgent == null) {
          throw new ApplicationManagementException(
                                  8205,
                                  "mPRM Connection Agent is not available.");
        }
  
        if(EXPLICIT_CONNECT_MODE){
	        // Establish connection to Control Center
	        try {
	          // In explicit mode the result of connectSync replaces the field directly. In the
	          // default mode only connected() sets it.
	          super.connection = mprmAgent.connectSync();
	        } catch (IOException io) {
	          throw new ApplicationManagementException(
	                                  8201,
	                                  io);
	        }
        }
        // This is rechecked after the optional connect, so in the default mode with no open
        // tracked connection the method always throws 8201.
        if ((super.connection == null) || super.connection.isClosed()) {
          throw new ApplicationManagementException(
                                  8201,
                                  "Could not establish connection to the mPRM.");
        }
      }
    }
  }

  /*
   * Tracker callbacks.
   */
  
  protected void connected(Connection conn) {
    synchronized (this) {
      // The newest arriving connection always replaces the previous one.
      super.connection = conn;
      this.notifyAll();
    }
  }
  
  protected void disconnected(Connection conn) {
    synchronized (this) {
      // The field is cleared only if the departing connection is the current one, so an older
      // connection leaving does not drop a newer one.
      if (super.connection == conn) {
        super.connection = null;
      }
      this.notifyAll();
    }
  }

  protected void unregisterHandler() {
    synchronized (this) {
      if (regHandler && (commService != null)) {
        commService.unregisterMessageHandler(this);
        commService = null;
        regHandler = false;
      }
      this.notifyAll();
    }
  }

  protected void registerHandler(CommunicationService cService) {
    synchronized (this) {
      // commService is replaced before the flag check. If a handler is already registered, a newly
      // arriving service becomes the held reference without a registerMessageHandler call.
      commService = cService;
      if (!regHandler && (commService != null)) {
        commService.registerMessageHandler(this, MSG_TYPES);
        regHandler = true;
      }
      this.notifyAll();
    }
  }
  
  protected void mprmAgentRegistered(ManagementAgentAdmin agent) {
    synchronized (this) {
      // Save Connection Agent
      this.mprmAgent = agent;
      
      // Register management service
      if (reg == null) {
        // The proxy service is registered once. A later agent replaces mprmAgent but keeps the
        // existing registration.
        reg = context.registerService(CommunicationProxy.class.getName(),
                                      this, null);
      }
      
      this.notifyAll();
    }
  }

  protected void mprmAgentUnregistered(ManagementAgentAdmin agent) {
    ServiceRegistration toUnreg = null;
    synchronized (this) {
      // Check if Connection Agent is available
      if (agent == mprmAgent) {
          // Remove reference to Connection Agent
          mprmAgent = null;
          // The registration is taken under the lock and unregistered after the lock is released,
          // the same way stop does it.
          if (reg != null) {
            toUnreg = reg;
            reg = null;
          }
          // All registered callbacks are dropped, so clients must call setCommunicationCallback
          // again once a new agent appears.
          super.clear();
      }
      this.notifyAll();
    }
    
    if (toUnreg != null) {
      // Unregister management service
      toUnreg.unregister();
    }
  }
  
}
