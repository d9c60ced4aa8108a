package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.Network;
import com.zalnoren.mprm.admin.system.NetworkFilter;
import com.zalnoren.mprm.admin.system.NetworkHelper;

public class NetworkImpl implements Network {
	
	private final String name;
	private final SystemObserverImpl observer;
	
	//************************** constructors *****************************
	public NetworkImpl(String name, SystemObserverImpl observer) {
		this.name = name;
		this.observer = observer;
	}
	
	/**
	 * Returns the name of this Network
	 * @return the name of this Network
	 */
	public String getName() {
		return name;
	}

	/**
	 * The network filters corresponding to the this Network
	 * @return an array of all filters defined for the network, or null on failure
	 */
	public NetworkFilter[] getFilters() {
		// Any exception is swallowed and reported as null, which getNetwork treats as having no
		// filters.
		try {
			return observer.getNetworkFilters(getName());
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Returns a qualified network for the given IP address
	 * @param ipAddress The IP address for which a Network will be found
	 * @return the name of the Network filter which matches the IP address best
	 */
	public String getNetwork(String ipAddress) {
		// IPv6 addresses and a failed filter lookup both fall back to "default" without consulting
		// any filter.
		if (NetworkHelper.isIP6Address(ipAddress)) return "default";
		NetworkFilter[] filters = getFilters();
		if (filters == null) return "default";
		return NetworkHelper.getNetwork(filters, ipAddress);
	}
}
