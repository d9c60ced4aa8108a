/*
 * Adapts an AlertSetInfo record to AlertSet, reading message, level, count and time straight from
 * its fields. The alerts themselves are fetched through the AlertBoardReader on each getAlerts
 * call, using the record's username and LDAP filter. Equality and hash code depend only on the
 * message.
 */
package com.zalnoren.mprm.admin.impl.alert;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.alertboard.AlertSet;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertSetInfo;
import com.zalnoren.mprm.debug.Log;

public class AlertAdminSet implements AlertSet {
  private AlertSetInfo source;
  private AlertBoardReader reader;
  
  public AlertAdminSet(AlertBoardReader reader, AlertSetInfo source) {
    this.reader = reader;
    this.source = source; 
  }
  
  public Enumerator getAlerts() {
    try {
      // A ManagementException is logged and returned as null, so callers must handle a null
      // Enumerator.
      return this.reader.getByLdapFilter(getMessage(), source.username, source.ldapFilter);
    } catch (ManagementException e) {
      Log.error("SYSTEM.ALERT", e);
      return null;
    }
  }

  public int getAlertsCount() {
    return this.source.count;
  }

  public int getLevel() {
    return this.source.level;
  }

  public String getMessage() {
    return this.source.message;
  }

  public long getTime() {
    return this.source.time;
  }
  
  /**
   * The object is equal to any AlertSet implementation with the same message, and two null
   * messages also match. Level, time and count are ignored.
   */
  public boolean equals(Object o) {
    if (o instanceof AlertSet) {
      AlertSet alertSet = (AlertSet) o;
      return getMessage() == null ? alertSet.getMessage() == null : 
        getMessage().equals(alertSet.getMessage());
    }
    return false;
  }
  
  /**
   * Consistent with equals: a null message hashes to 0, and any other message hashes to the
   * message's own hash.
   */
  public int hashCode() {
    return getMessage() == null ? 0 : getMessage().hashCode();
  }
  
  public String toString() {
    return "AlertSet[message: " + 
      getMessage() + "; level: " + 
      getLevel() + "; time: " + 
      getTime() + "]";
  }
}
