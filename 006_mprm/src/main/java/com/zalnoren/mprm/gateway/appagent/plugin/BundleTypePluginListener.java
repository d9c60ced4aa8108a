package com.zalnoren.mprm.gateway.appagent.plugin;

public interface BundleTypePluginListener {

	/**
	 * The event type a bundle could be installed
	 */
	public static final int BUNDLE_INSTALLED = 0;

	/**
	 * The event type a bundle could be started
	 */
	public static final int BUNDLE_STARTED = 1;

	/**
	 * The event type a bundle could be stopped
	 */
	public static final int BUNDLE_STOPPED = 2;

	/**
	 * The event type a bundle could be uninstalled
	 */
	public static final int BUNDLE_UNINSTALLED = 3;

	/**
	 * Called when an event for the bundle with the given id occurs.
	 * 
	 * @param id of the service
	 * @param eventType of the bundle notification
	 */
	public void event(String id, int eventType);

}
