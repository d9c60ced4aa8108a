/*
 * Lazily loads the extended metatype providers from SystemObserverImpl and caches the array as
 * returned, offering lookup by provided pid and filtering by provider location.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.ExtendedMTP;

import java.util.Vector;

class MTPCache extends Cache {
	
	private static final ExtendedMTP[] EMPTY = new ExtendedMTP[0];
	
	private final SystemObserverImpl observer;
	
	//************************** constructors *****************************
	
	MTPCache(SystemObserverImpl observer) {
		this.observer = observer;
	}
	
	synchronized ExtendedMTP[] get() throws Exception {
		
		ExtendedMTP[] mtps = (ExtendedMTP[])getCached();
		
		if (mtps == null) {
			mtps = observer.getMetaTypeProviders();
			if (mtps == null) {
				return EMPTY;
			}
			
			init(mtps);
		}
		
		return mtps;
	}
	
	/**
	 * Returns the first provider whose provided pid matches; null for a null or unknown pid.
	 */
	ExtendedMTP getByPid(String pid) throws Exception {
		
		ExtendedMTP[] mtps = get();
		if (pid != null) {
		  for (int i = 0; i < mtps.length; i++) {
			  if ( pid.equals(mtps[i].getProvidedPid()) ) {
				  return mtps[i];
			  }
		  }
		}
		return null;
	}
	
	ExtendedMTP[] getByLocation(String providerLocation) throws Exception  {
		
		ExtendedMTP[] mtps = get();
		// A null location means no filter, and the cached array itself is returned.
		if (providerLocation == null) return mtps;
		
		Vector v = null;
		for (int i = 0; i < mtps.length; i++) {
			if (providerLocation.equals(mtps[i].getProviderLocation())) {
				if (v == null) {
					// The Vector is made only on the first match, so with no matches the shared
					// EMPTY array is returned.
					v = new Vector(3);
				}
				v.add(mtps[i]);
			}
		}
		
		if (v != null) {
			return (ExtendedMTP[])v.toArray(new ExtendedMTP[v.size()]);
		}
		
		return EMPTY;
	}
}
