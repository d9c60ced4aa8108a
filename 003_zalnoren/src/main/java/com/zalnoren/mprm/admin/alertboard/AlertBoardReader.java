/*
 * Declares read access to alerts. Queries by LDAP filter, backend category, gateway or device
 * return an Enumerator, and most have overloads with and without a username. AlertListeners can be
 * registered, optionally with an LDAP tag and filter. Alerts can also be looked up grouped into
 * AlertSets. Every query can throw ManagementException.
 */
package com.zalnoren.mprm.admin.alertboard;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

public interface AlertBoardReader {
  public Enumerator getAlerts(String ldapFilter)
      throws ManagementException;
  public Enumerator getAlerts()
      throws ManagementException;
  
  public Enumerator getByLdapFilter(String username, String ldapFilter)
    throws ManagementException;
  public Enumerator getByLdapFilter(String ldapFilter)
    throws ManagementException;
  public Enumerator getBackendAlerts(String username, String[] categories)
    throws ManagementException;
  public Enumerator getBackendAlerts(String[] categories)
    throws ManagementException;

  public Enumerator getGatewayAlerts(String username, String gateway)
      throws ManagementException;
  public Enumerator getDeviceAlerts(String username, String gateway, String device)
      throws ManagementException;
  public Enumerator getGatewayAlerts(String gateway)
      throws ManagementException;
  public Enumerator getDeviceAlerts(String gateway, String device)
      throws ManagementException;

  /**
   * Listener registration can throw ManagementException, while removeAlertListener declares no
   * exception.
   */
  public void addAlertListener(AlertListener alertListener)
    throws ManagementException;
  public void addAlertListener(AlertListener alertListener, String ldapTag, String ldapFilter)
    throws ManagementException;
  public void removeAlertListener(AlertListener al);

  public AlertSet[] getDistinctAlertSetsByLdapFilter(
      int group, String deviceId, String gwId)
      throws ManagementException;
  /**
   * AlertEventImpl passes an alert message here to fetch the matching set's level and alert count.
   */
  public AlertSet getAlertSetInfo(String msg)
      throws ManagementException;
  /**
   * AlertAdminSet and AlertEventImpl pass a set's message, a username and an LDAP filter, in that
   * order, into these three positions.
   */
  public Enumerator getByLdapFilter(
      String msg, 
      String deviceId, 
      String gwId)
      throws ManagementException;

}
