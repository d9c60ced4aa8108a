package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Manages framework start level and initial bundle start level
 * 
 */
public interface FrameworkStartLevelManager {
	/**
	 * The framework start level is the start level that that the framework
	 * is currently running at. 
	 */
	public static final String FRAMEWORK_START_LEVEL = "start.level";
	
	/**
	 * The Framework Initial Bundle Start Level is used to assign a start level 
	 * to a bundle during installation.
	 */
	public static final String INITIAL_BUNDLE_START_LEVEL = "bundle.start.level";
	
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();
	
	/**
	 * Gets framework start level
	 * @return framework start level
	 */
	public int getFrameworkStartLevel();
	
	/**
	 * Gets Framework Initial Bundle Start Level
	 * @return Framework Initial Bundle Start Level
	 */
	public int getInitialBundleStartLevel();
	
	/**
	 * Sets framework start level
	 * @param frameworkStartLevel framework start level
	 * @throws ManagementException if setting framework start level fails
	 */
	public void setFrameworkStartLevel(int frameworkStartLevel) throws ManagementException;
	
	/**
	 * Sets Framework Initial Bundle Start Level
	 * @param initialBundleStartLevel Framework Initial Bundle Start Level
	 * @throws ManagementException if setting Framework Initial Bundle Start Level fails
	 */
	public void setInitialBundleStartLevel(int initialBundleStartLevel) throws ManagementException;
	
	/**
	 * Refresh packages of processing bundles
	 * @throws ManagementException if refresh operation fails
	 */
	public void refreshPackages() throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for OSGi Bundles installed in Framework
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>OSGiBundle.PERSISTENTLY_STARTED</code></li>
	 *  	<li><code>OSGiBundle.START_LEVEL</code></li>
	 *  	<li><code>OSGiBundle.LOCATION</code></li>
	 *  	<li><code>OSGiBundle.BUNDLE_ID</code></li>
	 *  	<li><code>OSGiBundle.STATE</code></li>
	 *		<li><code>OSGiBundle.MANIFEST</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listOSGiBundles() throws ManagementException;
}
