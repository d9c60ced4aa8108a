/*
 * Defines actions on one installed bundle: locking its state, start, stop, uninstall, update,
 * creating a factory configuration, and changing permissions expressed as OSGi PermissionInfo.
 * Every method declares ManagementException.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;

import org.osgi.service.cm.Configuration;
import org.osgi.service.permissionadmin.PermissionInfo;

public interface DeployedBundleOperations {

  public void lockState(boolean lock) throws ManagementException;

  public void start() throws ManagementException;

  public void stop() throws ManagementException;

  public void uninstall() throws ManagementException;

  public void update() throws ManagementException;

  /**
   * This update overload takes a location URL and a groupPreferred flag; the no-argument update
   * takes neither.
   */
  public void update(String locationURL, boolean groupPreferred) throws ManagementException;

  public Configuration createFactoryConfiguration(String pid) throws ManagementException;

  public void setPermissions(PermissionInfo[] permInfo) throws ManagementException;

  public void addPermission(PermissionInfo permInfo) throws ManagementException;

  public void removePermission(PermissionInfo permInfo) throws ManagementException;

}
