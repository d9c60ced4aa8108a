/*
 * Lazily loads network filters from SystemObserverImpl, converts them through Convertor, and
 * selects those whose source network matches a given name.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.NetworkFilter;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

import java.util.Vector;

public class NetworkFiltersCache extends Cache {
	
	private static final NetworkFilter[] EMPTY = new NetworkFilter[0];
	
	private final SystemObserverImpl observer;
	
	//************************** constructors *****************************
	
	NetworkFiltersCache(SystemObserverImpl observer) {
		this.observer = observer;
	}
	
	synchronized NetworkFilter[] get() throws Exception {
		
		NetworkFilter[] data = (NetworkFilter[])getCached();
		
		if (data == null) {
			NetworkFilterInfo[] infos = observer.getNetworkFilters();
			if (infos == null) {
				// A null load is returned as null rather than as an empty array, and init is not
				// called.
				return null;
			}
			data = Convertor.convert(infos);
			init(data);
		}
		
		return data;
	}
	
	NetworkFilter[] find(String network) throws Exception {
		
		NetworkFilter[] data = get();
		if (network != null) {
			Vector v = null;
			for (int i = 0; i < data.length; i++) {
				if ( network.equals(data[i].getSourceNetwork()) ) {
					if (v == null) {
						// Sized to the entries left from the first match on, since only those can
						// still match.
						v = new Vector(data.length - i);
					}
					v.add(data[i]);
				}
			}
			if (v != null) {
				return (NetworkFilter[])v.toArray(new NetworkFilter[v.size()]);
			}
		}
		
		return EMPTY;
	}
}
