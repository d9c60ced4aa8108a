package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mbs.framework.resman.ResourceManager;
import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementEvent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;
import com.zalnoren.mprm.gateway.appagent.ServiceApplication;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Dictionary;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Represent service application inside of the mPRM Gateway.
 *
 */
public class ServiceApplicationImpl implements ServiceApplication, Runnable {

  /** Service application could not be found on the repository.*/
  private static final int SERVICE_DELETED = -1;
  
  /** Action constants. **/
  private static final int ACTION_INSTALL = 1;
  private static final int ACTION_START = 2;
  private static final int ACTION_STOP = 3;
  private static final int ACTION_UNINSTALL = 4;
  private static final int ACTION_UPDATE = 5;
  
  /** The current runtime state of the service application. **/
  private int runtimeState;

  /** Downloaded bytes of the service. **/
  private int downloaded = 0;
  
  /** Bytes to be downloaded for installation. **/
  private int totalBytes = 1;

  /** Last time download progress event was send. **/
  private long lastEventSend = 0;

  /** Contains requested actions for this application. **/
  private Vector asyncActionsQueue = new Vector();

  /** Indicates if there is an action in progress. **/
  private boolean asyncActionInProgress = false;
  
  /** Indicates if there is an action in progress called with synchronous api. **/
  private boolean syncActionInProgress = false;

  /** Holds information about the service application. **/
  protected ServiceApplicationInfoImpl saInfo;

  public ServiceApplicationImpl(ApplicationManagementAgentImpl amAgent, ExternalizableAppInfo appinfo, int runtimeState) {
    saInfo = new ServiceApplicationInfoImpl(amAgent, appinfo);
    this.runtimeState = runtimeState;

    setApplicationInfo(appinfo);
  }

  /**
   * A negative requested state, including SERVICE_DELETED, is reset to 0 when the info is set.
   */
  private void setApplicationInfo(ExternalizableAppInfo appinfo) {
    saInfo.service = appinfo;
    
    // set service requested state when it' s first creation
    if(appinfo.requestedState < 0){
      appinfo.requestedState = SERVICE_INFO;
    }
  }

  /**
   * Retrieves service application install progress percents.
   * 
   * @return an int specifying the percent completion
   *         of the service application installation or
   *         -1 if not in installation progress state.
   */
  public synchronized int getInstallProgess() {
    // Once startDownload has fired (lastEventSend > 0) and nothing has arrived yet, this reports 0
    // instead of -1. For example, 250 of 1000 bytes yields 25.
    if (lastEventSend > 0 && downloaded <= 0) return (int)(0 / (double)totalBytes * 100);
    if (downloaded <= 0) return -1;
    
    return (int) ((downloaded + 0.0) / totalBytes * 100);
  }

  /**
   * Sets the total bytes to be downloaded for the application installation.
   */
  private synchronized void prepareForInstallProgress() {
    ClientBundleInfo[] bundleParts = ((ApplicationInfo) saInfo.service).getBundles();

    // The total is rebuilt from the bundle sizes on every install, so counters from an earlier run
    // are never reused.
    totalBytes = 0;
    for (int i = 0; i < bundleParts.length; i++) {
      totalBytes += bundleParts[i].getSize();
    }
    // Keeps the divisor in getInstallProgess non-zero when the bundles report no size.
    if (totalBytes == 0) totalBytes = 1;

    downloaded = 0;
    lastEventSend = 0;
  }

  private synchronized void prepareForUpdateProgress(Vector added, Vector updated) {
    totalBytes = 0;

    for (int i = 0; i < added.size(); i++) {
      ClientBundleInfo bundleInfo = (ClientBundleInfo)added.elementAt(i);
      totalBytes += bundleInfo.getSize();
    }

    for (int i = 0; i < updated.size(); i++) {
      ClientBundleInfo bundleInfo = (ClientBundleInfo)updated.elementAt(i);
      totalBytes += bundleInfo.getSize();
    }
    if (totalBytes == 0) totalBytes = 1;

    downloaded = 0;
    lastEventSend = 0;
  }

  private synchronized void startDownload() {
    // Fires the initial status event only before any bytes are counted, so a repeated call after
    // progress started is silent.
    if(downloaded == 0) {
      // installation status changed
      fireEvent(ApplicationManagementEvent.INSTALLATION_STATUS_CHANGED);
      lastEventSend = System.currentTimeMillis();
    }
  }

  synchronized void updateDownloadProgress(int curProgress) {
    downloaded += curProgress;
    long ctm = System.currentTimeMillis();
    // Progress events are throttled to one per 500 ms. The first chunk always fires, and reaching
    // exactly totalBytes forces a final event so the last value is not dropped.
    if ((lastEventSend == 0) || (ctm - lastEventSend >= 500)) {
      ApplicationManagementAgentImpl.debug(" [sendEvent] INSTALLATION_STATUS_CHANGED ");
      
      fireEvent(ApplicationManagementEvent.INSTALLATION_STATUS_CHANGED);
      lastEventSend = ctm;
    } else if (downloaded == totalBytes) { 
      fireEvent(ApplicationManagementEvent.INSTALLATION_STATUS_CHANGED);
      lastEventSend = ctm;
    }
  }

  synchronized void endDownload() {
    // lastEventSend is cleared only when the byte count matches exactly; otherwise it keeps its
    // last timestamp.
    if(downloaded == totalBytes) {
      lastEventSend = 0;
    }
  }

