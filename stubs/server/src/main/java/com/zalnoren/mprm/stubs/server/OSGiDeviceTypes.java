/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The control unit types of an OSGi
 * device, as the admin library (002's OSGiDeviceConstants) names them: their constructors and actions work on
 * the units in memory, since no gateway stands behind them.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.util.bundles.BundleUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A device (mprm.osgi.device) is registered with its components: the bundles root, the system and the initial
 * provisioning properties, the roots of the configurations and the permissions, and the monitorables root.
 * Installing a bundle adds it under the bundles root, with its configuration root and its permissions; its
 * manifest is that of the JAR at its location when the server can read it, and while it is started it has a
 * service for each class of its Export-Service header. A configuration factory makes configurations. Software
 * components are installed under the software type of their file name's extension, service applications by
 * their service id; monitoring jobs watch status variables of the monitorables. Every type has the version
 * 1.0.0.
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
	public static final String MONITORABLES = "osgi.mntr.mntrs";
	public static final String MONITORABLE = "osgi.mntr.monitorable";
	public static final String STATUS_VARIABLE = "osgi.mntr.statusvar";
	public static final String MONITOR_JOB = "osgi.mntr.job";
	public static final String SOFTWARE_TYPE = "osgi.swadmin.type";
	public static final String SOFTWARE_COMPONENT = "osgi.swadmin.component";
	public static final String SERVICE_APPLICATION = "mprm.gwcu.service.application";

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
		{PERMISSION, "Bundle Permissions", PERMISSIONS_ROOT},
		{MONITORABLES, "Monitorables", DEVICE},
		{MONITORABLE, "Monitorable", MONITORABLES},
		{STATUS_VARIABLE, "Status Variable", MONITORABLE, MONITOR_JOB},
		{MONITOR_JOB, "Monitoring Job", DEVICE},
		{SOFTWARE_TYPE, "Software Type", DEVICE},
		{SOFTWARE_COMPONENT, "Software Component", SOFTWARE_TYPE},
		{SERVICE_APPLICATION, "Service Application", DEVICE}};

	/** OSGi bundle states. */
	static final Integer INSTALLED = new Integer(2), RESOLVED = new Integer(4), ACTIVE = new Integer(32);
	/** Service application states. */
	static final Integer STOPPED = new Integer(2), STARTED = new Integer(3);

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
		if (SOFTWARE_COMPONENT.equals(type) && "$create.install".equals(constructorId)) {
			return installComponent(units, (String) args[0], Boolean.TRUE.equals(args[3]));
		}
		if (SERVICE_APPLICATION.equals(type) && "$create.install".equals(constructorId)) {
			return installApplication(units, (String) args[0], Boolean.TRUE.equals(args[1]));
		}
		if (MONITOR_JOB.equals(type) && ("$create.job".equals(constructorId) || "$create.scheduledjob".equals(constructorId))) {
			return addMonitoringJob(units, (String[]) args[0], args.length == 3 ? (Integer) args[1] : new Integer(0),
					(Integer) args[args.length - 1]);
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
		components.add(component(components, MONITORABLES, "Monitorables", device));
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
	 * A bundle's id is its location; it gets the next bundle id, the initial start level, its manifest, its
	 * configuration root and its permissions (the default ones).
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
		bundle.setStateVariable("manifest", manifest(location));
		bundle.setStateVariable("start.level", root.queryStateVariable("bundle.start.level"));
		bundle.setStateVariable("state", start ? ACTIVE : INSTALLED);
		bundle.setStateVariable("persistently.started", Boolean.valueOf(start));
		units.add(bundle);
		units.add(component(units, CONFIGURATIONS_ROOT, location, bundle));
		MemoryControlUnit permission = component(units, PERMISSION, location, units.getExisting(PERMISSIONS_ROOT, "Permissions"));
		permission.setStateVariable("bundle.location", location);
		permission.setStateVariable("bundle.permissions", null);
		units.add(permission);
		if (start) {
			registerServices(bundle);
		}
		return location;
	}

	/**
	 * @return the main attributes of the manifest of the JAR at the URL, none if the server can't read it
	 */
	static Hashtable manifest(String url) {
		try {
			Properties headers = BundleUtilities.getMFProperties(new URL(url).openStream());
			return headers == null ? new Hashtable() : headers;
		} catch (Exception e) {
			// not a JAR this server can read
			return new Hashtable();
		}
	}

	/**
	 * Adds a service for each class of the bundle's Export-Service header, with the next service id.
	 */
	private static void registerServices(MemoryControlUnit bundle) {
		ControlUnits units = bundle.getOwner();
		String classes = (String) ((Dictionary) bundle.queryStateVariable("manifest")).get("Export-Service");
		for (StringTokenizer t = new StringTokenizer(classes == null ? "" : classes, ","); t.hasMoreTokens();) {
			long id = 0;
			MemoryControlUnit[] services = units.getUnits(SERVICE);
			for (int i = 0; i < services.length; i++) {
				id = Math.max(id, Long.parseLong(services[i].getId()));
			}
			String[] objectClass = {t.nextToken().trim()};
			Hashtable properties = new Hashtable();
			properties.put("objectClass", objectClass);
			properties.put("service.id", new Long(id + 1));
			MemoryControlUnit service = component(units, SERVICE, String.valueOf(id + 1), bundle);
			service.setStateVariable("object.classes", objectClass);
			service.setStateVariable("properties", properties);
			service.setStateVariable("display.name", objectClass[0]);
			units.add(service);
		}
	}

	/**
	 * The id of a component is its file name, its type the extension; its name, vendor, version and description
	 * are the headers of its manifest, if it has one.
	 */
	private static String installComponent(ControlUnits units, String url, boolean activate) {
		String id = url.substring(url.lastIndexOf('/') + 1);
		if (units.get(SOFTWARE_COMPONENT, id) != null) {
			return id;
		}
		String kind = id.substring(id.lastIndexOf('.') + 1);
		MemoryControlUnit type = units.get(SOFTWARE_TYPE, kind);
		if (type == null) {
			type = component(units, SOFTWARE_TYPE, kind, units.getDevice());
			type.setStateVariable("id", kind);
			type.setStateVariable("name", kind);
			units.add(type);
		}
		MemoryControlUnit component = component(units, SOFTWARE_COMPONENT, id, type);
		component.setStateVariable("id", id);
		component.setStateVariable("type", kind);
		component.setStateVariable("active", Boolean.valueOf(activate));
		component.setStateVariable("enabled", Boolean.TRUE);
		setComponentSource(component, url);
		units.add(component);
		return id;
	}

	private static void setComponentSource(MemoryControlUnit component, String url) {
		Dictionary manifest = manifest(url);
		Object name = manifest.get("Bundle-Name");
		component.setStateVariable("name", name == null ? component.getId() : name);
		component.setStateVariable("vendor", manifest.get("Bundle-Vendor"));
		component.setStateVariable("version", manifest.get("Bundle-Version"));
		component.setStateVariable("description", manifest.get("Bundle-Description"));
		Hashtable properties = new Hashtable();
		properties.put("url", url);
		component.setStateVariable("properties", properties);
	}

	/**
	 * No application repository stands behind the server: an application has only its service id.
	 */
	private static String installApplication(ControlUnits units, String serviceId, boolean start) {
		if (units.get(SERVICE_APPLICATION, serviceId) == null) {
			MemoryControlUnit application = component(units, SERVICE_APPLICATION, serviceId, units.getDevice());
			application.setStateVariable("id", serviceId);
			application.setStateVariable("name", serviceId);
			application.setStateVariable("state", start ? STARTED : STOPPED);
			application.setStateVariable("description", null);
			application.setStateVariable("version", null);
			application.setStateVariable("properties", new Hashtable());
			application.setStateVariable("resources", new Hashtable());
			units.add(application);
		}
		return serviceId;
	}

	/**
	 * The job's status variables, given by their paths (monitorable/variable), get the job as a parent.
	 * 
	 * @param schedule the seconds between reports, 0 for reports on changes
	 */
	private static String addMonitoringJob(ControlUnits units, String[] paths, Integer schedule, Integer count) {
		MemoryControlUnit[] variables = new MemoryControlUnit[paths.length];
		for (int i = 0; i < paths.length; i++) {
			variables[i] = units.getExisting(STATUS_VARIABLE, paths[i]);
		}
		int n = 1;
		while (units.get(MONITOR_JOB, "job" + n) != null) {
			n++;
		}
		MemoryControlUnit job = component(units, MONITOR_JOB, "job" + n, units.getDevice());
		job.setStateVariable("mj.schedule", schedule);
		job.setStateVariable("mj.reportcount", count);
		job.setStateVariable("mj.running", Boolean.TRUE);
		units.add(job);
		for (int i = 0; i < variables.length; i++) {
			variables[i].addParent(job);
		}
		return job.getId();
	}

	/**
	 * Gives the device the monitorables of the files {@code <folder>/<device id>/<monitorable id>.properties},
	 * whose entries are their status variables and values.
	 */
	static void addMonitorables(MemoryControlUnit device, File folder) throws IOException {
		ControlUnits units = device.getComponents();
		File[] files = new File(folder, device.getId()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (!name.endsWith(".properties")) {
				continue;
			}
			Properties values = new Properties();
			InputStream in = new FileInputStream(files[i]);
			try {
				values.load(in);
			} finally {
				in.close();
			}
			String mid = name.substring(0, name.length() - ".properties".length());
			MemoryControlUnit monitorable = component(units, MONITORABLE, mid, units.getExisting(MONITORABLES, "Monitorables"));
			monitorable.setStateVariable("mid", mid);
			units.add(monitorable);
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				MemoryControlUnit variable = component(units, STATUS_VARIABLE, mid + '/' + key, monitorable);
				variable.setStateVariable("sv.id", key);
				variable.setStateVariable("sv.value", values.getProperty(key));
				variable.setStateVariable("sv.vtype", values.getProperty(key).matches("-?[0-9]+") ? "integer" : "string");
				variable.setStateVariable("sv.cm", "SI");
				variable.setStateVariable("sv.timestamp", String.valueOf(files[i].lastModified()));
				variable.setStateVariable("sv.description", null);
				units.add(variable);
			}
		}
	}

	/**
	 * A counter is reset to 0, a string to the empty string.
	 */
	private static Object resetStatusVariable(MemoryControlUnit variable) {
		variable.setStateVariable("sv.value", "integer".equals(variable.queryStateVariable("sv.vtype")) ? "0" : "");
		return null;
	}

	/**
	 * @throws IllegalArgumentException for an action the unit's type doesn't have
	 */
	static Object invoke(MemoryControlUnit unit, String action, Object arguments) throws Exception {
		String type = unit.getType();
		ControlUnits units = unit.getOwner();
		Object[] args = arguments instanceof Object[] ? (Object[]) arguments : null;
		if ("$destroy".equals(action) && MONITOR_JOB.equals(type)) {
			MemoryControlUnit[] variables = units.getSubUnits(type, unit.getId(), STATUS_VARIABLE);
			for (int i = 0; i < variables.length; i++) {
				variables[i].removeParent(unit);
			}
		}
		if ("$destroy".equals(action) && (DEVICE.equals(type) || BUNDLE.equals(type) || CONFIGURATION.equals(type)
				|| PERMISSION.equals(type) || SERVICE_APPLICATION.equals(type) || MONITOR_JOB.equals(type))) {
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
				MemoryControlUnit[] services = units.getSubUnits(type, unit.getId(), SERVICE);
				for (int i = 0; i < services.length; i++) {
					units.remove(services[i]);
				}
				unit.setStateVariable("state", start ? ACTIVE : RESOLVED);
				unit.setStateVariable("persistently.started", Boolean.valueOf(start));
				if (start) {
					registerServices(unit);
				}
				return null;
			}
			if ("$set.start.level".equals(action)) {
				unit.setStateVariable("start.level", (Integer) arguments);
				return null;
			}
			if ("update".equals(action)) {
				Object from = args == null ? null : args[0];
				unit.setStateVariable("manifest", manifest(from == null ? unit.getId() : (String) from));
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
		} else if (SOFTWARE_COMPONENT.equals(type)) {
			if ("activate".equals(action) || "deactivate".equals(action)) {
				unit.setStateVariable("active", Boolean.valueOf("activate".equals(action)));
				return null;
			}
			if ("$set.enabled".equals(action)) {
				unit.setStateVariable("enabled", (Boolean) arguments);
				return null;
			}
			if ("update".equals(action)) {
				setComponentSource(unit, (String) arguments);
				return null;
			}
			if ("uninstall".equals(action)) {
				units.remove(unit);
				return null;
			}
		} else if (SERVICE_APPLICATION.equals(type)) {
			if ("start".equals(action) || "stop".equals(action)) {
				unit.setStateVariable("state", "start".equals(action) ? STARTED : STOPPED);
				return null;
			}
			if ("update".equals(action)) {
				// no application repository has a newer version
				return null;
			}
		} else if (STATUS_VARIABLE.equals(type) && "sv.reset".equals(action)) {
			return resetStatusVariable(unit);
		} else if (MONITORABLES.equals(type)) {
			if ("reset".equals(action)) {
				return resetStatusVariable(units.getExisting(STATUS_VARIABLE, (String) arguments));
			}
			if ("switch.events".equals(action)) {
				units.getExisting(STATUS_VARIABLE, (String) args[0]).setStateVariable("sv.events", (Boolean) args[1]);
				return null;
			}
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
		addConfiguration(factory.getParents()[0], pid, factory, properties);
		return pid;
	}

	/**
	 * Adds a configuration under a configurations root, and its factory if it has one.
	 */
	static void addConfiguration(MemoryControlUnit root, String pid, MemoryControlUnit factory, Dictionary properties) {
		ControlUnits units = root.getOwner();
		MemoryControlUnit configuration = component(units, CONFIGURATION, pid, root);
		Dictionary copy = copy(properties);
		copy.put("service.pid", pid);
		if (factory != null) {
			configuration.addParent(factory);
			copy.put("service.factoryPid", factory.queryStateVariable("factory.pid"));
		}
		configuration.setStateVariable("pid", pid);
		configuration.setStateVariable("properties", copy);
		configuration.setStateVariable("properties.metatype", null);
		configuration.setStateVariable("properties.metatype.version", null);
		units.add(configuration);
	}

	static MemoryControlUnit addConfigurationFactory(MemoryControlUnit root, String factoryPid) {
		MemoryControlUnit factory = component(root.getOwner(), CONFIGURATION_FACTORY, factoryPid, root);
		factory.setStateVariable("factory.pid", factoryPid);
		root.getOwner().add(factory);
		return factory;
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
