package com.zalnoren.mprm.admin.osgi;

/**
 *Monitorable Listener
 *
 */
public interface MonitorableListener {

	/**
	 * This method is called by the proxy when a new 
	 * monitorable event occurs
	 * @param monitorableEvent the newly received monitorable event
	 */
	public void event(MonitorableEvent monitorableEvent);
}
