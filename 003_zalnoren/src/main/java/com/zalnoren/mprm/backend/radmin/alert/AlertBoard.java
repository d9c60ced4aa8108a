/*
 * Declares query methods over alerts, looked up by alert set, host or device ids and optionally
 * narrowed by LDAP-style filter strings. Most results come back as an Enumerator; alert set
 * details come back as AlertSetInfo. Every method is a lookup, and every one may throw
 * ManagementException.
 */
package com.zalnoren.mprm.backend.radmin.alert;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertSetInfo;

public interface AlertBoard {

  public static final String ALERT_EVENT = "mprm.alert.event";

  public Enumerator getAlerts(String alertSetId) throws ManagementException;

  /**
   * The overloads narrow the same alert set query, first by an ldapFilter string and then also by
   * a hostId.
   */
  public Enumerator getAlerts(String alertSetId, String ldapFilter) throws ManagementException;

  public Enumerator getAlerts(String alertSetId, String hostId, String ldapFilter) throws ManagementException;

  public Enumerator getBackendAlerts(String alertSetId, String[] deviceIds) throws ManagementException;

  public Enumerator getBackendAlerts(String[] deviceIds) throws ManagementException;

  public Enumerator getGatewayAlerts(String hostId) throws ManagementException;

  public Enumerator getGatewayAlerts(String hostId, String alertSetId) throws ManagementException;

  public Enumerator getDeviceAlerts(String deviceId, String hostId) throws ManagementException;

  public Enumerator getDeviceAlerts(String deviceId, String hostId, String alertSetId) throws ManagementException;
  
  /**
   * Takes the host type as an int and returns a plain array, unlike the Enumerator-returning
   * queries above.
   */
  public AlertSetInfo[] getDistinctAlertSetsByLdapFilter(int hostType, String ldapDevidFilter, String appId) throws ManagementException;
  
  public AlertSetInfo getAlertSetInfo(String alertSetId) throws ManagementException;
}
