/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * device tree (DeviceManagerServer): groups and device nodes in memory over the server's control units.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.gateways.NodeEvent;
import com.zalnoren.mprm.backend.radmin.devices.DeviceManagerServer;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.devices.DeviceEventInfo;
import com.zalnoren.mprm.data.devices.InheritablePropertyInfo;
import com.zalnoren.mprm.data.devices.NodeInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.util.io.Remote;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.StateVariableListener;

/**
 * Every device unit of the server has a node: in the group given when it was created through this service, else
 * in the root. A new device node's properties are the node settings the device was registered with. The
 * changes of the tree and of the units of the devices and their components are sent as the events of
 * DeviceManagerServer.
 */
public class DeviceService implements DeviceManagerServer, Remote, ControlUnitListener, StateVariableListener {
	/** The PID of the metatype of the node properties. */
	static final String NODE_PROPERTIES_PID = "gdm.node.properties";

	private final ControlUnits units;
	private final ServerEventService events;
	private final MetaTypeService metaTypes;
	private final File monitorables;
	/** The nodes by path, each a Node. */
	private final TreeMap nodes = new TreeMap();
	/** The base node and filter of the dynamic groups by name. */
	private final TreeMap dynamicGroups = new TreeMap();
	/** The group of the device that the thread creates through this service. */
	private final ThreadLocal placement = new ThreadLocal();

	/**
	 * @param monitorables the folder of the devices' monitorables
	 */
	public DeviceService(ControlUnits units, ServerEventService events, MetaTypeService metaTypes, File monitorables) {
		this.units = units;
		this.events = events;
		this.metaTypes = metaTypes;
		this.monitorables = monitorables;
		nodes.put("/", new Node("/", null));
		units.addListener(this);
	}

	public Class[] remoteInterfaces() {
		return new Class[] {DeviceManagerServer.class};
	}

	/**
	 * A node of the tree: a group, or the node of a device.
	 */
	private static class Node {
		String path;
		String displayName;
		Hashtable properties = new Hashtable();
		final MemoryControlUnit device;
		/** The capabilities the administrators added to the device. */
		Hashtable capabilities = new Hashtable();

		Node(String path, MemoryControlUnit device) {
			this.path = path;
			this.device = device;
			displayName = path.substring(path.lastIndexOf('/') + 1);
		}

		NodeInfo info() {
			return new NodeInfo(path, displayName, device == null ? NodeInfo.GROUP : NodeInfo.DEVICE,
					device == null ? null : device.getType(), device == null ? null : device.getId());
		}
	}

	private static String parent(String path) {
		int slash = path.lastIndexOf('/');
		return slash == 0 ? "/" : path.substring(0, slash);
	}

	private static String child(String path, String name) {
		return path.equals("/") ? "/" + name : path + '/' + name;
	}

	private static boolean inSubtree(String path, String root) {
		return !path.equals(root) && path.startsWith(root.equals("/") ? "/" : root + '/');
	}

	private synchronized Node node(String path) throws ManagementException {
		Node node = path == null ? null : (Node) nodes.get(path);
		if (node == null) {
			throw new ManagementException("There is no node " + path);
		}
		return node;
	}

	private Node group(String path) throws ManagementException {
		Node node = node(path);
		if (node.device != null) {
			throw new ManagementException(path + " is no group");
		}
		return node;
	}

