package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * Configuration Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Configuration
 *
 */
public interface Configuration extends com.zalnoren.mprm.admin.genericosgi.Configuration {
	/**
	 * Attribute name for Configuration properties
	 */
	public static final String CONFIGURATION_PROPERTIES = "properties";
	/**
	 * Attribute name for Configuration Service PID
	 */
	public static final String CONFIGURATION_PID = "pid";

	
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();

	/**
	 * Gets OSGi Devices configuration properties stored in a dictionary
	 * The Dictionary should be set using changeConfiguration() method
	 * The returned dictionary is a clone of the properties stored, changes
	 * to it do not change the stored properties
	 * @return java.util.Dictionary
	 */
	public Dictionary getConfigurationProperties();
	
	/**
	 * Changes the configuration attributes. Use <code>getConfigurationProperties</code>
	 * to obtain the dictionary with attributes and then change the attribute
	 * values in it and pass it to <code>changeConfiguration</code> method  
	 * @param newConfiguration the dictionary with new configuration attribute values 
	 * @throws ManagementException if configuration change fails
	 */
	public void changeConfiguration(Dictionary newConfiguration) 
			throws ManagementException;
	
	/**
	 * Adds <code>ConfigurationListener</code> on the OSGi Configuration
	 * @param listener the listener
	 * @throws ManagementException add fails
	 */
	public void addConfigurationListener(ConfigurationListener listener)
			throws ManagementException;
	
	/**
	 * Removes <code>ConfigurationListener</code>
	 * @param listener the listener to remove
	 */
	public void removeConfigurationListener(ConfigurationListener listener);
	
}
