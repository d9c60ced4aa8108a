/*
 * Gives a read-only view of a gateway: identity, status text, framework, JVM, OS and network
 * details, the online flag and last online time, pending operations and commands, errors, the lock
 * flag, start levels, profile and property dictionaries. Only getStatus, the pending and error
 * getters, getPlatformCapabilities and getSystemProperties declare ManagementException.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Date;
import java.util.Dictionary;

public interface GatewayState {

  /**
   * Status labels are exact strings, kept separate from the boolean returned by isOnline.
   */
  public static final String DEFINED = "Defined";
  public static final String ONLINE = "Online";
  public static final String OFFLINE = "Offline";

  public String getGatewayId();

  public String getDisplayName();
  
  public String getStatus() throws ManagementException;

  public String getFrameworkVersion();

  public String getFrameworkVendor();
  
  public String getFrameworkLanguage();

  public String getJVMVendor();

  public String getJVMVersion();

  public String getOSName();

  public String getOSVersion();

  public String getProcessor();

  public String getHostAddress();

  public String getPort();

  public String getTransport();

  public boolean isOnline();

  public Date getLastOnlineTime();

  public String[] getPendingOperationIds() throws ManagementException;

  /**
   * Pending commands can be read either for one operation id or across all operations.
   */
  public PendingCommand[] getPendingCommands(String operationId) throws ManagementException;

  public PendingCommand[] getPendingCommands() throws ManagementException;

  public String[] getErrors() throws ManagementException;

  public boolean isLocked();

  public int getStartLevel();

  public int getInitialBundleStartLevel();

  public String getPlatformProfile();

  public Dictionary getRegistrationProperties();

  public PlatformCapabilities getPlatformCapabilities() throws ManagementException;

  public String getPlatformCapability(String key);

  public Dictionary getSystemProperties() throws ManagementException;

}
