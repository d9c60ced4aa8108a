/*
 * Gives the read side of a deployed bundle: id, state code, location, lock flag, configuration
 * pids, OSGi Configuration objects, permissions and an Enumerator of services. The first three
 * getters declare no exception, and the rest declare ManagementException.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import org.osgi.service.cm.Configuration;
import org.osgi.service.permissionadmin.PermissionInfo;

public interface DeployedBundleState {

  public long getBundleID();

  public int getState();

  public String getLocation();

  public boolean isLocked() throws ManagementException;

  public String[] getConfigurationPids() throws ManagementException;

  public String[] getFactoryConfigurationPids() throws ManagementException;

  /**
   * Takes a single pid argument, unlike the two pid-array getters above it.
   */
  public String[] getPidsOfFactoryConfiguration(String pid) throws ManagementException;

  public Configuration[] listConfigurations() throws ManagementException;

  public Configuration getConfiguration(String pid) throws ManagementException;

  public PermissionInfo[] getPermissions() throws ManagementException;

  public Enumerator getServices() throws ManagementException;

}
