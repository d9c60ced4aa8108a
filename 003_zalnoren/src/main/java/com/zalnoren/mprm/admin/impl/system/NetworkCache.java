/*
 * Lazily loads network names from SystemObserverImpl, wraps them as NetworkImpl objects through
 * Convertor, and finds a network by name.
 */
package com.zalnoren.mprm.admin.impl.system;

class NetworkCache extends Cache {
	
	private final SystemObserverImpl observer;
	
	//************************** constructors *****************************
	
	NetworkCache(SystemObserverImpl observer) {
		
		this.observer = observer;
	}
	
	private static final NetworkImpl[] EMPTY = new NetworkImpl[0];
	
	synchronized NetworkImpl[] get() throws Exception {
		
		NetworkImpl[] data = (NetworkImpl[])getCached();
		
		if (data == null) {
			String[] infos = observer.listNetworks();
			if (infos == null) {
				return EMPTY;
			}
			data = Convertor.convert(infos, observer);
			init(data);
		}
		
		return data;
	}
	
	/**
	 * The id is compared with getName, so lookup is by network name; a null or unknown id yields
	 * null.
	 */
	NetworkImpl find(String id) throws Exception {
		
		NetworkImpl[] data = get();
		if (id != null) {
			for (int i = 0; i < data.length; i++) {
				if ( id.equals(data[i].getName()) )
					return data[i];
			}
		}
		return null;
	}
}
