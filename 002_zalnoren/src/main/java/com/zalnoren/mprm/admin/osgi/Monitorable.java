package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Monitorable Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Monitorable objects (devices)
 *
 */

public interface Monitorable {

	/**
	 * Attribute key for the monitorable's ID. It is the only attribute the enumerators from
	 * listMonitorables expose, both here and on OSGiDevice, so callers read a monitorable's ID
	 * from enumerator entries under this key. Changing the value breaks that lookup.
	 */
	public static final String MONITORABLE_ID = "mid";
	
	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();
	
	/**
	 * Gets Monitorable's ID
	 * @return Monitorable's ID
	 */
	public String getMonitorableID();

	/**
	 * Adds <code>MonitorableListener</code>
	 * @param listener the listener to add
	 * @throws ManagementException if adding Monitorable listener fails
	 */
	public void addMonitorableListener(MonitorableListener listener)
			throws ManagementException;

	/**
	 * Removes <code>MonitorableListener</code>
	 * @param listener the listener to remove
	 */
	public void removeMonitorableListener(MonitorableListener listener);

	/**
	 * Returns <code>Enumerator</code> for Status Variables
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>StatusVariable.ID</code></li>
	 *  	<li><code>StatusVariable.NAME</code></li>
	 *  	<li><code>StatusVariable.DATA_TYPE</code></li>
	 *  	<li><code>StatusVariable.GET</code></li>
	 *  	<li><code>StatusVariable.SET</code></li>
	 *  	<li><code>StatusVariable.SUBSCRIBE</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException if listing of Status Variables fails
	 */
	public Enumerator listStatusVariables() throws ManagementException;
	
}
