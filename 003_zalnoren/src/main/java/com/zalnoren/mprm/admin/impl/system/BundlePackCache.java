/*
 * Caches bundle packages from the observer the same way BundleCache caches bundles. Each package
 * info is converted with the observer attached, then held in the inherited soft reference. get()
 * fetches on a miss, and getCached(String) only looks at what is already held.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.PackageInfo;

public class BundlePackCache extends Cache {
    private final static BackendBundlePackImpl[] EMPTY = {};
    private final SystemObserverImpl observer;

    public BundlePackCache(SystemObserverImpl observer) {
	this.observer = observer;
    }

    /**
     * When the observer returns null, the shared EMPTY array is returned and nothing is cached, so
     * the next call fetches again.
     */
    synchronized BackendBundlePackImpl[] get() throws Exception {
	BackendBundlePackImpl[] packs = (BackendBundlePackImpl[]) getCached();
	if (packs == null) {
	    PackageInfo[] infos = observer.getBundlePackageInfos();
	    if (infos == null)
		return EMPTY;
	    packs = Convertor.convert(infos, observer);
	    init(packs);
	}
	return packs;
    }

    /**
     * A null packName skips the scan and yields null. The fetch through get() still happens first.
     */
    BackendBundlePackImpl find(String packName) throws Exception {
	BackendBundlePackImpl[] packs = get();
	if (packName != null)
	    for (int i = 0; i < packs.length; i++)
		if (packName.equals(packs[i].getName()))
		    return packs[i];

	return null;
    }

    /**
     * Reads only the held array and never triggers a remote fetch.
     */
    BackendBundlePackImpl getCached(String packName) throws Exception {
	BackendBundlePackImpl[] cashed = (BackendBundlePackImpl[]) getCached();
	if (cashed != null && packName != null)
	    for (int i = 0; i < cashed.length; i++)
		if (packName.equals(cashed[i].getName()))
		    return cashed[i];

	return null;
    }

    private final static String[] EMPTY_STR = {};

    /**
     * Despite the method name, each entry is the pack's name, in get() order. An empty inventory
     * returns the shared EMPTY_STR.
     */
    String[] getBundleLocations() throws Exception {
	BackendBundlePackImpl[] packs = get();
	if (packs.length == 0)
	    return EMPTY_STR;
	String[] locations = new String[packs.length];
	for (int i = 0; i < locations.length; i++)
	    locations[i] = packs[i].getName();

	return locations;
    }
}
