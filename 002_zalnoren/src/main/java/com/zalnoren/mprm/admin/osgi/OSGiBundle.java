package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * OSGi Bundle Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Bundle
 *
 */
public interface OSGiBundle extends com.zalnoren.mprm.admin.genericosgi.OSGiBundle {
	/**
	 * Attribute name for persistently started bundle flag
	 */
	public static final String PERSISTENTLY_STARTED = "persistently.started";
	/**
	 * Attribute name for bundle start level
	 */
	public static final String START_LEVEL = "start.level";
	/**
	 * The location identifier of the <code>Bundle</code>
	 */
	public static final String LOCATION = "location";
	/**
	 * BundleID attribute
	 */
	public static final String BUNDLE_ID = "id";
	/**
	 * State attribute
	 */
	public static final String STATE = "state";
	/**
	 * Attribute for processing bundle manifest
	 */
	public static final String MANIFEST = "manifest";
	
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();
	
	/**
	 * Gets persistently started flag
	 * @return true if bundle persistently started
	 */
	public boolean getPersistentlyStarted();
	
	/**
	 * Gets start level
	 * @return the bundle start level
	 */
	public int getStartLevel();

	/**
	 * Set the bundle start level
	 * @param startLevel new bundle start level
	 * @throws ManagementException if bundle start level can not be set
	 */
	public void setStartLevel(int startLevel) throws ManagementException;

	/**
	 * Add <code>OSGiBundleListener</code>
	 * @param listener the listener to add
	 * @throws ManagementException if adding listener fails
	 */
	public void addOSGiBundleListener(OSGiBundleListener listener)
			throws ManagementException;

	/**
	 * Remove <code>OSGiBundleListener</code>
	 * @param listener the listener to remove
	 */
	public void removeOSGiBundleListener(OSGiBundleListener listener);

	/**
	 * Returns <code>Enumerator</code> for Registered by This bundle services
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Service.FACTORY_PID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listServices() throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for Configurations associated with
	 * registered by this bundle Managed Services
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Configuration</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listConfigurations() throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for Configuration Factories associated with
	 * registered by this bundle Managed Service Factories
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>ConfigurationFactory.FACTORY_PID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listConfigurationFactories() throws ManagementException;
	
	
	
}
