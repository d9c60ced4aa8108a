package com.zalnoren.mprm.admin.osgi;

/**
 * Monitor JOb Listener
 *
 */
public interface MonitorJobListener {

	/**
	 * This method is called by the proxy when a new 
	 * monitor job event occurs
	 * @param monitorJobEvent the newly received monitor job event
	 */
	public void event(MonitorJobEvent monitorJobEvent);
}
