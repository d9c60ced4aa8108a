package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.debug.Log;

import java.util.List;

import javax.provisioning.Capabilities;

/**
 * Rejects a bundle when another bundle with a different bundle id already uses its content id,
 * directly or as a component of a composition.
 */
public class UniqueContentIDPolicy implements CompatibilityPolicy {
	private static final String LOG = "unique.contentID.policy.debug";

	/**
	 * Check if there are found bundle with the same content id or the same component
	 * inside composite bundle. 
	 */
	public boolean isCompatible(ClientBundle bundle, List currentBundles, Capabilities deviceCapabilities) {
		Log.debug(LOG, "[ExtendedMatchPolicy] Check bundle : " + bundle);
		// A null bundle, or no current bundles, counts as compatible.
		if (bundle != null && currentBundles != null && !currentBundles.isEmpty()) {
			for (int i = 0; i < currentBundles.size(); i++) {
				final ClientBundle next = (ClientBundle)currentBundles.get(i);
				if (next != null) {
					// An equal bundle id means the same bundle, so its own content id is no
					// conflict.
					if (!bundle.getBundleID().equals(next.getBundleID()) &&
							bundle.getContentID().equals(next.getContentID())) {
						Log.debug(LOG, next + " bundle having the same '" +
								bundle.getContentID() + "' content id already presents into current bundles!");
						return false;
					}

					// check now if some component of the current bundle (next) is already part, but with 
					// different bundle id and the same content id. 
					if (next instanceof Composition) {
						Composition c = (Composition)next;
						try {
							Component component = c.getComponent(bundle.getContentID());
							if (component != null) {
								String componentBundleId = component.getBundleId();
								// A component with no bundle id, or with this bundle's id, is no
								// conflict, so the check moves on to the next current bundle.
								if (componentBundleId == null || componentBundleId.equals(bundle.getBundleID())) {
									continue;
								}
								Log.debug(LOG, next + " composition add into current bundles already " +
										"contains '" + bundle.getContentID() + "' component!");
								return false;
							}
						} catch (Exception e) {
							// A failed component lookup is only logged and never rejects the
							// bundle.
							Log.error(LOG, e);
						}
					}
				}
			}
		}
		return true;
	}
	/**
	 * All instances are equal, and hashCode is a constant 1 to match, so the policy counts as one
	 * value in sets and maps.
	 */
	public boolean equals(final Object object) {
		if (object instanceof UniqueContentIDPolicy) {
			return true;
		}
		return false;
	}
	public int hashCode() {
		return 1;
	}
}
