/*
 * Declares remote administration of bundles in four groups. Standard lifecycle commands are
 * addressed by hostId and bundle location. MPRM-level bundle and package records are handled as
 * BackendBundleInfo and PackageInfo. The rest cover metatype and configuration lookups and
 * per-bundle permission lists. Bundle content is passed in as an InputStream, while later calls
 * refer to a bundle by location, by id, or by a hostAndBundleIds string. Every method declares
 * throws Exception, so callers must be ready for any failure type.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;
import com.zalnoren.mprm.data.system.ExtendedMTP;
import com.zalnoren.mprm.data.system.PackageInfo;

import java.io.InputStream;

public interface RemoteBundleAdmin {
  // general bundle commands
  
  public DeployedBackendBundleInfo[] getInstalledBundles(String hostId) throws Exception;

  /**
   * Returns the bundle state as a plain int for the given host and location.
   */
  public int getState(String hostId, String location) throws Exception;

  /**
   * The two overloads install either from streamed bundle content or from a location string, and
   * both return the resulting DeployedBackendBundleInfo.
   */
  public DeployedBackendBundleInfo installBundle(String hostId, InputStream bundle) throws Exception;

  public DeployedBackendBundleInfo installBundle(String hostId, String location) throws Exception;

  public InputStream getBundleStream(String id) throws Exception;

  public void start(String hostId, String location) throws Exception;

  public void stop(String hostId, String location) throws Exception;

  public void uninstall(String hostId, String location) throws Exception;

  /**
   * One update overload takes only the location, and the other also supplies new content as a
   * stream.
   */
  public void update(String hostId, String location) throws Exception;

  public void update(String hostId, String location, InputStream bundle) throws Exception;

  public DictionaryInfo[] getServices(String hostId, String location) throws Exception;
  
  // mprm specific bundle commands
  
  public BackendBundleInfo[] getBundles(String hostId, String state) throws Exception;

  public PackageInfo[] getBundlePackages() throws Exception;

  /**
   * Takes an array of hostIds, so one upload targets several hosts at once. updateBundle takes a
   * single hostId.
   */
  public BackendBundleInfo addBundle(String[] hostIds, InputStream bundle) throws Exception;

  public BackendBundleInfo updateBundle(String hostId, InputStream bundle) throws Exception;

  /**
   * Bundles added through addBundle are afterwards addressed by the single hostAndBundleIds string
   * in this call and the next two.
   */
  public BackendBundleInfo updateBundleTargets(String hostAndBundleIds, String[] selectedHosts) throws Exception;

  public void removeBundle(String hostAndBundleIds) throws Exception;

  /**
   * The boolean start argument is passed along with the enable request for the same
   * hostAndBundleIds.
   */
  public void enableBundle(String hostAndBundleIds, boolean start) throws Exception;

  public PackageInfo addBundlePackage(InputStream packageStream) throws Exception;

  public PackageInfo updateBundlePackage(String id, InputStream update) throws Exception;

  public void removeBundlePackage(String id) throws Exception;

  public void activatePackage(String packageId, boolean activate) throws Exception;
  
  // metatype providers and configurations
  
  public ExtendedMTP[] getMetaTypeProviders(String hostId) throws Exception;

  public ExtendedMTP getMetaTypeProvider(String pid) throws Exception;

  public String[] getConfigurationPids(String hostId) throws Exception;

  public String[] getFactoryConfigurationPids(String hostId) throws Exception;

  public String[] getPidsOfFactoryConfiguration(String hostId, String pidFactory) throws Exception;

  public BundleConfigInfo[] getConfigurations(String hostId) throws Exception;

  public BundleConfigInfo getConfiguration(String hostId, String pid) throws Exception;

  /**
   * Returns a String for the newly created factory configuration.
   */
  public String createFactoryConfiguration(String hostId, String pidFactory) throws Exception;

  /**
   * Takes no hostId argument, unlike the neighbouring configuration calls, and returns nothing.
   */
  public void setConfiguration(BundleConfigInfo config) throws Exception;

  public void deleteConfiguration(String hostId, String pid) throws Exception;
  
  // permissions
  
  public String[] getPermissions(String hostId, String bundleLocation) throws Exception;

  /**
   * setPermissions takes a whole array for one bundle location, while addPermission and
   * removePermission take one class_ entry at a time.
   */
  public void setPermissions(String hostId, String bundleLocation, String[] permissions) throws Exception;

  public void addPermission(String hostId, String bundleLocation, String class_) throws Exception;

  public void removePermission(String hostId, String bundleLocation, String class_) throws Exception;
}
