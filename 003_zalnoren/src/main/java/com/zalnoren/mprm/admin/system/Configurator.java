package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

/**
 * <p>This interface is constant in the system and represents the System Object
 * of the Management Server used for making changes in its configuration.</p>
 */

public interface Configurator extends SystemObserver, TreeBrowser {
    
    /**
     * <p>The method performs initialization of local db, local bundle repository
     * and updates local version of the management server, hosts, backend bundles 
     * to the version specified in the arriving versions. This method is used 
     * only when data synchronization between the different Management Server 
     * instances is enabled. The result of this operation is a configurator that 
     * actively checks for changes if the corresponding Mangement Server has 
     * newer data, thus keeping the data synchronized. In case there is no such 
     * configurator (not instantiated) the data replication is disabled.</p> 
     * <br/><p>The updates in the configuration of the instances in the 
     * clustered environment may occur only on one of the cluster's nodes.
     * That means only one Configurator object should exists. Since the 
     * configuration is saved remotely on the remote db and on the repository on 
     * the mahine where the Managemnt Server runs, it is necessary for the 
     * Configurator responsible for the configuration to have information which 
     * is the actual version that is used. This information is packed in
     * Dictionary which should not be <code>null</code>. Specific names 
     * are used as keys to different types of version values. All Management 
     * Server instances should take these keys from some common resource that 
     * is accessible by all.</p> 
     * <dl>
     *   <dt><code>'db.version'</code></dt>
     *   <dd>the version of the database.</dd>
     *   <dt><code>'repository.version'</code></dt>
     *   <dd>the version of the repository.</dd>
     *   <dt><code></code></dt>
     *   <dd>other key-&lt;version&gt; for local data.</dd>
     * </dl>
     * 
     * <i>Notes:</i> <br/>
     *  * The Configurator should not be retrieved by the the System Object in the 
     *    normal operation of the system. If that is done e.g. an exception will
     *    be thrown.<br/>
     *  * Uninstalled Management Server can be initialized with the content from
     *    normaly installed Management Server. This is done by replacing the 
     *    initial local data versions with the new local data versions specified by
     *    Management Server with whom will be synchronyzed.<br/>
     *  * The configurator client may obtain to providers of the data - e.g. for 
     *    repository bundle information, for configurations - as it is done via 
     *    vrtual file system.<br/>
     *  * This method will trigger the synchronization process in case of 
     *    differences between local and remote versions of any of the entities,
     *    but the configurator will remain in guest mode, i.e. the local 
     *    data/configuration will be replaced with the one obtained as a result
     *    of the synchronization.                                               <br/>
     * <br/>
     * <i>States in which the configurator may be:</i><br/>
     *  * Guest state - the configurator does not have rights to configure MRs - 
     *    they belong to the local version. Local versions for all entities should 
     *    be specified in order to be decided whether this is rght configurator for
     *    updating the remote data.<br/>
     *  * Host state - according to the specified remote versions. 
     * <br/><br/>
     * 
     * @param localVersions should not be null
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public abstract void init(Dictionary localVersions)
        throws CommunicationException, Exception;
    
    
    /**
     * Returns true if this configurator should perform replication using the 
     * default provider.
     * @return true or false.
     * @throws CommunicationException when communication is inaccessible.
     * @throws Exception
     */
    public boolean isActive() 
        throws CommunicationException, Exception;
    
    /**
     * Adds a database server, taken from the arrived dictionary.
     * @param properties
     * @throws CommunicationException
     * @throws Exception
     */
    public void addDBServer(Dictionary properties) 
    throws CommunicationException, Exception;
    
    /**
     * Removes the DBServer w/ the specified by serverName name.
     * @param serverName
     * @throws CommunicationException
     * @throws Exception
     */
    public void removeDBServer(String serverName) 
    throws CommunicationException, Exception;
    
    /**
     * Checks if has connection for particular db.
     * @param serverName given db server name.
     * @throws CommunicationException
     * @throws Exception
     */
    public void testDBServerConnection(String serverName) 
    throws CommunicationException, Exception;

    /**
     * Checks if has connection to db connected to the settings in dictionary.
     * @param properties given DBServer setiings.
     * @throws CommunicationException
     * @throws Exception
     */
    public void testDBServerConnection(Dictionary properties) 
    throws CommunicationException, Exception;

    /**
     * Obtains DB catalog for the db connected to the specified dataBase. 
     * @param dataBase name of the particular db. 
     * @return DBCatalog of the specified db.
     * @throws CommunicationException
     * @throws Exception
     */
    public DatabaseCatalogRecord[] getDBServerCatalog(String dataBase) 
    throws CommunicationException, Exception;
    
    /**
     * Replaces the properties of the DB service configuration with the given pid.
     */
    public void setDBServiceConfiguration(String pid, Dictionary properties)
    throws CommunicationException, Exception;
    
    /**
     * The argument order is pid first, then bundle location. The returned String identifies the
     * new configuration for the set and remove methods next to it.
     */
    public String createDBServiceFactoryConfiguration(String serviceFactoryPid, String bundleLocation, Dictionary properties)
    throws CommunicationException, Exception ;
    
    /**
     * The argument order is reversed here: bundle location comes before pid, unlike
     * createDBServiceFactoryConfiguration.
     */
    public void removeDBServiceConfiguration(String bundleLocation, String pid)
    throws CommunicationException, Exception;

