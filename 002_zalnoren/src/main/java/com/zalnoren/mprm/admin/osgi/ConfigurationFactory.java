package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Configuration Factory Service Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Configuration Factories.
 * Factories are services published by 3rd parties which provide
 * configuration service for different kinds of functionality with
 * unknown beforehand number of configurations.  
 *
 */
public interface ConfigurationFactory extends com.zalnoren.mprm.admin.genericosgi.ConfigurationFactory {

	/**
	 * Attribute name for Configuration Service factory PID
	 */
	public static final String FACTORY_PID = "factory.pid";

	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	public String getDeviceId();
	
	/**
	 * Returns <code>Enumerator</code> for Configuration Instances under this factory
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error listing configurations
	 */
	public Enumerator listConfigurations()
			throws ManagementException;
	
}
