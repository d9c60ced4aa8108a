/*
 * Callback that receives AlertEvent notifications; FilteredEventListener is one caller.
 */
package com.zalnoren.mprm.admin.alertboard;

public interface AlertListener {
  public void alertEvent(AlertEvent event);
}
