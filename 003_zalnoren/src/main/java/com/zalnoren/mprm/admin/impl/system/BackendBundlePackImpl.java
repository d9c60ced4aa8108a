package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendBundle;
import com.zalnoren.mprm.admin.system.BackendBundlePack;
import com.zalnoren.mprm.data.system.PackageInfo;

import java.util.Dictionary;
import java.util.Hashtable;

public class BackendBundlePackImpl implements BackendBundlePack {
	private final PackageInfo info;
	private final SystemObserverImpl observer;
	private BackendBundle[] packageBundles;

	public BackendBundlePackImpl(PackageInfo info, SystemObserverImpl observer) {
		this.info = info;
		this.observer = observer;
	}

	/**
	 * Gets the name of the package.
	 *
	 * @return the package name.
	 */
	public String getName() {
		return info.name;
	}

	/**
	 * Gets the version of the package.
	 *
	 * @return the package version or null if it is not specified.
	 */
	public String getVersion() {
		Dictionary d = info.props;
		// Version comes from the "mPRM-Package-Version" property and is null when there are no
		// properties.
		return (d == null) ? null : (String)d.get("mPRM-Package-Version");
	}

	/**
	 * Gets the dependencies of the package on other packages.
	 *
	 * @return dependencies in the form of dictionary with keys - package names
	 * and values - package versions.
	 */
	public Dictionary getPackDependencies() {
		// Two parallel arrays: package names in deps[0], versions at the same index in deps[1].
		String[][] depend = info.deps;

		Dictionary result = new Hashtable(3, 1.0f);
		// check for default (empty) dependencies
		if (depend[0] != null && depend[1] != null) {
			for (int i = 0;i < depend[0].length;i++) {
				try {
					result.put(depend[0][i], depend[1][i]);
				} catch (NullPointerException np_exc) {
					continue;
				} catch (ArrayIndexOutOfBoundsException aiob_exc) {
					// A versions array shorter than the names array ends the loop at its end.
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Gets all OSGi bundles included in the package.
	 *
	 * @return an array of the OSGi bundles (descriptors).
	 */
	public BackendBundle[] getBundles() throws Exception {
		// Loaded lazily and kept until setBundleEnabled clears it. There is no locking.
		if (packageBundles == null) {
			packageBundles = observer.getBundles(getName(), null);
		}
		return packageBundles;
	}

	/**
	 * Checks whether the package is activated or not.
	 *
	 * @return true if the package is activated and, therefore, it can be
	 * managed; false if the package is not activated.
	 */
	public boolean isActive() {
		return info.isActive;
	}

	/**
	 * Activates or deactivates the package.
	 *
	 * @param activate true to activate, false to deactivate.
	 * @throws Exception if an error occurs during remote communication.
	 */
	public void setActive(boolean activate) throws Exception {
		observer.activatePackage(getName(), activate);
		// The local flag changes only after the remote call returns without throwing.
		info.isActive = activate;
	}

	/**
	 * Enables or disables an optional bundle belonging to the package.
	 *
	 * @param bundleLocation the location of the bundle.
	 * @param enable true to enable, false to disable.
	 * @throws Exception if an error occurs during remote communication.
	 */
	public void setBundleEnabled(String bundleLocation, boolean enable)
			throws Exception {
		observer.enableBundle(bundleLocation, enable);
		// Enabling changes bundle state, so the next getBundles fetches the list again.
		packageBundles = null;	//refresh package bundles
	}

}
