package com.zalnoren.mprm.admin.osgi;

/**
 * Event info for the <code>ConfigurationListener</code>
 *
 */
public interface ConfigurationEvent {
	/** 
	 * Value for new Configuration added to the device
	 */
    public static final int EVENT_CONFIGURATION_ADDED = 1;
	/** 
	 * Value for "Configuration removed" Event
	 */
    public static final int EVENT_CONFIGURATION_REMOVED = 2;
	/** 
	 * Value for  "Configuration changed" Event
	 */
    public static final int EVENT_CONFIGURATION_CHANGED = 3;
    
	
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
	 * Return the PID of the configuration changed
	 * @return PID of the configuration changed
	 */
	public String getPid();
	
	
	/**
	 * Returns the configuration changed 
	 * It might be needed for filtering operations
	 * @return Configuration Impl changed 
	 */
	public Configuration getConfiguration();
	
	/**
	 * Get the name of the attribute changed
	 * @return the name of the attribute changed for
	 * {@link ConfigurationEvent#EVENT_CONFIGURATION_CHANGED} event
	 */
	public String getChangedAttribute();
}
