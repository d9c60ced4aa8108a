package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendBundleAdmin;
import com.zalnoren.mprm.admin.system.DeployedBackendBundle;
import com.zalnoren.mprm.backend.radmin.system.RemoteBundleAdmin;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;

import java.util.Dictionary;

/**
 * Administration of bundles.
 */
public class BackendBundleAdminImpl implements BackendBundleAdmin {


	private final SystemObserverImpl observer;
	private final DeployedBundleCache bundles;
	private final String hostId;

	/**
	 * Creates a new bundle administrator.
	 */
	public BackendBundleAdminImpl(SystemObserverImpl observer, String hostId) {
		this.observer = observer;
		this.hostId = hostId;
		// The cache is created last, after observer and hostId are assigned, because it receives
		// this admin.
		this.bundles = new DeployedBundleCache(this);
	}

	/**
	 * Gets the list of the bundles deployed on the specified server host.
	 * 
	 * @return the list of the bundles or empty array if no such bundles are
	 *         found.
	 * @throws Exception if an error occurs during remote communication.
	 */
	public DeployedBackendBundle[] getBundles() throws Exception {
		// Served from the cache, so results can lag behind the server until clearCache is called.
		return bundles.get();
	}

	/**
	 * Gets a bundle corresponding to the given location on the specified server
	 * host.
	 * 
	 * @param bundleLocation
	 *            the bundle location.
	 * @return a bundle; null if such bundle is not found.
	 * @throws Exception if an error occurs during remote communication.
	 */
	public DeployedBackendBundle getBundle(String bundleLocation) throws Exception {
		return bundles.find(bundleLocation);
	}

	/**
	 * Gets descriptors of all bundles in the package on the specified server
	 * host.
	 * 
	 * @param packageName
	 *            the package name or null if all bundles are requested.
	 * @return the bundle descriptors or an empty array if no such bundles are
	 *         found.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected BackendBundleInfo[] getBundles(String packageName, String targetRole) throws Exception {
		// Unlike the other methods, this one is not scoped to hostId. It filters only by package
		// and target role.
		RemoteBundleAdmin proxy = getRemoteAdmin();
		return proxy.getBundles(packageName, targetRole);
	}

	/**
	 * Gets the state of a given bundle on the specified server host.
	 * 
	 * @param bundleLocation
	 *            the bundle location.
	 * @return the bundle state.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected int getBundleState(String bundleLocation) throws Exception {
		RemoteBundleAdmin proxy = getRemoteAdmin();
		return proxy.getState(hostId, bundleLocation);
	}

	/**
	 * Starts a given bundle on the specified server host.
	 * 
	 * @param bundleLocation
	 *            the bundle location.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected void start(String bundleLocation) throws Exception {
		RemoteBundleAdmin proxy = getRemoteAdmin();
		proxy.start(hostId, bundleLocation);
	}

	/**
	 * Stops a given bundle on the specified server host.
	 * 
	 * @param bundleLocation
	 *            the bundle location.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected void stop(String bundleLocation) throws Exception {
		RemoteBundleAdmin proxy = getRemoteAdmin();
		proxy.stop(hostId, bundleLocation);
	}

	/**
	 * Gets dictionaries with properties of services provided by a given bundle
	 * on the specified server host.
	 * 
	 * @param bundleLocation
	 *            the bundle location.
	 * @return the array of service properties.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected Dictionary[] getServices(String bundleLocation) throws Exception {
		RemoteBundleAdmin proxy = getRemoteAdmin();
		return proxy.getServices(hostId, bundleLocation);
	}

	/**
	 * Gets descriptors of all bundles installed on the specified server host.
	 * 
	 * @return the installed bundle descriptors.
	 * @throws Exception if an error occurs during remote communication.
	 */
	protected DeployedBackendBundleInfo[] getInstalledBundles() throws Exception {
		RemoteBundleAdmin proxy = getRemoteAdmin();
		return proxy.getInstalledBundles(hostId);
	}

	/**
	 * The remote admin is fetched from the observer on every call and never stored here.
	 */
	private RemoteBundleAdmin getRemoteAdmin() throws Exception {
		return observer.bundleAdmin();
	}

	protected void clearCache() {
		// Drops the cached deployed bundles. Call it after changes on the host so getBundles and
		// getBundle do not return old entries.
		bundles.clear();
	}

	public String toString() {
		final StringBuffer buffer = new StringBuffer(30);
		// Identifies the instance only by hashCode and shows neither host nor bundles.
		buffer.append("BackendBundleAdminImpl[").append(hashCode()).append("]");
		return buffer.toString();
	}


}
