/*
 * Lazily loads the management servers from SystemObserverImpl, wraps them through Convertor, and
 * offers lookup by id and the list of ids.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.MSInfo;

class MSCache extends Cache {
	
	private static final ManagementServerImpl[] EMPTY = new ManagementServerImpl[0];
	private static final String[] EMPTY_STR = new String[0];
	
	private final SystemObserverImpl observer;
	
	//************************** constructors *****************************
	
	MSCache(SystemObserverImpl observer) {
		
		this.observer = observer;
	}
	
	/**
	 * Synchronized first load; a null info array returns EMPTY without calling init.
	 */
	synchronized ManagementServerImpl[] get() throws Exception {
		
		ManagementServerImpl[] mServers = (ManagementServerImpl[])getCached();
		
		if (mServers == null) {
			MSInfo[] infos = observer.getMSsInfos();
			if (infos == null) {
				return EMPTY;
			}
			mServers = Convertor.convert(infos, observer);
			init(mServers);
		}
		
		return mServers;
	}
	
	/**
	 * May trigger the load; returns null for a null or unknown id.
	 */
	ManagementServerImpl find(String msId) throws Exception {
		
		ManagementServerImpl[] mservers = get();
		if (msId != null) {
		  for (int i = 0; i < mservers.length; i++) {
			  if ( msId.equals(mservers[i].getId()) ) {
				  return mservers[i];
			  }
		  }
		}
		return null;
	}
	
	/**
	 * Searches only what is already cached and never calls the observer, so it declares no
	 * exception.
	 */
	ManagementServerImpl getCached(String msId) {
		
		ManagementServerImpl[] cached = (ManagementServerImpl[])getCached();
		
		if (cached != null && msId != null) {
			for (int i = 0; i < cached.length; i++) {
				if (msId.equals(cached[i].getId())) {
					return cached[i];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Ids come out in the same order in which get returns the servers.
	 */
	String[] getIds() throws Exception {
		
		ManagementServerImpl[] mservers = get();
		
		if (mservers.length == 0) {
			return EMPTY_STR;
		}
		
		String[] ids = new String[mservers.length];
		
		for (int i = 0; i < ids.length; i++) {
			ids[i] = mservers[i].getId();
		}
		
		return ids;
	}
}
