package com.zalnoren.mprm.admin.osgi;

/**
 * Event info for the <code>MonitorJobListener</code>
 *
 */
public interface MonitorJobEvent {
	/** 
	 * Value for new Monitor Job added to the device
	 */
    public static final int EVENT_MONITOR_JOB_ADDED = 1;
	/** 
	 * Value for "Monitor Job removed" Event
	 */
    public static final int EVENT_MONITOR_JOB_REMOVED = 2;
	/** 
	 * Value for  "Monitor Job changed" Event
	 */
    public static final int EVENT_MONITOR_JOB_CHANGED = 3;
    
	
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
	 * Return the ID  of the Monitor Job changed
	 * @return ID of the Monitor Job changed
	 */
	public String getMonitorJobId();
	
	
	/**
	 * Returns the Monitor Job changed 
	 * It might be needed for filtering operations
	 * @return Monitor Job Impl changed 
	 */
	public MonitorJob getMonitorJob();
	
	/**
	 * Get the name of the attribute changed
	 * @return the name of the attribute changed for
	 * {@link MonitorJobEvent#EVENT_MONITOR_JOB_CHANGED} event
	 */
	public String getChangedAttribute();
}
