/*
 * Builds an AlertEvent from an AlertEventInfo record, converting its alert info with
 * AlertAdminEnumerator.restoreAlert at construction. getAlertSet returns an anonymous AlertSet
 * that reads message and time from the alert itself. The first time level or count is needed, it
 * fetches the set summary from the reader by message and caches it in the event's alertSet field.
 * Listing the alerts goes through the reader with the username and filter captured from
 * getAlertSet's arguments.
 */
package com.zalnoren.mprm.admin.impl.alert;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.alertboard.AlertEvent;
import com.zalnoren.mprm.admin.alertboard.AlertSet;
import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertEventInfo;
import com.zalnoren.mprm.debug.Log;

public class AlertEventImpl implements AlertEvent {
  private AlertBoardReader reader;
  private Alert alert;
  private int type;
  /**
   * Cached result of reader.getAlertSetInfo. It is shared by every AlertSet this event hands out,
   * whatever username or filter they were created with.
   */
  private AlertSet alertSet;
  
  public AlertEventImpl(
      AlertBoardReader reader, AlertEventInfo eInfo) {
    this.reader = reader;
    this.type = eInfo.type;
    this.alert = AlertAdminEnumerator.restoreAlert(eInfo.aInfo);
  }
  
  public int getType() {
    return this.type;
  }

  public Alert getAlert() {
    return this.alert;
  }

  public AlertSet getAlertSet(final String username, final String ldapFilter) {
    return new AlertSet() {      
      public long getTime() {
        return alert.getTime();
      }
      
      public String getMessage() {
        return alert.getMessage();
      }
      
      // If the summary could not be loaded, the single alert's own level is returned instead.
      public int getLevel() {
        loadAlertSetInfo();
        if (alertSet != null) {
          return alertSet.getLevel();
        }

        return alert.getLevel();
      }
      
      // Returns 0 when the summary could not be loaded.
      public int getAlertsCount() {
        loadAlertSetInfo();
        if (alertSet != null) {
          return alertSet.getAlertsCount();
        }
        return 0;
      }
      
      public Enumerator getAlerts() {
        try {
          // A ManagementException is logged and yields null instead of an Enumerator.
          return reader.getByLdapFilter(getMessage(), username, ldapFilter);
        } catch (ManagementException e) {
          Log.error("SYSTEM.ALERT", e);
          return null;
        }      
      }
      
      public boolean equals(Object o) {
        if (o instanceof AlertSet) {
          AlertSet alertSet = (AlertSet) o;
          return getMessage() == null ? alertSet.getMessage() == null : 
            getMessage().equals(alertSet.getMessage());
        }
        return false;
      }
      
      public int hashCode() {
        return getMessage() == null ? 0 : getMessage().hashCode();
      }
      
      public String toString() {
        return "AlertSet[message: " + 
          getMessage() + "; level: " + 
          getLevel() + "; time: " + 
          getTime() + "]";
      }
      
      // The lock is the anonymous set, and each getAlertSet call creates a new one. A failed
      // lookup leaves alertSet null, so the next level or count call tries again.
      private synchronized void loadAlertSetInfo() {
        if (alertSet != null) { 
          return;
        }
        try {
          alertSet = reader.getAlertSetInfo(getMessage());
        } catch (ManagementException e) {
          Log.error("SYSTEM.ALERT", e);
        }
      }
    };
  }
  
  public String toString() {
    // Any type other than RAISED_ALERT (0) prints as PULLED_ALERT.
    return "AlertEvent[type: " +  (type == RAISED_ALERT ? "RAISED_ALERT" : "PULLED_ALERT") + 
      alert.toString() + "]";
  }
}
