/*
 * STAND-IN: stands in for the management server's backend bundle administration (RemoteBundleAdmin), in
 * memory: the inventory of backend bundles and bundle packs added from jar files, their metatypes, the
 * bundle configurations and permissions, and the bundles deployed on each backend host with their state.
 * It runs no bundle: a deployed bundle is one whose targets name the host or one of its roles.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.system.BundleEvent;
import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;
import com.zalnoren.mprm.data.system.ExtendedDBMTP;
import com.zalnoren.mprm.data.system.ExtendedMTP;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.PackageInfo;
import com.zalnoren.mprm.util.bundles.BundleUtilities;
import com.zalnoren.mprm.util.bundles.DBMTPInfo;
import com.zalnoren.mprm.util.bundles.MTPInfo;
import com.zalnoren.mprm.util.bundles.Manifest;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.Bundle;

/**
 * A bundle's location comes from its manifest (BundleUtilities.generateBundleLocation). A bundle pack is a
 * jar whose manifest names the pack ({@code mPRM-Package-Name}) and its version
 * ({@code mPRM-Package-Version}) and whose {@code .jar} entries are its bundles, which are optional; a new
 * pack is inactive, and the bundles of an inactive pack or disabled ones are deployed nowhere. The client
 * asks for the bundles of a pack and a target role, and sends the role before the pid or location.
 */
public class BundleAdminService implements RemoteBundleAdmin, Remote {
	static final String PACKAGE_NAME = "mPRM-Package-Name";

	private final ConfiguratorManagerService manager;
	private final TreeMap bundles = new TreeMap();
	private final Hashtable jars = new Hashtable();
	/** ExtendedMTP and ExtendedDBMTP by bundle location. */
	private final Hashtable metaTypes = new Hashtable();
	private final TreeMap packs = new TreeMap();
	/** Bundle states by host id and location; a deployed bundle that is not in it is active. */
	private final Hashtable states = new Hashtable();
	private final TreeMap configurations = new TreeMap();
	/** Encoded permissions by role and bundle location. */
	private final Hashtable permissions = new Hashtable();

	BundleAdminService(ConfiguratorManagerService manager) {
		this.manager = manager;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {RemoteBundleAdmin.class};
	}

