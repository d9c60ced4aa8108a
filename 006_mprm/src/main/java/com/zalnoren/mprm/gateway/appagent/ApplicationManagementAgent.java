package com.zalnoren.mprm.gateway.appagent;

import java.io.InputStream;
import java.util.Properties;

/**
 * <code>ApplicationManagementAgent</code> provides methods for working with remote
 * application agent. Via this service the user/owner is able to
 * install/ update/ uninstall or start stop remote applications.
 *
 *
 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener
 */
public interface ApplicationManagementAgent {
	/**
	 * String representing a bundle named 'backend'.
	 */
	public String BASKEND = "backend";

	/**
	 * Value separator of versions property in aggregator catalog file.
	 * Symbol ';' is predefined as separator.
	 */
	public static final String VALUE_SEPARATOR = ";";

	/**
	 * Returns Properties object, representing aggregator catalog.
	 *
	 * @return Properties as table [aggregator identifier, available versions]
	 */
	public Properties getAggregatorCatalog();
	
	/*
	 * Returns all ServiceApplicationInfo objects for all applications that can be installed
	 * on the gateway. 
	 * 
	 * @param bundleId the identifier of the aggregator
	 * @return array with ServiceApplicationInfo object or null if
	 * no service applications are available on the gateway
	 */

	public ServiceApplicationInfo[] listApplications(String bundleId);

	/**
	 * Returns an array with <code>ServiceApplication</code> objects for each application
	 * that is already installed on the gateway.
	 *
	 * @return array with <code>ServiceApplication</code> objects or null if there are no
	 *         installed applications on the gateway.
	 */
	public ServiceApplication[] getInstalledApplications();

	/**
	 * Returns a <code>ServiceApplicationInfo</code> object representing the specified in
	 * <code>serviceId</code> application. Warning: If the associated with this application agent
	 * <em>aggregator</em> has APP endpoint for that period of the method execution
	 * between the first and the second endpoint connection the requested application information
	 * could be deleted/ renamed such that the method may return <code>null</code>
	 * even if the application exists.
	 *
	 * @param applicationId The specified application identifier.
	 * @return The associated with <code>serviceId</code> <code>ServiceApplicationInfo</code>
	 *         object or null if there is no such application on the remote server.
	 *
	 * @throws IllegalArgumentException Or any other unchecked exception thrown during
	 * application info invocation (this may be communication problems, client side errors).
	 *
	 */
	public ServiceApplicationInfo getApplication(String applicationId);

	/**
	 * Returns the associated with <code>serviceId</code> <code>ServiceApplication</code>
	 * object or null if the application with this identifier does not exist or is not installed.
	 *
	 * @param serviceId The service id of the requested application info.
	 * @return service application
	 */
	public ServiceApplication getInstalledApplication(String serviceId);

	/**
	 * Invokes asynchronous process of an application installation. This method issues
	 * downloading, installing and starting the application. It returns immediately
	 * and it does not wait for the installation to finish. By the way it does not
	 * work in transactional mode. If an error occurr on some phase (e.g. appears in
	 * downloading process), the already processed steps are not rolled, back. Anyway,
	 * during the processing, the status of the application is changed and it can be
	 * accessed via <code>ServiceApplication.getState()</code> method.
	 * The application is installed to the path which is configured as
	 * <em>destination</em> in the associated <em>aggregator</em> configuration. It is
	 * possible to get information about the application installation process like
	 * start/ finish by implementing the <code>ApplicationManagementListener</code>
	 * interface.
	 *
	 * Notice: The associated <em>aggregator</em> with this application agent can not
	 * install (upload locally) full <em>framework/firmware</em> delivery described in XML format.
	 * The reason is that on this level of device configuration this will lead to
	 * the application agent lifetime ending which is forbidden in transactional
	 * mode because second phase for starting already downloaded and installed
	 * applications will never be executed.
	 *
	 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplication
	 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo
	 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener
	 *
	 * @param serviceId The service identifier of the service application
	 * which has to be installed
	 * @return the ServiceApplication object which is associated with the
	 * installed application
	 * @throws IllegalStateException if application with given ID is not available
	 * for installation in the associated <em>aggregator</em> or it is already
	 * installed or there are no local services associated with it.
	 */
	public ServiceApplication install(String serviceId) throws IllegalStateException;

	/**
	 * With immediate operation is possible to install/update synchronously an application
	 * with specified identifier.
	 *
	 * @param serviceId The service identifier of the service application
	 * which has to be installed
	 * @param immediate If <code>true</code> the installation process becomes synchronous.
	 * @return ServiceApplication object which is associated with the installed
	 *         application or <code>null</code> if the installation fails.
	 *
	 * @throws ApplicationManagementException in case of failures during the
	 * operation with the application agent or during the installation process.
	 */
	public ServiceApplication install(String serviceId, boolean immediate) 
		throws ApplicationManagementException;

	/**
	 * Provided with this method is possible to install/update synchronously an (updated)
	 * version of installed or uninstalled application which is described by
	 * the given stream as well as completely new application.
	 *
	 * @param appInfo Application description stream.
	 * @param update The flag represents the behaviour of the operation:
	 * <ul>
	 * <li><code>true</code> - in this case the installation remote agent behaviour is
	 * the same as the behaviour of <code>ApplicationManagementAgent.install(String serviceId)</code>
	 * operation.
	 * <li><code>false</code> - this is the state when the latest application update has to be
	 * installed forcefully without analyzing locations of <code>ClientBundleInfo</code> objects.
	 * </ul>
	 *
	 * <p>In this case this is the responsibility of
	 * the specific plugin to handle the changes in the bundle(s) and to decide whether
	 * to update an already installed bundle(s) or to deploy as an new one.
	 *
	 * <p>The other technical difference of having false for this parameter is that <em>location</em> of
	 * the components of the new application can be different than the previous's one.
	 * In this case the plugin, regarding its specific behaviour, has to decide to update
	 * the new application in its old place or to erase all components of the old application and
	 * to install all components of the new application in the specified new location.
	 *
	 * @return ServiceApplication object which is associated with the installed application
	 *         or <code>null</code> if the installation fails.
	 *
	 * @throws ApplicationManagementException in case of failures during the
	 * operation with the application agent.
	 *
	 * @see com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin
	 */
	public ServiceApplication install(final InputStream appInfo, boolean update)
		throws ApplicationManagementException;

	/**
	 * Returns array with <code>ServiceApplicationInfo</code> objects for each application
	 * that an aggregator, with given identifier has on its RM server.
	 *
	 * @param aggregatorId The identifier of aggregator
	 * @return Array with <code>ServiceApplicationInfo</code> objects or null if there are no
	 *         installed applications on the gateway.
	 */
	public ServiceApplicationInfo[] getApplications(String aggregatorId) 
		throws ApplicationManagementException;

	/**
	 * Returns array with <code>ServiceApplication</code> objects for each application
	 * that is already installed on the gateway for aggregator with given identifier.
	 *
	 * @param aggregatorId The identifier of aggregator
	 * @return Array with <code>ServiceApplication</code> objects or null if there are no
	 *         installed applications on the gateway.
	 */
	public ServiceApplication[] getInstalledApplicationsForBundle(String aggregatorId) 
		throws ApplicationManagementException;

}
