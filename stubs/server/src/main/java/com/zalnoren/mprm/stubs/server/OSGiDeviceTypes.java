/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The control unit types of an OSGi
 * device, as the admin library (002's OSGiDeviceConstants) names them: their constructors and actions work on
 * the units in memory, since no gateway stands behind them.
 */
package com.zalnoren.mprm.stubs.server;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A device (mprm.osgi.device) is registered with its components: the bundles root, the system and the initial
 * provisioning properties, and the roots of the configurations and the permissions. Installing a bundle adds
 * it under the bundles root, with its configuration root and its permissions; a configuration factory makes
 * configurations. Every type has the version 1.0.0.
 */
public class OSGiDeviceTypes {
	public static final String VERSION = "1.0.0";
	public static final String DEVICE = "mprm.osgi.device";
	public static final String BUNDLES_ROOT = "mprm.osgi.bundle.root";
	public static final String BUNDLE = "mprm.osgi.bundle";
	public static final String SYSTEM_PROPERTIES = "mprm.osgi.system.props";
	public static final String PROVISIONING_PROPERTIES = "mprm.osgi.provisioning.props";
	public static final String CONFIGURATIONS_ROOT = "mprm.osgi.configuration.root";
	public static final String CONFIGURATION = "mprm.osgi.configuration";
	public static final String CONFIGURATION_FACTORY = "mprm.osgi.configuration.factory";
	public static final String SERVICE = "mprm.osgi.service";
	public static final String PERMISSIONS_ROOT = "mprm.osgi.policy.bundle.permission.root";
	public static final String PERMISSION = "mprm.osgi.policy.bundle.permission";

	/** Each type, its name, then the types of its parents. */
	static final String[][] TYPES = {
		{DEVICE, "OSGi Device"},
		{BUNDLES_ROOT, "Bundles", DEVICE},
		{BUNDLE, "Bundle", BUNDLES_ROOT},
		{SYSTEM_PROPERTIES, "System Properties", DEVICE},
		{PROVISIONING_PROPERTIES, "Initial Provisioning Properties", DEVICE},
		{CONFIGURATIONS_ROOT, "Configurations", DEVICE, BUNDLE},
		{CONFIGURATION, "Configuration", CONFIGURATIONS_ROOT, CONFIGURATION_FACTORY},
		{CONFIGURATION_FACTORY, "Configuration Factory", CONFIGURATIONS_ROOT},
		{SERVICE, "Service", BUNDLE},
		{PERMISSIONS_ROOT, "Permissions", DEVICE},
		{PERMISSION, "Bundle Permissions", PERMISSIONS_ROOT}};

	/** OSGi bundle states. */
	static final Integer INSTALLED = new Integer(2), RESOLVED = new Integer(4), ACTIVE = new Integer(32);

	/**
	 * @return the id of the new unit, or of the bundle installed already at the location
	 */
	static String create(ControlUnits units, String type, String constructorId, Object arguments) throws Exception {
		Object[] args = arguments instanceof Object[] ? (Object[]) arguments : new Object[] {arguments};
		if (DEVICE.equals(type) && "$create.register.device".equals(constructorId)) {
			return registerDevice(units, (String) args[0], (Dictionary) args[1], (Dictionary) args[2], (Dictionary) args[3]);
		}
		if (BUNDLE.equals(type) && "$create.install".equals(constructorId)) {
			return installBundle(units, (String) args[0], Boolean.TRUE.equals(args[2]));
		}
		throw new IllegalArgumentException("Unknown constructor " + constructorId + " of " + type);
	}

	private static String registerDevice(ControlUnits units, String id, Dictionary provisioningProperties,
			Dictionary nodeSettings, Dictionary capabilities) {
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("A device needs an id");
		}
		MemoryControlUnit device = units.newUnit(DEVICE, id);
		device.setStateVariable("device.id", id);
		device.setStateVariable("status", "Offline");
		device.setStateVariable("host", null);
		device.setStateVariable("transport", null);
		device.setStateVariable("lastOnline", null);
		setProvisioning(device, nodeSettings, capabilities);
		ControlUnits components = device.getComponents();
		MemoryControlUnit unit = component(components, BUNDLES_ROOT, "Bundles", device);
		unit.setStateVariable("start.level", new Integer(1));
		unit.setStateVariable("bundle.start.level", new Integer(1));
		components.add(unit);
		unit = component(components, SYSTEM_PROPERTIES, "System Properties", device);
		unit.setStateVariable("properties", new Hashtable());
		components.add(unit);
		unit = component(components, PROVISIONING_PROPERTIES, "Initial Provisioning Properties", device);
		unit.setStateVariable("props", copy(provisioningProperties));
		components.add(unit);
		components.add(component(components, CONFIGURATIONS_ROOT, "Configurations", device));
		unit = component(components, PERMISSIONS_ROOT, "Permissions", device);
		unit.setStateVariable("default.permissions", null);
		components.add(unit);
		units.add(device);
		return id;
	}

	/**
	 * The settings of the management server and the capabilities of the device, as registered or reprovisioned.
	 */
	private static void setProvisioning(MemoryControlUnit device, Dictionary nodeSettings, Dictionary capabilities) {
		device.setStateVariable("node.settings", copy(nodeSettings));
		device.setStateVariable("capabilities", copy(capabilities));
	}

	private static MemoryControlUnit component(ControlUnits components, String type, String id, MemoryControlUnit parent) {
		MemoryControlUnit unit = components.newUnit(type, id);
		unit.addParent(parent);
		return unit;
	}

	/**
	 * A bundle's id is its location; it gets the next bundle id, the initial start level, an empty manifest (the
	 * stand-in doesn't fetch the bundle), its configuration root and its permissions (the default ones).
	 */
	private static String installBundle(ControlUnits units, String location, boolean start) {
		if (location == null) {
			throw new IllegalArgumentException("A bundle needs a location");
		}
		if (units.get(BUNDLE, location) != null) {
			return location;
		}
		MemoryControlUnit root = units.getExisting(BUNDLES_ROOT, "Bundles");
		long id = 0;
		MemoryControlUnit[] bundles = units.getUnits(BUNDLE);
		for (int i = 0; i < bundles.length; i++) {
			id = Math.max(id, ((Long) bundles[i].queryStateVariable("id")).longValue());
		}
		MemoryControlUnit bundle = component(units, BUNDLE, location, root);
		bundle.setStateVariable("id", new Long(id + 1));
		bundle.setStateVariable("location", location);
		bundle.setStateVariable("manifest", new Hashtable());
		bundle.setStateVariable("start.level", root.queryStateVariable("bundle.start.level"));
		bundle.setStateVariable("state", start ? ACTIVE : INSTALLED);
		bundle.setStateVariable("persistently.started", Boolean.valueOf(start));
		units.add(bundle);
		units.add(component(units, CONFIGURATIONS_ROOT, location, bundle));
		MemoryControlUnit permission = component(units, PERMISSION, location, units.getExisting(PERMISSIONS_ROOT, "Permissions"));
		permission.setStateVariable("bundle.location", location);
		permission.setStateVariable("bundle.permissions", null);
		units.add(permission);
		return location;
	}

	/**
	 * @throws IllegalArgumentException for an action the unit's type doesn't have
	 */
	static Object invoke(MemoryControlUnit unit, String action, Object arguments) throws Exception {
		String type = unit.getType();
		ControlUnits units = unit.getOwner();
		Object[] args = arguments instanceof Object[] ? (Object[]) arguments : null;
		if ("$destroy".equals(action) && (DEVICE.equals(type) || BUNDLE.equals(type) || CONFIGURATION.equals(type)
				|| PERMISSION.equals(type))) {
			if (BUNDLE.equals(type) && units.get(PERMISSION, unit.getId()) != null) {
				units.remove(units.get(PERMISSION, unit.getId()));
			}
			units.remove(unit);
			return null;
		}
		if (DEVICE.equals(type)) {
			if ("$sync".equals(action)) {
				// the units in memory are all there is of the device
				return null;
			}
			if ("console.command".equals(action)) {
				throw new IllegalStateException("Device " + unit.getId() + " is not connected");
			}
		} else if (BUNDLES_ROOT.equals(type)) {
			if ("$set.start.level".equals(action) || "$set.bundle.start.level".equals(action)) {
				unit.setStateVariable(action.substring("$set.".length()), (Integer) arguments);
				return null;
			}
			if ("refresh.packages".equals(action)) {
				return null;
			}
		} else if (BUNDLE.equals(type)) {
			if ("start".equals(action) || "stop".equals(action)) {
				boolean start = "start".equals(action);
				unit.setStateVariable("state", start ? ACTIVE : RESOLVED);
				unit.setStateVariable("persistently.started", Boolean.valueOf(start));
				return null;
			}
			if ("$set.start.level".equals(action)) {
				unit.setStateVariable("start.level", (Integer) arguments);
				return null;
			}
			if ("update".equals(action)) {
				// the content is not kept, so the bundle stays as it is
				return null;
			}
		} else if (SYSTEM_PROPERTIES.equals(type) || CONFIGURATION.equals(type)) {
			if ("add.property".equals(action) || "set.property".equals(action)) {
				return setProperty(unit, (String) args[0], args[1]);
			}
			if ("remove.property".equals(action)) {
				return setProperty(unit, (String) arguments, null);
			}
			if ("$set.properties".equals(action)) {
				unit.setStateVariable("properties", copy((Dictionary) arguments));
				return null;
			}
			if (CONFIGURATION.equals(type) && "change.properties".equals(action)) {
				Dictionary properties = copy((Dictionary) unit.queryStateVariable("properties"));
				Dictionary change = (Dictionary) arguments;
				for (Enumeration keys = change.keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					properties.put(key, change.get(key));
				}
				unit.setStateVariable("properties", properties);
				return null;
			}
		} else if (PROVISIONING_PROPERTIES.equals(type) && "reprovision".equals(action)) {
			unit.setStateVariable("props", copy((Dictionary) args[0]));
			setProvisioning(units.getDevice(), (Dictionary) args[1], (Dictionary) args[2]);
			return null;
		} else if (CONFIGURATION_FACTORY.equals(type) && "create.config".equals(action)) {
			return createConfiguration(unit, (Dictionary) arguments);
		} else if (PERMISSION.equals(type) && "$set.bundle.permissions".equals(action)) {
			unit.setStateVariable("bundle.permissions", (String) arguments);
			return null;
		}
		throw new IllegalArgumentException("Unknown action " + action + " of " + type);
	}

	/**
	 * @param value null to remove the property
	 */
	private static Object setProperty(MemoryControlUnit unit, String key, Object value) {
		Dictionary properties = copy((Dictionary) unit.queryStateVariable("properties"));
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		unit.setStateVariable("properties", properties);
		return null;
	}

	/**
	 * The configuration's pid is the factory pid and a number, as a configuration admin makes it.
	 * 
	 * @return the pid
	 */
	private static String createConfiguration(MemoryControlUnit factory, Dictionary properties) {
		ControlUnits units = factory.getOwner();
		String factoryPid = (String) factory.queryStateVariable("factory.pid");
		int n = 0;
		while (units.get(CONFIGURATION, factoryPid + '.' + n) != null) {
			n++;
		}
		String pid = factoryPid + '.' + n;
		MemoryControlUnit configuration = component(units, CONFIGURATION, pid, factory);
		MemoryControlUnit[] roots = factory.getParents();
		for (int i = 0; i < roots.length; i++) {
			configuration.addParent(roots[i]);
		}
		Dictionary copy = copy(properties);
		copy.put("service.pid", pid);
		copy.put("service.factoryPid", factoryPid);
		configuration.setStateVariable("pid", pid);
		configuration.setStateVariable("properties", copy);
		configuration.setStateVariable("properties.metatype", null);
		configuration.setStateVariable("properties.metatype.version", null);
		units.add(configuration);
		return pid;
	}

	/**
	 * A copy that the caller's later changes don't reach; an empty one for null.
	 */
	static Hashtable copy(Dictionary dictionary) {
		Hashtable copy = new Hashtable();
		for (Enumeration keys = dictionary == null ? null : dictionary.keys(); keys != null && keys.hasMoreElements();) {
			Object key = keys.nextElement();
			copy.put(key, dictionary.get(key));
		}
		return copy;
	}
}
