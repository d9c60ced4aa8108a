package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;

import java.util.List;

import javax.provisioning.Capabilities;

/**
 * Support of different compatibility policies can be registered by using service
 * of type CompatibilityPolicy.
 *
 */
public interface CompatibilityPolicy {

	/**
	 * Tests if the given ClientBundle is compatible with the current
	 * client bundles.
	 *
	 * @param bundle Bundle to be compared with all current stored bundle
	 * @param currentBundles the current bundles
	 * @param cap the device capabilities
	 * @return true if bundle and the current bundles are compatible
	 * @see VersionPolicy
	 */
	boolean isCompatible(ClientBundle bundle, List currentBundles, Capabilities cap);
}
