/*
 * Manages service applications on an OSGi gateway. It keeps a lazily built cache (services) of
 * ServiceApplicationImpl objects keyed by application ID, loaded from LocalServiceStorage and
 * merged with backend data whenever a CommunicationProxy is connected. Query methods call
 * initCache first, then may pull backend infos through remoteInit or getRemoteAppl; both feed each
 * ApplicationInfo through updateLocalApplicationInfo and mark apps the backend no longer reports
 * as disappeared. Installing, starting, updating and uninstalling components are handed to
 * bundle-type plugins via BTPluginTracker, and backend callbacks are queued on a
 * ServiceEventRunner thread. The instance monitor guards services and commProxy; start (called by
 * the constructor) must run before anything else, and stop nulls the cache and storage.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mbs.framework.resman.ResourceManager;
import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementEvent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;
import com.zalnoren.mprm.gateway.appagent.ServiceApplication;
import com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo;
import com.zalnoren.mprm.gateway.appagent.communication.CommunicationCallback;
import com.zalnoren.mprm.gateway.appagent.communication.CommunicationProxy;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePluginListener;
import com.zalnoren.mprm.gateway.impl.application.agent.par.PARProcessor;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The service impl for managing the service applications.
 */
public class ApplicationManagementAgentImpl implements BundleActivator,
		FrameworkListener, ApplicationManagementAgent,
		CommunicationCallback, BundleTypePluginListener {		

	/**
	 * Context received in start, used for service lookups, filter creation and adding or removing
	 * the framework listener during refreshPackages.
	 */
	private BundleContext bc;
	
	/**
	 * Persists application infos and per-application resources; set to null by stop, so the
	 * storage wrappers below only work while the agent is started.
	 */
	private LocalServiceStorage serviceStorage;
	
	/**
	 * Backend proxy set by connected and cleared by disconnected; null means no backend, and most
	 * remote paths check it before calling out.
	 */
	private CommunicationProxy commProxy;
	
	protected BTPluginTracker btpluginTracker;
	
	private CommProxyTracker commProxyTracker;
	
	private ServiceTracker threadPoolTracker;
	
	private ServiceTracker resourceManagerTracker;
	
	private ServiceTracker packageAdminTracker;
	
	/**
	 * Cache of ServiceApplicationImpl keyed by service ID; null until initCache builds it and
	 * again after stop, and read or replaced only while holding this object's lock.
	 */
	private Hashtable services;
	
	private ServiceEventRunner eventRunner;
	
	/**
	 * Time in milliseconds of the last successful backend listing in remoteInit; 0 means never,
	 * which forces a refresh in getInstalledApplications.
	 */
	private long lastRemoteRefreshTime = 0;
	
	/**
	 * Minimum age in seconds of the last backend listing before getInstalledApplications lists
	 * again; 0 makes it list on every call.
	 */
	private int INSTALLED_APPS_REFRESH_TIMEOUT = 300;
	
	public static final String APPLICATION_POLICY_LEVEL = "app.level";
	
	private static Log log;
	
	public static final String LAZY_UPDATE_MODE = "lazy";

	public static final String EAGER_UPDATE_MODE = "eager";

	public static final String MBS_UPDATE_PROP = "mbs.update";
	
	/**
	 * Set by frameworkEvent when a package refresh completes and reset by refreshPackages before
	 * it starts one; read and written only under synchObj.
	 */
	private boolean refreshed = false;

	/**
	 * Monitor on which refreshPackages waits and frameworkEvent notifies, kept separate from the
	 * instance lock that guards the cache.
	 */
	private Object synchObj = new Object();
	
	/**
	 * The constructor runs start itself, so an instance built this way already has its trackers
	 * open and the event thread running.
	 */
	public ApplicationManagementAgentImpl(BundleContext context) {
		start(context);
	}
	
	/**
	 * The service is started.
	 */
	public void start(BundleContext context) {
		this.bc = context;				
		
		// create the log
		log = new Log(context);
		
		// create the storeage manager
		serviceStorage = new LocalServiceStorage(bc);
		
		// A storage init failure is only logged; start goes on, and later read errors are caught
		// where the cache is built.
		try {
			serviceStorage.init();
		} catch (Exception e) {
			debug(e);
		}
		
		try {
			// The property is read in seconds; a non-numeric value is ignored and the current
			// value (300) stays.
			INSTALLED_APPS_REFRESH_TIMEOUT = Integer.parseInt(System.getProperty("mprm.app.agent.refresh-timeout", "300"));
		} catch (NumberFormatException e) {			
		}
		
		// create and open the trackers
		commProxyTracker = new CommProxyTracker(this, bc);		
		
		// Service class names come from classForName, resolved once and kept in the static fields;
		// a missing class fails start with NoClassDefFoundError.
		threadPoolTracker = new ServiceTracker(bc, 
				(threadPoolManagerClass == null ? (threadPoolManagerClass = classForName("com.zalnoren.util.threadpool.ThreadPoolManager")) : threadPoolManagerClass).getName(), 
				null);
		
		resourceManagerTracker = new ServiceTracker(bc, 
				(resourceManagerClass == null ? (resourceManagerClass = classForName("com.zalnoren.mbs.framework.resman.ResourceManager")) : resourceManagerClass).getName(),
				null);
		
		packageAdminTracker = new ServiceTracker(bc,
				(packageAdminClass == null ? (packageAdminClass = classForName("org.osgi.service.packageadmin.PackageAdmin")) : packageAdminClass).getName(),
				null);
		
		btpluginTracker = new BTPluginTracker(this, bc);
		
		// The trackers are opened before applyApplicationPolicies, which reads the ResourceManager
		// through its tracker; if that service is not registered yet, the policy step does
		// nothing.
		threadPoolTracker.open();
		resourceManagerTracker.open();
		packageAdminTracker.open();
		btpluginTracker.open();
		commProxyTracker.open();
		eventRunner = new ServiceEventRunner(bc, this);
		applyApplicationPolicies();
		// The event thread is a daemon, so it never keeps the VM alive on its own.
		Thread t = new Thread(eventRunner, "ServiceEventRunner");
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * The service is stopped.
	 */
	public void stop(BundleContext context) {
		// Each tracker is closed and nulled, so calling stop a second time skips the trackers
		// already closed.
		if (commProxyTracker != null) {
			commProxyTracker.close();
			commProxyTracker = null;
		}
		
		if (btpluginTracker != null) {
			btpluginTracker.close();
			btpluginTracker = null;
		}
		
		if (threadPoolTracker != null) {
			threadPoolTracker.close();
			threadPoolTracker = null;
		}
		
		if (resourceManagerTracker != null) {
			resourceManagerTracker.close();
			resourceManagerTracker = null;
		}
		
		if (packageAdminTracker != null) {
			packageAdminTracker.close();
			packageAdminTracker = null;
		}
		
		// Clearing storage and cache under the instance lock means a thread holding the lock never
		// sees one cleared without the other.
		synchronized (this) {
			serviceStorage = null;
			services = null;
		}
		
		if (eventRunner != null) {
			eventRunner.noWait();
		}
	}
	
	public ResourceManager getResourceManager() {
		return (ResourceManager) resourceManagerTracker.getService();
	}
	
	public Properties getAggregatorCatalog() {
		// Runs privileged; a failing backend call is logged and yields null, and a null commProxy
		// also ends up in that catch block.
		return (Properties) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Properties p = null;
				
				try {
					p = commProxy.getAggregatorCatalog();
				} catch (Exception ex) {
					debug(ex);
				}
				
				return p;
			}
		});		
	}
		
	/**
	 * With a proxy and a non-empty filter, the result is the backend matches followed by cached
	 * apps that also match but were not returned. For example, 2 remote matches plus 1 local gives
	 * an array of 3.
	 */
	public ServiceApplicationInfo[] listApplications(final String filter) {		
		return (ServiceApplicationInfo[]) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				initCache();

				if (commProxy != null) {
					try {
						// remoteInit also refreshes the cache, so with no filter the code falls
						// through and returns the whole updated cache; any backend failure also
						// falls through to the local paths.
						ServiceApplicationInfo[] remoteApps = remoteInit(filter);
						if (filter != null && filter.length() > 0) {
							ServiceApplicationInfo[] localApps = filterLocalApps(filter, remoteApps);
							final ServiceApplicationInfo[] result = new ServiceApplicationInfo[remoteApps.length + localApps.length]; 
							System.arraycopy(remoteApps, 0, result, 0, remoteApps.length);
							System.arraycopy(localApps, 0, result, remoteApps.length, localApps.length);

							return result;
						}
					} catch (Exception e) {										
					}
				}

				// Without a usable backend, every cached app that matches the filter is marked
				// disappeared by filterLocalApps, since there is no remote superset to exclude it.
				if (filter != null && filter.length() > 0) {
					return filterLocalApps(filter, null);
				}

				ServiceApplicationInfo[] result;
				// Only each entry's saInfo is copied into the array, and the copy is taken under
				// the lock so the cache size and its contents agree.
				synchronized (ApplicationManagementAgentImpl.this) {
					result = new ServiceApplicationInfo[services.size()];
					int i = 0;

					Enumeration elements = services.elements();
					while (elements.hasMoreElements()) {
						ServiceApplicationImpl impl = (ServiceApplicationImpl) elements.nextElement();
						result[i++] = impl.saInfo;
					}
				}
				debug("[listApplications] return : " + result.length);
				return result;
			}
		});		
	}
	
	/**
	 * Only the "backend" source is accepted. Any other value raises an unchecked
	 * IllegalArgumentException, which doPrivileged passes through without wrapping.
	 */
	public ServiceApplicationInfo[] getApplications(final String source) throws ApplicationManagementException {
		try {
			return (ServiceApplicationInfo[]) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws ApplicationManagementException {
					initCache();

					if ("backend".equals(source)) {
						if (commProxy != null) {
							return remoteInit(null /*no filter*/);
						} else {
							throw new ApplicationManagementException(ApplicationManagementException.CONNECTION_ERROR);
						}
					} else {
						throw new IllegalArgumentException("Unknown source: " + source);
					}
				}
			});
		} catch (PrivilegedActionException e) {
			// The action declares only ApplicationManagementException as a checked exception, so
			// the wrapped cause can be cast to it.
			throw (ApplicationManagementException) e.getException();
		}
	}
	
	public ServiceApplication[] getInstalledApplicationsForBundle(final String componentID) throws ApplicationManagementException {
		try {
			return (ServiceApplication[]) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws ApplicationManagementException {
					// A null component ID returns an empty array before the cache is touched.
					if (componentID == null) {
						return new ServiceApplication[0];
					}

					initCache();
					final Vector found;

					synchronized (ApplicationManagementAgentImpl.this) {
						found = new Vector(services.size());

						Enumeration e = services.elements();
						while (e.hasMoreElements()) {
							ServiceApplicationImpl impl = (ServiceApplicationImpl) e.nextElement();

							// Only apps whose state is above SERVICE_INFO are searched, and the
							// break adds each app at most once even if several of its bundles
							// match.
							if (impl.getState() > ServiceApplication.SERVICE_INFO) {
								ClientBundleInfo[] components = impl.getClientBundles();
								for (int i = 0; i < components.length; i++) {
									if (componentID.equals(components[i].getGlobalId())) {
										found.addElement(impl);
										break;
									}
								}
							}
						}		
					}
					debug("[getInstalledApplicationsForBundle] return : " + found.size());
					final ServiceApplication[] result = new ServiceApplication[found.size()];
					found.copyInto(result);
					return result;

				}
			});
		} catch (PrivilegedActionException e) {
			throw (ApplicationManagementException) e.getException();
		}		
	}
	
	public ServiceApplication[] getInstalledApplications() {
		return (ServiceApplication[]) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				initCache();
				// Lists again only when a proxy is set, the Connection service is registered, and
				// the timeout is 0, no listing has happened yet, or the last one is older than the
				// timeout. With 300 s, a listing made 200 s ago is reused and one made 301 s ago
				// is repeated; 1000L keeps the multiplication in long arithmetic.
				if (commProxy != null  && isConnectedToTheBackend() && (INSTALLED_APPS_REFRESH_TIMEOUT == 0 || lastRemoteRefreshTime == 0 || System.currentTimeMillis() - lastRemoteRefreshTime > INSTALLED_APPS_REFRESH_TIMEOUT * 1000L)) {
					try {
						// Backend errors are ignored here so the cached state is still returned.
						remoteInit(null);
					} catch (Exception e) {												
					}
				}
				
				Vector list;
				
				synchronized (ApplicationManagementAgentImpl.this) {
					list = new Vector(services.size());

					Enumeration en = services.elements();
					while (en.hasMoreElements()) {
						ServiceApplicationImpl impl = (ServiceApplicationImpl) en.nextElement();

						if (impl.getState() > ServiceApplication.SERVICE_INFO) {
							list.addElement(impl);
						}
					}
				}
				debug("[getInstalledApplications] return : " + list.size());
				ServiceApplication[] res = new ServiceApplication[list.size()];
				list.copyInto(res);
				return res;
			}
		});		
	}	
	
	/**
	 * The backend counts as connected whenever any service is registered under this Connection
	 * class name.
	 */
	private boolean isConnectedToTheBackend() {
		return bc.getServiceReference("com.zalnoren.mprm.net.message.Connection") != null;
	}
	
	public ServiceApplicationInfo getApplication(final String serviceID) {
		return (ServiceApplicationInfo) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				// Goes through getAppl, so the backend is asked first when a proxy is connected.
				ServiceApplicationImpl appl = getAppl(serviceID);
				return appl == null ? null : appl.saInfo;		
			}
		});		
	}
	
	/**
	 * Answers from the cache only, with no backend call, and returns null both for unknown IDs and
	 * for cached apps that are not installed.
	 */
	public ServiceApplication getInstalledApplication(final String serviceID) {
		return (ServiceApplication) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				debug("[getInstalledApplication] ID: " + serviceID);
				
				if (serviceID == null) return null;
				
				initCache();
	
				final ServiceApplicationImpl appl;
				synchronized (ApplicationManagementAgentImpl.this) {
					appl = (ServiceApplicationImpl) services.get(serviceID);
				}
									
				if (appl == null) {
					debug("[getInstalledApplication] ID: " + serviceID + " - Application not in local cache! - Return null");
					return null;
				}
				debug("[getInstalledApplication] Return: "+appl);
				return appl.isInstalled() ? appl : null;				
			}
		});		
	}
	
	/**
	 * Asks the backend first when connected. getRemoteAppl returns null both when the backend does
	 * not know the ID and on error, and then whatever the cache still holds under that ID is
	 * returned.
	 */
	private ServiceApplicationImpl getAppl(String serviceID) {
		if (serviceID == null) return null;
		initCache();

		ServiceApplicationImpl appl = null;

		if (commProxy != null) {
			if ((appl = getRemoteAppl(serviceID)) != null) {
				return appl;
			}
		} 

		synchronized (this) {
			appl = (ServiceApplicationImpl) services.get(serviceID);
		}

		return appl;
	}
	
	/**
	 * Checked failures are turned into IllegalStateException carrying the exception's text, while
	 * an IllegalStateException from the inner call is rethrown unchanged.
	 */
	public ServiceApplication install(String serviceID) throws IllegalStateException {
		try {
			return install(serviceID, false);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public ServiceApplication install(final String serviceID, final boolean sync) throws ApplicationManagementException {
		try {
			return (ServiceApplication) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws ApplicationManagementException {
					// A null ID fails with the unchecked IllegalStateException, which escapes
					// doPrivileged directly.
					if (serviceID == null) {
						throw new IllegalStateException("Can't install service application" +
						" having 'null' service identifier!");
					}						

					ServiceApplicationImpl appl = getAppl(serviceID);
					if (appl == null) {
						throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_DOES_NOT_EXIST,
								"The application '" + serviceID + "' cannot be resolved for the current device capabilities or does not exist anymore.");
					}						

					// The sync flag is passed as given to the application's own install.
					appl.install(sync);
					return appl;					
				}
			});
		} catch (PrivilegedActionException e) {
			throw (ApplicationManagementException) e.getException();
		}
	}
	
	/**
	 * Backend callback: it only queues the event on the runner, so the caller's thread does no
	 * state processing.
	 */
	public void event(String id, int type) {
		debug("[event] receive event -> '" + id + "', " + type);
		eventRunner.scheduleReceivedEvent(id, type);
	}
	
	/**
	 * Holding the instance lock, it asks each cached app to re-read its state when that app's info
	 * maps the event ID to one of its client bundles. A null cache makes it do nothing.
	 */
	public synchronized void processEvent(String id, int type) {
		debug("[event] process event -> '" + id + "', " + type);

		if (services != null) {
			Enumeration e = services.elements();
			while (e.hasMoreElements()) {
				ServiceApplicationImpl impl = (ServiceApplicationImpl) e.nextElement();

				String clientBundleID = impl.saInfo.service.getBundleID(id);
				if (clientBundleID != null) {
					debug("[event] process -> " + impl.getName());
					impl.processChangeStateEvent();
				}
			}
		}
	}
		
	/**
	 * Applications cached before a plugin came counted its bundles as 0; they read their state
	 * again, as only started bundles send an event.
	 */
	synchronized void pluginAdded() {
		if (services != null) {
			Enumeration e = services.elements();
			while (e.hasMoreElements()) {
				((ServiceApplicationImpl) e.nextElement()).processChangeStateEvent();
			}
		}
	}

	public void applicationError(String applicationId, String message) {
		debug("[applicationError] '" + applicationId + "', " + message);
		// Errors are reported only for apps in the cache; the error event is scheduled after the
		// lock is released.
		if (applicationId == null) return;

		ServiceApplicationImpl service = null;
		synchronized (this) {
			if (services != null) {
				service = (ServiceApplicationImpl) services.get(applicationId);
			}
		}

		if (service != null) {
			fireErrorEvent(service, new Exception(message));
		}
	}
		
	public void applicationUpdated(ApplicationInfo appInfo) {
		debug("[applicationUpdated] " + (appInfo == null ? null : appInfo.getDisplayName() + "(v." + appInfo.getVersion() + ')'));
		// A null info is ignored. Otherwise the info is merged with postAppearedEvent true, so an
		// app not yet cached fires APPLICATION_APPEARED.
		if (appInfo == null) return;		
		
		initCache();
		
		updateLocalApplicationInfo(appInfo, true);
	}	
	
	public void applicationRemoved(String applicationId) {
		debug("[applicationRemoved] " + applicationId);
		
		if (applicationId == null) return;
		
		synchronized (this) {
			if (services == null) {
				return;
			}

			// The entry stays in the cache; it is only told that it disappeared.
			ServiceApplicationImpl info = (ServiceApplicationImpl) services.get(applicationId);
			if (info != null) {
				info.applicationDissapeared();
			}
		}	
	}
	
	/**
	 * Error events are delivered through the event runner; info may be null, as getRemoteAppl and
	 * remoteInit pass null.
	 */
	protected void fireErrorEvent(ServiceApplicationImpl info, Exception e){
		eventRunner.scheduleError(info, e);
	}
	
	protected void fireEvent(int event, ServiceApplicationInfo info){
		eventRunner.scheduleEvent(info, event);
	}
	
	/**
	 * Uses the tracked thread pool when available and otherwise a new thread; either way the name
	 * carries the job's toString.
	 */
	protected void execute(Runnable job) {
		ThreadPoolManager threadPool = (ThreadPoolManager) threadPoolTracker.getService();
		if (threadPool != null) {
			threadPool.execute(job, "Application Agent Job " + job);
		} else {
			new Thread(job, "Application Agent Job " + job).start();
		}
	}
	
	protected CommunicationProxy getCommunicationProxy(){
		// Throws IllegalStateException rather than returning null when no backend proxy is
		// connected.
		if (commProxy == null) {
			throw new IllegalStateException("CommunicationProxy service is not avaialable.");
		} 

		return commProxy;
	}

	/**
	 * The property is read on every call, and output goes to stdout only when it equals "true";
	 * the static log receives the message once start has created it.
	 */
	public static void debug(final String s){
		final String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.agent.debug");
			}
		});
		
		if ("true".equals(debug)) {
			System.out.println("[apps.agent.debug] " + s);
		}		
		
		if(log != null) {
			log.debug(s, null);
		}		
	}

	protected static void info(final String message){
		final String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.agent.debug");
			}
		});
		
		if ("true".equals(debug)) {
			System.out.println("[apps.agent.debug] " + message);
		}		
		
		if(log != null) {
			log.info(message);
		}		
	}
	
	/**
	 * One level of an ApplicationManagementException wrapper is unwrapped so its original cause
	 * gets logged, and the message is written at error level.
	 */
	protected static void debug(String message, Throwable exception){
		if (exception instanceof ApplicationManagementException && ((ApplicationManagementException) exception).getOriginal() != null) {
			exception = ((ApplicationManagementException) exception).getOriginal();
		}

		final String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.agent.debug");
			}
		});
		
		if ("true".equals(debug)) {
			System.out.println("\n[apps.agent.debug] " + (message != null ? message : ""));
			if (exception != null) {
				exception.printStackTrace();
			}
		}		
		
		if(log != null) {
			log.error(message, exception);
		}
	}
	
	protected static void debug(Throwable exception){
		debug(null, exception);
	}
	
	/**
	 * Removing from the cache and deleting the stored info happen under one lock; a failed
	 * deletion is logged and the cache entry stays removed.
	 */
	protected void removeServiceInfo(String serviceID) {
		synchronized (this) {
			if (services != null) {
				services.remove(serviceID);
			}
			
			//remove id file
			try {
				serviceStorage.deleteApplicationInfo(serviceID);
			} catch (Exception e) {
				debug("Error deleting local applicaiton info for application: " + serviceID , e);
			}
		}
	}	
	
	/**
	 * Storage failures in this and the next wrappers are logged, not thrown, so callers carry on
	 * after a failed write.
	 */
	protected void storeApplicationInfo(ExternalizableAppInfo info) {
		try {
			serviceStorage.writeApplicationInfo(info);
		} catch (IOException e) {
			debug("Error storing local applicaiton info for application: " + info.getApplicationId() , e);
		}
	} 
	
	protected void clearApplicationResources(String applicationId) {
		try {
			serviceStorage.clearApplicationResources(applicationId);
		} catch (IOException e) {
			debug("Error cleaning local applicaiton resources for application: " + applicationId , e);
		}		
	}
	
	protected void setApplicationResource(String applicationId, String resourceName, byte[] resource) {
		try {
			serviceStorage.setApplicationResource(applicationId, resourceName, resource);
		} catch (IOException e) {
			debug("Error storing local applicaiton resources for application: " + applicationId , e);
		}	
	}
	
	/**
	 * Returns null both when reading fails and whenever storage returns null, so callers cannot
	 * tell the two apart.
	 */
	protected byte[] getApplicationResource(String applicationId, String resourceName) {
		try {
			return serviceStorage.getApplicationResource(applicationId, resourceName);
		} catch (IOException e) {
			debug("Error reading local applicaiton resources for application: " + applicationId , e);
		}		
		
		return null;
	}	
	
	/**
	 * Any earlier proxy is replaced, and this agent is set as the callback for backend
	 * notifications.
	 */
	void connected(CommunicationProxy proxy) {
		synchronized (this) {
			commProxy = proxy;
			commProxy.setCommunicationCallback(this);
		}
	}
	
	void disconnected(CommunicationProxy proxy) {
		synchronized (this) {
			// A disconnect from a proxy that is no longer current is ignored; otherwise threads
			// waiting on this object's monitor are woken.
			if (commProxy != proxy) return;
			commProxy = null;
			this.notifyAll();
		}
	}
	
	/**
	 * Returns the lowest plugin-reported state over all bundles, starting from 3. A bundle with no
	 * installed ID, or whose type has no plugin, counts as 0. For example, states 3 and 2 give 2,
	 * and one uninstalled bundle gives 0; an app with no bundles gives 3.
	 */
	int getRuntimeState(ExternalizableAppInfo einfo) {
		debug("*** get runtime state entered");		
		int tmpState = 3;

		ClientBundleInfo[] bundleInfos = einfo.getBundles();
		for (int i = 0; i < bundleInfos.length; i++) {
			String iID = (String) einfo.installedIDs.get(bundleInfos[i].getId());
			if (iID == null) {								
				tmpState = 0;				
			} else {
				BundleTypePlugin plugin = btpluginTracker.getPlugin(bundleInfos[i].getType());
				int bState = 0;
				if (plugin != null) {
					bState = plugin.getState(iID);
					debug("*** get state of bundle " + iID + " -> " + bState);
				}
				
				if (bState < tmpState) {
					tmpState = bState;										
				}
			}
		}
		debug("*** return runtime state : " + tmpState);	
		return tmpState;
	}
	
	void checkPluginsFor(ClientBundleInfo[] bundles) throws ApplicationManagementException {
		// Null or empty bundle lists pass; otherwise the first bundle type without a plugin raises
		// NO_RESPONSIBLE_PLUGIN.
		if (bundles == null || bundles.length == 0) return;
		
		for (int i = 0; i < bundles.length; i++) {
			if (!btpluginTracker.existPlugin(bundles[i].getType())) {
				throw new ApplicationManagementException(ApplicationManagementException.NO_RESPONSIBLE_PLUGIN,
					"No plugin responsible for applications of '" + bundles[i].getType() + "' type is available.");
			}
		}		
	}
	
	void installComponent(ServiceApplicationImpl service, ClientBundleInfo component) throws ApplicationManagementException{
		btpluginTracker.installComponent(service, component);	
	}
	
	void uninstallComponent(ServiceApplicationImpl service, ClientBundleInfo component, Dictionary policy) throws ApplicationManagementException{
		btpluginTracker.uninstallComponent(service, component, policy);	
	}
	
	void startComponent(ServiceApplicationImpl service, ClientBundleInfo component) throws ApplicationManagementException{
		btpluginTracker.startComponent(service, component);	
	}
	
	void updateComponent(ServiceApplicationImpl service, ClientBundleInfo component) throws ApplicationManagementException {
		btpluginTracker.updateComponent(service, component);
	}
	
	/**
	 * Forwards to the proxy directly, so it needs a connected commProxy.
	 */
	void applicationStateChanged(String serviceID, boolean installed) {
		commProxy.applicationStateChanged(serviceID, installed);
	}
	
	private ServiceApplicationImpl getRemoteAppl(String serviceID) {
		if (commProxy != null) {
			try {
				final ApplicationInfo app = commProxy.getApplication(serviceID);
				
				debug("[getRemoteAppl] receive application : " + app);
				
				// A known app is merged without an APPLICATION_APPEARED event; an app the backend
				// no longer knows has its update flags cleared and is marked disappeared.
				if (app != null) {
					
					return updateLocalApplicationInfo(app, false);
				} else {
					synchronized(this) {
						ServiceApplicationImpl info = (ServiceApplicationImpl) services.get(serviceID);
						if (info != null) {
							info.unsetUpdateFlags();
							info.applicationDissapeared();
						}
					}					
				}
			} catch (Exception e) {
				// Failures are logged and reported as an error event with no application, and null
				// is returned as for a missing app.
				debug("Error while reading applicaiton info from backend for application: " + serviceID, e);
				fireErrorEvent(null, e);
			}
		}
		return null;
	}
	
	private ServiceApplicationInfo[] remoteInit(String filter) throws ApplicationManagementException {
		try {
			ApplicationInfo[] apps = commProxy.getApplications(filter);

			debug("[listApplications] received applications : " + (apps == null ? -1 : apps.length));

			// The time is recorded only after the backend call succeeded, before the results are
			// merged.
			lastRemoteRefreshTime = System.currentTimeMillis();

			final ServiceApplicationInfo[] infos = new ServiceApplicationInfo[apps == null ? 0 : apps.length];
			Hashtable temp;
			synchronized (this) {
				// The cache is cloned so that entries still left in the clone afterwards are
				// exactly the ones the backend did not return.
				temp = (Hashtable) services.clone();
			}

			for (int i = 0; i < (apps == null ? 0 : apps.length); i++) {				
				debug("[listApplications] next application : " + apps[i].getApplicationId() + 
						"(v." + apps[i].getVersion() + "): " + apps[i]);
				
				temp.remove(apps[i].getApplicationId());
				ServiceApplicationImpl info = updateLocalApplicationInfo(apps[i], false);				
				infos[i] = info.saInfo;
			}				

			// Missing apps are marked disappeared only for an unfiltered listing, because a filter
			// may exclude apps that still exist. For example, cache {A,B,C} and backend {A,C} mark
			// B; a null backend array marks every cached app.
			if (filter == null || filter.length() == 0) {
				Enumeration removed = temp.keys();
				while(removed.hasMoreElements()) {
					String nextServiceID = (String) removed.nextElement();
					ServiceApplicationImpl srv = (ServiceApplicationImpl) temp.get(nextServiceID);
					srv.unsetUpdateFlags();
					srv.applicationDissapeared();
				}				
			}
			
			return infos;			
		} catch (ApplicationManagementException e) {
			debug("Error while listing applicaitons from the backend.", e);
			fireErrorEvent(null, e);
			throw e;
		}				
	}	
	
	private void initCache() {
		// Builds the cache once. If reading storage fails, the cache starts empty and is not read
		// again, because services is then non-null.
		synchronized (this) {
			if (services != null) {
				return;
			}
			
			ExternalizableAppInfo[] storedInfos = null;
			try {
				storedInfos = serviceStorage.readApplicationInfos();
			} catch (Exception ex) {
				debug("Error while reading application data from local DB. ", ex);
			}	
			
			services = new Hashtable();
			//build services' cache
			if (storedInfos != null) {
				for(int i=0; i<storedInfos.length; i++) {
					try {
						// State is taken from the plugins present right now; pluginAdded re-reads
						// it when plugins arrive later. Entries whose construction throws
						// IllegalArgumentException are skipped.
						int runtimeState = getRuntimeState(storedInfos[i]);
						ServiceApplicationImpl info = new ServiceApplicationImpl(this, storedInfos[i], runtimeState);					
						services.put(info.getServiceID(), info);
					} catch (IllegalArgumentException e) {
						debug(e);
					}					
				}
			}
			debug("[initCache] " + services);
		}		
	}	
	
	/**
	 * One-time seeding of the ResourceManager policy for stored applications, guarded by the
	 * "mprm.app.agent.init" marker. For app X with level L and bundle g1, it writes
	 * mbs.resman.group.X.parent = L and mbs.resman.g1.group = X, then sets the marker and saves
	 * the policy.
	 */
	private void applyApplicationPolicies() {
		try {
			ResourceManager resMan = getResourceManager();
			if (resMan == null) return;

			Dictionary policy = resMan.getPolicy();
			if (policy == null) return;

			if (policy.get("mprm.app.agent.init") == null) {				
				ExternalizableAppInfo[] storedInfos = serviceStorage.readApplicationInfos();
				for (int i = 0; storedInfos != null && i < storedInfos.length; i++) {

					ExternalizableAppInfo service = storedInfos[i];

					String level = BTPluginTracker.getApplicationLevel(service);
					if (level != null) {
						policy.put("mbs.resman.group." + service.getApplicationId() + ".parent", level);
					}

					ClientBundleInfo[] bundles = service.getBundles();
					for (int k=0; k < bundles.length; k++) {
						policy.put("mbs.resman." + bundles[k].getGlobalId() + ".group", service.getApplicationId());
					}
				}
				policy.put("mprm.app.agent.init", "true");
				resMan.setPolicy((ExternalizableDictionary) policy);
			}
		} catch (Throwable e) {
			log.error("Could not initial resource policy for the applications",  e);
		}
	}
	
	/**
	 * Returns false if another app that includes the component is installed and its requested
	 * state is above SERVICE_INFO; the app named by serviceID is skipped, and a null cache allows
	 * the uninstall.
	 */
	protected synchronized boolean canUninstallComponent(String compInstallId, String serviceID) {
		if (services == null) return true;

		Enumeration e = services.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.equals(serviceID)) {
				continue;
			}
			ServiceApplicationImpl impl = (ServiceApplicationImpl) services.get(key);				
			if(impl.hasComponentWithInstallID(compInstallId) && impl.getState() > ServiceApplication.SERVICE_INFO && impl.getRequestedState() > ServiceApplication.SERVICE_INFO) {
				debug("[canUninstallComponent - false] " + compInstallId + " is used by : " + impl.getServiceID() 
						+ "(state : " + impl.getRequestedState() + ", " + impl.getState() + ")" + ", not only by : "  + serviceID);									
				return false;
			}
		}										

		return true;		
	}

	/**
	 * Same scan as canUninstallComponent, but it blocks only when another installed user's
	 * requested state is SERVICE_STARTED.
	 */
	protected synchronized boolean canStopComponent(String compInstallId, String serviceID) {
		if (services == null) return true;

		Enumeration e = services.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.equals(serviceID)) {
				continue;
			}
			ServiceApplicationImpl impl = (ServiceApplicationImpl) services.get(key);						
			if(impl.hasComponentWithInstallID(compInstallId) && impl.getState() > ServiceApplication.SERVICE_INFO && impl.getRequestedState() == ServiceApplication.SERVICE_STARTED) {
				debug("[canStopComponent] " + compInstallId + " is used by : " + impl.getServiceID() 
						+ "(state : " + impl.getRequestedState() + ", " + impl.getState() + ")" + ", not only by : "  + serviceID);									
				return false;
			}
		}		

		return true;
	}
	
	/**
	 * Merges one backend info into the cache and returns the cached instance. An installed app
	 * only gets update flags and keeps its local info; a not-installed app takes the new general
	 * properties, has them stored, its resources cleared and its state re-synced; an unknown app
	 * is created.
	 */
	private ServiceApplicationImpl updateLocalApplicationInfo(final ApplicationInfo remoteAppInfo, boolean postAppearedEvent) {
		ServiceApplicationImpl info;		
		
		synchronized (this) {
			info = (ServiceApplicationImpl) services.get(remoteAppInfo.getApplicationId());
		}								
		
		if (info != null) {
			synchronized (info) {
				if (info.getState() > ServiceApplication.SERVICE_INFO) {
					// Bundle IDs are ignored in this comparison, and when anything else differs
					// the remote version is offered as an update.
					if (!info.saInfo.service.equalsIgnoreBundleIds(remoteAppInfo)) {
						printAppInfos(info.saInfo.service, remoteAppInfo);
						info.saInfo.updateAvailable = true;
						info.saInfo.updateVersion = remoteAppInfo.getVersion();
					} else {
						info.unsetUpdateFlags();
					}
				} else {
					// For apps not installed the full equals is used, and a difference overwrites
					// the stored general properties directly.
					if (!info.saInfo.service.equals(remoteAppInfo)) {
						info.saInfo.service.setGeneralProperties(remoteAppInfo);
						storeApplicationInfo(info.saInfo.service);
						clearApplicationResources(info.saInfo.getServiceID());
						info.syncState();
					}
				}
			}
		} else {			
			synchronized (this) {
				// Looked up again under the lock because another thread may have added the same ID
				// since the first lookup; in that case that entry is returned without storing or
				// firing events.
				info = (ServiceApplicationImpl) services.get(remoteAppInfo.getApplicationId());
				if (info != null) {
					return info;
				} else {
					ExternalizableAppInfo einfo = new ExternalizableAppInfo(remoteAppInfo);

					int runtimeState = getRuntimeState(einfo);
					info = new ServiceApplicationImpl(this, einfo, runtimeState);
					// A new entry is flagged updatable only if it is already installed and at
					// least one installed component is older than the declared version.
					info.saInfo.updateAvailable = runtimeState > ServiceApplication.SERVICE_INFO && areOlderVersionComponents(einfo);
					if (info.saInfo.updateAvailable) {
						info.saInfo.updateVersion = remoteAppInfo.getVersion();
					}
					services.put(info.getServiceID(), info);											
				}
			}

			// Storing, the optional appeared event and the state sync run on the entry's own lock
			// after the cache lock is released.
			synchronized (info) {
				info.storeApplicationInfo();
				if (postAppearedEvent) {
					fireEvent(ApplicationManagementEvent.APPLICATION_APPEARED, info);
				}
				info.syncState();
			}
		}
		
		return info;
	}
	
	/**
	 * Null-safe string comparison used by the comparison logging below.
	 */
	private boolean equals(String s1, String s2) {
		if(s1 == null) return s2 == null;
		return s1.equals(s2);
	}
	
	/**
	 * True as soon as any installed component that declares a version is reported older by its
	 * plugin (compareVersion below 0). Components with no version, not installed or without a
	 * plugin are skipped.
	 */
	protected boolean areOlderVersionComponents(ExternalizableAppInfo einfo) {
		ClientBundleInfo[] bundleInfos = einfo.getBundles();

		for (int i = 0; i < bundleInfos.length; i++) {
			if (bundleInfos[i].getVersion() != null) {
				String iID = (String) einfo.installedIDs.get(bundleInfos[i].getId());									
				if (iID == null) {								
					//not installed
				} else {
					BundleTypePlugin plugin = btpluginTracker.getPlugin(bundleInfos[i].getType());
					if (plugin != null) {
						int compare = plugin.compareVersion(iID, bundleInfos[i].getVersion());
						if (compare < 0) {
							debug("\n\n @@@@@##### compareVersion : older version for " + bundleInfos[i].getGlobalId() 
									+ " than  " + bundleInfos[i].getVersion()+ " has been installed!");
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public ServiceApplication install(final InputStream par, final boolean start) throws ApplicationManagementException {
		try {
			return (ServiceApplication) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws ApplicationManagementException {
					return importPAR(par, start);
				}
			});					
		} catch (PrivilegedActionException e) {
			throw (ApplicationManagementException) e.getException();
		}
	}

	/**
	 * Parse failures and a null result both become APPLICATION_INSTALL_ERROR before the cache is
	 * touched.
	 */
	private ServiceApplication importPAR(InputStream par, boolean start) throws ApplicationManagementException {
		PARProcessor processor = new PARProcessor(bc, log);
		ApplicationInfo newAppInfo = null;
		try {
			newAppInfo = processor.processPAR(par);
		} catch (Exception e) {
			debug(e);
			throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_INSTALL_ERROR, e);
		}
		
		if (newAppInfo == null) {
			throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_INSTALL_ERROR, "No service application retrieved from PAR file!");
		}
		
		initCache();
		
		ServiceApplicationImpl info;
		synchronized (this) {
			info = (ServiceApplicationImpl) services.get(newAppInfo.getApplicationId());
		}		
		
		try {
			// A new app is cached, stored, announced and synced before its installed components
			// are brought up to date; an existing app is updated in place from the parsed info.
			if (info == null) {
				synchronized (this) {
					ExternalizableAppInfo einfo = new ExternalizableAppInfo(newAppInfo);					
					info = new ServiceApplicationImpl(this, einfo, getRuntimeState(einfo));
					info.setAsLocallyImported(true);
					services.put(info.getServiceID(), info);
				}
				synchronized (info) {
					info.storeApplicationInfo();				
					fireEvent(ApplicationManagementEvent.APPLICATION_APPEARED, info);
					info.syncState();
				}
				info.updateInstalledComponents();
			} else {
				info.setAsLocallyImported(true);
				info.executeUpdate(newAppInfo, false); 
			}

			// Installation is synchronous, and starting happens only when requested and not
			// already running.
			if (!info.isInstalled()) {
				info.install(true);
			}

			if (!info.isStarted() && start) {
				info.start(true);
			}
		} finally {
			// Runs on failure too: the processor's resources are released and the locally imported
			// flag is always cleared, so it is only set while this import runs.
			processor.clearResources();
			if (info != null) {
				info.setAsLocallyImported(false);
			}
		}
		return info;
	}
	
	private ServiceApplicationInfo[] filterLocalApps(String filterStr, ServiceApplicationInfo[] superset) {		
		Filter filter = null;
		try {
			// An invalid filter string becomes IllegalArgumentException carrying the syntax error
			// text.
			filter = bc.createFilter(filterStr);
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Invalid filter: " + filterStr + ". Details : " + e.getMessage());
		}

		final Hashtable temp;
		synchronized (this) {
			temp = (Hashtable) services.clone();
		}

		Vector result = new Vector();
		Enumeration elements = temp.elements();
		while (elements.hasMoreElements()) {

			ServiceApplicationImpl impl = (ServiceApplicationImpl) elements.nextElement();

			if (!contains(superset, impl.getServiceID())) {

				// Each matching app not in the superset is marked disappeared first, and its
				// requested state is checked only afterwards, so apps whose requested state is
				// then negative are left out of the result.
				if (filter.match(impl.getProperties())) {
					impl.applicationDissapeared();
					if (impl.getRequestedState() >= 0) {
						result.addElement(impl.saInfo);
					}
				} 
			} 
		}
		return (ServiceApplicationInfo[]) result.toArray(new ServiceApplicationInfo[result.size()]);
	}
	
	/**
	 * Linear search by service ID; a null or empty superset contains nothing.
	 */
	private boolean contains(final ServiceApplicationInfo[] superset, final String appID) {
		boolean result = false;

		if (superset != null && superset.length > 0) {
			for (int i = 0; i < superset.length; i++) {
				if (superset[i].getServiceID().equals(appID)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}	
	
	private  void printDict(Dictionary d) {
		final String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.agent.infos.debug");
			}
		});

		// Any property value other than "false", including an unset one, enables the output;
		// byte[] values are logged as their length only.
		if (d != null && !"false".equals(debug) && log != null) {
			Enumeration en = d.keys();
			while (en.hasMoreElements()) {
				Object next = en.nextElement();
				Object value = d.get(next);

				log.debug("\t===" + next + " -> " + (value instanceof byte[] ? "" + ((byte[]) value).length : value), null);
			}
		} 
	}	
	
	/**
	 * Logs field by field why a local and a remote info differ. Null bundle arrays count as size
	 * -1 and produce no bundle lines; with equal sizes, bundles are paired by global or local ID
	 * and only pairs that differ apart from the bundle ID are logged.
	 */
	private void printAppInfos(final ApplicationInfo localAppInfo, final ApplicationInfo remoteAppInfo) {		
		final String debug = (String)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperty("apps.agent.infos.debug");
			}
		});

		if ("false".equals(debug) || log == null) return;

		log.debug("\n\n\n", null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local app ID : " + localAppInfo.getApplicationId() + ", remote app ID : " 
				+ remoteAppInfo.getApplicationId() + ", eqauls : " + equals(localAppInfo.getApplicationId(), remoteAppInfo.getApplicationId()), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local description : " + localAppInfo.getDescription() 
				+ ", remote description : " + remoteAppInfo.getDescription() + ", equals : " + equals(localAppInfo.getDescription(), remoteAppInfo.getDescription()), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local displayName : " + localAppInfo.getDisplayName() 
				+ ", remote displayName : " + remoteAppInfo.getDisplayName() + ", eqauls : " + equals(localAppInfo.getDisplayName(), remoteAppInfo.getDisplayName()), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local version : " + localAppInfo.getVersion() 
				+ ", remote version : " + remoteAppInfo.getVersion() + ", equals : " + equals(localAppInfo.getVersion(), remoteAppInfo.getVersion()), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local resources : ", null);
		printDict(localAppInfo.getResources());            
		log.debug("??? [" + localAppInfo.getApplicationId() + "] remote resources : ", null);
		printDict(remoteAppInfo.getResources());
		log.debug("??? [" + localAppInfo.getApplicationId() + "] local props : " + localAppInfo.getProperties(), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] remote props : " + remoteAppInfo.getProperties(), null);
		log.debug("??? [" + localAppInfo.getApplicationId() + "] comparation of general props : " + localAppInfo.compare(remoteAppInfo), null);
		ClientBundleInfo[] b1 = localAppInfo.getBundles();
		ClientBundleInfo[] b2 = remoteAppInfo.getBundles();
		int size1 = b1 == null ? -1 : b1.length;
		int size2 = b2 == null ? -1 : b2.length;
		
		if (size1 != size2) {
			log.debug("??? [" + localAppInfo.getApplicationId() + "] local bundle size : " + size1 + ", remote bundle size : " + size2, null);
			for(int i=0; i<size1; i++) {
				log.debug("??? [" + localAppInfo.getApplicationId()  + "] local bundle : " + (b1[i].getGlobalId() == null ? b1[i].getId() : b1[i].getGlobalId())
						+ ", " + b1[i].getType() + ", " + b1[i].getVersion(), null);
			}
			
			for(int i=0; i<size2; i++) {
				log.debug("??? [" + localAppInfo.getApplicationId() + "] remote bundle : " + (b2[i].getGlobalId() == null ? b2[i].getId() : b2[i].getGlobalId())
						+ ", " + b2[i].getType() + ", " + b2[i].getVersion(), null);
			}
		} else {
			for(int i=0; i<size1; i++) {
				for(int t=0; t<size2; t++) {
					if( equals(b1[i].getGlobalId(), b2[t].getGlobalId()) || equals(b1[i].getId(), b2[t].getId()) ) {
						if (!b1[i].equalsIgnoreBundleId(b2[t])) {
							if (b1[i].getGlobalId() != null) {
								log.debug("??? [" + localAppInfo.getApplicationId() + "] local bundle - gid : " + b1[i].getGlobalId() 
										+ ", remote bundle - gid : " + b2[t].getGlobalId() + ", equals : " + equals(b1[i].getGlobalId(), b2[t].getGlobalId()), null);	
							} else {
								log.debug("??? [" + localAppInfo.getApplicationId() + "] local bundle - id : " + b1[i].getId() 
										+ ", remote bundle - id : " + b2[t].getId() + ", equals : " + equals(b1[i].getId(), b2[t].getId()), null);		
							}
							log.debug("??? [" + localAppInfo.getApplicationId() + "] local bundle - type : " + b1[i].getType() 
									+", remote bundle - type : " + b2[t].getType() + ", equals : " + equals(b1[i].getType(), b2[t].getType()), null);		
							log.debug("??? [" + localAppInfo.getApplicationId() + "] local bundle - version : " + b1[i].getVersion() 
									+", remote bundle - version : " + b2[t].getVersion() + ", equals : " + equals(b1[i].getVersion(), b2[t].getVersion()), null);										
						}
					}
				}
			}
		}		
	}
	
	public void frameworkEvent(FrameworkEvent event) {
        debug("frameworkEvent " + event.getType());
        
        // Only the refresh-finished event matters; setting the flag under synchObj lets
        // refreshPackages skip or end its wait.
        if(event.getType() == FrameworkEvent.PACKAGES_REFRESHED) {
        	synchronized (synchObj) {
	        	refreshed = true;
	            synchObj.notifyAll();	        	
			}
        }
	}
	
	public boolean switchToLazyUpdateMode() {
		// An unset property counts as eager, and the result is true only when this call actually
		// switched the mode to lazy.
		String fwUpdateMode = System.getProperty(MBS_UPDATE_PROP, EAGER_UPDATE_MODE);
		if (!LAZY_UPDATE_MODE.equals(fwUpdateMode)) {
			info(" [switchToLazyUpdateMode] Set system property " + MBS_UPDATE_PROP + " = " + LAZY_UPDATE_MODE);
			System.getProperties().put(MBS_UPDATE_PROP, LAZY_UPDATE_MODE);
			return true;
		}
		return false;
	}

	public void refreshPackages() {
		// Eager mode is restored first, even when PackageAdmin is missing and no refresh follows.
		System.getProperties().put(MBS_UPDATE_PROP, EAGER_UPDATE_MODE);

		PackageAdmin packageAdmin = (PackageAdmin) packageAdminTracker.getService();
		if (packageAdmin == null) {
			info("Missing Package Admin service! Cannot refreshPackages().");
			return;
		}

		// The flag is reset before the listener is added and the refresh starts, so only the event
		// from this refresh can set it.
		synchronized (synchObj) {
			refreshed = false;
		}

		bc.addFrameworkListener(this);								
		try {
			info("[refreshPackages] Refresh packages !!!");						
			// A null argument asks PackageAdmin to refresh all packages; failures are logged and
			// the method still waits.
			packageAdmin.refreshPackages(null);					
		} catch (Throwable cause) {
			debug(null, cause);
		}
		synchronized (synchObj) {
			// Waits at most 60 seconds, and not at all if the event already arrived; the listener
			// is removed either way.
			if (!refreshed) {
				try {
					synchObj.wait(1000 * 60);				    	
				} catch (Throwable ie) {
					//ignore
				}
			}
		}		
		bc.removeFrameworkListener(this);			
	}
	
	/**
	 * Classes resolved lazily through classForName in start, kept static so each is loaded once.
	 */
	static Class threadPoolManagerClass;
	static Class resourceManagerClass;
	static Class packageAdminClass;
	
	/**
	 * Turns a missing class into NoClassDefFoundError, so callers in start need no checked
	 * exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		}		
	}
}
