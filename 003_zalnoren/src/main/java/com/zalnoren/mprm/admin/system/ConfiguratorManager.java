package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

/**
 * Manager for acquiring, manipulation, checking validity of Configurator.<br/> 
 * 
 * <i>States in which the configurator may be in:</i><br/>
 *  * Guest state - the configurator does not have rights to configure MRs - they
 *                 belong to the local version.<br/>
 *  * Host state - according to the specified remote versions. <br/>
 * * Transaction state - after some changes made in some of the System Objects:<br/>
 *   ** apply() - method execute normally.<br/>
 *   ** release() - local configuration is reverted back.
 */
public interface ConfiguratorManager extends SystemObserver {

    /**
     * Obtains default configurator valid for any version respectively
     * used for different purposes such as checking validity.
     * @return configurator in implementation based state, which could be used
     * for a general purpose.
     * @throws CommunicationException
     * @throws Exception in case of unsuccess.
     */
    public Configurator getConfigurator() throws CommunicationException, Exception;

    /**
     * Obtains configurator for specified versions - it should use it 
     * according to it's state to retrieve the data with the controller 
     * specified by side parameter:<br/>
     * &nbsp; &nbsp; 'local' or 'remote'.<br/>
     * Controller data used to decide who will control the updated data - the
     * local MP or backend Management Server.
     * <pre>
     * localVersions. [
     *     DB_VERSION: 
     *         &lt;string&gt; version of the database,
     *     REPOSITORY_VERSION: 
     *         &lt;string&gt; version of the repository,
     *     controller: 
     *         'local|remote' Management Service owner of the data.
     * ]
     * </pre>
     * If the configurator is in state OFF (&lt;string&gt; param of 
     * WORKING_MODE param) his state is opposite to the data owner controller -
     * specified in the controller parameter.
     * @see com.zalnoren.mprm.admin.system.Configurator
     * @return configurator in given state suitable for given localVersions.
     * @throws Exception
     */
    public Configurator getConfigurator(Dictionary localVersions)
        throws CommunicationException, Exception;
    
    /**
     * This method is used for creating a new Configurator instance.
     * @return new Configurator instance, not initialized.
     * @throws CommunicationException
     * @throws Exception
     */
    public Configurator createConfigurator() throws CommunicationException, Exception; 
    
    /**
     * Obtains Bundle Administrator service by the hostId. The obtained services
     * is used for providing services through a given host.
     * @param hostId the Id of a particular host.
     * @return associated service with the indicated host.
     * @throws CommunicationException
     * @throws Exception
     */
    public BackendBundleAdmin getBackendBundleAdmin(String hostId)
        throws CommunicationException, Exception;

    /**
     * Shut down all hosts.
     * @throws CommunicationException
     * @throws Exception
     */
    public void shutdown() throws CommunicationException, Exception;
    
    /**
     * Shut down the host with specified hostId.
     * @param hostId
     * @throws CommunicationException
     * @throws Exception
     */
    public void shutdown(String hostId) throws CommunicationException, Exception;
    
	/**
	 * Register ConfigurationListener that will be called in case of 
	 * configuration change.
	 * @param listener the ConfigurationListuner object.
	 */
	public void addConfigurationListener(ConfigurationListener listener);

	/**
	 * Deregister ConfigurationListener from listening for configuration change.
	 * @param listener the ConfigurationListent object.
	 */
  public void removeConfigurationListener(ConfigurationListener listener);
  
	/**
	 * Register HostListener that will be listening for changes in the state of 
	 * the deployed on local Management Server hosts.
	 * @param listener the HostListener object.
	 */
	public void addHostListener(HostListener listener);

	/**
	 * De-register HostListener from listening for state changes of the local Hosts.
	 * @param listener the HostListener object.
	 */
  public void removeHostListener(HostListener listener);
}
