/*
 * Tracks BundleTypePlugin services in the OSGi registry and maps each bundle type named in a
 * service's BUNDLE_TYPE property to that plugin in the shared plugins table. Install, uninstall,
 * start, stop and update of an application's client bundles are dispatched by each component's
 * type to the matching plugin, and plugin failures are rewrapped as ApplicationManagementException
 * with an operation-specific code. The constructor fills the table from services already
 * registered, while addingService and removedService keep it current. Install and uninstall also
 * edit the resource manager policy and run inside the agent's lazy update mode, refreshing
 * packages afterwards when the switch asks for it.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mbs.framework.resman.ResourceManager;
import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class BTPluginTracker extends ServiceTracker {
    /**
     * Maps a bundle type key to the plugin responsible for it; a later plugin registering the same
     * type replaces the earlier mapping. The tracking callbacks synchronize on this table.
     */
    protected Hashtable plugins;

    private ApplicationManagementAgentImpl agent;
    /**
     * Sorts the client bundle array in place before install and start, so components are handled
     * in this comparator's order.
     */
    private Comparator orderComparator;

    public BTPluginTracker(ApplicationManagementAgentImpl agent, BundleContext bc) {
        // A null customizer makes the tracker call this subclass's own addingService and
        // removedService overrides.
        super(bc, BundleTypePlugin.class.getName(), null);
        this.agent = agent;
        this.orderComparator = new StartupOrderComparator();
        
        // With capacity 5 and load factor 2, the rehash threshold is 5 × 2 = 10 entries.
        plugins = new Hashtable(5, 2);

        // Seeds the table from plugins registered before this tracker exists. A service without a
        // BUNDLE_TYPE property is fetched but not mapped, and any exception is only logged, which
        // can leave the table partly filled.
        try {
            ServiceReference[] refs = bc.getServiceReferences(BundleTypePlugin.class.getName(), null);
            if (refs != null && refs.length > 0) {
                synchronized (plugins) {
                    for (int i = 0; i < refs.length; i++) {
                        BundleTypePlugin plugin = (BundleTypePlugin) super.context.getService(refs[i]);
                        Object obj = refs[i].getProperty(BundleTypePlugin.BUNDLE_TYPE);
                        if (obj != null) {
                            putPlugin(plugin, obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ApplicationManagementAgentImpl.debug(e);
        }
    }

    /**
     * Maps the new plugin's types under the table lock, then tells the agent. The plugin is
     * returned even when it has no type property, so the tracker still tracks it.
     */
    @Override
	public Object addingService(ServiceReference reference) {
        BundleTypePlugin plugin;
        synchronized (plugins) {
            plugin = (BundleTypePlugin) super.context.getService(reference);
            Object obj = reference.getProperty(BundleTypePlugin.BUNDLE_TYPE);
            if (obj != null) {
                putPlugin(plugin, obj);
            }
        }
        // Outside the lock: the agent takes its own lock and then this one.
        agent.pluginAdded();
        return plugin;
    }
    
    /**
     * An array-valued type property registers the plugin under every element; any other value
     * becomes a single key. For example, a property holding {"jar","osgi"} yields two entries that
     * point to the same plugin. A null plugin or type adds nothing.
     */
    private void putPlugin(BundleTypePlugin plugin, Object type) {
        if (plugin != null && type != null) {
            if (type.getClass().isArray()) {
                Object[] arr = (Object[])type;
                for (int i = 0; i < arr.length; i++) {
                    plugins.put(arr[i], plugin);
                }
            } else {
                plugins.put(type, plugin);
            }
        }
    }

    /**
     * 
     * @see org.osgi.util.tracker.ServiceTracker#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void removedService(ServiceReference reference, Object service) {
        // Drops the table entries keyed by the string form of each listed type, then releases the
        // service obtained when it was added.
        synchronized (plugins) {
            Object obj = reference.getProperty(BundleTypePlugin.BUNDLE_TYPE);
            if (obj != null) {
                if (obj.getClass().isArray()) {
                    Object[] arr = (Object[])obj;
                    for (int i = 0; i < arr.length; i++) {
                        plugins.remove(arr[i].toString());
                    }
                } else {
                    plugins.remove(obj.toString());
                }
            }
        }
        super.context.ungetService(reference);
    }

    /**
     * Does nothing for an application with no client bundles. Otherwise it records the
     * application's policy group and sorts the bundles, then installs them one by one. A failing
     * component stops the loop, and components already installed stay installed.
     */
    public void installService(ServiceApplicationImpl service) throws ApplicationManagementException {
    	ApplicationManagementAgentImpl.debug("Install service : " + service.getName());

        ClientBundleInfo[] bundles = service.getClientBundles();
    	if (bundles == null || bundles.length == 0) {
		    return;
    	}

    	// Put the application and its bundles into resource manager groups
        ResourceManager resMan = agent.getResourceManager();
        // Records that the group named by the service id has the level from getApplicationLevel as
        // its parent, and that each bundle, keyed by its global id, belongs to that group.
        if (resMan != null) {
            Dictionary policy = resMan.getPolicy();
            if (policy != null) {
                String level = getApplicationLevel(service.saInfo.service);
                if (level != null) {
                    policy.put("mbs.resman.group."+service.getServiceID()+".parent", level);
                }
                for (int i = 0; i < bundles.length; i++) {
                    policy.put("mbs.resman."+bundles[i].getGlobalId()+".group", service.getServiceID());
                }
            }
            resMan.setPolicy((ExternalizableDictionary)policy);
        }


    	Arrays.sort(bundles, orderComparator);

        // The returned flag says whether refreshPackages is owed. Calling it in finally means the
        // refresh still happens when a component install throws.
        boolean refresh = agent.switchToLazyUpdateMode();
        try {
            for (int i = 0; i < bundles.length; i++) {
                installComponent(service, bundles[i]);
            }
    	} finally {
            if (refresh) {
                agent.refreshPackages();
            }
    	}
    }

    /**
     * Looks up the plugin first but opens the stream before checking it, so that when no plugin
     * exists the opened stream is closed before NO_RESPONSIBLE_PLUGIN is thrown.
     */
    void installComponent(ServiceApplicationImpl service, ClientBundleInfo component)
	throws ApplicationManagementException {
		BundleTypePlugin plugin = getPlugin(component.getType());
    	ApplicationManagementAgentImpl.debug("Try to install service bundle : " +component.getId());
        InputStream in = null;
        // A locally imported application treats the component id as a location tried by
        // getComonentStream; otherwise the proxy fetches it by id.
        if (service.isLocallyImported()) {
            in = getComonentStream(component.getId());
        } else {
            in = agent.getCommunicationProxy().getStream(component.getId(), component.getId());
        }
        
        if (in == null) {
            throw new ApplicationManagementException(
                    ApplicationManagementException.CONTENT_FILE_NOT_FOUND, 
                    "Stream of '" + service.getServiceID() 
                    + '/' + component.getId() + "' application component is not available.");
        }

    	if(plugin != null) {
    		String installedID = null;
    		try {
                String statrLevel = getStartLevel(service);
                // The plugin reads the stream through ProgressInputStream bound to the service. It
                // gets the component params merged with a start level, and any Throwable, errors
                // included, becomes APPLICATION_INSTALL_ERROR with the cause kept as the original.
                installedID = plugin.installService(
                		new ProgressInputStream(service, in), 
                		addStartLevelParam(component.getParams(), statrLevel));
    		} catch(Throwable t) {
	    	    throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_INSTALL_ERROR, t);
    		}
            // Stores the plugin-returned id under the component id. Uninstall, start and stop look
            // it up and fall back to the component's global id when none is stored.
            service.setInstallationID(component.getId(), installedID);
    	} else {
            try {
                in.close();
            } catch (Exception e) {}
        	throw new ApplicationManagementException(
                    ApplicationManagementException.NO_RESPONSIBLE_PLUGIN, 
        	            "No plugin responsible for application components of '" + 
                    component.getType() + "' type is available.");
    	}
    }

    /**
     * Uninstall service using plugin.uninstallService for all bundles of the given service
     */
    public void uninstallService(ServiceApplicationImpl service) throws ApplicationManagementException {
    	// Removes the group parent entry before touching components. Each bundle's group entry is
    	// removed only after its own uninstall succeeds, and the policy is written back only when
    	// the whole loop finishes without throwing.
    	ApplicationManagementAgentImpl.debug("Uninstall service : " + service.getName());
	    
        ResourceManager resMan = agent.getResourceManager();
        Dictionary policy = null;
        if (resMan != null) {
            policy = resMan.getPolicy();
            if (policy != null) {
                policy.remove("mbs.resman.group."+service.getServiceID()+".parent");
            }
        }

        boolean refresh = agent.switchToLazyUpdateMode();
        try {
            ClientBundleInfo[] bundles = service.getClientBundles();

            if (bundles != null && bundles.length > 0) {
                for (int i = 0; i < bundles.length; i++) {
                    uninstallComponent(service, bundles[i], policy);
                }
            }
        } finally {
            if (refresh) {
                agent.refreshPackages();
            }
        }
        if (policy != null) {
            resMan.setPolicy((ExternalizableDictionary)policy);
        }

    }

    void uninstallComponent(ServiceApplicationImpl service, ClientBundleInfo component, Dictionary policy)
        throws ApplicationManagementException {

    	BundleTypePlugin plugin = getPlugin(component.getType());
    	if (plugin != null) {
            String iid = service.getInstallationID(component.getId());
            if (iid == null) {
                iid = component.getGlobalId();
            }

    		ApplicationManagementAgentImpl.debug("Uninstall component with int ID: " + iid);
            // When the agent refuses, the component is skipped without an error and its group
            // entry is kept.
            if (agent.canUninstallComponent(iid, service.getServiceID())) {
    		    try {
                    plugin.uninstallService(iid, component.getParams());
                    if (policy != null) {
                        policy.remove("mbs.resman."+component.getGlobalId()+".group");
                    }
    		    } catch(Throwable ex) {
	    	        throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_UNINSTALL_ERROR, ex);
    	        }
    	        }
    	} else {
        	throw new ApplicationManagementException(
                    ApplicationManagementException.NO_RESPONSIBLE_PLUGIN, 
        	            "No plugin responsible for application components of '" + 
                    component.getType() + "' type is available.");
    	}
    }

    /**
     *  Start service using plugin.startService for all bundles of the given service
     */
    public void startService(ServiceApplicationImpl service) throws ApplicationManagementException {
    	ApplicationManagementAgentImpl.debug("Start service : " + service.getName());
    	ClientBundleInfo[] bundles = service.getClientBundles();
    	Exception ex = null;

    	if (bundles != null && bundles.length > 0) {
    		Arrays.sort(bundles, orderComparator);
    		for (int i = 0; i < bundles.length; i++) {
                try {
				    startComponent(service, bundles[i]);
                } catch (Exception e) {
                    ex = e;
                }
    		}
    	}
    	if (ex != null) {
    	    throw ex instanceof ApplicationManagementException
    	        ? (ApplicationManagementException)ex
    	        : new ApplicationManagementException(ApplicationManagementException.APPLICATION_START_ERROR, ex);
    	}
	}

    void startComponent(ServiceApplicationImpl service, ClientBundleInfo component)
		throws ApplicationManagementException {
		BundleTypePlugin plugin = getPlugin(component.getType());
    	if(plugin != null) {
            String iid = service.getInstallationID(component.getId());
            if (iid == null) {
                iid = component.getGlobalId();
            }
			try {
                plugin.startService(iid, component.getParams());
			} catch(Throwable t) {
	    	    throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_START_ERROR, t);
	    	    }
    	} else {
        	throw new ApplicationManagementException(
                    ApplicationManagementException.NO_RESPONSIBLE_PLUGIN, 
        	            "No plugin responsible for application components of '" + 
                    component.getType() + "' type is available.");
    	    }
    }

    /**
     * Checks the plugin before opening the stream, so a missing plugin leaves nothing to close.
     * The plugin updates by the component's global id with the component params unchanged (no
     * start level), and the global id then replaces whatever installation id install had stored.
     */
    public void updateComponent(ServiceApplicationImpl service, ClientBundleInfo component)
        throws ApplicationManagementException {
        BundleTypePlugin plugin = getPlugin(component.getType());
        if(plugin != null) {
            InputStream in = null;
            if (service.isLocallyImported()) {
                in = getComonentStream(component.getId());
            } else {
                in = agent.getCommunicationProxy().getStream(component.getId(), component.getId());
            }

            if (in == null) {
                throw new ApplicationManagementException(
                        ApplicationManagementException.CONTENT_FILE_NOT_FOUND, 
                        "Stream of '" + service.getServiceID() 
                        + '/' + component.getId() + "' application component is not available.");
            }

            try {
                    plugin.updateService(
                            component.getGlobalId(),
                            new ProgressInputStream(service, in), 
                            component.getParams());
            } catch(Throwable t) {
                throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_UPDATE_ERROR, t);
            }
            service.setInstallationID(component.getId(), component.getGlobalId());
        } else {
            throw new ApplicationManagementException(
                    ApplicationManagementException.NO_RESPONSIBLE_PLUGIN, 
                    "No plugin responsible for application components of '" + 
                    component.getType() + "' type is available.");
        }
    }

	/**
     *  Stop service using plugin.stopService for all bundles of the given service
     */
    public void stopService(ServiceApplicationImpl service) throws ApplicationManagementException {
    	// Stops the bundles in array order without sorting. A missing plugin or the first plugin
    	// failure aborts the rest, and components the agent does not allow to stop are skipped.
    	ApplicationManagementAgentImpl.debug("Stop service : " + service.getName() );
    	ClientBundleInfo[] bundles = service.getClientBundles();
    	if (bundles != null && bundles.length > 0) {
    		for (int i = 0; i < bundles.length; i++) {
    			BundleTypePlugin plugin = getPlugin(bundles[i].getType());
		        if(plugin == null) {
        	        throw new ApplicationManagementException(
                        ApplicationManagementException.NO_RESPONSIBLE_PLUGIN, 
        	                "No plugin responsible for application of '" + 
                        bundles[i].getType() + "' type is available.");							
                }
	            String iid = service.getInstallationID(bundles[i].getId());
                if (iid == null) {
                    iid = bundles[i].getGlobalId();
                }
	            if (agent.canStopComponent(iid, service.getServiceID())) {
        		    try {
    			        plugin.stopService(iid, bundles[i].getParams());
    		        } catch(Throwable ex) {
	    		        throw new ApplicationManagementException(ApplicationManagementException.APPLICATION_STOP_ERROR, ex);
	    	            }
	            }
	        }
	    }
	}

	/**
	 * Returns the plugin registered for the given bundle type, or null if there is none.
	 */
    BundleTypePlugin getPlugin(String type) {
        return (BundleTypePlugin) plugins.get(type);
    }

    /**
     * Because a Hashtable never holds null values, this equals getPlugin(type) != null.
     */
    boolean existPlugin(String type) {
        return plugins.containsKey(type);
    }

    /**
     * An explicit "app.level" property wins. Otherwise ids starting with "system." or "driver."
     * get "Premium" and all others get "Gold"; for example, "driver.x" without "app.level" yields
     * "Premium".
     */
    static String getApplicationLevel(ExternalizableAppInfo service) {
        String level = null;
        Properties props = ((ApplicationInfo)service).getProperties();
        if (props != null) {
            level = props.getProperty("app.level");
        } 
        if (level == null) {
            String serviceId = ((ApplicationInfo)service).getApplicationId();
            level = (serviceId.startsWith("system.") || serviceId.startsWith("driver.")) 
                ? "Premium" 
                : "Gold";
        }
        return level;
    }
    
    /**
     * Only an application whose "system.app" or "driver.osgi" property equals "true" gets a level,
     * read from the mbs.applicationBundleStartLevel system property, which may itself be absent.
     * All other applications get null.
     */
    static String getStartLevel(ServiceApplicationImpl app) {
        String level = null;
        boolean systemApp = false;
        boolean driverApp = false;
        Properties props = app.getProperties();

        if (props != null) {
            systemApp = "true".equals(props.get("system.app"));
            driverApp = "true".equals(props.get("driver.osgi"));
        }

        if (systemApp || driverApp) {
            level = System.getProperty("mbs.applicationBundleStartLevel");
        }

        return level;
    }

    /**
     * Returns null when both arguments are null. Otherwise it copies the params into a new table,
     * leaving the component's dictionary untouched, and puts "level" as one less than the parsed
     * start level, replacing any copied "level". For example, "5" gives "4", while a non-numeric
     * level adds nothing.
     */
    private Hashtable addStartLevelParam(Dictionary componentParams, String level) {
        Hashtable result = null; 
        if (level != null || componentParams != null) {
            result = new Hashtable(5, 2);
            if (componentParams != null) {
                Enumeration en = componentParams.keys();
                while (en.hasMoreElements()) {
                    Object next = en.nextElement();
                    result.put(next, componentParams.get(next));
                }
            }
            if (level != null) {
                try {
                    int iLevel = Integer.parseInt(level);
                    result.put("level",String.valueOf(iLevel - 1));
                } catch (NumberFormatException nfe) {}
            }
        }
        return result;
    }

    /**
     * Tries the location as a file path, then through the proxy, then as a URL, swallowing each
     * failure. It returns null only when all three fail.
     */
    private InputStream getComonentStream(String location) {
        InputStream in = null;

        try {
            in = new FileInputStream(location);                    
        } catch (FileNotFoundException nfe) {}

        if (in == null) {
            try {
                in = agent.getCommunicationProxy().getStream(location, location);
            } catch (Exception nfe) {}
        }

        if (in == null) {
            try {
                // Try the location as an URL
                URL url = new URL(location);
                in = url.openStream();
            } catch (Exception ex) {}
        }
        return in;
    }
}
