/*
 * Creates the ConfiguratorManager service for a remote access client and keeps it tied to that
 * client's connection. createServiceObject builds one ServiceObject per call and returns its
 * ConfiguratorManagerImpl, and the ServiceObject acts as that manager's ServiceProvider and as a
 * connection listener. initService looks up the remote configurator manager, wraps it in a proxy,
 * subscribes the proxy to four event topics and hands it to the manager. A disconnect closes
 * everything, and a reconnect tears down the proxy before the manager is asked for its service
 * again.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.admin.impl.system.ConfiguratorManagerImpl;
import com.zalnoren.mprm.admin.impl.system.Service;
import com.zalnoren.mprm.admin.impl.system.ServiceProvider;
import com.zalnoren.mprm.admin.system.ConfiguratorManager;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfiguratorManager;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.ConnectionListener;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

import java.util.Dictionary;
import java.util.Hashtable;

@SuppressWarnings({"Singleton", "unchecked"})
public class RemoteServiceFactoryImpl implements RemoteServiceFactory {

    public Object createServiceObject(String serviceName,
                                      RemoteAccessClient rac) throws ManagementException {
        if (Debug.isOn()) {
            Debug.debug(this + "#createServiceObject("
                    + serviceName + ", " + rac + ")");
        }

        // A null name, or any name other than the ConfiguratorManager class name, falls through to
        // the ManagementException below.
        if ((serviceName != null)
                && serviceName.equals(ConfiguratorManager.class.getName())) {
            // Each call gets its own ServiceObject, so two calls for the same client register two
            // separate connection listeners.
            ServiceObject service = new ServiceObject(rac);
            return service.cm;
        }

        throw new ManagementException("No such service : " + serviceName);
    }

    private class ServiceObject implements ServiceProvider, ConnectionListener {
        /**
         * Set only by close and never cleared; once true, initService refuses to build a new
         * proxy.
         */
        boolean closed;
        RemoteAccessClient raClient;
        ConfiguratorManagerImpl cm;
        /**
         * Non-null from initService until releaseProxy, which uses it to know which event
         * listeners to remove.
         */
        RemoteConfiguratorManagerProxy proxy;

        ServiceObject(RemoteAccessClient client) {
            if (Debug.isOn()) {
                Debug.debug("service object created : " + this);
            }
            raClient = client;
            // The manager is created before the connection listener is added, so cm already exists
            // when any connection event reaches event().
            cm = new ConfiguratorManagerImpl(this, null);
            raClient.addConnectionListener(this);
        }

        void close() {
            closed = true;
            if (Debug.isOn()) {
                Debug.debug("service object closed : " + this);
            }
            raClient.removeConnectionListener(this);
            cm.close();
            releaseProxy();
        }

        private void releaseProxy() {
            if (proxy != null) {
                try {
                    raClient.removeEventListener("event.system.config", proxy);
                    raClient.removeEventListener("event.system.host.state.remote", proxy);
                    raClient.removeEventListener("event.system.host.state.local", proxy);
                    raClient.removeEventListener("event.system.bundle", proxy);
                } finally {
                    // Cleared in finally, so a failure while removing listeners still drops the
                    // proxy, and a second call finds null and does nothing.
                    proxy = null;
                }
            }
        }

        //event from rac
        public void event(int eventType) {
            String type = null;
            // A disconnect (1) closes this object. After a reconnect (2) the manager drops its
            // service and gets it again over the new connection, or at its next call if that fails.
            // Any other code is ignored, and is logged only when debugging is on.
            switch (eventType) {
                case 1:
                    type = "DISCONNECTED";
                    break;
                case 2:
                    type = "RECONNECTED";
                    break;
                default:
                    if (Debug.isOn()) {
                        Debug.warning("UNKNOWN RAC EVENT " + eventType);
                    }
                    return;
            }
            if (Debug.isOn()) Debug.debug("RAC EVENT: " + type);
            // A reconnect leaves closed false, so initService stays usable for the fetch below; a
            // disconnect goes to close(), which blocks initService for good.
            if (eventType == 2) {
                cm.close();
                releaseProxy();
                try {
                    cm.getService();
                } catch (Exception exc) {
                    Debug.debug(exc);
                }
            } else {
                close();
            }
        }

        public void initService(Service service) throws Exception {
            if (closed) {
                throw new Exception("Service Factory unregistered.");
            }

            RemoteReference rProxy = raClient.getRemoteReference(
                    RemoteConfiguratorManager.class.getName(),
                    RemoteConfiguratorManager.class);

            // The proxy is stored before any listener is added, so releaseProxy can still remove
            // them if a later addEventListener throws.
            proxy = new RemoteConfiguratorManagerProxy(rProxy);
            Dictionary properties = null;
            raClient.addEventListener("event.system.config", properties, proxy);
            raClient.addEventListener("event.system.host.state.remote", properties, proxy);
            raClient.addEventListener("event.system.bundle", properties, proxy);
            // local host state events are only wanted from the remote access server itself
            properties = new Hashtable(1, 1.0f);
            properties.put("event.remote.ras.only", String.valueOf(true));
            raClient.addEventListener("event.system.host.state.local", properties, proxy);
            // The manager receives the proxy only after all four subscriptions are in place.
            cm.setService(proxy);
        }
    }
}
