package com.zalnoren.mprm.admin.system;

/**
 * Stores information  for management which SourceNetwork's communicates with
 * which DestinationNetwork with which NetAddress/Netmask  
 */
public interface NetworkFilter 
{
	/**
	 * Obtains the id of the filter.
	 * @return the id of the filter.
	 */
	public String getId();
	
	/**
	 * Obtains the priority of the filter.
	 * @return the priority of the filter.
	 */
	public int getPriority();
	
	/**
	 * Obtains the source network of the filter.
	 * @return the source network.
	 */
	public String getSourceNetwork();
	
	/**
	 * Obtains the destination network of the filter.
	 * @return the destination network of the filter.
	 */
	public String getDestinationNetwork();
	
	/**
	 * Obtains the net address of the filter.
	 * @return the net address of the filter.
	 */
	public String getNetAddress();
	
	/**
	 * Obtains the netmask for the filter.
	 * @return the netmask for the filter.
	 */
	public String getNetmask();
	
	/**
	 * Method that determines wether this NetworkDescriptor matches a given IP
	 * address. Fails if the string is NULL or in invalid format.
	 * @param i_address the particular address to be checked for correctness of the method.
	 * @return true if the address satisfies the filter and its particular constraints. 
	 */
	public boolean match(String i_address) throws IllegalArgumentException;
}
