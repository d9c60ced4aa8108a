package com.zalnoren.mprm.gateway.appagent;

/**
 * The interface of ServiceApplications listener - provides generic way for tracing
 * ServiceApplications related events
 *
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementEvent
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent
 */
public interface ApplicationManagementListener {

	/**
	 * Event arrived.
	 * Listener doesn't need generated ApplicationManagementEvent to be stored
	 * there if it needs it it should take care itself for its storing
	 * If listener has a problem processing event or derived exception was 
	 * thrown, <code>handleException</code> method is called.
	 *
	 * @param myEvent ApplicationManagementEvent that occurs
	 */	
    public void event(ApplicationManagementEvent myEvent);
    
    /**
     * Receives information about exception coming from some listener.  
     * If exception is thrown in application state listener
     * the <code>handleException()</code> method of all other listeners
     * managing current application are called. If the same exception is thrown and 
     * the desired behaviour is to interrupt the work with current application,
     * additional action must be performed: the application to be stopped.
     * 
     * @param application current application
     * @param e the generated exception
     */
    public void handleException(ServiceApplicationInfo application, Exception e);
}