	private synchronized Node deviceNode(String deviceId) {
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			if (node.device != null && node.device.getId().equals(deviceId)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * @return the path of the device's node, null if it has none
	 */
	String pathOf(String deviceId) {
		Node node = deviceNode(deviceId);
		return node == null ? null : node.path;
	}

	/**
	 * @return the devices at the path: the device of a device node, those in the subtree of a group
	 */
	synchronized MemoryControlUnit[] devicesAt(String path, boolean recursive) throws ManagementException {
		Node at = node(path);
		if (at.device != null) {
			return new MemoryControlUnit[] {at.device};
		}
		Vector devices = new Vector();
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			if (node.device != null && (recursive ? inSubtree(node.path, path) : parent(node.path).equals(path))) {
				devices.addElement(node.device);
			}
		}
		return (MemoryControlUnit[]) devices.toArray(new MemoryControlUnit[devices.size()]);
	}

	/**
	 * Sends a node event to the listeners of the node and the one of the sub node to those of its group.
	 */
	private void nodeChanged(Node node, int type, int subNodeType) {
		NodeInfo info = node.info();
		events.sendEventLater(NODE_EVENT, null, new DeviceEventInfo(node.path, null, null, null, null, type, info));
		if (!node.path.equals("/")) {
			events.sendEventLater(NODE_EVENT, null,
					new DeviceEventInfo(parent(node.path), null, null, null, null, subNodeType, info));
		}
	}

	private void changed(Node node) {
		nodeChanged(node, NodeEvent.NODE_CHANGED, NodeEvent.SUB_NODE_CHANGED);
	}

	// ------------------------------------------------------------------ the tree

	public synchronized NodeInfo getNode(String path) {
		Node node = path == null ? null : (Node) nodes.get(path);
		return node == null ? null : node.info();
	}

	public NodeInfo getDeviceNode(String deviceId) {
		Node node = deviceNode(deviceId);
		return node == null ? null : node.info();
	}

	public synchronized Enumerator getMemberGroups(String path) throws ManagementException {
		group(path);
		Vector groups = new Vector();
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			if (node.device == null && !node.path.equals("/") && parent(node.path).equals(path)) {
				groups.addElement(node.info());
			}
		}
		return new ListEnumerator(groups);
	}

