/*
 * Each builder takes an operation name plus arguments and returns an Operation. The builders cover
 * bundle install, update, uninstall, start and stop, console commands, system properties,
 * unregistering, state sync, configuration properties and permissions. Every method that takes a
 * BundleDefinition also takes a force flag. getContext is the only member that returns a String
 * instead of an Operation.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.admin.bundles.Bundle;
import com.zalnoren.mprm.admin.bundles.BundleDefinition;
import com.zalnoren.mprm.admin.bundles.BundleGroup;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

import org.osgi.service.permissionadmin.PermissionInfo;

public interface NodeOperations {

  /**
   * The install overloads take a location URL or a Bundle plus autoStart and groupPreferred flags,
   * and have no force flag.
   */
  public Operation installBundle(String name, String locationURL, boolean autoStart, boolean groupPreferred)
  throws ManagementException;
  
  public Operation installBundle(String name, Bundle bundle, boolean autoStart, boolean groupPreferred)
  throws ManagementException; 

  public Operation installBundleGroup(String name, BundleGroup bundleGroup, boolean autoStart, boolean groupPreferred)
  throws ManagementException;

  public Operation update(String name, BundleDefinition bundle, boolean force)
        throws ManagementException;

  /**
   * Adds a byVersion flag and a version string to the three-argument update.
   */
  public Operation update(String name, BundleDefinition bundle, boolean byVersion, String version, boolean force)
        throws ManagementException;

  public Operation uninstallBundle(String name, BundleDefinition bundle, boolean force)
        throws ManagementException;

  public Operation startBundle(String name, BundleDefinition bundle, boolean force)
        throws ManagementException;

  public Operation stopBundle(String name, BundleDefinition bundle, boolean force)
        throws ManagementException;

  public Operation executeConsoleCommand(String name, String command) throws ManagementException;

  public Operation setSystemProperty(String name, String key, String value) throws ManagementException;

  public Operation removeSystemProperty(String name, String key) throws ManagementException;

  public Operation unregister(String name) throws ManagementException;
  
  public Operation syncState(String name) throws ManagementException;

  /**
   * The set method takes a Dictionary of properties, while the remove method takes only an array
   * of property names; both act on a targetPid.
   */
  public Operation setConfigProperties(String name, String targetPid, Dictionary properties, BundleDefinition bundle,
      boolean force) throws ManagementException;

  public Operation removeConfigProperties(String name, String targetPid, String[] properties, BundleDefinition bundle,
      boolean force) throws ManagementException;

  /**
   * setPermissions takes an array, while addPermission and removePermission each take a single
   * PermissionInfo.
   */
  public Operation setPermissions(String name, PermissionInfo[] permInfo, BundleDefinition bundle, boolean force) throws ManagementException;

  public Operation addPermission(String name, PermissionInfo permInfo, BundleDefinition bundle, boolean force) throws ManagementException;

  public Operation removePermission(String name, PermissionInfo permInfo, BundleDefinition bundle, boolean force) throws ManagementException;

  public String getContext();

}
