package com.zalnoren.mprm.gateway.appagent;

/**
 * <code>ApplicationManagementEvent</code> expresses events during application management on gateway.
 * An event is generated in cases like appearance, disappearance or modification of ServiceApplications
 * object on aggregator server and registered <code>ApplicationManagementEvent</code>-s notified.
 * Also different installation stages information is sent via this interface.
 * 
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent
 */
public interface ApplicationManagementEvent {
	/**
	 * <code>APPLICATION_APPEARED</code> type of event arises when new application is
	 * available for installation on gateway i.e. ServiceApplicationInfo object for
	 * this application is available. It doesn't mean that this application is installed.
	 */
	public static final int APPLICATION_APPEARED = 1;
	
	/**
	 * <code>APPLICATION_DISAPPEARED</code> type of event arises when one available
	 * application disappears, i.e. the corresponding ServiceApplicationInfo object is no longer
	 * available on server side.
	 */
	public static final int APPLICATION_DISAPPEARED = 2;

	/**
	 * <code>APPLICATION_INSTALLED</code> type of event arises when one application is installed
	 * on gateway and ServiceApplication object for this application is available.
	 */
	public static final int APPLICATION_INSTALLED = 3;

	/**
	 * <code>APPLICATION_STARTED</code> type of event arises when one application that is installed
	 * on gateway is started. The ServiceApplication object which is associated with this
	 * application reports true on <code>isStarted()</code> call.
	 */
	public static final int APPLICATION_STARTED = 4;

	/**
	 * <code>APPLICATION_STOPPED</code> type of event arises when one application that is installed
	 * on gateway is stopped The ServiceApplication object which is associated with this
	 * application reports <em>false</em> on <code>isStarted()</code> call.
	 */
	public static final int APPLICATION_STOPPED = 5;
	
	/**
	 * <code>APPLICATION_UNINSTALLED</code> type of event arises when one application that is installed
	 * on gateway is uninstalled The ServiceApplication object which was associated with this
	 * application is no longer available and it will be reported as disappeared.
	 */
	public static final int APPLICATION_UNINSTALLED = 6;

	/**
	 * <code>INSTALLATION_STATUS_CHANGED</code> type of event arises every time when
	 * there is information about current application installation status. The status
	 * is expressed as <code>int</code> value in percentage.
	 */	
	public static final int INSTALLATION_STATUS_CHANGED = 7;
	
	/**
	 * <code>APPLICATION_UPDATED</code> type of event arises when one application that is installed
	 * on gateway is updated. The same ServiceApplication object will be updated, reported as started,
	 * stopped, installed or uninstalled, in conformity with the performed actions.
	 */
	public static final int APPLICATION_UPDATED = 8;

	/**
	 * <code>BEGIN_INSTALLING</code> indicates that this is the very begining of installation process. This type of event is raised
	 * actually when <code>ApplicationManagementAgent.install()</code> method is called and before determining the bundles, i.e.
	 * before calling the plugin.
	 */
	public static final int BEGIN_INSTALLING = 11;
	
	/**
	 * <code>BEGIN_STARTING</code> indicates that there will be only start of an application. The event with 
	 * such an id will be sent only once.
	 */
	public static final int BEGIN_STARTING = 12;
	
	/**
	 * <code>BEGIN_STOPPING</code> indicates that there will be only stop of an application. Again, this event will be thrown
	 * only once.
	 */
	public static final int BEGIN_STOPPING = 13;
	
	/**
	 * <code>BEGIN_UNINSTALLING</code> indicates that there will be only uninstall of an application. Again, this event will be thrown
	 * only once, before the first plugin.uninstallComponent() of an application will proceed.
	 */
	public static final int BEGIN_UNINSTALLING = 14;
	
	/**
	 * <code>BEGIN_UPDATING</code> indicates that there will be only update of an application. Again, this event 
	 * will be thrown only once, before the first plugin.installComponent() of an application will proceed.
	 */
	public static final int BEGIN_UPDATING = 15;
	
	
	/**
	 * Service application which status is changed.
	 */
	public ServiceApplicationInfo getApplication();

	/**
	 * Returns the type of the event.
	 * The event type could be:
	 * <ul>
	 * <li><code>APPLICATION_APPEARED</code></li>
	 * <li><code>APPLICATION_DISAPPEARED</code></li>
	 * <li><code>APPLICATION_INSTALLED</code></li>
	 * <li><code>APPLICATION_STARTED</code></li>
	 * <li><code>APPLICATION_STOPPED</code></li>
	 * <li><code>APPLICATION_UNINSTALLED</code></li>
	 * <li><code>INSTALLATION_STATUS_CHANGED</code></li>
	 * <li><code>APPLICATION_UPDATED</code></li>
	 * <li><code>BEGIN_INSTALLING</code></li>
	 * <li><code>BEGIN_STARTING</code></li>
	 * <li><code>BEGIN_STOPPING</code></li>
	 * <li><code>BEGIN_UNINSTALLING</code></li>
	 * <li><code>BEGIN_UPDATING</code></li>
	 * </ul>
	 * 
	 * @return the int value which specifies type of event
	 */
	public int getEventType();
}
