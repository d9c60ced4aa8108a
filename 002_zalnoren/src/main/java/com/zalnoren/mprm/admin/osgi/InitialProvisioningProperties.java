package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Initial Provisioning Properties Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Initial Provisioning Properties
 *
 */

public interface InitialProvisioningProperties {
	/**
	 * Key for initial provisioning dictionary
	 */
	public static final String INITIAL_PROVISIONING_DICTIONARY = "props";
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();
	
	/**
	 * Gets OSGi Devices initial provisioning dictionary
	 * @return java.util.Dictionary
	 */
	public Dictionary getInitialProvisioningDictionary();
	
	
	/** Reprovisions the device	
	 * @param props the new provisioninging parameters
	 * @param includeBundles the bundles to include
	 * @param includeSettings the settings to include
	 * @throws ManagementException if reprovisioning fails
	 */
	public void reprovisionOSGiDevice(Dictionary props, Dictionary includeBundles, Dictionary includeSettings) throws ManagementException;
	
}