  /* -------------------- metods from ServiceApplication interface ---------------------- */

  /**
   * Asynchronous install operation - the operation will be executed in a
   * parallel thread. If this method is called while an operation is 
   * scheduled or in progress, the requested action will be appended to
   * the queue holding the other actions, which will be invoked
   * once the operation thread is free.
   * 
   * @throws IllegalStateException - if the service application has been
   * removed from the repository.
   */
  public void install() throws IllegalStateException {
    // The action is scheduled with this code's own permissions. An IllegalStateException from
    // scheduleAction reaches the caller unchanged.
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        scheduleAction(ACTION_INSTALL);
        return null;
      }
    });
  }

  /**
   * Asynchronous uninstall operation - the operation will be executed in a
   * parallel thread. If this method is called while an operation is 
   * scheduled or in progress, the requested action will be appended to
   * the queue holding the other actions, which will be invoked
   * once the operation thread is free.
   * 
   * @throws IllegalStateException - if the service application has been
   * removed from the repository.
   */
  public void uninstall() throws IllegalStateException {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        scheduleAction(ACTION_UNINSTALL);
        return null;
      }
    });
  }

  /**
   * Asynchronous start operation - the operation will be executed in a
   * parallel thread. If this method is called while an operation is 
   * scheduled or in progress, the requested action will be appended to
   * the queue holding the other actions, which will be invoked
   * once the operation thread is free.
   * 
   * @throws IllegalStateException - if the service application has been
   * removed from the repository.
   */
  public void start() throws IllegalStateException {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        scheduleAction(ACTION_START);
        return null;
      }
    });
  }

  /**
   * Asynchronous stop operation - the operation will be executed in a
   * parallel thread. If this method is called while an operation is 
   * scheduled or in progress, the requested action will be appended to
   * the queue holding the other actions, which will be invoked
   * once the operation thread is free.
   * 
   * @throws IllegalStateException - if the service application has been
   * removed from the repository.
   */
  public void stop() throws IllegalStateException {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        scheduleAction(ACTION_STOP);
        return null;
      }
    });
  }

  /**
   * Asynchronous update operation - the operation will be executed in a
   * parallel thread. If this method is called while an operation is 
   * scheduled or in progress, the requested action will be appended to
   * the queue holding the other actions, which will be invoked
   * once the operation thread is free.
   * 
   * @throws IllegalStateException - if the service application has been
   * removed from the repository.
   */
  public void update() throws IllegalStateException {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        scheduleAction(ACTION_UPDATE);
        return null;
      }
    });
  }

  /**
   * Performs an install operation of this service application.
   * When called synchronously and this method returns without an exception,
   * the installation of the application will have successfully finished.
   * Depending on arteFact's type, it may require downloading of the artifact
   * bytes from the Repository and can be a long term operation.
   * In synchronous mode this method blocks the calling thread until the
   * installation is completed (the application is installed or an exception is thrown).
   * If another operation is in progress, this method will wait until
   * the operation of the other thread is completed.
   * 
   * @param sync - if true the operation is performed in the calling thread, 
   *               if false - it is scheduled asynchronously.
   *                
   * @throws ApplicationManagementException - in the case any install or deploy 
   *                                          operation fails.
   */
  public void install(boolean sync) throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("\n\n [installSync] install - " + sync);
    if(sync){
      try {
        // The action throws only ApplicationManagementException as a checked exception, so the
        // cast in the catch holds. The lock is always released in finally, even when the operation
        // fails.
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws ApplicationManagementException {
            lockForSyncAction();
            try {
              executeInstall();
            } finally {
              unlockAfterSyncAction();
            }
            return null;
          }
        });
      } catch (PrivilegedActionException e) {
        throw (ApplicationManagementException)e.getException();
      }
    } else {
      install();
    }
  }

  /**
   * Performs a start operation of this service application.
   * When called synchronously and this method returns without an exception,
   * the start operation will have successfully finished.
   * <p>
   * Depending on arteFact's type, it may require downloading of the artifact
   * bytes from the Repository to reinstall missing bundles and / or a long
   * term operation.
   * <p>
   * In synchronous mode this method blocks the calling thread until the
   * operation is completed (the application is started or an exception is thrown).
   * 
   * @param sync - if true the operation is performed in the calling thread, 
   *               if false - it is scheduled asynchronously.
   *                
   * @throws ApplicationManagementException - if any operation fails.
   */
  public void start(boolean sync) throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("\n\n [startSync] start - " + sync);
    if(sync){
      try {
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws ApplicationManagementException {
            lockForSyncAction();
            try {
              executeStart();
            } finally {
              unlockAfterSyncAction();
            }
            return null;
          }
        });
      } catch (PrivilegedActionException e) {
        throw (ApplicationManagementException)e.getException();
      }
    } else {
      start();
    }
  }

  /**
   * Performs a stop operation of this service application.
   * When called synchronously and this method returns without an exception,
   * the stop operation will have successfully finished.
   * <p>
   * In synchronous mode this method blocks the calling thread until the
   * operation is completed (the application is stopped successfully or an
   * exception is thrown).
   * 
   * @param sync - if true the operation is performed in the calling thread, 
   *               if false - it is scheduled asynchronously.
   *                
   * @throws ApplicationManagementException - if any operation fails.
   */
  public void stop(boolean sync) throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("\n\n [stopSync] start - " + sync);
    if(sync){
      try {
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws ApplicationManagementException {
            lockForSyncAction();
            try {
              executeStop();
            } finally {     
              unlockAfterSyncAction();
            }
            return null;
          }
        });
      } catch (PrivilegedActionException e) {
        throw (ApplicationManagementException)e.getException();
      }
    } else {
      stop();
    }
  }

  /**
   * Performs an uninstall operation of this service application.
   * When called synchronously and this method returns, the uninstallation
   * operations will have successfully finished.
   * 
   * @param sync - if true the operation is performed in the calling thread, 
   *               if false - it is scheduled asynchronously.
   * @throws ApplicationManagementException - if any operation fails.
   */
  public void uninstall(boolean sync) throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("\n\n [uninstallSync] uninstall - " + sync);
    if(sync){
      try {
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws ApplicationManagementException {
            lockForSyncAction();
            try {
              executeUninstall();
            } finally {     
              unlockAfterSyncAction();
            }
            return null;
          }
        });
      } catch (PrivilegedActionException e) {
        throw (ApplicationManagementException)e.getException();
      }
    } else {
      uninstall();
    }
  }

  /**
   * Performs an update operation of this service application.
   * When called synchronously and this method returns without an exception,
   * the application will have successfully updated to the new available version.
   *<p>
   * Depending on arteFact's type, it may require downloading of the artifact
   * bytes from the Repository and can be a long term operation.
   * <p>
   * In synchronous mode this method blocks the calling thread until the
   * update is completed (the update operation succeed or an exception is thrown).
   * 
   * @param sync - if true the operation is performed in the calling thread, 
   *               if false - it is scheduled asynchronously.
   * @throws ApplicationManagementException - in the case any operation fails.
   */
  public void update(boolean sync) throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("\n\n [updateSync] update - " + sync);
    if(sync){
      try {
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws ApplicationManagementException {
            lockForSyncAction();
            try {
              ApplicationManagementAgentImpl.debug(" [updateSync] requestedState - " + getRequestedState());
              // The plugins for the current bundles are checked before the update runs.
              saInfo.agent.checkPluginsFor(getClientBundles());
              executeUpdate();
            } finally {     
              unlockAfterSyncAction();
            }
            return null;
          }
        });
      } catch (PrivilegedActionException e) {
        throw (ApplicationManagementException)e.getException();
      }
    } else {
      update();
    }
  }

  /**
   * Returns true if application runtime state is either INSTALLED or STARTED.
   * 
   * @return true - if application state is either INSTALLED or STARTED, false otherwise.
   */
  public synchronized boolean isInstalled() {
    // States 3 and 2 both count as installed.
    return (runtimeState == SERVICE_STARTED || runtimeState == SERVICE_INSTALLED);
  }

  /**
   * Returns true if application state is STARTED.
   * 
   * @return true - if application state is STARTED, false otherwise.
   */
  public synchronized boolean isStarted() {
    return (runtimeState == SERVICE_STARTED);
  }
  
  /**
   * Returns current state of the application .
   * The returned value is one of the followingn:
   * <ul>
   * <li> UNINSTALLED - Artifact is not installed into the Client.</li>
   * <li> INSTALLED - Artifact is installed into the Client, but not started.</li>
   * <li> STARTED - Artifact is started and works normally.</li>
   * </ul>
   * 
   * @return The current state of the Application.
   * @see ServiceApplication#getRequestedState()
   */
  public synchronized int getState(){
    return runtimeState;
  }
  
  /**
   * Returns mPRM Agent's requested state of the application.
   * The returned value is one of the following:
   * <ul>
   * <li> UNINSTALLED - request for uninstalling service application on the Client.</li>
   * <li> INSTALLED - request for installing/stopping service application on the Client.</li>
   * <li> STARTED - request for starting service application on the Client.</li>
   * </ul>
   * 
   * @return The requested state of the Application.
   * @see ServiceApplication#getState()
   */
  public synchronized int getRequestedState(){
    return saInfo.service.requestedState;
  }
  
  public Properties getProperties() {
    return saInfo.getProperties();
  }

  public String getName() {
    return saInfo.getName();
  }

  public String getServiceID() {
    return saInfo.getServiceID();
  }

  public String getDescription() {
    return saInfo.getDescription();
  }

  public String getVersion() {
    return saInfo.getVersion();
  }

  public InputStream getIcon() throws IOException {
    return saInfo.getIcon();
  }

  public Dictionary getResources() {
    return saInfo.getResources();
  }
  
  public InputStream getResourceAsStream(String resourcePath) throws IOException {
    return saInfo.getResourceAsStream(resourcePath);
  }

  public InputStream getResourceAsStream(String resourcePath, Locale locale) throws IOException {
    return saInfo.getResourceAsStream(resourcePath, locale);
  }
  
  public String[] getResourcesNames(){
    return saInfo.getResourcesNames();
  }

  public String[] getBundleLocations() {
    return saInfo.getBundleLocations();
  }  

  /* -------------------- auxiliary methods ---------------------- */

  protected ClientBundleInfo[] getClientBundles() {
    return ((ApplicationInfo)saInfo.service).getBundles();
  }

  protected void fireErrorEvent(Exception ex) {
    saInfo.agent.fireErrorEvent(this, ex);
  }

  protected void unsetUpdateFlags() {
    synchronized (this) {
      saInfo.updateAvailable = false;
      saInfo.updateVersion = null;
    }
  }

  /**
   * The entry is kept while the application is installed and not requested as uninstalled, or
   * while any operation runs. Marking SERVICE_DELETED under the lock makes later scheduleAction
   * and lockForSyncAction calls fail. Removal and the event happen outside the lock.
   */
  protected void applicationDissapeared() {
    synchronized (this) {
      if ((getState() > SERVICE_INFO && getRequestedState() != SERVICE_INFO) || 
          syncActionInProgress || asyncActionInProgress) {
        // The application is still in use or an operation is in progress
        return;
      }
      saInfo.service.requestedState = SERVICE_DELETED;
    }
    saInfo.agent.removeServiceInfo(getServiceID());
    // application deleted
    fireEvent(ApplicationManagementEvent.APPLICATION_DISAPPEARED);
  }

  protected synchronized void processChangeStateEvent() {
    // Ignored while an operation runs, because both unlockAfterSyncAction and executeAction call
    // syncState afterwards.
    if(syncActionInProgress || asyncActionInProgress) {
      return;
    }
    syncState();
  }

  protected synchronized void syncState() {
    ApplicationManagementAgentImpl.debug(" [syncState] " + getName() + " - requestedState -> " + getRequestedState());
    ApplicationManagementAgentImpl.debug(" [syncState] " + getName() + " - current runtime state -> " + runtimeState);
    
    // A deleted application keeps its last runtime state and fires no events.
    if (getRequestedState() == SERVICE_DELETED) {
      return;
    }
    int rState = saInfo.agent.getRuntimeState(saInfo.service);
    ApplicationManagementAgentImpl.debug(" [syncState] " + getName() + " - real runtime state -> " + rState);
    int prevState = -1;
    if (runtimeState != rState) {
      prevState = runtimeState;
    }
    // Walks through every state between the old and new runtime state and fires one event per
    // step, skipping state 1. For example, going from 0 to 3 fires the events for 2 and then 3.
    // Going from 3 to 0 fires the event for 2 and then for 0.
    if (prevState != -1) {
      runtimeState = rState;
      if (prevState < rState) {
        for (int i = prevState + 1; i <= rState; i++) {
          if (i != 1) {
            sendEvent(i, prevState);
          }
        }
      } else if (prevState > rState) {
        for (int i = prevState - 1; i >= rState; i--) {
          if (i != 1) {
            sendEvent(i, prevState);
          }
        }
      }
    }
  }

  private void sendEvent(int newState, int prevState) {
    synchronized (this) {
      ApplicationManagementAgentImpl.debug(" [sendEvent] event -> From state: " + prevState + " to state: " + newState);
      switch(newState) {
      // prevState is the state before the whole transition, not the previous step. So a 3→0 walk
      // reports state 2 as stopped (5), while a 0→3 walk reports it as installed (3).
      case SERVICE_INSTALLED:
        if(prevState == SERVICE_STARTED) {
          ApplicationManagementAgentImpl.debug(" [sendEvent] APPLICATION_STOPPED ");
          
          fireEvent(ApplicationManagementEvent.APPLICATION_STOPPED);
        } else {
          ApplicationManagementAgentImpl.debug(" [sendEvent] APPLICATION_INSTALLED ");

          fireEvent(ApplicationManagementEvent.APPLICATION_INSTALLED);
        }
        break;
      case SERVICE_STARTED:
        ApplicationManagementAgentImpl.debug(" [sendEvent] APPLICATION_STARTED ");
        
        fireEvent(ApplicationManagementEvent.APPLICATION_STARTED);
        break;
      // Every state other than 2 and 3 lands here, including 0 and any lower value, and is
      // reported as uninstalled (6).
      default:
        ApplicationManagementAgentImpl.debug(" [sendEvent] APPLICATION_UNINSTALLED ");
        
        fireEvent(ApplicationManagementEvent.APPLICATION_UNINSTALLED);
      }
    }
  }  

  /**
   * Waits while any other synchronous or queued operation holds the application. The 1 second
   * timeout makes the loop recheck the deleted state even if no notifyAll arrives. Error 8804 is
   * thrown once the application is marked SERVICE_DELETED.
   */
  private synchronized void lockForSyncAction() throws ApplicationManagementException {
    while(true){
      if(getRequestedState() == SERVICE_DELETED) {
        throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_DELETED,
                                                 getName() + " service application has been already deleted.");
      }
      if(asyncActionInProgress || syncActionInProgress) {
        try {
          wait(1000);
        } catch(InterruptedException ex) {
          ApplicationManagementAgentImpl.debug(ex);
        }
        continue;
      }
      syncActionInProgress = true;
      return;
    }
  }

  /**
   * The runtime state is synced before waking waiters, so the next operation starts from the real
   * state. notifyAll wakes both waiting synchronous callers and a worker blocked in run().
   */
  private synchronized void unlockAfterSyncAction() {
    syncActionInProgress = false;

    syncState();

    notifyAll();
  }

  /**
   * Only the first action of a burst starts a worker through the agent. Later ones are appended
   * and drained by that worker in FIFO order.
   */
  private synchronized void scheduleAction(int action) {
    if(getRequestedState() == SERVICE_DELETED) {
      throw new IllegalStateException(getName() + " service application has been already deleted.");
    }

    ApplicationManagementAgentImpl.debug("[scheduleAction] " + getName() + ": action" +
        " : " + action + ", actionInProgress : " + asyncActionInProgress);

    asyncActionsQueue.addElement(Integer.valueOf(String.valueOf(action)));
    
    if(!asyncActionInProgress) {
      asyncActionInProgress = true;
      saInfo.agent.execute(this);
    }
  }

  public void run() {
    // The empty check and the clearing of asyncActionInProgress happen under the same lock that
    // scheduleAction takes. So a concurrent scheduleAction either sees the flag still true and its
    // action gets drained here, or sees it false and starts a new worker.
    while(true) {
      int action;
      synchronized(this) {
        if(asyncActionsQueue.isEmpty()) {
          asyncActionInProgress = false;

          notifyAll();

          return;
        }
        // A synchronous operation owns the application while this loop waits. The untimed wait
        // relies on the notifyAll in unlockAfterSyncAction.
        while (syncActionInProgress){
          try {
            wait();
          } catch(InterruptedException ex) {}  
        } 
        action = ((Integer)asyncActionsQueue.elementAt(0)).intValue();
        asyncActionsQueue.removeElementAt(0);
      }
      // Runs outside the lock so that getters and new scheduleAction calls are not blocked during
      // a long install or download.
      executeAction(action);
    }
  }
  
  private void executeAction(int action) {
    ApplicationManagementAgentImpl.debug("[executeAction] " + getName() + " : " + action);

    // Failures of queued actions are only logged here; they were already reported through
    // fireErrorEvent in processOperationException. syncState is skipped when the action throws.
    try {
      switch(action) {
      case ACTION_INSTALL:
        executeInstall();
        break;
      case ACTION_START:
        executeStart();
        break;
      case ACTION_STOP:
        executeStop();
        break;
      case ACTION_UNINSTALL:
        executeUninstall();
        break;
      case ACTION_UPDATE:
        executeUpdate();
        break;
      }

      syncState();
    } catch(Throwable ex) {
      ApplicationManagementAgentImpl.debug(ex);
    }
  }

  private void executeInstall() throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("[executeInstall] " + getName());
    
    fireEvent(ApplicationManagementEvent.BEGIN_INSTALLING);
    try {
      // Already installed or started: nothing is installed, and only the persisted requested state
      // is made to match.
      if(runtimeState > SERVICE_INFO) {
        if(getRequestedState() != runtimeState) {
          storeRequestedState(runtimeState);
        }
      } else {
        // Progress counters are reset before the first status event so getInstallProgess starts
        // from 0.
        prepareForInstallProgress();
        startDownload();

        saInfo.agent.btpluginTracker.installService(this);

        // mark the service as installed in the AM Agent persistence
        storeRequestedState(SERVICE_INSTALLED);
        saInfo.agent.applicationStateChanged(getServiceID(), true);
      }
      updateOperationTargetRuntimeState(SERVICE_INSTALLED, ApplicationManagementEvent.APPLICATION_INSTALLED);
    } catch(ApplicationManagementException ex) {
      throw processOperationException(ex);
    }
  }

  private void executeUninstall() throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("[executeUninstall] " + getName());

    // A started application is stopped first, and a stop failure aborts the uninstall.
    if(runtimeState == SERVICE_STARTED) {
      executeStop();
    }

    fireEvent(ApplicationManagementEvent.BEGIN_UNINSTALLING);
    try {
      if(runtimeState == SERVICE_INFO) {
        if(getRequestedState() != runtimeState) {
          storeRequestedState(runtimeState);
        }
      } else {
        saInfo.agent.btpluginTracker.uninstallService(this);

        // mark the service as uninstalled in the AM Agent persistence
        storeRequestedState(SERVICE_INFO);
      }

      updateOperationTargetRuntimeState(SERVICE_INFO, ApplicationManagementEvent.APPLICATION_UNINSTALLED);

      saInfo.agent.applicationStateChanged(getServiceID(), false);
    } catch(ApplicationManagementException ex) {
      throw processOperationException(ex);
    }
  }

  private void executeStart() throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("[executeStart] " + getName());

    // An uninstalled application is installed first. An install failure propagates before the
    // start event is fired.
    if(runtimeState == SERVICE_INFO) {
      executeInstall();
    }

    fireEvent(ApplicationManagementEvent.BEGIN_STARTING);
    try {
      if(runtimeState == SERVICE_STARTED) {
        if(getRequestedState() != runtimeState) {
          storeRequestedState(runtimeState);
        }
      } else {
        saInfo.agent.btpluginTracker.startService(this);

        // mark the service as started in the AM Agent persistence
        storeRequestedState(SERVICE_STARTED);
      }

      updateOperationTargetRuntimeState(SERVICE_STARTED, ApplicationManagementEvent.APPLICATION_STARTED);
    } catch(ApplicationManagementException ex) {
      throw processOperationException(ex);
    }
  }

  private void executeStop() throws ApplicationManagementException {
    ApplicationManagementAgentImpl.debug("[executeStop] " + getName());

    fireEvent(ApplicationManagementEvent.BEGIN_STOPPING);
    try {
      // Below state 3 there is nothing to stop, so only the requested state is aligned.
      if(runtimeState < SERVICE_STARTED) {
        if(getRequestedState() != runtimeState) {
          storeRequestedState(runtimeState);
        }
      } else {
        saInfo.agent.btpluginTracker.stopService(this);

        // mark the service as stopped in the AM Agent persistence
        storeRequestedState(SERVICE_INSTALLED);
      }

      updateOperationTargetRuntimeState(SERVICE_INSTALLED, ApplicationManagementEvent.APPLICATION_STOPPED);
    } catch(ApplicationManagementException ex) {
      throw processOperationException(ex);
    }
  }

  private void executeUpdate() throws ApplicationManagementException {
    // Error 8803 is thrown when the repository no longer returns this application.
    ApplicationInfo newAppInfo = saInfo.agent.getCommunicationProxy().getApplication(getServiceID());

    if(newAppInfo == null) {
      throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_DOES_NOT_EXIST, 
                                               "Service application '" + getServiceID()
                                               + "' is not longer available in the mPRM Repository.");
    }

    executeUpdate(newAppInfo, true);
  }

  /**
   * @param updatedAppInfo - The new application, which will be compared with the
   *                         old one.
   * @param useComponentVersions - if <code>true</code>, the components will be
   *                               compared using their versions, otherwise
   *                               only their ids and types will be compared.
   *
   * @throws ApplicationManagementException - If update opreation fails.
   */
  protected void executeUpdate(ApplicationInfo updatedAppInfo, boolean useComponentVersions)
    throws ApplicationManagementException
  {
    ApplicationManagementAgentImpl.debug("[executeUpdate] appinfo : "+ getServiceID());
    
    // compare is true only when the new info equals the old one and the agent reports no
    // older-version components. In that case the component work is skipped, but the update flags
    // are still cleared and event 8 is fired.
    ExternalizableAppInfo appinfo = new ExternalizableAppInfo(updatedAppInfo);
    boolean compare = ((ApplicationInfo) saInfo.service).equals((ApplicationInfo) appinfo)
      && !saInfo.agent.areOlderVersionComponents(appinfo);

    ApplicationManagementAgentImpl.debug(" [updateService] compare : " + compare);

    fireEvent(ApplicationManagementEvent.BEGIN_UPDATING);
    try {
      if(!compare) {
        Vector added = new Vector(5, 2);
        Vector removed = new Vector(5, 2);
        Vector updated = new Vector(5, 2);
        ServiceApplicationImpl oldAppClone;
        
        // The diff is computed against the old bundles before saInfo.service is replaced.
        // oldAppClone keeps the old info and runtime state so that removed components are
        // uninstalled with their old data.
        synchronized (this) {
          if (useComponentVersions) {
            findDifferent(((ApplicationInfo)saInfo.service).getBundles(),
                           ((ApplicationInfo)appinfo).getBundles(), added, removed, updated);
          } else {
            findDiffIgnoreVersions(((ApplicationInfo)saInfo.service).getBundles(),
                                    ((ApplicationInfo)appinfo).getBundles(), added, removed, updated);
          }
          
          oldAppClone = new ServiceApplicationImpl(saInfo.agent, saInfo.service, runtimeState);
          
          // Keep the requested state of the old application
          appinfo.requestedState = getRequestedState();
          setApplicationInfo(appinfo);
          storeApplicationInfo();
          clearApplicationResources();
        } // synchronized (this)
        
        // An uninstalled application only gets its stored info replaced; no component is touched.
        if(runtimeState != SERVICE_INFO) { 
          ApplicationManagementException exception = null;

          prepareForUpdateProgress(added, updated);
          startDownload();
          
          if(updated.size() > 0) {
            try {
              saInfo.agent.btpluginTracker.stopService(oldAppClone);
            } catch (ApplicationManagementException e) {
              ApplicationManagementAgentImpl.debug("Error while stopping service before update.", e);
            }
          }

          // The resource policy is changed in place and written back only after all three
          // component loops finish.
          Dictionary policy = null;
          ResourceManager resMan = saInfo.agent.getResourceManager();
          if (resMan != null) {
            policy = resMan.getPolicy();
            if (policy != null) {
              // A possible optimization here is to retrieve the level only when
              // the new service does not contain any bundles with preferred level specified.
              String level = BTPluginTracker.getApplicationLevel(saInfo.service);
              if (level != null) {
                policy.put("mbs.resman.group." + getServiceID() + ".parent", level);
              }
            }
          }
          // Packages are refreshed once after all components are processed.
          boolean lazyMode = saInfo.agent.switchToLazyUpdateMode();
          try {
            // 1. remove the bundles which exists in the old service.
            for(int i = 0; i < removed.size(); i++) {
              ClientBundleInfo bi = (ClientBundleInfo)removed.elementAt(i);
              ApplicationManagementAgentImpl.debug(" [updateService] remove : " + bi.getGlobalId() +
                                                   ", ver: " + bi.getVersion() + ", ID: " + bi.getId());
              try {
                saInfo.agent.uninstallComponent(oldAppClone, bi, policy);
              } catch(ApplicationManagementException ex) {
                ApplicationManagementAgentImpl.debug("Error while uninstalling bundle: "
                                                     + bi.getGlobalId(), ex);
                if(exception == null) {
                  exception = ex;
                }
              }
            }

            // 2. Install the newly added bundles.
            for(int i = 0; i < added.size(); i++) {
              ClientBundleInfo bi = (ClientBundleInfo)added.elementAt(i);
              ApplicationManagementAgentImpl.debug(" [updateService] install : " + bi.getGlobalId());
              try {
                if (policy != null) {
                  policy.put("mbs.resman." + bi.getGlobalId() + ".group", getServiceID());
                }
                saInfo.agent.installComponent(this, bi);
              } catch(ApplicationManagementException ex) {
                ApplicationManagementAgentImpl.debug("Error while uninstalling bundle: "
                                                     + bi.getGlobalId(), ex);
                if(exception == null) {
                  exception = ex;
                }
              }
            }

            // 3. Update the bundles which are available in both services, but
            // with different bundle versions.
            for(int i = 0; i < updated.size(); i++) {
              ClientBundleInfo bi = (ClientBundleInfo)updated.elementAt(i);
              ApplicationManagementAgentImpl.debug(" [updateService] update : " + bi.getGlobalId() +
                                                   ", ver: " + bi.getVersion() + ", ID: " + bi.getId());
              try {
                saInfo.agent.updateComponent(this, bi);
              } catch(ApplicationManagementException ex) {
                ApplicationManagementAgentImpl.debug("Error while updating bundle: " + bi.getGlobalId(), ex);

                // the type of the exception does not allow us to determine the
                // point of failure in the update process (whether the component
                // has been updated or not) so call versionCompare() to decide
                // that.
                if(versionCompare(bi) != 0){
                  try {
                    saInfo.agent.uninstallComponent(oldAppClone, bi, policy);
                  } catch(ApplicationManagementException ex2) {
                    ApplicationManagementAgentImpl.debug("Error while uninstalling bundle after update failure: "
                                                         + bi.getGlobalId(), ex2);
                  }
                }
                if(exception == null) {
                  exception = ex;
                }
              }
            }
            if (policy != null) {
              resMan.setPolicy((ExternalizableDictionary)policy);
            }
          } finally {
            if (lazyMode) {
              saInfo.agent.refreshPackages();
            }
          }

          // A requested state of 3 restarts the application after the components change. Otherwise
          // the persisted requested state is aligned with the runtime state.
          if(getRequestedState() == SERVICE_STARTED) {
            try {
              saInfo.agent.btpluginTracker.startService(this);
            } catch(ApplicationManagementException ex) {
              ApplicationManagementAgentImpl.debug("Error while starting service after update.", ex);
              if(exception == null) {
                exception = ex;
              }
            }
          } else if(getRequestedState() != runtimeState) {
            storeRequestedState(runtimeState);
          }

          // Persisted before the first collected exception is thrown, so the stored info reflects
          // the components that were processed.
          storeApplicationInfo();
          if(exception != null) {
            throw exception;
          }
        }
      }

      // Reached only when no exception was thrown, so the update flags stay set after a failed
      // update.
      saInfo.updateAvailable = false;
      saInfo.updateVersion = null;
      // update completed
      fireEvent(ApplicationManagementEvent.APPLICATION_UPDATED);
    } catch(ApplicationManagementException ex) {
      throw processOperationException(ex);
    }
  }

  /**
   * Compares the components arrays and collects the subsets of the different
   * components in the each of the arrays.
   * 
   * Components with a global ID are matched by it; matched components whose
   * version differs from the installed one are considered updated.
   *
   * @param oldBundlesParts - components of the old application.
   * @param newBundles - components of the new application.
   * @param newAdded - receives the components which are in the second array but not in the first one.
   * @param oldRemoved - receives the components which are in the first array but not in the second one.
   * @param diffComponents - receives the components which differ in the two arrays.
   */
  private void findDifferent(ClientBundleInfo[] oldBundlesParts, ClientBundleInfo[] newBundles,
                             Vector newAdded, Vector oldRemoved, Vector diffComponents)
  {
    // Find the components which exists in the old service,
    // but not in the new one.
    for(int i = 0; oldBundlesParts != null && i < oldBundlesParts.length; i++) {
      boolean contains = false;

      for(int ii = 0; newBundles != null && ii < newBundles.length; ii++) {
        if(newBundles[ii].getGlobalId() != null){
          if(newBundles[ii].equalsGlobalId(oldBundlesParts[i])) {
            contains = true;
            // Set the difference.
            if(versionCompare(newBundles[ii]) != 0) {
              diffComponents.addElement(newBundles[ii]);
            }
            break;
          }
        } else if(newBundles[ii].fullEquals(oldBundlesParts[i])) {
          contains = true;
          break;
        }
      }

      if(!contains) {
        oldRemoved.addElement(oldBundlesParts[i]);
      }
    }

    // Find the components which exists in the new service,
    // but not in the old one.
    for(int i = 0; newBundles != null && i < newBundles.length; i++) {
      boolean contains = false;

      for(int ii = 0; oldBundlesParts != null && ii < oldBundlesParts.length; ii++) {
        if(newBundles[i].getGlobalId() != null){
          if(oldBundlesParts[ii].equalsGlobalId(newBundles[i])) {
            contains = true;
            break;
          }
        } else if(oldBundlesParts[ii].fullEquals(newBundles[i])) {
          contains = true;
          break;
        }
      }

      if(!contains && !diffComponents.contains(newBundles[i])) {
        newAdded.addElement(newBundles[i]);
      }
    }
  }

  private void findDiffIgnoreVersions(ClientBundleInfo[] oldBundlesParts, ClientBundleInfo[] newBundles,
                                      Vector newAdded, Vector oldRemoved, Vector diffComponents)
  {
    // Find the components which exists in the old software application,
    // but not in the new one.
    for(int i = 0; oldBundlesParts != null && i < oldBundlesParts.length; i++) {
      boolean contains = false;

      for(int ii = 0; newBundles != null && ii < newBundles.length; ii++) {
        if((newBundles[ii].getGlobalId() != null && newBundles[ii].equalsGlobalId(oldBundlesParts[i])) ||
           newBundles[ii].fullEquals(oldBundlesParts[i])) {
          contains = true;
          // Matching components are always treated as updated, regardless of versions
          diffComponents.addElement(newBundles[ii]);
          break;
        }
      }

      if(!contains) {
        oldRemoved.addElement(oldBundlesParts[i]);
      }
    }

    // Find the components which exists in the new software application,
    // but not in the old one.
    for(int i = 0; newBundles != null && i < newBundles.length; i++) {
      boolean contains = false;

      for(int ii = 0; oldBundlesParts != null && ii < oldBundlesParts.length; ii++) {
        if((newBundles[i].getGlobalId() != null && oldBundlesParts[ii].equalsGlobalId(newBundles[i])) ||
           oldBundlesParts[ii].fullEquals(newBundles[i])) {
          contains = true;
          break;
        }
      }

      if(!contains && !diffComponents.contains(newBundles[i])) {
        // The component is not in the old service application and not already marked as updated
        newAdded.addElement(newBundles[i]);
      }
    }
  }

  /**
   * Updates the components of this application which are currently
   * installed through their bundle type plugin.
   *
   * @throws com.zalnoren.mprm.gateway.appagent.ApplicationManagementException
   */
  protected void updateInstalledComponents() throws ApplicationManagementException {
    // Only components that have an installation ID and whose plugin reports a non-zero state are
    // updated. Components without a plugin are skipped.
    ClientBundleInfo[] cBundles = getClientBundles();
    for(int i = 0; i < cBundles.length; i++) {
      String iID = getInstallationID(cBundles[i].getId());
      if(iID != null) {
        BundleTypePlugin plugin = saInfo.agent.btpluginTracker.getPlugin(cBundles[i].getType());
        if(plugin != null && plugin.getState(iID) != BundleTypePlugin.UNINSTALLED) {
          saInfo.agent.updateComponent(this, cBundles[i]);
        }
      }
    }
  }    

  /**
   * Reports the error event and returns the same exception so callers can throw it in one
   * statement.
   */
  private ApplicationManagementException processOperationException(ApplicationManagementException ex) {
    fireErrorEvent(ex);

    return ex;
  }  

  void storeApplicationInfo() {
    // Nothing is persisted once the application is marked SERVICE_DELETED.
    if(getRequestedState() != SERVICE_DELETED) {
      saInfo.service.requestedState = getRequestedState();
      saInfo.agent.storeApplicationInfo(saInfo.service);
    }
  }

  void clearApplicationResources() {
    saInfo.agent.clearApplicationResources(getServiceID());
  }

  private synchronized void updateOperationTargetRuntimeState(int targetState, int stateChangeEvent) {
    runtimeState = targetState;
    fireEvent(stateChangeEvent);
  }

  /**
   * Every requested-state change is persisted immediately through the agent.
   */
  private synchronized void storeRequestedState(int state) {
    saInfo.service.requestedState = state;

    // Persist the application info
    saInfo.agent.storeApplicationInfo(saInfo.service);
  }

  protected void setInstallationID(String globalID, String installationID) {
    saInfo.service.installedIDs.put(globalID, installationID);
  }

  protected String getInstallationID(String globalID) {
    return (String)saInfo.service.installedIDs.get(globalID);
  }

  public boolean hasComponentWithInstallID(String installID) {
    return saInfo.service.installedIDs.contains(installID);
  }

  protected void setAsLocallyImported(boolean value) {
    saInfo.locallyImported = value;
  }

  protected boolean isLocallyImported() {
    return saInfo.locallyImported;
  }
  
  private void fireEvent(int eventType) {
    saInfo.agent.fireEvent(eventType, this);
  }

  /**
   * Equality and hash include the runtime state, so the same application compares differently
   * after a state change.
   */
  public boolean equals(Object obj) {
    if(!(obj instanceof ServiceApplicationImpl)) {
      return false;
    }

    ServiceApplicationImpl sai = (ServiceApplicationImpl)obj;

    return ((ApplicationInfo)saInfo.service).equals(sai.saInfo.service) &&
      runtimeState == sai.runtimeState;
  }

  public int hashCode() {
    return saInfo.hashCode() ^ runtimeState;
  }

  public String toString() {
    return "{Name : " + getName() + ", " +
      "runtime state : " + runtimeState + ", " +
      "requested state: " + getRequestedState() + "}";
  }

  public boolean updateAvailable() {
    ApplicationManagementAgentImpl.debug("[updateAvailable] " + getName() + " = " + saInfo.updateAvailable);
    return saInfo.updateAvailable;
  }

  public String getUpdateVersion() {
    ApplicationManagementAgentImpl.debug("[getUpdateVersion] " + getName() + " = " + saInfo.updateVersion);
    return saInfo.updateVersion;
  }

  /**
   * Compares the version of the component with the one known to its bundle type plugin.
   *
   * @return - the plugin's comparison result; -1 if no plugin was found.
   */
  private int versionCompare(ClientBundleInfo bi) {
    BundleTypePlugin plugin = saInfo.agent.btpluginTracker.getPlugin(bi.getType());

    if(plugin != null) {
      return plugin.compareVersion(bi.getGlobalId(), bi.getVersion()) ;
    }

    // No plugin was found for the component type.
    return -1;
  }
}