    /**
     * Adds remote Management Server.
     * Obtains a id of the Management  Server that the System Object
     * will represent and the id of the group including it. Descriptor should
     * contain the following args:
     * <dl>
     * <dt>serverId</dt>
     * <dd>id of the management Server. Must be uniqueId.</dd>
     * <dt>groupId</dt>
     * <dd>id of the group.</dd>
     * <dt>[privateKey]</dt> 
     * <dd>Optional</dd>
     * </dl>
     * @param descriptor
     * @return initialized remote Management Server.
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public ManagementServer addManagementServer(Dictionary descriptor)
        throws CommunicationException, Exception;
        
    /**
     * Takes out a Management Server from the System Object by id.
     * <br/>
     * If the remote server can modify the hosts in another  
     * Management Server: <ol>
     * <li>it will remove all the Hosts belonging to the mentioned <code>
     * Management Server</code> from the the System Object; </li>
     * <li>otheriwise an Exception will be thrown.</li>
     * </ol>
     * @param serverId
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public void removeManagementServer(String serverId)
        throws CommunicationException, Exception;

    /**
     * This method clears all the Management Servers localy stored in System Object.
     * @throws CommunicationException
     * @throws Exception
     */
    public void removeManagementServers()
    throws CommunicationException, Exception;

    /**
     * Updates the context of the Management Server with the given id.
     * @param serverId
     * @param context
     * @throws CommunicationException
     * @throws Exception
     */
    public void updateManagementServerContext(String serverId, String context)
		throws CommunicationException, Exception;

    /**
     * BackendServerHost defines the property key names for a host, such as ADDRESS, PORT, USER,
     * PASS, HOST_ID and HOST_NETWORK. The returned host reports its progress through getState and
     * the STATE_* constants.
     */
    public BackendServerHost addBackendServerHost(Dictionary description)
        throws CommunicationException, Exception;
    
    /**
     * Removes a single host by id. removeManagementServer removes all hosts of a server at once.
     */
    public void removeBackendServerHost(String hostId)
        throws CommunicationException, Exception;
    
    /**
     * The roles given here are what BackendServerHost.getRoles reports afterwards. The updated
     * host is returned, so callers need no second lookup.
     */
    public BackendServerHost setBackendServerHostRoles(String hostId, String[] roles)
        throws CommunicationException, Exception;
    
    /**
     * Updates host with the given id to use given URLs.
     * @param hostId
     * @param hostURLs
     * @return
     * @throws CommunicationException
     * @throws Exception
     */
    public BackendServerHost updateBackendServerHostURLs(String hostId, String[] hostURLs)
		throws CommunicationException, Exception;
        
    public void importLastSystemConfiguration()
    	throws CommunicationException, Exception;
    
    /**
     * @param id
     * @param option
     * @throws CommunicationException
     * @throws Exception
     */
    public void selectWarningOption(String id, String option) 
    throws CommunicationException, Exception;
    
    /**
     * Changes made through this interface put the configurator in its transaction state until
     * apply() or release(). If an operation throws ConfigurationWarning, pick one of its options
     * with selectWarningOption(warning id, option) and run the change again; the operation then
     * checks for that option.
     */
    public void apply()
        throws CommunicationException, Exception;
        
    /**
     * Reverts the local configuration changed during the transaction. A successful release
     * notifies every registered ConfigurationListener.
     */
    public void release()
        throws CommunicationException, Exception;  

    /**
     * Adds new network to the system object.
     * @param name - name of the network.
     * @return network
     * @throws CommunicationException - if communications error occurs.
     * @throws Exception - if unsuccess.
     */        
    public Network addNetwork(String name) throws CommunicationException, Exception;

    /**
     * Remove a network from the system objects network list.
     * @param name name of network to be removed.
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public void removeNetwork(String name) throws CommunicationException, Exception;

    /**
     * Adds a new network filter. 
     * @param filterPriority filter descriptor: filter priority. 0 to be minimal
     * @param filterSourceNetwork filter descriptor: source network.
     * @param filterDestinationNetwork filter descriptor: destination network.
     * @param filterNetAddress filter descriptor: subnet address.
     * @param filterNetmask filter descriptor: subnet mask.
     * @return UUID of added filter.
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public String addNetworkFilter(String filterSourceNetwork, String filterDestinationNetwork, 
			int filterPriority, String filterNetAddress, String filterNetmask)
		throws CommunicationException, Exception;

    /**
     * Changess the pririty of an filter to specified value.
    * @param UUID filter's id
    * @param priority desired priority.
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     * @see com.zalnoren.mprm.admin.system.NetworkFilter#getPriority()
     */
    public void changeNetworkFilterPriority(String UUID, int priority) 
        throws CommunicationException, Exception;
    
    /**
     * Removes a filter for a specific network and filterID.
     * @param UUID filters id
     * @throws CommunicationException if communications error occurs.
     * @throws Exception in case of unsuccess.
     */
    public void removeNetworkFilter(String UUID)
        throws CommunicationException, Exception;
    
    /**
     * Sets the urls of an machine specified by host id along the network.
     * @param hostId Id of the host to be updated.
     * @param networkName name of the network which param the given param's will go on.
     * @param urls url's of the network which param the given param's will go on.
     * @throws CommunicationException
     * @throws Exception
     */
    public void setBackendServerNetworkURLs(String hostId, String networkName, String[] urls)
    throws CommunicationException, Exception;
    
    /**
     * Change's the network of the Backend Server Host specified by it's host id.
     * @param hostId ID of the Host, in which network the Host will be updated.
     * @param networkName name of network, to where the management server host will be removed.
     * @throws CommunicationException
     * @throws Exception
     */
	public void changeBackendServerNetwork(String hostId, String networkName) 
		throws CommunicationException, Exception;
}
