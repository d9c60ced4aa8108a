/*
 * Declares a summary of grouped alerts: message, time, level, count, and an Enumerator over the
 * alerts themselves.
 */
package com.zalnoren.mprm.admin.alertboard;

import com.zalnoren.mprm.data.Enumerator;

public interface AlertSet {
  public String getMessage();
  public long getTime();
  public int getLevel();
  public int getAlertsCount();
  public Enumerator getAlerts();
}