	public DeployedBackendBundleInfo[] getInstalledBundles(String hostId) throws Exception {
		Vector deployed = new Vector();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			BackendBundleInfo bundle = (BackendBundleInfo) i.next();
			if (deployed(hostId, bundle)) {
				DeployedBackendBundleInfo info = new DeployedBackendBundleInfo();
				info.manifest = bundle.manifest;
				info.location = bundle.location;
				info.pkg = bundle.pkg;
				info.optional = bundle.optional;
				info.targets = bundle.targets;
				info.order = bundle.order;
				info.setRole(hostId);
				info.setState(getState(hostId, bundle.location));
				deployed.addElement(info);
			}
		}
		return (DeployedBackendBundleInfo[]) deployed.toArray(new DeployedBackendBundleInfo[deployed.size()]);
	}

	public synchronized int getState(String hostId, String location) throws Exception {
		if (!deployed(hostId, bundle(location))) {
			throw new Exception("Bundle " + location + " is not deployed on " + hostId);
		}
		Integer state = (Integer) states.get(hostId + ' ' + location);
		return state == null ? Bundle.ACTIVE : state.intValue();
	}

	public DeployedBackendBundleInfo installBundle(String hostId, InputStream bundle) {
		throw new UnsupportedOperationException();
	}

	public DeployedBackendBundleInfo installBundle(String hostId, String location) {
		throw new UnsupportedOperationException();
	}

	public InputStream getBundleStream(String location) throws Exception {
		bundle(location);
		return new ByteArrayInputStream((byte[]) jars.get(location));
	}

	public synchronized void start(String hostId, String location) throws Exception {
		getState(hostId, location);
		states.put(hostId + ' ' + location, new Integer(Bundle.ACTIVE));
	}

	public synchronized void stop(String hostId, String location) throws Exception {
		getState(hostId, location);
		states.put(hostId + ' ' + location, new Integer(Bundle.RESOLVED));
	}

	public void uninstall(String hostId, String location) {
		throw new UnsupportedOperationException();
	}

	public void update(String hostId, String location) {
		throw new UnsupportedOperationException();
	}

	public void update(String hostId, String location, InputStream bundle) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return one service for each Export-Service of the bundle while it is active on the host
	 */
	public DictionaryInfo[] getServices(String hostId, String location) throws Exception {
		if (getState(hostId, location) != Bundle.ACTIVE) {
			return new DictionaryInfo[0];
		}
		String[] names = bundle(location).getExportServices();
		DictionaryInfo[] services = new DictionaryInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			services[i] = new DictionaryInfo();
			services[i].put("objectClass", new String[] {names[i]});
		}
		return services;
	}

	/**
	 * @param packName the pack, or null for all bundles
	 * @param targetRole a deployment target, or null for all bundles
	 */
	public synchronized BackendBundleInfo[] getBundles(String packName, String targetRole) {
		Vector found = new Vector();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			BackendBundleInfo bundle = (BackendBundleInfo) i.next();
			if ((packName == null || packName.equals(bundle.pkg))
					&& (targetRole == null || Arrays.asList(bundle.targets).contains(targetRole))) {
				found.addElement(bundle);
			}
		}
		return (BackendBundleInfo[]) found.toArray(new BackendBundleInfo[found.size()]);
	}

	public synchronized PackageInfo[] getBundlePackages() {
		return (PackageInfo[]) packs.values().toArray(new PackageInfo[packs.size()]);
	}

	public synchronized BackendBundleInfo addBundle(String[] targets, InputStream bundle) throws Exception {
		BackendBundleInfo info = add(BundleUtilities.toByteArray(bundle), targets, null, null);
		changed(info.location);
		return info;
	}

	/**
	 * The bundle keeps its location, targets and pack.
	 */
	public synchronized BackendBundleInfo updateBundle(String location, InputStream bundle) throws Exception {
		BackendBundleInfo old = bundle(location);
		BackendBundleInfo info = add(BundleUtilities.toByteArray(bundle), old.targets, old.pkg, location);
		changed(location);
		return info;
	}

	public synchronized BackendBundleInfo updateBundleTargets(String location, String[] selectedHosts)
			throws Exception {
		BackendBundleInfo info = bundle(location);
		info.targets = selectedHosts;
		changed(location);
		return info;
	}

	public synchronized void removeBundle(String location) throws Exception {
		bundle(location);
		remove(location);
		changed(location);
	}

	public synchronized void enableBundle(String location, boolean start) throws Exception {
		bundle(location).enabled = start;
		changed(location);
	}

	public synchronized PackageInfo addBundlePackage(InputStream packageStream) throws Exception {
		byte[] pack = BundleUtilities.toByteArray(packageStream);
		Dictionary props = BundleUtilities.getMFProperties(BundleUtilities.getJarMF(pack));
		PackageInfo info = new PackageInfo();
		info.name = (String) props.get(PACKAGE_NAME);
		if (info.name == null) {
			throw new Exception("The bundle pack's manifest has no " + PACKAGE_NAME);
		}
		if (packs.containsKey(info.name)) {
			throw new Exception("Bundle pack " + info.name + " already exists");
		}
		info.props = props;
		info.order = packs.size();
		packs.put(info.name, info);
		try {
			ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(pack));
			for (ZipEntry entry; (entry = entries.getNextEntry()) != null;) {
				if (entry.getName().endsWith(".jar")) {
					add(BundleUtilities.toByteArray(entries), new String[0], info.name, null).optional = true;
				}
			}
		} catch (Exception e) {
			removeBundlePackage(info.name);
			throw e;
		}
		changed(null);
		return info;
	}

	public synchronized PackageInfo updateBundlePackage(String id, InputStream update) throws Exception {
		removeBundlePackage(id);
		return addBundlePackage(update);
	}

	/**
	 * The pack's bundles go with it.
	 */
	public synchronized void removeBundlePackage(String id) throws Exception {
		pack(id);
		BackendBundleInfo[] packBundles = getBundles(id, null);
		for (int i = 0; i < packBundles.length; i++) {
			remove(packBundles[i].location);
		}
		packs.remove(id);
		changed(null);
	}

	public synchronized void activatePackage(String packageId, boolean activate) throws Exception {
		pack(packageId).isActive = activate;
		changed(null);
	}

	/**
	 * @param hostId a host or role, or null for the metatypes of all bundles
	 */
	public synchronized ExtendedMTP[] getMetaTypeProviders(String hostId) {
		Vector found = new Vector();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			BackendBundleInfo bundle = (BackendBundleInfo) i.next();
			if (hostId == null || deployed(hostId, bundle)) {
				Vector mtps = (Vector) metaTypes.get(bundle.location);
				for (int j = 0; j < mtps.size(); j++) {
					if (!(mtps.elementAt(j) instanceof ExtendedDBMTP)) {
						found.addElement(mtps.elementAt(j));
					}
				}
			}
		}
		return (ExtendedMTP[]) found.toArray(new ExtendedMTP[found.size()]);
	}

	/**
	 * @param database a database, or null for all
	 */
	synchronized ExtendedDBMTP[] dbMetaTypes(String database) {
		Vector found = new Vector();
		for (Iterator i = metaTypes.values().iterator(); i.hasNext();) {
			Vector mtps = (Vector) i.next();
			for (int j = 0; j < mtps.size(); j++) {
				if (mtps.elementAt(j) instanceof ExtendedDBMTP
						&& (database == null || database.equals(((ExtendedDBMTP) mtps.elementAt(j)).database))) {
					found.addElement(mtps.elementAt(j));
				}
			}
		}
		return (ExtendedDBMTP[]) found.toArray(new ExtendedDBMTP[found.size()]);
	}

	public ExtendedMTP getMetaTypeProvider(String pid) {
		throw new UnsupportedOperationException();
	}

	public String[] getConfigurationPids(String hostId) {
		throw new UnsupportedOperationException();
	}

	public String[] getFactoryConfigurationPids(String hostId) {
		throw new UnsupportedOperationException();
	}

	public synchronized String[] getPidsOfFactoryConfiguration(String role, String pidFactory) {
		Vector pids = new Vector();
		for (Iterator i = configurations.values().iterator(); i.hasNext();) {
			BundleConfigInfo config = (BundleConfigInfo) i.next();
			if (ObserverService.equal(role, config.getRole()) && pidFactory.equals(config.getFactoryPid())) {
				pids.addElement(config.getPid());
			}
		}
		return ObserverService.strings(pids);
	}

	public BundleConfigInfo[] getConfigurations(String hostId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the configuration, or null if the role has none with the pid
	 */
	public synchronized BundleConfigInfo getConfiguration(String role, String pid) {
		BundleConfigInfo config = (BundleConfigInfo) configurations.get(pid);
		return config != null && ObserverService.equal(role, config.getRole()) ? config : null;
	}

	public synchronized String createFactoryConfiguration(String role, String pidFactory) {
		BundleConfigInfo config = new BundleConfigInfo();
		config.setRole(role);
		config.setFactoryPid(pidFactory);
		config.setPid(manager.nextId(pidFactory + '_'));
		configurations.put(config.getPid(), config);
		return config.getPid();
	}

	public synchronized void setConfiguration(BundleConfigInfo config) throws Exception {
		if (config.getPid() == null) {
			throw new Exception("The configuration has no " + BundleConfigInfo.PID);
		}
		configurations.put(config.getPid(), config);
	}

	public synchronized void deleteConfiguration(String role, String pid) throws Exception {
		if (getConfiguration(role, pid) == null) {
			throw new Exception("No configuration " + pid + " for " + role);
		}
		configurations.remove(pid);
	}

	public synchronized String[] getPermissions(String role, String bundleLocation) {
		return (String[]) permissions.get(role + ' ' + bundleLocation);
	}

	public synchronized void setPermissions(String role, String bundleLocation, String[] encoded) {
		permissions.put(role + ' ' + bundleLocation, encoded);
	}

	public synchronized void addPermission(String role, String bundleLocation, String encoded) {
		Vector all = permissions(role, bundleLocation);
		if (!all.contains(encoded)) {
			all.addElement(encoded);
		}
		setPermissions(role, bundleLocation, ObserverService.strings(all));
	}

	public synchronized void removePermission(String role, String bundleLocation, String encoded) {
		Vector all = permissions(role, bundleLocation);
		all.removeElement(encoded);
		setPermissions(role, bundleLocation, ObserverService.strings(all));
	}

	private Vector permissions(String role, String bundleLocation) {
		String[] encoded = getPermissions(role, bundleLocation);
		return encoded == null ? new Vector() : new Vector(Arrays.asList(encoded));
	}

	/**
	 * Reads the bundle's manifest and metatypes with BundleUtilities, from a file as it takes them.
	 *
	 * @param location the bundle that the jar updates, or null for a new bundle
	 */
	private BackendBundleInfo add(byte[] jar, String[] targets, String pack, String location) throws Exception {
		File file = File.createTempFile("bundle", ".jar");
		Dictionary props;
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(jar);
			out.close();
			props = BundleUtilities.getBundleProperties(file.getPath());
		} finally {
			file.delete();
		}
		BackendBundleInfo info = new BackendBundleInfo();
		info.manifest = BundleUtilities.getMFProperties((Manifest) props.get(BundleUtilities.MANIFEST));
		info.location = BundleUtilities.generateBundleLocation((String) info.manifest.get("Bundle-SymbolicName"),
				info.getBundleName(), info.getVendor());
		if (location == null ? info.location == null || bundles.containsKey(info.location)
				: !location.equals(info.location)) {
			throw new Exception("The jar is not a new bundle or not " + location + ": " + info.location);
		}
		info.targets = targets;
		info.pkg = pack;
		info.order = bundles.size();
		Vector mtps = new Vector();
		Vector infos = props.get(BundleUtilities.MTPs) == null ? new Vector() : (Vector) props.get(BundleUtilities.MTPs);
		for (int i = 0; i < infos.size(); i++) {
			MTPInfo mtp = (MTPInfo) infos.elementAt(i);
			mtps.addElement(new ExtendedMTP(mtp.pid, info.location, mtp.isFactory, mtp.mtp));
		}
		infos = props.get(BundleUtilities.DBMTPs) == null ? new Vector() : (Vector) props.get(BundleUtilities.DBMTPs);
		for (int i = 0; i < infos.size(); i++) {
			DBMTPInfo mtp = (DBMTPInfo) infos.elementAt(i);
			mtps.addElement(new ExtendedDBMTP(mtp.database, mtp.scope, mtp.pid, info.location, mtp.isFactory, mtp.mtp));
		}
		bundles.put(info.location, info);
		jars.put(info.location, jar);
		metaTypes.put(info.location, mtps);
		return info;
	}

	private void remove(String location) {
		bundles.remove(location);
		jars.remove(location);
		metaTypes.remove(location);
		for (Iterator i = states.keySet().iterator(); i.hasNext();) {
			if (((String) i.next()).endsWith(' ' + location)) {
				i.remove();
			}
		}
	}

	private BackendBundleInfo bundle(String location) throws Exception {
		BackendBundleInfo bundle = (BackendBundleInfo) bundles.get(location);
		if (bundle == null) {
			throw new Exception("No such bundle: " + location);
		}
		return bundle;
	}

	private PackageInfo pack(String name) throws Exception {
		PackageInfo pack = (PackageInfo) packs.get(name);
		if (pack == null) {
			throw new Exception("No such bundle pack: " + name);
		}
		return pack;
	}

	/**
	 * @param hostId a backend host of the applied configuration, or a role
	 */
	private boolean deployed(String hostId, BackendBundleInfo bundle) {
		if (!bundle.enabled || bundle.pkg != null && !((PackageInfo) packs.get(bundle.pkg)).isActive) {
			return false;
		}
		HostInfo host = (HostInfo) manager.hosts.get(hostId);
		for (int i = 0; bundle.targets != null && i < bundle.targets.length; i++) {
			if (bundle.targets[i].equals(hostId) || host != null && host.hasRole(bundle.targets[i])) {
				return true;
			}
		}
		return false;
	}

	private void changed(String location) {
		manager.sendEvent(BundleEvent.BUNDLE_EVENT_TYPE, new BundleEvent(location));
	}
}
