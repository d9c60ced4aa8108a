/*
 * Adapts the OSGi Deployment Admin service to the gateway's bundle type plug-in interface, so
 * deployment packages are installed, updated, uninstalled, queried and version-compared through
 * the same calls as other bundle types. start opens a tracker for DeploymentAdmin and registers
 * this object both as the plug-in and as an event handler. Each plug-in call looks the admin up
 * through the tracker and does nothing, or returns a default, while none is available. Deployment
 * completion events are relayed to every registered BundleTypePluginListener, and stop closes the
 * tracker and withdraws both registrations.
 */
package com.zalnoren.mprm.gateway.impl.application.plugin.dpbundle;

import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePluginListener;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.osgi.service.deploymentadmin.DeploymentAdmin;
import org.osgi.service.deploymentadmin.DeploymentPackage;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle type plug-in for OSGi Deployment Packages.
 */
public class DeploymentPackagePlugin implements BundleActivator,
		BundleTypePlugin, EventHandler {
	/**
	 * Topic of the event posted when a deployment session ends; only on this topic does
	 * handleEvent read the package name and success flag.
	 */
	private static final String TOPIC_COMPLETE = "org/osgi/service/deployment/COMPLETE";
	private static final String EVENTPROP_INSTALLNAME = "deploymentpackage.name";
	private static final String EVENTPROP_SUCCESSFUL = "successful";

	/**
	 * Event property
	 */
	private static final String INSTALL_EVENT_COMPLETE = "Is_Install_Event";
	
	/**
	 * Service tracker for DeploymentAdmin
	 */
	private ServiceTracker dpAdminTracker;

	/**
	 * Plug-in registration
	 */
	private ServiceRegistration pluginReg;

	/**
	 * Event handler registration
	 */
	private ServiceRegistration eventHandlerReg;
	
	/**
	 * Kept from start so handleEvent can look up and release listener services.
	 */
	private BundleContext context;

	/**
	 * Plug-in initialization.
	 */
	public void start(BundleContext context) {
		this.context = context;
		// service tracker
		dpAdminTracker = new ServiceTracker(context, DeploymentAdmin.class
				.getName(), null);
		dpAdminTracker.open();

		// plug-in registration
		Hashtable props = new Hashtable(1, 1);
		// This property tells the gateway which bundle type the plug-in serves.
		props.put("$bundle_type$", "OSGi Deployment Package");
		pluginReg = context.registerService(new String[] { BundleTypePlugin.class.getName() },
				this, props);

		// event handler registration
		props.clear();
		// The wildcard receives every deployment topic, but only COMPLETE events ever lead to
		// listener notifications.
		props.put("event.topics", new String[] { "org/osgi/service/deployment/*" });
		eventHandlerReg = context.registerService(new String[] { EventHandler.class.getName() },
				this, props);
	}

	/**
	 * Plug-in termination.
	 */
	public void stop(BundleContext context) {
		// Each reference is checked and cleared, so stop also works after a partial start, and
		// later plug-in calls find no admin.
		if (dpAdminTracker != null) {
			dpAdminTracker.close();
			dpAdminTracker = null;
		}

		if (eventHandlerReg != null) {
			eventHandlerReg.unregister();
			eventHandlerReg = null;
		}

		if (pluginReg != null) {
			pluginReg.unregister();
			pluginReg = null;
		}
		this.context = context;
	}

	/**
	 * Installs a Deployment Package.
	 */
	public String installService(InputStream inStream, Dictionary param) {
		// Stays null when the stream is null or no DeploymentAdmin is tracked; otherwise the
		// package's symbolic name becomes the ID the other methods take.
		String dpID = null;
		if (inStream != null) {
			try {
				DeploymentAdmin dpAdmin = getService();
				if (dpAdmin != null) {
					DeploymentPackage dpack = dpAdmin
							.installDeploymentPackage(inStream);
					dpID = dpack.getName();
				}
			} catch (Exception exc) {
				// Any failure is rethrown as an IllegalStateException carrying only the message;
				// the original exception is not attached as the cause.
				throw new IllegalStateException(exc.getMessage());
			}
		}
		return dpID;
	}

	/**
	 * Uninstalls a Deployment Package.
	 */
	public void uninstallService(String dpID, Dictionary param) {
		if (dpID != null) {
			try {
				DeploymentAdmin dpAdmin = getService();
				DeploymentPackage dpack = (dpAdmin == null) ? null : dpAdmin.
						getDeploymentPackage(dpID);
				if (dpack != null) {
					// A forced uninstall removes the package even where a normal uninstall would
					// fail.
					dpack.uninstallForced();
				}
			} catch (Exception exc) {
				throw new IllegalStateException(exc.getMessage());
			}
		}
	}

	/**
	 * Does nothing; Deployment Packages are not started separately.
	 */
	public void startService(String dpID, Dictionary param) {
	}

	/**
	 * Does nothing; Deployment Packages are not stopped separately.
	 */
	public void stopService(String dpID, Dictionary param) {
	}

	/**
	 * Retrieves the state of a Deployment Package.
	 */
	public int getState(String dpID) {
		DeploymentAdmin dpAdmin = getService();
		// 0: not installed, 3: installed and active
		int state = BundleTypePlugin.UNINSTALLED;
		if (dpAdmin != null) {
			DeploymentPackage dpack = dpAdmin.getDeploymentPackage(dpID);
			// A stale package object remains after its package was uninstalled or replaced, so it
			// counts as not installed.
			if (dpack != null && !dpack.isStale()) {
				state = BundleTypePlugin.STARTED;
			}
		}
		return state;
	}
	
	/**
	 * Returns null when no admin is registered or after stop has cleared the tracker.
	 */
	private DeploymentAdmin getService() {
		DeploymentAdmin dpAdmin = null;
		if(dpAdminTracker != null) {
			dpAdmin = (DeploymentAdmin) dpAdminTracker.getService();
		}
		return dpAdmin;
	}

	/**
	 * Handles the deployment event.
	 */
	public void handleEvent(Event event) {
		String dpName = null;
		boolean successful = false;
		boolean isInstallEvent = false;
		String topic = event.getTopic();
		// On any other topic successful stays false, so no listener is called.
		if (topic.equals(TOPIC_COMPLETE)) {
			dpName = (String) event.getProperty(EVENTPROP_INSTALLNAME);
			successful = ((Boolean) event.getProperty(EVENTPROP_SUCCESSFUL))
					.booleanValue();
		}
		// The flag is read from every event; when it is absent the completion is reported to
		// listeners as an uninstall.
		Object installProperty = event.getProperty(INSTALL_EVENT_COMPLETE);
		if (installProperty != null) {
			isInstallEvent = ((Boolean) installProperty).booleanValue();
		}

		try {
			ServiceReference[] serviceRefs = null;
			// Listeners are looked up only after a successful session; the lookup returns null
			// when none is registered.
			if (successful
					&& (serviceRefs = context.getAllServiceReferences(
							BundleTypePluginListener.class.getName(), null)) != null) {
				for (int i = 0; i < serviceRefs.length; i++) {
					BundleTypePluginListener nextService = (BundleTypePluginListener) context
							.getService(serviceRefs[i]);
					try {
						// listener event codes: 0 and 1 for an install, 3 otherwise
						if(isInstallEvent) {
							nextService.event(dpName, BundleTypePluginListener.BUNDLE_INSTALLED);
							nextService.event(dpName, BundleTypePluginListener.BUNDLE_STARTED);
						} else {
							nextService.event(dpName, BundleTypePluginListener.BUNDLE_UNINSTALLED);
						}
					} finally {
						// Releasing in finally keeps the service use count balanced even if a
						// listener throws; an exception still ends the loop and is dropped below.
						context.ungetService(serviceRefs[i]);
					}
				}
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Compares the version of the Deployment Package.
	 */
	public int compareVersion(String dpID, String version) {
		// A null ID or version gives 0 and an unknown package gives -1; otherwise the result
		// follows Version.compareTo, e.g. installed 1.2.0 against "1.10" compares 2 with 10
		// numerically and is negative.
		int comparison = -1;
		if (dpID != null && version != null) {
			DeploymentAdmin dpAdmin = getService();
			DeploymentPackage dpack = (dpAdmin == null) ? null : dpAdmin.
					getDeploymentPackage(dpID);
			if (dpack != null) {
				Version v = dpack.getVersion();
				// A package without a version is compared as 0.0.0.
				if (v == null)
					v = Version.emptyVersion;
				// A malformed version string makes the Version constructor throw
				// IllegalArgumentException, which is not caught here.
				comparison = v.compareTo(new Version(version));
			}
		} else
			comparison = 0;
		return comparison;
	}

	/**
	 * Updates the Deployment Package.
	 */
	public void updateService(String dpID, InputStream inStream, Dictionary params)
			throws IllegalStateException {
		if (inStream != null) {
			try {
				DeploymentAdmin dpAdmin = getService();
				if (dpAdmin != null) {
					// dpID is not used; Deployment Admin treats a stream whose package name is
					// already installed as an update of that package.
					dpAdmin.installDeploymentPackage(inStream);
				}
			} catch (Exception exc) {
				throw new IllegalStateException(exc.getMessage());
			}
		}
	}

	/**
	 * Returns the name of the installed Deployment Package as its location.
	 */
	public String getLocation(String dpID) {
		String location = null;
		DeploymentAdmin dpAdmin = getService();
		DeploymentPackage dpack = (dpAdmin == null) ? null : dpAdmin.
				getDeploymentPackage(dpID);
		// A stale package yields a null location, matching getState reporting it as uninstalled.
		if (dpack != null && !dpack.isStale()) {
			location = dpack.getName();
		}
		return location;
	}
}
