package com.zalnoren.mprm.admin.system;

import java.io.InputStream;
import java.util.Dictionary;

import org.osgi.service.permissionadmin.PermissionInfo;

/**
 * Backend Inventory.
 */
public interface BackendBundleInventory 
{
	
	/**
	 * Obtains a list the BackEndServerPack objects inside the BackendServerInventory object.
	 * @return the given array of bundles.
	 * @throws CommunicationException if communication exception occurre.
	 * @throws Exception in case of unsuccess.
	 */
  public BackendBundlePack[] getBundlePacks() throws CommunicationException, Exception;
  
  /**
   * This method obtains a particular BackendServerPack  with a given name.
   * @param name name of the bundle pack.
   * @return retrieves BackendServerPack object with the given name.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundlePack getBundlePack(String name) 
  throws CommunicationException, Exception;
  
  /**
   * Adds a whole BackendServerPack using the InputStream, referring to the 
   * particular pack*.ppk in the system.
   * @param stream representation of a bundle pack.
   * @return a BackendServerPack object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundlePack addBundlePack(InputStream stream) 
  throws CommunicationException, Exception;
  
  /**
   * Updates a whole BackendServerPack using the InputStream, referring to the 
   * particular pack*.ppk in the system.
   * @param packName name of the bundle pack.
   * @param packStream representation of the bundle pack.
   * @return a BackendServerPack object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundlePack updateBundlePack(String packName, InputStream packStream)
  throws CommunicationException, Exception;
  
  /**
   * Removes the BackendServerPack that is connected to the particular packName. 
   * @param packName name of the bundle pack.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public void removeBundlePack(String packName)
  throws CommunicationException, Exception;
  
  /**
   * Obtains a list of the all the BackEndServerBundle objects inside the BackendServerInventory object.
   * @return the given array of the bundles.
   * @throws CommunicationException if communication exception occurre.
   * @throws Exception in case of unsuccess.
   */
  public BackendBundle[] getBundles() 
  throws CommunicationException, Exception;
  
  /**
   * Retrieves all the bundles that were deployed on the specified host-id and 
   * are particular from the given pack name. 
   * @param hostId
   * @param packName
   * @return 
   * @throws CommunicationException
   * @throws Exception
   */
  public BackendBundle[] getBundles(String hostId, String packName)
  throws CommunicationException, Exception;
  
  /**
   * Obtains a particular backend bundle using its bundle ID.
   * @param bundleId - the bundle's id. 
   * @return a BackEndServerBundle object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundle getBundle(String bundleId) 
  throws CommunicationException, Exception;
  
  /**
   * Obtains a particular bundle stream 
   *  using its bundle ID.
   * @param bundleId - the bundle's id. 
   * @return the stream of the bundle.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public InputStream getBundleStream(String bundleId) 
  throws CommunicationException, Exception;
  
  /**
   * Obtains a bundle by id, deployment target and name. 
   * @param bundleId
   * @param bundleName
   * @param deployedHostId
   * @return a BackendBundle object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundle getBundle(String bundleId, String bundleName, 
      String deployedHostId) 
  throws CommunicationException, Exception;
  
  /**
   * Adds a whole BackEndServerBundle using the InputStream, using the particular
   * name in system.
   * @param stream representation of a bundle.
   * @param deploymentTargets list of the deployment targets.
   * @return a BackendServerBundle object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundle addBundle(InputStream stream, String[] deploymentTargets)
  throws CommunicationException, Exception;
  
  /**
   * Updates a BackEndServerBundle using the InputStream, using the particular name
   * in the system.
   * @param oldBundleId - id of the bundle to be updated.
   * @param newBundleStream - whole bundle stream - contains version, id, name, etc 
   * @return the updated BackendBundle object.
   * @throws CommunicationException - if communication occures.
   * @throws Exception - if fail occurs.
   */
  public BackendBundle updateBundle(String oldBundleId, InputStream newBundleStream)
  throws CommunicationException, Exception;
  
  /**
   * This method is used for updating the array of the targets for the deployment
   * of the indicated bundle.
   * @param bundleId - the bundle which target for deployment should be changed.
   * @param targets - the array of new targets for the indicated bundle.
   * @return the modified BackEndServerBundle.
   * @throws Exception in case of communication error.
   */
  public BackendBundle updateBundleTargets(String bundleId, String[] targets)
  throws CommunicationException, Exception;
  