	public synchronized boolean hasMembers(String path) throws ManagementException {
		group(path);
		for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
			if (inSubtree((String) i.next(), path)) {
				return true;
			}
		}
		return false;
	}

	public NodeInfo createSubGroup(String path, String name, DictionaryInfo properties) throws ManagementException {
		Node node;
		synchronized (this) {
			group(path);
			if (name == null || name.length() == 0 || name.indexOf('/') != -1) {
				throw new ManagementException("Not a group name: " + name);
			}
			if (nodes.containsKey(child(path, name))) {
				throw new ManagementException("There is a node " + child(path, name) + " already");
			}
			node = new Node(child(path, name), null);
			node.properties = OSGiDeviceTypes.copy(properties);
			nodes.put(node.path, node);
		}
		nodeChanged(node, NodeEvent.NODE_CHANGED, NodeEvent.SUB_NODE_CREATED);
		return node.info();
	}

	/**
	 * Deletes the sub groups first; their devices are destroyed, which removes their nodes.
	 */
	public void deleteGroup(String path, boolean withMembers) throws ManagementException {
		Node group = group(path);
		if (path.equals("/")) {
			throw new ManagementException("The root can't be deleted");
		}
		if (hasMembers(path) && !withMembers) {
			throw new ManagementException("The group " + path + " is not empty");
		}
		MemoryControlUnit[] devices = devicesAt(path, true);
		for (int i = 0; i < devices.length; i++) {
			try {
				units.destroy(devices[i].getType(), devices[i].getId());
			} catch (Exception e) {
				throw new ManagementException(e);
			}
		}
		Vector groups = new Vector();
		synchronized (this) {
			for (Iterator i = nodes.values().iterator(); i.hasNext();) {
				Node node = (Node) i.next();
				if (inSubtree(node.path, path)) {
					groups.insertElementAt(node, 0);
				}
			}
			groups.addElement(group);
			for (int i = 0; i < groups.size(); i++) {
				nodes.remove(((Node) groups.elementAt(i)).path);
			}
		}
		for (int i = 0; i < groups.size(); i++) {
			nodeChanged((Node) groups.elementAt(i), NodeEvent.NODE_REMOVED, NodeEvent.SUB_NODE_REMOVED);
		}
	}

	public void setDisplayName(String path, String displayName) throws ManagementException {
		Node node = node(path);
		node.displayName = displayName;
		changed(node);
	}

	public DictionaryInfo getNodeProperties(String path) throws ManagementException {
		return new DictionaryInfo(OSGiDeviceTypes.copy(node(path).properties));
	}

	public synchronized InheritablePropertyInfo getInheritableProperty(String path, String key)
			throws ManagementException {
		for (Node node = node(path);; node = (Node) nodes.get(parent(node.path))) {
			Object value = node.properties.get(key);
			if (value != null) {
				return new InheritablePropertyInfo(key, node.path, path, value);
			}
			if (node.path.equals("/")) {
				return null;
			}
		}
	}

	public void setProperty(String path, String key, String value) throws ManagementException {
		Node node = node(path);
		if (value == null) {
			node.properties.remove(key);
		} else {
			node.properties.put(key, value);
		}
		changed(node);
	}

	public void setProperties(String path, DictionaryInfo properties) throws ManagementException {
		Node node = node(path);
		node.properties = OSGiDeviceTypes.copy(properties);
		changed(node);
	}

	// ------------------------------------------------------------------ the devices

	public Enumerator getControlUnits(String path, String cuType, String finderId, Object finderArgs, String filter,
			boolean recursive) throws ManagementException {
		Scripts.Filter[] target;
		try {
			target = Scripts.target(filter);
		} catch (IllegalArgumentException e) {
			throw new ManagementException(e.getMessage());
		}
		MemoryControlUnit[] devices = devicesAt(path, recursive);
		Vector ids = new Vector();
		for (int i = 0; i < devices.length; i++) {
			if (target[1] != null && !target[1].matches(devices[i])) {
				continue;
			}
			MemoryControlUnit[] found;
			try {
				found = devices[i].getType().equals(cuType) ? new MemoryControlUnit[] {devices[i]}
						: finderId == null ? devices[i].getComponents().getUnits(cuType)
								: devices[i].getComponents().find(cuType, finderId, finderArgs);
			} catch (Exception e) {
				throw new ManagementException(e.getMessage());
			}
			for (int j = 0; j < found.length; j++) {
				if (target[0] == null || target[0].matches(found[j])) {
					ids.addElement(new ControlUnitID(devices[i].getId(), found[j].getType(), found[j].getId()));
				}
			}
		}
		return new ListEnumerator(ids);
	}

	public String createControlUnit(String parentPath, String cuType, String constructorId, Object args)
			throws ManagementException {
		group(parentPath);
		placement.set(parentPath);
		try {
			return units.create(cuType, constructorId, args);
		} catch (Exception e) {
			throw new ManagementException(e.getMessage());
		} finally {
			placement.remove();
		}
	}

	public void moveDevice(ControlUnitID id, String groupPath) throws ManagementException {
		Node node = deviceNode(id.getDeviceId());
		if (node == null) {
			throw new ManagementException("There is no device " + id.getDeviceId());
		}
		Node moved;
		synchronized (this) {
			group(groupPath);
			String path = child(groupPath, id.getDeviceId());
			if (nodes.containsKey(path)) {
				throw new ManagementException("There is a node " + path + " already");
			}
			nodes.remove(node.path);
			moved = new Node(path, node.device);
			moved.displayName = node.displayName;
			moved.properties = node.properties;
			moved.capabilities = node.capabilities;
			nodes.put(path, moved);
		}
		nodeChanged(node, NodeEvent.NODE_REMOVED, NodeEvent.SUB_NODE_REMOVED);
		nodeChanged(moved, NodeEvent.NODE_CHANGED, NodeEvent.SUB_NODE_CREATED);
	}

	private Node existingDevice(String deviceId) throws ManagementException {
		Node node = deviceNode(deviceId);
		if (node == null) {
			throw new ManagementException("There is no device " + deviceId);
		}
		return node;
	}

	public DictionaryInfo[] getCapabilities(String deviceId) throws ManagementException {
		Node node = existingDevice(deviceId);
		return new DictionaryInfo[] {new DictionaryInfo(OSGiDeviceTypes.copy((Dictionary) node.device.queryStateVariable(
				"capabilities"))), new DictionaryInfo(OSGiDeviceTypes.copy(node.capabilities))};
	}

	public void setCapabilities(String deviceId, DictionaryInfo added) throws ManagementException {
		existingDevice(deviceId).capabilities = OSGiDeviceTypes.copy(added);
	}

	// ------------------------------------------------------------------ dynamic groups

	public synchronized String[] listDynamicGroups() {
		return (String[]) dynamicGroups.keySet().toArray(new String[dynamicGroups.size()]);
	}

	public synchronized String[] getDynamicGroup(String name) {
		String[] group = (String[]) dynamicGroups.get(name);
		return group == null ? null : (String[]) group.clone();
	}

	public synchronized void createDynamicGroup(String name) throws ManagementException {
		if (name == null || name.length() == 0) {
			throw new ManagementException("A dynamic group needs a name");
		}
		if (!dynamicGroups.containsKey(name)) {
			dynamicGroups.put(name, new String[] {"/", null});
		}
	}

	public synchronized void setDynamicGroup(String name, String baseNode, String filter) throws ManagementException {
		if (!dynamicGroups.containsKey(name)) {
			throw new ManagementException("There is no dynamic group " + name);
		}
		node(baseNode);
		dynamicGroups.put(name, new String[] {baseNode, filter});
	}

	public synchronized void removeDynamicGroup(String name) throws ManagementException {
		if (dynamicGroups.remove(name) == null) {
			throw new ManagementException("There is no dynamic group " + name);
		}
	}

	public MetaTypeProviderInfo[] getNodePropertiesMetaData(String locale) throws ManagementException {
		MetaTypeProviderInfo provider = metaTypes.getMetaTypeProvider(NODE_PROPERTIES_PID, locale);
		return provider == null ? new MetaTypeProviderInfo[0] : new MetaTypeProviderInfo[] {provider};
	}

	// ------------------------------------------------------------------ events of the units

	/**
	 * A device added gets its node and listeners of its components; a device removed loses its node.
	 */
	public void controlUnitEvent(int eventType, String type, String id) {
		Node node;
		if (eventType == 1) {
			MemoryControlUnit device = units.get(type, id);
			synchronized (this) {
				node = new Node(child(placement.get() == null ? "/" : (String) placement.get(), id), device);
				node.properties = OSGiDeviceTypes.copy((Dictionary) device.queryStateVariable("node.settings"));
				nodes.put(node.path, node);
			}
			device.getComponents().addListener(new Components(device));
			try {
				OSGiDeviceTypes.addMonitorables(device, monitorables);
			} catch (IOException e) {
				Log.error("SYSTEM.DEVICES", e);
			}
		} else {
			node = deviceNode(id);
			if (node == null) {
				return;
			}
			synchronized (this) {
				nodes.remove(node.path);
			}
		}
		unitEvent(node.path, id, type, id, eventType);
		nodeChanged(node, eventType == 1 ? NodeEvent.NODE_CHANGED : NodeEvent.NODE_REMOVED,
				eventType == 1 ? NodeEvent.SUB_NODE_CREATED : NodeEvent.SUB_NODE_REMOVED);
	}

	public void stateVariableChanged(String type, String id, String varId, Object value) {
		String path = pathOf(id);
		if (path != null) {
			variableEvent(path, id, type, id, varId, value);
		}
	}

	private static Hashtable properties(String deviceId, String type, String id) {
		Hashtable properties = new Hashtable();
		properties.put("mbs.control.type", type);
		properties.put("mbs.control.id", id);
		properties.put("mbs.device.id", deviceId);
		return properties;
	}

	private void unitEvent(String path, String deviceId, String type, String id, int eventType) {
		Hashtable properties = properties(deviceId, type, id);
		properties.put("mbs.control.event.type", new Integer(eventType));
		events.sendEventLater(CU_EVENT, properties, new DeviceEventInfo(path, deviceId, type, id, null, eventType, null));
	}

	private void variableEvent(String path, String deviceId, String type, String id, String varId, Object value) {
		Hashtable properties = properties(deviceId, type, id);
		properties.put("mbs.control.var.id", varId);
		events.sendEventLater(SV_EVENT, properties, new DeviceEventInfo(path, deviceId, type, id, varId, 0, value));
	}

	/**
	 * The listener of the component units of one device.
	 */
	private class Components implements ControlUnitListener, StateVariableListener {
		private final MemoryControlUnit device;

		Components(MemoryControlUnit device) {
			this.device = device;
		}

		public void controlUnitEvent(int eventType, String type, String id) {
			String path = pathOf(device.getId());
			if (path != null) {
				unitEvent(path, device.getId(), type, id, eventType);
			}
		}

		public void stateVariableChanged(String type, String id, String varId, Object value) {
			String path = pathOf(device.getId());
			if (path != null) {
				variableEvent(path, device.getId(), type, id, varId, value);
			}
		}
	}
}
