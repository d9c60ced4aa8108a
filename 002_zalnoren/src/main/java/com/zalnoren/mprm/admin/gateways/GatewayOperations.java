/*
 * Defines direct actions on one gateway: looking up installed bundles, changing owner, start
 * levels, profile, system properties and lock state, and installing bundles or bundle groups. It
 * also covers clearing pending items and errors, running console commands and commands,
 * unregistering, moving and syncing state. Unlike NodeOperations, these calls return
 * DeployedBundle objects or nothing rather than an Operation. Only removeBundleListener declares
 * no ManagementException.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.admin.bundles.Bundle;
import com.zalnoren.mprm.admin.bundles.BundleGroup;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;

public interface GatewayOperations {

  public DeployedBundle[] listBundles() throws ManagementException;

  /**
   * This overload looks up by a String argument, while the overload below takes the numeric bundle
   * id.
   */
  public DeployedBundle getBundle(String version) throws ManagementException;

  public DeployedBundle getBundle(long bundleId) throws ManagementException;

  public DeployedBundle[] findBundles(String filter) throws ManagementException;

  public void setOwnerName(String userName) throws ManagementException;
  
  public void setInitialBundleStartLevel(int newStartLevel) throws ManagementException;

  public void setStartLevel(int newStartLevel) throws ManagementException;

  public void removePendingOperation(String operationId) throws ManagementException;

  public void removePendingCommand(String commandId) throws ManagementException;

  public void clearErrors() throws ManagementException;

  public void lockState(boolean lock) throws ManagementException;

  public void setPlatformProfile(String profileName) throws ManagementException;

  public void setSystemProperty(String key, String value) throws ManagementException;

  public void removeSystemProperty(String key) throws ManagementException;

  /**
   * The install overloads take a location URL or a Bundle and return the DeployedBundle, whereas
   * the group variant returns nothing.
   */
  public DeployedBundle installBundle(String locationURL, boolean autoStart, boolean groupPreferred) throws ManagementException;

  public DeployedBundle installBundle(Bundle bundle, boolean autoStart, boolean groupPreferred) throws ManagementException;

  public void installBundleGroup(BundleGroup bundleGroup, boolean autoStart, boolean groupPreferred) throws ManagementException;

  public void executeConsoleCommand(String command) throws ManagementException;

  /**
   * The sync variants take a command class name, a Command, or a Command with a result listener,
   * and they have no groupPreferred flag; only the executeOperation overloads carry one.
   */
  public void executeOperationSync(String commandClass) throws ManagementException;

  public void executeOperationSync(Command command) throws ManagementException;

  public void executeOperationSync(Command command, CommandResultListener listener) throws ManagementException;

  public void executeOperation(Command command, boolean groupPreferred) throws ManagementException;

  public void executeOperation(Command command, boolean groupPreferred, CommandResultListener listener) throws ManagementException;

  public void unregister() throws ManagementException;

  public void move(String toPath) throws ManagementException;
  
  public void syncState() throws ManagementException;
  
  public void addBundleListener(BundleListener listener) throws ManagementException;

  public void removeBundleListener(BundleListener listener);
    
}
