package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendBundleAdmin;
import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.ConfigurationListener;
import com.zalnoren.mprm.admin.system.Configurator;
import com.zalnoren.mprm.admin.system.ConfiguratorManager;
import com.zalnoren.mprm.admin.system.HostEvent;
import com.zalnoren.mprm.admin.system.HostListener;
import com.zalnoren.mprm.admin.system.SystemState;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfiguratorManager;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is implementation of ConfiguratorManager interface.
 * This class is as remote proxy representation of ConfiguratorManager service and
 * will be transferred through the remote Access.
 * 
 */
public class ConfiguratorManagerImpl extends SystemObserverImpl
implements ConfiguratorManager, ServiceProvider, EventListener
{

    /**
     * A list of active configurators.
     */
    private final Vector configurators = new Vector(3);

    /**
     * A list of configuration change listeners.
     */
    private final Vector configListeners = new Vector(5);

    /**
     * A list of host state change listeners.
     */
    private final Vector hostListeners = new Vector(5);

    /**
     * Admins cached per role key: this instance stands for a null role, any other role uses its
     * id. Capacity 5 with load factor 1.0 means no rehash until a sixth entry. Every bundle event
     * empties the table.
     */
    private final Hashtable bundleAdmins = new Hashtable(5, 1.00f);

    /**
     * Creates a new instance which delegates the service calls to the given
     * remote obj.
     * 
     * @param provider the object providing the service instances, this object
     *        will be passed in {@link ServiceProvider#initService} member.
     * @param proxy the instance to receive the service calls
     */
    public ConfiguratorManagerImpl(ServiceProvider provider, RemoteConfiguratorManager proxy)
    {
        // Runs after super(), so the Vector fields are already set when the overridden setService
        // cancels the (empty) configurator list and registers this instance for events, without
        // clearing caches.
        super(provider);
        setService(proxy, false);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#createConfigurator()
     */
    public Configurator createConfigurator() throws CommunicationException, Exception
    {
        // The proxy is fetched before anything is logged or tracked, so a failure here leaves the
        // configurator list untouched.
        RemoteConfiguratorManager proxy = getRemoteConfiguratorManager();
        if (Debug.isOn())
        {
            Debug.dump(toString().concat(" Configurator created."));
        }
        RemoteConfigurator rConfigurator = proxy.createConfigurator();
        ConfiguratorImpl configurator = new ConfiguratorImpl(this, rConfigurator);
        // Tracked so that configuration changes, reconnects and close can cancel it;
        // removeConfigurator drops it again.
        configurators.add(configurator);
        return configurator;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#getConfigurator()
     */
    public Configurator getConfigurator() throws CommunicationException, Exception
    {
        // Creation already tracks the configurator. If init fails it is released and the init
        // exception is rethrown; a failure in release is swallowed so it cannot hide the init
        // error.
        Configurator configurator = createConfigurator();
        try
        {
            configurator.init(null);
            return configurator;
        }
        catch (Exception exc)
        {
            try
            {
                configurator.release();
            }
            catch (Exception exc1)
            {
                // ignore cleanup error...
            }
            throw exc;
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#getConfigurator(java.util.Dictionary)
     */
    public Configurator getConfigurator(Dictionary defaultConfiguration) throws CommunicationException, Exception
    {
        // Same steps as getConfigurator(); a null dictionary makes this call identical to it.
        Configurator configurator = createConfigurator();
        try
        {
            configurator.init(defaultConfiguration);
            return configurator;
        }
        catch (Exception exc)
        {
            try
            {
                configurator.release();
            }
            catch (Exception exc1)
            {
                // ignore cleanup error...
            }
            throw exc;
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#shutdown()
     */
    public void shutdown() throws CommunicationException, Exception
    {
        RemoteConfiguratorManager remote = getRemoteConfiguratorManager();
        remote.shutdown();
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#shutdown(String)
     */
    public void shutdown(String hostId) throws CommunicationException, Exception
    {
        RemoteConfiguratorManager remote = getRemoteConfiguratorManager();
        remote.shutdown(hostId);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#addConfigurationListener(com.zalnoren.mprm.admin.system.ConfigurationListener)
     */
    public void addConfigurationListener(ConfigurationListener listener)
    {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // event.
        synchronized (configListeners)
        {
            if ((listener != null) && !configListeners.contains(listener))
            {
                configListeners.add(listener);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#getBackendBundleAdmin(java.lang.String)
     */
    public BackendBundleAdmin getBackendBundleAdmin(String roleId) throws CommunicationException, Exception
    {
        // A null role and core roles must pass checkOperation. Ids of known management or backend
        // servers need no check. Any other role throws IllegalArgumentException before anything is
        // cached.
        Object key;
        if (roleId == null)
        {
            checkOperation();
            // Hashtable rejects null keys, so this instance serves as the key for the null role.
            key = this;
        }
        else if (contains(CORE_ROLES, roleId))
        {
            checkOperation();
            key = roleId;
        }
        else if (contains(mServersCache.getIds(), roleId) || contains(bServersCache.getIds(), roleId))
            key = roleId;
        else
            throw new IllegalArgumentException("No such role: " + roleId);

        // Lookup and insert under one lock, so concurrent callers with the same key get the same
        // admin.
        synchronized (bundleAdmins)
        {
            BackendBundleAdmin hostAdmin = (BackendBundleAdmin) bundleAdmins.get(key);
            if (hostAdmin == null)
            {
                hostAdmin = new BackendBundleAdminImpl(this, roleId);
                bundleAdmins.put(key, hostAdmin);
            }
            return hostAdmin;
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#removeConfigurationListener(com.zalnoren.mprm.admin.system.ConfigurationListener)
     */
    public void removeConfigurationListener(ConfigurationListener listener)
    {
        synchronized (configListeners)
        {
            configListeners.remove(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#addHostListener(com.zalnoren.mprm.admin.system.HostListener)
     */
    public void addHostListener(HostListener listener)
    {
        synchronized (hostListeners)
        {
            if ((listener != null) && !hostListeners.contains(listener))
            {
                hostListeners.add(listener);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.ConfiguratorManager#removeHostListener(com.zalnoren.mprm.admin.system.HostListener)
     */
    public void removeHostListener(HostListener listener)
    {
        synchronized (hostListeners)
        {
            hostListeners.remove(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.backend.event.EventListener#event(com.zalnoren.mprm.backend.event.Event)
     */
    public void event(Event event)
    {
        // Event types other than the four below are ignored.
        String eventType = event.getEventType();
        Object data = event.getEventData();
        if (Debug.isOn())
        {
            Debug.dump(this + " Event of type " + eventType + " received: " + data);
        }
        if ("event.system.config".equals(eventType))
        {
            notifyConfigListeners();
        }
        else if ("event.system.host.state.local".equals(eventType)
                || "event.system.host.state.remote".equals(eventType))
        {
            // Host state events must carry a HostEvent, otherwise the cast throws
            // ClassCastException.
            notifyHostListeners((HostEvent) data);
        }
        else if ("event.system.bundle".equals(eventType))
        {
            clearBundlesCache();
        }
    }

    /*
     * Notify all registered configuration listeners for configuration change.
     */
    private void notifyConfigListeners()
    {
        // Caches are cleared and open configurators cancelled before any listener runs, so a
        // listener that reads the configuration again gets it from the server.
        clearCache();
        invalidateConfigurators("Configuration changed...");
        ConfigurationListener[] listeners;
        synchronized (configListeners)
        {
            if (configListeners.isEmpty()) return;
            // Snapshot taken under the lock and called outside it, so a listener may add or remove
            // listeners during the callback. An exception from one listener stops the loop and
            // leaves event().
            listeners = (ConfigurationListener[]) configListeners.toArray(new ConfigurationListener[configListeners
                    .size()]);
        }
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].configurationChanged();
        }
    }

    /*
     * Notify all registered host listeners for host state change.
     */
    private void notifyHostListeners(HostEvent hEvent)
    {
        HostListener[] listeners;
        synchronized (hostListeners)
        {
            if (hostListeners.isEmpty()) return;
            listeners = (HostListener[]) hostListeners.toArray(new HostListener[hostListeners.size()]);
        }
        for (int i = 0; i < listeners.length; i++)
        {
            try
            {
                // Each host listener is isolated: any Throwable is dumped and the next listener
                // still runs.
                listeners[i].stateChanged(hEvent);
            }
            catch (Throwable exc)
            {
                Debug.dump(exc);
            }
        }

    }

    /*
     * Removes the given configurator from active configurator list.
     */
    protected void removeConfigurator(Configurator configurator)
    {
        configurators.remove(configurator);
    }

    /**
     * Returns a RemoteConfiguratorManager proxy objects for connection with the Management
     * Server if it's not null.
     * 
     * @return the RemoteConfiguratorManager proxy objects of this instance of ConfiguratorManager
     */
    private RemoteConfiguratorManager getRemoteConfiguratorManager() throws Exception
    {
        return (RemoteConfiguratorManager) getRemoteObserver();
    }

    /**
     * Closes this ConfiguratorManager instance and detaches the ConfiguratorManager
     * from its ServiceProvider.
     */
    public void close()
    {
        // Configurators are cancelled first. Unregistration failures are only logged, and the
        // service is detached regardless.
        invalidateConfigurators("Service unregistered...");
        try
        {
            RemoteConfiguratorManager proxy = getRemoteConfiguratorManager();
            proxy.removeEventListener("event.system.config", this);
            proxy.removeEventListener("event.system.host.state.local", this);
            proxy.removeEventListener("event.system.bundle", this);           
        }
        catch (Exception exc)
        {
            Debug.dump(exc);
        }
        super.setService(null);
    }

    protected void clearBundlesCache()
    {
        // The superclass cache is cleared first. Then every admin is cleared and dropped, so the
        // next getBackendBundleAdmin builds a new one.
        super.clearBundlesCache();
        synchronized (bundleAdmins)
        {
            for (Enumeration e = bundleAdmins.elements(); e.hasMoreElements();)
            {
                BackendBundleAdminImpl hostAdmin = (BackendBundleAdminImpl)e.nextElement();
                hostAdmin.clearCache();
            }
            bundleAdmins.clear();
        }
    }
    
    // ------------------ ServiceProvider ------------------

    /**
     * Every initService method call on {@link ServiceProvider} for purpose of obtaining
     * an instance of ConfiguratorManager object will throw exception.
     * 
     * @param service the {@link ServiceProvider} object.
     */
    public void initService(Service service) throws Exception
    {
        // Always throws, so this object can never be initialized through ServiceProvider. The
        // message is the service's string form, "null" for null.
        throw new Exception(String.valueOf(service));
    }

    // ------------------ END ------------------
    
    /*
     * Invalidates all active configurators with given reason.
     */
    private void invalidateConfigurators(String message)
    {
        // Iterates a copy, so the loop stays valid even if cancel removes entries from the live
        // list through removeConfigurator.
        Vector tmp = (Vector) configurators.clone();
        for (int j = tmp.size(), i = 0; i < j; i++)
        {
            ConfiguratorImpl configurator = (ConfiguratorImpl) tmp.elementAt(i);
            configurator.cancel(message);
        }
    }

    /*
     * Invalidates the active configurators, sets the new remote service and registers
     * for its events; on disconnect simulates a host event for the last known host.
     */
    protected void setService(Object service, boolean clearCacheOnOpen)
    {
        // The last known state is read before super.setService so the host id of the lost
        // connection is still at hand afterwards.
        invalidateConfigurators("Remote Access Client reconnect.");
        SystemState state = this.lastKnownSystemState;
        super.setService(service, clearCacheOnOpen);
        if (service != null)
        {
            // connected to the MS...
            try
            {
                RemoteConfiguratorManager proxy = (RemoteConfiguratorManager) service;
                // Registration errors are only debug-logged; the new service stays set.
                proxy.addEventListener("event.system.config", this);
                proxy.addEventListener("event.system.host.state.local", this);
                proxy.addEventListener("event.system.bundle", this);
            }
            catch (Exception exc)
            {
                Debug.debug(exc);
            }
        }
        else if (state != null)
        {
            // On disconnect, host listeners receive a HostEvent for the last known host id with
            // the value -1.
            HostEvent hEvent = new HostEvent((String) state.getHostConfig().get("mprm.host.id"), -1);
            if (Debug.isOn())
            {
                Debug.dump(this + " Simulate host event: " + hEvent);
            }
            notifyHostListeners(hEvent);
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(30);
        // For example "ConfiguratorManagerImpl[12345]", built from the identity hash code.
        buffer.append("ConfiguratorManagerImpl[").append(hashCode()).append("]");
        return buffer.toString();
    }

}
