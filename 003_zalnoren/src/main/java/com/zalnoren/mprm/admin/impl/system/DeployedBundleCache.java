/*
 * Lazily builds and keeps the list of installed backend bundles, loading it from
 * BackendBundleAdminImpl on first use and wrapping each entry through Convertor.convertDeployed.
 * Lookups by location go either through get, which may trigger that load, or through getCached,
 * which only searches what is already held.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;

public class DeployedBundleCache extends Cache {
	
	private static final DeployedBackendBundleImpl[] EMPTY = new DeployedBackendBundleImpl[0];
	private static final String[] EMPTY_STR = new String[0];
	
	private final BackendBundleAdminImpl bundleAdmin;
	
	//************************** constructors *****************************
	
	public DeployedBundleCache(BackendBundleAdminImpl bundleAdmin) {
		
		this.bundleAdmin = bundleAdmin;
	}
	
	/**
	 * Synchronized so that concurrent first calls load the list once; a null result from the admin
	 * returns EMPTY without calling init.
	 */
	synchronized DeployedBackendBundleImpl[] get() throws Exception {
		
		DeployedBackendBundleImpl[] bundles = (DeployedBackendBundleImpl[])getCached();
		
		if (bundles == null) {
			DeployedBackendBundleInfo[] infos = bundleAdmin.getInstalledBundles();
			if (infos == null) {
				return EMPTY;
			}
			bundles = Convertor.convertDeployed(infos, bundleAdmin);
			init(bundles);
		}
		
		return bundles;
	}
	
	DeployedBackendBundleImpl find(String bundleLocation) throws Exception {
		
		DeployedBackendBundleImpl[] bundles = get();
		// get runs before the null check, so even a null location may trigger the load.
		if (bundleLocation == null) return null;
	  
		for (int i = 0; i < bundles.length; i++) {
			if ( bundleLocation.equals(bundles[i].getLocation()) ) {
				return bundles[i];
			}
		}
		return null;
	}
	
	/**
	 * Unlike find, this never loads; it returns null if nothing is cached or no location matches.
	 */
	DeployedBackendBundleImpl getCached(String bundleLocation) throws Exception {
		
		DeployedBackendBundleImpl[] cashed = (DeployedBackendBundleImpl[])getCached();
		
		if (cashed != null && bundleLocation != null) {
			for (int i = 0; i < cashed.length; i++) {
				if ( bundleLocation.equals(cashed[i].getLocation()) ) {
					return cashed[i];
				}
			}			
		}
		
		return null;
	}
	
	String[] getBundleLocations() throws Exception {
		
		DeployedBackendBundleImpl[] bundles = get();
		if (bundles.length == 0) {
			return EMPTY_STR;
		}
		
		String[] locations = new String[bundles.length];
		for (int i=0; i < locations.length; i++) {
			locations[i] = bundles[i].getLocation();			
		}
		
		return locations;
	}
}
