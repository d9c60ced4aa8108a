package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;

/**
 * PlatformCapability contains platform attribute which is
 * already set to management gateway
 *
 */
public 
interface PlatformCapability {
/**
 * Get the platform capability name
 * @return the platform capability name
 */
	String getName();

/**
 * Get the value of the platform capability
 * @return the value of the platform capability
 */
	String getValue();
	
/**
 * Get if the platform capability is a read only value
 * @return true or false
 */
	boolean isReadOnly();

/**
 * Set the value of the platform capability
 * @param value the value of the platform capability
 */
	void setValue(String value) throws ManagementException;

/**
 * Removes the platform capability.
 */
	void remove() throws ManagementException;

}
