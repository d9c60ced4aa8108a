package com.zalnoren.mprm.admin.system;

/**
 * Stores information for a gatway network group.
 */
public interface GatewayGroup
{
	/**
   * 
   * @return Path as a string
   */
	public String getPath();

	/**
   * 
   * @return Name as a string
   */
	public String getName();
	
	/**
	 * A read-only flag; this interface offers no way to change it.
	 */
	public boolean isObserved();
}