  /** 
   * Removes the bundle with the given id.
   * @throws CommunicationException - if communication occurs.
   * @throws Exception - if fail occurs.
   */
  public void removeBundle(String id) 
  throws CommunicationException, Exception;

  /**
   * This method is used for obtaining the array of the Meta Type Providers 
   *  for the indicated host.
   * @param hostId - the id of the indicated host.
   * @return particular array of MetaTypeProviderExtension representing the given 
   * MetaTypeProvider objects. 
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public MetaTypeProviderExtension[] getMetaTypeProviders(String hostId)
  	throws CommunicationException, Exception;
  
  /**
   * <p>Obtains a particular MetaTypeProvider object with a given IDl.</p>
   * <i>Note:</i> This method is used for obtaining the MetaTypeProvider objects, 
   * registered in the framework services. 
   * @param pid - the indicated id of a provider.
   * @return particular MetaTypeExtension object representing  the by pid identifies 
   * MetaTypeProvider object.
   * @throws CommunicationException if communications error occurres.
   * @throws Exception in case of unsuccess.
   */
  public MetaTypeProviderExtension getMetaTypeProvider(String pid)
  	throws CommunicationException, Exception;
  
  /**
   * <p>The method getPidsOfFactoryConfiguration(String, String) obtains an
   * array of all the active configurations for a particular host, implementing 
   * the ManagedServiceFactory interface, with MetaTypeProvider implementation</p>
   * 
   * @param hostId id of the indicated host.
   * @param factoryPid pid of the indicated factory configuration.
   * @return array of all the active configurations.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   * 
   */
  public String[] getPidsOfFactoryConfiguration(String hostId,
      String factoryPid)
  throws CommunicationException, Exception;
  
  /**
   * For that particular hostId, we obtain the RoleConfig object indicated by the pid.
   * @param hostId id of the indicated host.
   * @param pid pid of the indicated factory configuration.
   * @return RoleConfig object indicated by the pid.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public RoleConfig getConfiguration(String hostId, String pid) 
  throws CommunicationException, Exception;
  
  /**
   * For that particular host, creates and returns a factory configuration 
   * instance that implements the ManagedService interface. 
   * @param hostId id of the indicated host.
   * @param factoryPid pid of the indicated factory configuration.
   * @return the created pid of the configuration.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public String createFactoryConfiguration(String hostId, String factoryPid)
  throws CommunicationException, Exception;
  
  /**
   * Deletes the indicated configuration.
   * @param hostId id of the indicated host.
   * @param pid identifier of the indicated configuration.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public void deleteConfiguration(String hostId, String pid)
  throws CommunicationException, Exception;
 
  /**
   * Sets the indicated configuration in accordance to the provided pid, localiton 
   * and properties pairs.
   * @param hostId id of the indicated host.
   * @param pid identifier of the indicated configuration.
   * @param location
   * @param properties the pairs of pid, location and properties which should 
   * be indicated to the chosen configuration.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public void setConfiguration(String hostId, String pid, String location,
      Dictionary properties)
  throws CommunicationException, Exception;
  
  /**
   * Obtains the permissions information for a particular bundle, indicated by 
   * it's host id and location.
   * @param location the location of particular bundle.
   * @param hostId the id of the host accepting the PermissionInfo objects.
   * @return  particular permissionInfo and it's options for the given LocationId and hostId.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public PermissionInfo[] getPermissions(String location, String hostId)
  	throws CommunicationException, Exception;
  
  /**
   * This method sets the given permissions to particular bundle
   * and cleans the old permissions.
   * @param location given permission location.
   * @param hostId ID of the host.
   * @param permissions the permission to be set.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public void setPermissions(String location, 
                             String hostId, PermissionInfo[] permissions)
  	throws CommunicationException, Exception;
  
  /**
   * Adds the given permission to the given bundle.
   * @param location given permission location.
   * @param hostId - id of the host location.
   * @param permissions - the given permission to be set.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public void addPermission(String location, 
                            String hostId, PermissionInfo permissions)
  	throws CommunicationException, Exception;
  
  /**
   * Removes the given permission permission.
   * @param location given permission location.
   * @param hostId - id of the host location.
   * @param permissions - the given permission to be removed.
   * @throws CommunicationException if communications error occurs.
   * @throws Exception in case of unsuccess.
   */
  public void removePermission(String location, 
                               String hostId, PermissionInfo permissions)
  	throws CommunicationException, Exception;
  
}
