package com.zalnoren.mprm.gateway.appagent;

/**
 * <code>ServiceApplication</code>. Applications that are installed on gateway
 * are represented by this interface. Provides methods for requesting
 * information about application state, installation progress and setting this 
 * state. During the operations listeners are notified.
 *
 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementException
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent
 */
public interface ServiceApplication extends ServiceApplicationInfo {
	
	public static final int SERVICE_INSTALLED         = 2;
	public static final int SERVICE_STARTED           = 3;
	public static final int SERVICE_INFO              = 0;

	/**
	 * Start application.
	 * @throws IllegalStateException if a problem occurs during plug-in related
	 * state changing record updating
	 * @throws java.lang.SecurityException if application cannot be started
	 **/
	public void start() throws IllegalStateException;

	/**
	 * Stop application.
	 * @throws IllegalStateException if a problem occurs during plug-in related
	 * state changing record updating.
	 * @throws java.lang.SecurityException if application cannot be stopped
	 **/
	public void stop() throws IllegalStateException;

	/**
	 * Removes installed application.
	 * @throws IllegalStateException if there is no installed
	 * application with given service id.
	 * @throws java.lang.SecurityException if a problem occurs during plug-in related
	 * state changing record updating.
	 */
	public void uninstall() throws IllegalStateException;

	/**
	 * Returns true if current application is already installed on the gateway.
	 *
	 * @return true if the service application is installed, false otherwise
	 */
	public boolean isInstalled();
	
	/**
	 * Returns <code>true</code> if current application is already started.
	 *
	 * @return true if the service application is started, false otherwise
	 */
	public boolean isStarted();

	/**
	 * Returns 0 for state SERVICE_INFO, this means that the application is not
	 * installed. 2 - for state INSTALLED and 3 for state STARTED, the last one.
	 *
	 * @return 0 if the service application state is SERVICE_INFO, 2 if it is
	 *         installed, 3 if it is started
	 */
	public int getState();

	/**
	 * If full delivery is processed, getInstallProgess() will return the
	 * current file position placed at the input stream. If it is another smaller
	 * delivery, this method will return 0 when application is removed and 100 if the application
	 * is successfully installed.
	 *
	 * @return The installation progress for this application.
	 */
	public int getInstallProgess();

	
	/*
     * *******************Transactional API methods*******************************************
     */
	/**
	 * Starts this application.
	 *
	 * <p>Generates Application specific Event: <code>APPLICATION_STARTED</code></p> */
	public void start(boolean notifyListeners) throws ApplicationManagementException;

	/**
	 * Stops this application.
	 *
	 * <p>Generates Application specific Event: <code>APPLICATION_STOPPED</code></p> */
	public void stop(boolean notifyListeners) throws ApplicationManagementException;

	/**
	 * Uninstalls this application.
	 *
	 * <p>Generates Application specific Event: <code>APPLICATION_UNINSTALLED</code></p> */
	public void uninstall(boolean notifyListeners) throws ApplicationManagementException;

	/**
	 * Method for checking if the server version of this application is different from that which is found on device
	 *
	 * @return if local and server versions of this application are different.
	 */
	public boolean updateAvailable();

	/**
	 * Returns the server version of this application
	 *
	 * @return update version
	 */
	public String getUpdateVersion();

	/**
	 * Starts update process of this application
	 *
	 * <p>Generates Application specific Event: <code>BEGIN_UPDATING</code></p> */
	public void update() throws IllegalStateException;
	
	
	/**
	 * Starts update process of this application
	 *
	 * <p>Generates Application specific Event: <code>BEGIN_UPDATING</code></p> */
	public void update(boolean refreshed) throws ApplicationManagementException;
}
