package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Collection of platform attributes.
 *
 */
public abstract 
class PlatformCapabilities extends Dictionary{
	
/**
 * Returns all platform capabilities in this control unit
 * @return the platform capabilities
 */
	public abstract PlatformCapability[] getPlatformCapabilities();

/**
 * Gets platform capabilities in this control unit filtered by a given name
 * @return the platform capabilities
 */
	public abstract PlatformCapability[] getPlatformCapability(String filter) 
				throws ManagementException;

/**
 * Adds new platform capability
 * @param name the name of the platform capability
 * @param value the value of the platform capability
 * @return null if the capability cannot be added otherwise returns the added
 * platform capability
 */
	public abstract PlatformCapability addPlatformCapability(String name,
			String value) throws ManagementException;

/**
 * Gets if a capability is read only
 * @param name the name of the platform capability
 * @return true if it is read only
 */
	public abstract boolean isReadOnly(String name, String value);
	
/**
 * Updates the platform capabilities
 */
	public abstract void update() throws ManagementException;
	
/**
 * Resets the platform capabilities
 */
	public abstract void reset() throws ManagementException;
}
