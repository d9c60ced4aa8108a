package com.zalnoren.mprm.admin.osgi;

/**
 * Event info for the <code>OSGiDeviceListener</code>
 *
 */
public interface OSGiDeviceEvent {
	/** 
	 * Value for New OSGi Device added to the database
	 */
    public static final int EVENT_OSGI_DEVICE_ADDED = 1;
	/** 
	 * Value for "OSGi Device removed" Event
	 */
    public static final int EVENT_OSGI_DEVICE_REMOVED = 2;
	/** 
	 * Value for  "OSGi Device changed" Event
	 */
    public static final int EVENT_OSGI_DEVICE_CHANGED = 3;
    
	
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
	 * Return the OSGi Device on which the event
	 *         occurred.
	 * @return the OSGi Device on which the event occurred
	 */
	public OSGiDevice getOSGiDevice();
	
	/**
	 * Get the name of the attribute changed
	 * @return the name of the attribute changed for
	 * {@link OSGiDeviceEvent#EVENT_OSGI_DEVICE_CHANGED} event
	 */
	public String getChangedAttribute();
}
