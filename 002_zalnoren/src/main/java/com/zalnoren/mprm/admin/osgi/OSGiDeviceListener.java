package com.zalnoren.mprm.admin.osgi;

/**
 * OSGi Device Listener
 *
 */
public interface OSGiDeviceListener {

	/**
	 * This method is called by the proxy when a new 
	 * OSGi Device event occurs
	 * @param osgiDeviceEvent the newly received OSGi Device event
	 */
	public void event(OSGiDeviceEvent osgiDeviceEvent);
}
