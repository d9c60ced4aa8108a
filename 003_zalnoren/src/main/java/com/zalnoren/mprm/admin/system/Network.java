package com.zalnoren.mprm.admin.system;

/**
 * Class that represents logical network in the system.
 * A Network consists of a name, and of filters that management servers use to 
 * assign MR's to specific networks upon registering.<br/>
 * The following special network names are defined:<br/>
 * * default network - this is the network in which MR's goes, when no matching 
 *   filter is found.<br/>
 * * null network - this specifies the network in
 *   which MR's can be found at its original deployment address. It is especially
 *   useful when the management server exclusively uses static addresses to update
 *   specific targed MR's.
 */

public interface Network 
{
	/**
	 * NetworkHelper.getNetwork returns this name when the filters array is null or no filter
	 * matches the address. For example, an empty filter array always gives "default".
	 */
	public static final String DEFAULT_NETWORK = "default";

	public String getName();

	/**
	 * Obtains the NetworkDescriptors of a given network.
     * @return the network descriptors of a  given network.
	 */
	public NetworkFilter[] getFilters();

	/**
	 * Retrieves from the filters the destination network for a particular
	 * address.
	 * @param ip_address representing a string.
	 * @return String containing the destination network for a particular address.
	 */
	public String getNetwork(String ip_address);
}
