package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Monitorables Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Monitorables objects (devices)
 *
 */

public interface Monitorables {

	/**
	 * Gets device ID in Data Base
	 * @return Device ID in Data Base
	 */
	String getDeviceId();

	/**
	 * Switches the triggering of status variable events 
	 * Attention! The events are switched globally for this status variable
	 * (for all registered listeners)
	 * @param statusVariableID ID of the status variable, must not be null
	 * @param enable true if switch on else false
	 * @throws ManagementException e.g. if status variable with such ID does not exist
	 */
	public void switchStateVarEvents(String statusVariableID, boolean enable)
			throws ManagementException ;

	/**
	 * Resets the status variable. Devices may monitor status variables. Some of
	 * these variables since last reset collect some data. You may want to
	 * measure something in a specific timeframe and thus reset the device. The
	 * status variable is identified by its id.
	 * @param statusVariableID the status variable ID
	 * @throws ManagementException some error in the functionality
	 */
	public void resetStatusVariable(String statusVariableID) throws ManagementException;
	
	/**
	 * Returns <code>Enumerator</code> for Monitorables
	 * Every enumerator object must be destroyed after usage by 
	 * calling <code>Enumerator.destroy</code>
	 * Returns only information accesible by the following list of attribute
	 *  <ul>
	 *  	<li><code>Monitorable.MONITORABLE_ID</code></li>
	 *  </ul>
	 * @return newly created <code>Enumerator</code> object
	 * @throws ManagementException in case of error
	 */
	public Enumerator listMonitorables() throws ManagementException;
	
}
