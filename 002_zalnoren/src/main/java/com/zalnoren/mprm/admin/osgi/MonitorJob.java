package com.zalnoren.mprm.admin.osgi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 *  Monitor Job Management API for OSGi
 * <br>
 * Provides ability to manage an OSGi Monitor Job
 *
 */
public interface MonitorJob {
	/**
	 * Attribute name for Monitor Job reportCount
	 */
	public static final String REPORT_COUNT = "mj.reportcount";
	/**
	 * Attribute name for Monitor Job schedule
	 */
	public static final String SCHEDULE = "mj.schedule";
	/**
	 * Attribute name for Monitor Job running state
	 */
	public static final String RUNNING = "mj.running";

   
    
    /**
     * Gets device ID in Data Base
     * @return Device ID in Data Base
     */
    String getDeviceId();
    
    /**
     * Returns the reportCount. 
     * Monitor based on report count monitor jobs will report their results to the server periodically.
     * @return the reportCount
     */
    public int getReportCount();
    
    /**
     * Returns the schedule. 
     * Scheduled monitor jobs will report their results to the server based on the schedule
     * @return the schedule
     */
    public int getSchedule();
    
    /**
     * Returns whether the monitor job is running. 
     * @return true if the monitor job is running
     */
    public boolean getRunning();
    
  
	/**
	 * Stops the monitor job
	 * @throws ManagementException if stopping the job fails
	 */
	public void stopMonitoringJob() throws ManagementException;
	
	/**
	 * Adds <code>MonitorJobListener</code> on the OSGi Monitor Job
	 * @param listener the listener to add
	 * @throws ManagementException if adding monitor job listener fails
	 */
	public void addMonitorJobListener(MonitorJobListener listener) throws ManagementException;
	
	/**
	 * Removes <code>MonitorJobListener</code>
	 * @param listener the listener to remove
	 */
	public void removeMonitorJobListener(MonitorJobListener listener) ;

	/**
     * Returns <code>Enumerator</code> for Status Variables monitored by the job.
     * Every enumerator object must be destroyed after usage by 
     * calling <code>Enumerator.destroy</code>
     * @return  Returns only information accessible by the following list of attribute
     *  <ul>
     *      <li><code>StatusVariable.ID</code></li>
     *      <li><code>StatusVariable.TAG</code></li>
     *      <li><code>StatusVariable.REPORT_EVENTS</code></li>
     *      <li><code>StatusVariable.SCHEDULE</code></li>
     *  </ul>
     * @throws ManagementException if listing Status Variables fails
     */
	public Enumerator listStatusVariables() throws ManagementException;
}
