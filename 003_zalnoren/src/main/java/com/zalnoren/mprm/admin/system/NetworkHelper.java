package com.zalnoren.mprm.admin.system;

/**
 * Helper methods for validating IP addresses and matching them to networks.
 */
public class NetworkHelper {
	/**
	 * Validates given IP address, and returns resulting array of four integers,
	 * holding the IP address bytes as integers.
	 *@param ip_address representation in the form of string   
	 *@return the validated IP address.
	 */
	public static final int[] validate(String ip_address) throws IllegalArgumentException
	{
		String[] t = ip_address.split("\\.", -1);
		if (t.length != 4) {
			throw new IllegalArgumentException("IP Address must be in dotted decimal notation.");
		}

		int[] address = new int[4];
		for (int i = 0; i < 4; i++) {
			String token = t[i];

			if (token.length() == 0 || token.length() > 3) {
				throw new IllegalArgumentException("IP Address must be in dotted decimal notation.");
			} else {
				try {
					address[i] = Integer.parseInt(token);
					// Each part must lie in 0..255; "256" parses but is rejected.
					if (address[i] < 0 || address[i] > 255) {
						throw new IllegalArgumentException("IP Address must be in dotted decimal notation.");
					}
				}
				
				catch (NumberFormatException nf_exc) {
					throw new IllegalArgumentException("IP Address must be in dotted decimal notation.");
				}
			}
		}
		return address;
	}


	/**
	 * Gets a network name from the given set of filters.
	 * @param filters array of network filters.
	 * @param ip_address string containing the ip address.
	 * @return the destination network of the filtered address.
	 */
	public static final String getNetwork(NetworkFilter[] filters, String ip_address)
	{
		// The first matching filter wins, so array order decides, not getPriority. A null array or
		// no match falls through to the default network.
		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i].match(ip_address)) {
					return filters[i].getDestinationNetwork();
				}
			}
		}

		return Network.DEFAULT_NETWORK; // this is default network
	}

	/**
	 * Checks if the given ip matches the network and the netmask.
	 *
	 * @param ip The ip to be checked.
	 * @param ip_mask The subnet mask in the ip address format.
	 * @param network_address The network to be checked.
	 */
	public static final boolean match(String ip, String ip_mask, String network_address)
	{
		// If either ip or network_address looks like IPv6, nothing is validated and the result is
		// true, even for a mixed pair. In that case ip_mask is never checked.
		if (!isIP6Address(ip) && !isIP6Address(network_address)) {
			int[] i_address = validate(ip);
			int[] i_mask = validate(ip_mask);
			int[] ip_address = validate(network_address);
			return match(i_address, i_mask, ip_address);
		} else {
			// IPv6 addresses are not checked and always match
			return true;
		}
	}

	/**
	 * Checks if the given ip matches the network and the netmask.
	 *
	 * @param i_address - the ip to be checked
	 * @param i_mask - netmask
	 * @param ip_address - the network address
	 */
	public static final boolean match(int[] i_address, int[] i_mask, int[] ip_address)
	{
		// Each array must hold at least four elements.
		for (int i = 0; i < 4; i++) {
			if ( (i_address[i] & i_mask[i]) != ip_address[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns whether the given ip address as string belongs to IPv6 address.
	 * @param address the IP address string
	 * @return true if is IPv6 address, false otherwise
	 */
	public static boolean isIP6Address(String address)
	{
		// null is not treated as IPv6, so it returns false.
		return address != null && (address.startsWith("[") || address.indexOf(":") > -1);
	}

}
