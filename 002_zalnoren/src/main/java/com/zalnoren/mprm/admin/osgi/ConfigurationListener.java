package com.zalnoren.mprm.admin.osgi;

/**
 * Configuration Listener
 *
 */
public interface ConfigurationListener {

	/**
	 * This method is called by the proxy when a new 
	 * configuration event occurs
	 * @param configurationEvent the newly received configuration event
	 */
	public void event(ConfigurationEvent configurationEvent);
}
