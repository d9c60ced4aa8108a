package com.zalnoren.mprm.admin.osgi;

/**
 * Event info for the <code>OSGiBundleListener</code>
 *
 */
public interface OSGiBundleEvent {
	/** 
	 * Value for New OSGiBundle added to the device
	 */
    public static final int EVENT_OSGI_BUNDLE_ADDED = 1;
	/** 
	 * Value for "OSGiBundle Removed" Event
	 */
    public static final int EVENT_OSGI_BUNDLE_REMOVED = 2;
	/** 
	 * Value for  "OSGiBundle Changed" Event
	 */
    public static final int EVENT_OSGI_BUNDLE_CHANGED = 3;
    
	
	/**
	 * Return the event type
	 * @return event type
	 */
	int getEventType();
	
	/**
	 * Return the ID of the OSGi Device on which the event
	 *         occurred.
	 * @return the ID of the OSGi Device on which the event occurred
	 */
	public String getOSGiDeviceId();
	
	/**
	 * Gets the Location of the OSGi Bundle changed
	 * @return the Location of the OSGi Bundle changed
	 */
	public String getBundleLocation();
	
	/**
	 * Returns the <code>OSGiBundle</code> changed 
	 * It might be needed for filtering operations
	 * @return <code>OSGiBundle</code> changed 
	 */
	public OSGiBundle getOSGiBundle();
	
	/**
	 * Get the name of the attribute changed
	 * @return the name of the attribute changed for
	 * {@link OSGiBundleEvent#EVENT_OSGI_BUNDLE_CHANGED} event
	 */
	public String getChangedAttribute();
}
