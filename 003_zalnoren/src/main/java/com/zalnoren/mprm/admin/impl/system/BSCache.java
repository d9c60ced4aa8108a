/*
 * Keeps the backend server hosts built from the observer's host infos and answers lookups from
 * that one array. When getCached yields null, get fetches the infos, converts them through
 * Convertor and hands the result to init; otherwise it returns the cached array. Only get is
 * synchronized; the filter and search methods call it and then scan the returned array without
 * holding the lock.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.data.system.HostInfo;

import java.util.Vector;

/**
 * Cache of the backend server hosts.
 */
class BSCache extends Cache {
	/**
	 * Shared zero-length result for no hosts and for no matches.
	 */
	private static final BackendServerHost[] EMPTY = new BackendServerHost[0];

	private final SystemObserverImpl observer;

	BSCache(SystemObserverImpl observer) {
		this.observer = observer;
	}

	synchronized BackendServerHost[] get() throws Exception {
		BackendServerHost[] hosts = (BackendServerHost[]) getCached();
		if (hosts == null) {
			HostInfo[] infos = observer.getHostInfos();
			// Returns without calling init, so the next call asks the observer again.
			if (infos == null) return EMPTY;

			hosts = Convertor.convert(infos, observer);
			init(hosts);
		}
		return hosts;
	}

	/**
	 * A null roleId gives an empty result. With roleId "mprm.ms", a host with roles {"mprm.ras",
	 * "x"} matches on "x", while a host with only {"mprm.cc"} does not match.
	 */
	BackendServerHost[] get(String roleId) throws Exception {
		BackendServerHost[] hosts = get();
		if (roleId != null && hosts.length > 0) {
			Vector h = null;
			for (int i = 0;i < hosts.length;i++) {
				String[] roles = hosts[i].getRoles();
				if (roles != null) {
					for (int j = 0;j < roles.length;j++) {
						// the "mprm.ms" role matches every host role except "mprm.ras" and "mprm.cc"
						if (roleId.equals(roles[j])
								|| (roleId.equals("mprm.ms")
										&& !"mprm.ras".equals(roles[j])
										&& !"mprm.cc".equals(roles[j]))) {
							// Capacity is the number of hosts still unchecked: with 5 hosts and a
							// first match at i = 2, it is 3.
							if (h == null) h = new Vector(hosts.length - i);
							h.add(hosts[i]);
							// Stops at the first matching role, so a host with several matching
							// roles is added only once.
							break;
						}
					}
				}
			}
			if (h != null) {
				return (BackendServerHost[]) h.toArray(new BackendServerHost[h.size()]);
			}
		}
		return EMPTY;
	}

	BackendServerHost[] filterByNetwork(String network) throws Exception {
		BackendServerHost[] hosts = get();
		if (hosts.length > 0) {
			Vector h = null;
			// A null network is treated as "default", which is also what BackendServerHostImpl
			// reports when no network property is set.
			if (network == null) {
				network = "default";
			}
			for (int i = 0;i < hosts.length;i++) {
				if (network.equals(hosts[i].getNetwork())) {
					if (h == null) h = new Vector(hosts.length - i);
					h.add(hosts[i]);
				}
			}
			if (h != null) {
				return (BackendServerHost[]) h.toArray(new BackendServerHost[h.size()]);
			}
		}
		return EMPTY;
	}

	/**
	 * Returns the first host with an equal id, or null when hostId is null or no host matches.
	 */
	BackendServerHost find(String hostId) throws Exception {
		BackendServerHost[] hosts = get();
		if (hostId != null) {
			for (int i = 0;i < hosts.length;i++) {
				if (hostId.equals(hosts[i].getId())) {
					return hosts[i];
				}
			}
		}
		return null;
	}

	private static final String[] EMPTY_STR = new String[0];

	/**
	 * Returns the ids in the order of the cached hosts.
	 */
	String[] getIds() throws Exception {
		BackendServerHost[] hosts = get();
		if (hosts.length == 0) return EMPTY_STR;
		String[] ids = new String[hosts.length];
		for (int i = 0;i < ids.length;i++) {
			ids[i] = hosts[i].getId();
		}
		return ids;
	}

}
