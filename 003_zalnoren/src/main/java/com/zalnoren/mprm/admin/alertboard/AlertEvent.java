/*
 * Declares an alert notification: its type, raised (0) or pulled (1), the alert itself, and its
 * AlertSet for a given username and filter.
 */
package com.zalnoren.mprm.admin.alertboard;

import com.zalnoren.mprm.alert.Alert;

public interface AlertEvent {
  public final static int PULLED_ALERT = 1;
  public final static int RAISED_ALERT = 0;
  public int getType();
  public Alert getAlert();
   public AlertSet getAlertSet(String username, String ldapFilter);
}
