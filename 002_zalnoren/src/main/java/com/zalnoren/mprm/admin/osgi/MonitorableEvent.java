package com.zalnoren.mprm.admin.osgi;

/**
 * Event info for the <code>MonitorableListener</code>
 *
 */
public interface MonitorableEvent {
	/** 
	 * Value for new monitorable added
	 */
    public static final int EVENT_MONITORABLE_ADDED = 1;
	/** 
	 * Value for "monitorable removed" event
	 */
    public static final int EVENT_MONITORABLE_REMOVED = 2;
	/** 
	 * Value for  "monitorable changed" event
	 */
    public static final int EVENT_MONITORABLE_CHANGED = 3;
    
	
	/**
	 * Return the event type
	 * @return event type
	 */
	int getEventType();
	
	/**
	 * Returns the ID of the OSGi Device on which the event
	 *         occurred.
	 * @return the ID of the OSGi Device on which the event occurred
	 */
	public String getOSGiDeviceId();
	
	/**
	 * Return the Monitorabble's ID  changed
	 * @return Monitorabble's ID changed
	 */
	public String getMonitorableId();
	
	
	/**
	 * Returns the Monitorable changed 
	 * It might be needed for filtering operations
	 * @return Monitorable changed 
	 */
	public Monitorable getMonitorable();
	
	/**
	 * Gets the name of the attribute changed
	 * @return the name of the attribute changed for
	 * {@link MonitorableEvent#EVENT_MONITORABLE_CHANGED} event
	 */
	public String getChangedAttribute();
}
