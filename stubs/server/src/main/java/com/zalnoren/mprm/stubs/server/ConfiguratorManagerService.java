/*
 * STAND-IN: stands in for the management server's system configuration service
 * (RemoteConfiguratorManager, behind the ConfiguratorManager admin service), in memory. It hands out
 * configurators, applies their changes, keeps the backend bundle inventory and the JDBC drivers, shuts
 * backend hosts down, and tells the clients of each change with the events the client listens to.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.system.HostStateEvent;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfiguratorManager;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.GroupInfo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The applied system configuration starts with the network "default" and the root group "/" of the
 * gateway-group tree. Backend hosts run until they are shut down.
 */
public class ConfiguratorManagerService extends ObserverService implements RemoteConfiguratorManager {
	final StandInServer server;
	final BundleAdminService bundles;
	/** JDBC driver jars by driver id. */
	final TreeMap drivers = new TreeMap();
	/** Backend host states by host id; a host that is not in it runs. */
	private final Hashtable states = new Hashtable();
	private int lastId;

	public ConfiguratorManagerService(StandInServer server) {
		super(null);
		manager = this;
		this.server = server;
		bundles = new BundleAdminService(this);
		networks.addElement("default");
		GroupInfo root = new GroupInfo();
		root.path = "/";
		root.displayName = "";
		groups.put(root.path, root);
	}

	public Class[] remoteInterfaces() {
		return new Class[] {RemoteConfiguratorManager.class};
	}

	public RemoteConfigurator getConfigurator() {
		return createConfigurator();
	}

	public RemoteConfigurator createConfigurator(DictionaryInfo properties) throws Exception {
		ConfiguratorService configurator = new ConfiguratorService(this);
		configurator.init(properties);
		return configurator;
	}

	/**
	 * @return a configurator working on a copy of the applied configuration
	 */
	public RemoteConfigurator createConfigurator() {
		return new ConfiguratorService(this);
	}

	public void shutdown() throws Exception {
		for (Iterator i = hosts.keySet().iterator(); i.hasNext();) {
			shutdown((String) i.next());
		}
	}

	public void shutdown(String hostId) throws Exception {
		host(hostId);
		states.put(hostId, new Integer(BackendServerHost.STATE_OFFLINE));
		HostStateEvent event = new HostStateEvent();
		event.setHostId(hostId);
		event.setState(BackendServerHost.STATE_OFFLINE);
		sendEvent(HostStateEvent.HOST_EVENT_TYPE_REMOTE, event);
	}

	/**
	 * The client keeps its listeners itself; the events reach it through the event service.
	 */
	public void addEventListener(String eventType, EventListener listener) {
		throw new UnsupportedOperationException();
	}

	public void removeEventListener(String eventType, EventListener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The configurator's configuration becomes the applied one; hosts that are no longer in it forget their
	 * state.
	 */
	synchronized void apply(ConfiguratorService configurator) {
		copy(configurator);
		states.keySet().retainAll(hosts.keySet());
		sendEvent(CONFIG_EVENT_TYPE, null);
	}

	int state(String hostId) {
		Integer state = (Integer) states.get(hostId);
		return state == null ? BackendServerHost.STATE_RUNNING : state.intValue();
	}

	synchronized String nextId(String prefix) {
		return prefix + (++lastId);
	}

	void sendEvent(String type, Object data) {
		server.events.sendEvent(type, null, data, null);
	}
}
