package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendBundle;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.util.bundles.BundleUtilities;

import java.util.Dictionary;

public class BackendBundleImpl implements BackendBundle {
	private final BackendBundleInfo info;

	public BackendBundleImpl(BackendBundleInfo info) {
		this.info = info;
	}

	/**
	 * Gets a list of deployment targets.
	 * 
	 * @return the array of roles that provide targets for the bundle.
	 */
	public String[] getDeploymentTargets() {
		return info.targets;
	}

	/**
	 * Gets the location of the bundle in the package.
	 * 
	 * @return the bundle location.
	 */
	public String getLocation() {
		return info.location;
	}

	/**
	 * Gets the name of the package that the bundle belongs to.
	 * 
	 * @return the package name.
	 */
	public String getPackageName() {
		return info.pkg;
	}

	/**
	 * Checks whether the bundle is optional or not.
	 * 
	 * @return true if the bundle is optional and therefore can be
	 *         enabled/disabled; false if the bundle is not optional.
	 */
	public boolean isOptional() {
		return  info.optional;
	}

	/**
	 * Checks whether the bundle is enabled; non-optional bundles are always enabled.
	 */
	public boolean isEnabled() {
		// Non-optional bundles report enabled whatever info.enabled holds.
		return info.enabled || !isOptional();
	}

	/**
	 * Compares mPRM bundle-related properties without version of two bundles
	 * for equality.
	 * 
	 * @param aBundle
	 *            the bundle to compare properties with.
	 * @return true if bundle properties are equal without bundle version
	 *         number, false otherwise.
	 */
	public boolean compareIgnoreVersion(BackendBundle aBundle) {
		// Version is left out. Name, vendor and location are compared, with the name falling back
		// to the location.
		return BundleUtilities.bundlesEquals(this.getBundleName(), this
				.getVendor(), this.getLocation(), aBundle.getBundleName(),
				aBundle.getVendor(), aBundle.getLocation());
	}

	/**
	 * Compares version properties of two bundles.
	 * 
	 * @param aBundle
	 *            the bundle to compare version with.
	 * @return the result of comparing this bundle's version with the version
	 *         of the given bundle.
	 */
	public int compareVersions(BackendBundle aBundle) {
		return BundleUtilities.versionsCompare(this.getVersion(), aBundle
				.getVersion());
	}

	/**
	 * Compares all bundle properties of two bundles for equality.
	 * 
	 * @param aBundle
	 *            the bundle to compare properties with.
	 * @return true if all bundle properties are equal, false otherwise.
	 */
	public boolean equals(Object aBundle) {
		if (!(aBundle instanceof BackendBundle)) {
			return false;
		}

		BackendBundle other = (BackendBundle) aBundle;

		// Unlike compareIgnoreVersion, this comparison includes the version.
		return BundleUtilities.bundlesEquals(this.getBundleName(), this
				.getVendor(), this.getVersion(), this.getLocation(), other
				.getBundleName(), other.getVendor(), other.getVersion(), other
				.getLocation());
	}

	public String getBundleCategory() {
		return info.getCategory();
	}

	public String getBundleDescription() {
		return info.getBundleDescription();
	}

	public String getBundleName() {
		final String bundleName = info.getBundleName();
		// Falls back to the location when the info has no bundle name, so name-based comparisons
		// still have a value.
		return bundleName == null ? getLocation() : bundleName;
	}

	public String[] getLocations() {
		// A single-element array, since this bundle has exactly one location.
		return new String[]{getLocation()};
	}

	public String[] getExportPackages() {
		return info.getExportPackages();
	}

	public String[] getExportServices() {
		return info.getExportServices();
	}

	public String[] getImportPackages() {
		return info.getImportPackages();
	}

	public String[] getImportServices() {
		return info.getImportServices();
	}

	public String getVendor() {
		return info.getVendor();
	}

	public String getVersion() {
		return info.getVersion();
	}

	public Dictionary getManifest() {
		// Returns the info's dictionary itself, so changes to it alter the info.
		return info.manifest;
	}

	/**
	 * Gets a string description of this bundle in the format
	 * {bundle := objectString}.
	 * 
	 * @return a string description of this bundle.
	 */
	public String toString() {
		final StringBuffer buffer = new StringBuffer(500);
		buffer.append("BackendBundle {")
				.append("bundle := ").append(info)
				.append("}");
		return new String(buffer);
	}

	protected BackendBundleInfo info() {
		return info;
	}
}
