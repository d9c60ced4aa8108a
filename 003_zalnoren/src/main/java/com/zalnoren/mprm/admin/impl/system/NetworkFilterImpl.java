package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.NetworkFilter;
import com.zalnoren.mprm.admin.system.NetworkHelper;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

/**
 * Read-only view over a NetworkFilterInfo. The getters return its fields without checks.
 */
public class NetworkFilterImpl implements NetworkFilter {

	private final NetworkFilterInfo info;
	//************************** constructors *****************************
	public NetworkFilterImpl(NetworkFilterInfo info) {
		this.info = info;
	}
	
	/**
	 * @see NetworkFilter#getId
	 */
	public String getId() {
		
		return info.id;
	}
	
	/**
	 * @see NetworkFilter#getPriority()
	 */
	public int getPriority() {
		
		return info.priority;
	}
	/**
	 * Returns the source network name
	 * @return the name of the network that this IP address filters apply for
	 */
	public String getSourceNetwork() {
		return info.srcNetwork;
	}

	/**
	 * Returns the destination network name 
	 * @return the destination network name
	 */
	public String getDestinationNetwork() {
		return info.dstNetwork;
	}

	/**
	 * Returns the IP address 
	 * @return the IP address used for this filter
	 */
	public String getNetAddress() {
		return info.netAddress;
	}

	/**
	 * Returns the IP mask for the IP address
	 * @return the IP address netmask
	 */
	public String getNetmask() {
		return info.netmask;
	}
	
	/**
	 * Find if the given ipAddress matches this network filter.
	 * IPv6 addresses always match.
	 * @param ipAddress The IP address to check for
	 * @return Returns true if the given ipAddress is matched by the information in this NetworkFilter or false if not
	 */
	public boolean match(String ipAddress) {
		// If either the tested address or the filter's own address is IPv6, the result is a match.
		// The mask check below therefore only sees addresses that isIP6Address rejects.
		if (NetworkHelper.isIP6Address(ipAddress)) return true;
		if (NetworkHelper.isIP6Address(getNetAddress())) return true;
		// The tested address is compared against the filter address under the filter's netmask.
		return NetworkHelper.match(ipAddress, getNetmask(), getNetAddress());
	}
	
}
