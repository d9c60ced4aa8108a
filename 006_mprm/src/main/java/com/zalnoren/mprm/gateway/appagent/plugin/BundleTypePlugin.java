package com.zalnoren.mprm.gateway.appagent.plugin;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * Interface that should be implemented by plug-ins for particular types of bundles.
 */
public interface BundleTypePlugin {
   
    /**
     * Represents bundle's states
     */
    public static final int UNINSTALLED     = 0;
    public static final int INSTALLED       = 2;
    public static final int STARTED         = 3;
    
    /**
     * Name of the service property which holds the bundle type(s)
     * the plugin is responsible for.
     */
    public static final String BUNDLE_TYPE  = "$bundle_type$";
    
    /**
	 * Installs a service component.
	 *
	 * @param is InputStream representing the service application
	 * @param params For additional parameters
	 * @return String that represents the id of installed app 
	 * @throws Exception for error during the installing of the service
	 */
	public String installService(InputStream is, Dictionary params) throws Exception;
	
	/**
	 * Uninstalls a service component.
	 *
	 * @param id of the service
	 * @param params For additional parameters
	 * @throws Exception while service is not found or error during uninstall
	 */
	public void uninstallService(String id, Dictionary params) throws Exception;
	
	/**
	 * Starts a service component.
	 *
	 * @param id of the service
	 * @param params Dictionary that should be used to start application
	 * @throws Exception while service is not found or error during start
	 */
	public void startService(String id, Dictionary params) throws Exception;
	
	/**
	 * Stops a service component.
	 *
	 * @param id of the service
	 * @param params Dictionary that should be used to stop the application
	 * @throws Exception while service is not found or error during stop
	 */
	public void stopService(String id, Dictionary params) throws Exception;
	
	/**
	 * Updates a service component.
	 *
	 * @param id installed id
	 * @param is InputStream representing the service application
	 * @param params Dictionary with additional parameters
	 * @throws Exception while service is not found or error during update
	 */
	public void updateService(
			String id, InputStream is, Dictionary params) throws Exception;
	
	/**
     * Returns the state of the registered with given 
     * id service/application.
     *
     * @return one of the necessary state constants defined 
     * within this interface 
     */
	public int getState(java.lang.String id);
		
		/**
     * Method to compare current and provided version of a service.
     *  
     * @param currentVersion the current version, usually this is the currently installed one
     * @param actualVersion the actual version, usually this is the version available on the server
     * @return -1 when the currentVersion < actualVersion, 0 when the versions are equal,
     * 1 if currentVersion > actualVersion 
     */
    public int compareVersion(String currentVersion, String actualVersion);
	
	/**
     * Returns installationID of the given service component if it is installed
     * otherwise null is returned
     */
    public String getLocation(String id);
	
}
