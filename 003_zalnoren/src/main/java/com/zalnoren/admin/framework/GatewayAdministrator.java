package com.zalnoren.admin.framework;

import com.zalnoren.admin.services.parser.RemoteParser;

import java.io.FileInputStream;
import java.util.Dictionary;

/**
 * Methods that allow remote administration of the currently running OSGi framework.
 */
public interface GatewayAdministrator {

	/**
	 * Gets all framework properties.
	 * @return information about the product as an instance of {@link Dictionary}.
	 * @throws GatewayException thrown if an error occurs.
	 * @see org.osgi.framework.BundleContext#getProperty(String)
	 */
	Dictionary getFrameworkProperties() throws GatewayException;
	
	/**
	 * Gets the runtime information on this gateway.
	 * @return the runtime information for this gateway..
	 * @throws GatewayException thrown if an error occurs.
	 * @see Runtime
	 */
	public RuntimeInfo getRuntimeInfo() throws GatewayException;

	/**
	 * Installs a new bundle with the specified location.
	 * @param location The location the bundle should be installed from.
	 * @return The new bundle id.
	 * @throws GatewayException thrown if an error occurs.
	 * @see org.osgi.framework.BundleContext#installBundle(String)
	 */
	public long installBundle(String location) throws GatewayException;

	/**
	 * Installs a new bundle from the data specified.
	 * @param bundleName The name the bundle should be associated to.
	 * @param instream The stream containing the bundle as jar file.
	 * @return The new bundle id.
	 * @throws GatewayException thrown if an error occurs.
	 * @see org.osgi.framework.BundleContext#installBundle(String, InputStream)
	 */
	public long installBundle(String bundleName, FileInputStream instream)
		throws GatewayException;
	
	/**
	 * Gets all installed bundles. 
	 * @return array of all available bundles.
	 * @throws GatewayException thrown if an error occurs.
	 * @see org.osgi.framework.Bundle
	 * @see org.osgi.framework.BundleContext#getBundles()
	 */
	public DeployedBundle[] getBundles() 
		throws GatewayException;

	/**
	 * Gets a specific bundle.
	 * @param bundleID The ID of the specific bundle.
	 * @return The corresponding bundle.
	 * @throws GatewayException thrown if an error occurs.
	 * @see org.osgi.framework.BundleContext#getBundle(long)
	 */
	public DeployedBundle getBundle(long bundleID)
		throws GatewayException;

	/**
	 * Gets a specific bundle by its bundle name.
	 * @param bundleName The name of the specific bundle.
	 * @return The corresponding bundle.
	 * @see org.osgi.framework.BundleContext#getBundle(String)
	 */
	public DeployedBundle getBundle(String bundleName)
		throws GatewayException;	
	
	/**
	 * Shuts down the gateway.
	 */
	public void shutdown();
	
	/**
	 * Sets a Java system property.
	 * @param property The name of the property to set.
	 * @param value The property's new value
	 * @throws GatewayException thrown if an error occurs.
	 * @see java.lang.System#setProperty(String, String)
	 */		
	public void setSystemProperty(String property, String value) 
		throws GatewayException;

	/**
	 * Gets a Java system property.
	 * @param property The name of the property to get.
	 * @return the property's value
	 * @throws GatewayException thrown if an error occurs.
	 * @see java.lang.System#getProperty(String)
	 */	
	public String getSystemProperty(String property) 
		throws GatewayException;

	/**
	 * Gets the parser to use for parsing the additional information returned by the framework.
	 * @return a parser for parsing the additional information returned by the framework.
	 * @throws GatewayException thrown if an error occurs.
	 */
	public RemoteParser getParser() 
		throws GatewayException;
		
	/**
	 * Gets the system properties.
	 * @return the system properties. This includes variables such as java.version, os.name, etc.
	 * @throws GatewayException thrown if an error occurs.
	 * @see java.lang.System#getProperties()
	 */
	public Dictionary getSystemProperties() throws GatewayException;

	/**
	 * Returns the active startlevel of the framework.
	 * 
	 * @return the active startlevel of the framework.
	 * 
	 * @see org.osgi.service.startlevel.StartLevel#getStartLevel()
	 */		
	public int getStartLevel() 
		throws GatewayException;

	/**
	 * Sets the active startlevel of the framework.
	 * 
	 * @param startlevel The new startlevel for the framework.
	 * @exception GatewayException If an error occurs.
	 * @see org.osgi.service.startlevel.StartLevel#setStartLevel(int)
	 */		
	public void setStartLevel( int startlevel ) 
		throws GatewayException;

	/**
	 * Returns the intial bundle start level.
	 * 
	 * @return the intial bundle start level.
	 * @exception GatewayException If an error occurs.
	 * @see org.osgi.service.startlevel.StartLevel#getInitialBundleStartLevel()
	 */		
	public int getInitialBundleStartLevel() 
		throws GatewayException;

	/**
	 * Sets the initial bundle start level.
	 * @param startlevel The new inital bundle start level.
	 * @exception GatewayException If an error occurs.
	 * @see org.osgi.service.startlevel.StartLevel#setInitialBundleStartLevel(int)
	 */		
	public void setInitialBundleStartLevel( int startlevel ) 
		throws GatewayException;

	/**
	 * Forces the framework to resolve all <i>"stale" </i> bundles. Stale bundles are those bundles which have been 
	 * removed and thus need to be totally removed from the framework.
	 *   
	 * @exception GatewayException If an error occurs.
	 * @see PackageAdmin#refreshPackages(Bundle[])
	 */		
	public void refreshPackages( DeployedBundle[] bundles )
		throws GatewayException;

	/**
	 * Gets all remote services provided by the specified bundle 
	 * @param bundle bundle with remote services
	 * @return the remote services
	 * @throws GatewayException if an error occurs.
	 */
	public RemoteService[] getRemoteServices( DeployedBundle bundle )
		throws GatewayException;
}
