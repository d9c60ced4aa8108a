/*
 * Keeps the backend bundle inventory in the soft-referenced slot inherited from Cache. The bundle
 * info list comes from the observer and is converted once. Every lookup except getCached(String)
 * goes through get(). So an empty or garbage-collected slot triggers a fresh remote fetch, while
 * getCached(String) only inspects what is already held.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.BackendBundleInfo;

import java.util.Vector;

class BundleCache extends Cache {
    private final static BackendBundleImpl[] EMPTY = {};
    private final SystemObserverImpl observer;

    BundleCache(SystemObserverImpl observer) {
	this.observer = observer;
    }

    /**
     * Synchronized, so concurrent misses run one after another; with caching enabled, the second
     * caller finds the first caller's result. A null inventory returns the shared EMPTY array
     * without calling init, so the next call asks the observer again.
     */
    synchronized BackendBundleImpl[] get() throws Exception {
	BackendBundleImpl[] bundles = (BackendBundleImpl[]) getCached();
	if (bundles == null) {
	    BackendBundleInfo[] infos = observer.getInventoryBundleInfos(null, null);
	    if (infos == null)
		return EMPTY;
	    bundles = Convertor.convert(infos);
	    init(bundles);
	}
	return bundles;
    }

    /**
     * Linear scan in inventory order that returns the first exact location match, or null.
     * bundleLocation must not be null while any bundle exists, because equals is called on it.
     */
    BackendBundleImpl find(String bundleLocation) throws Exception {
	BackendBundleImpl[] bundles = this.get();
	for (int i = 0; i < bundles.length; i++)
	    if (bundleLocation.equals(bundles[i].getLocation()))
		return bundles[i];
	return null;
    }

    /**
     * A null package returns the whole inventory array, an empty string selects bundles with no
     * package, and anything else needs an exact match. The Vector is sized by the bundles not yet
     * scanned, an upper bound on the remaining matches: with 10 bundles and the first match at
     * i=3, the capacity is 7.
     */
    BackendBundleImpl[] findPackaged(String packageName) throws Exception {
	BackendBundleImpl[] bundles = this.get();
	if (packageName == null)
	    return bundles;
	Vector found = null;
	if (packageName.length() == 0) {
	    for (int i = 0; i < bundles.length; i++)
		if (bundles[i].getPackageName() == null) {
		    if (found == null)
			found = new Vector(bundles.length - i);
		    found.add(bundles[i]);
		}

	} else {
	    for (int i = 0; i < bundles.length; i++)
		if (packageName.equals(bundles[i].getPackageName())) {
		    if (found == null)
			found = new Vector(bundles.length - i);
		    found.add(bundles[i]);
		}

	}
	if (found != null)
	    return (BackendBundleImpl[]) found.toArray(new BackendBundleImpl[found.size()]);
	else
	    return EMPTY;
    }

    /**
     * A null packName matches any bundle that has some package. An empty packName matches a null
     * or empty package. Name and vendor match exactly, with null matching only null. The first
     * bundle passing all three tests is returned.
     */
    BackendBundleImpl find(String packName, String bundleName, String bundleVendor) throws Exception {
	BackendBundleImpl[] bundles = this.get();
	for (int i = 0; i < bundles.length; i++) {
	    String pkg = bundles[i].getPackageName();
	    if ((packName == null ? pkg != null : packName.length() == 0 && pkg == null || packName.equals(pkg))
		    && (bundleName == null ? bundles[i].getBundleName() == null : bundleName.equals(bundles[i].getBundleName()))
		    && (bundleVendor == null ? bundles[i].getVendor() == null : bundleVendor.equals(bundles[i].getVendor())))
		return bundles[i];
	}

	return null;
    }

    /**
     * Never fetches: returns null when nothing is cached or bundleLocation is null.
     */
    BackendBundleImpl getCached(String bundleLocation) throws Exception {
	BackendBundleImpl[] cashed = (BackendBundleImpl[]) getCached();
	if (cashed != null && bundleLocation != null)
	    for (int i = 0; i < cashed.length; i++)
		if (bundleLocation.equals(cashed[i].getLocation()))
		    return cashed[i];

	return null;
    }

    /**
     * Locations come out in the same order as get() returns the bundles.
     */
    String[] getInventoryLocations() throws Exception {
	BackendBundleImpl[] bundles = get();
	String[] locations = new String[bundles.length];
	for (int i = 0; i < locations.length; i++)
	    locations[i] = bundles[i].getLocation();

	return locations;
    }
}
