package com.zalnoren.mprm.admin.osgi;

/**
 * OSGi Bundle Listener
 *
 */
public interface OSGiBundleListener {

	/**
	 * This method is called by the proxy when a new 
	 * Bundle event occurs
	 * @param bundleEvent the newly received OSGi Bundle event
	 */
	public void event(OSGiBundleEvent bundleEvent);
}
