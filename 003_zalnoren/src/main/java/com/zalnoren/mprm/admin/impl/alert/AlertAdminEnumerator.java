/*
 * Wraps an Enumerator of AlertInfo records and converts each one into an Alert as it is read,
 * logging it when SYSTEM.ALERT debug is on. hasMoreElements and close pass straight through to the
 * source. The static restoreAlert is also used by AlertEventImpl.
 */
package com.zalnoren.mprm.admin.impl.alert;

import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertInfo;
import com.zalnoren.mprm.debug.Log;

public class AlertAdminEnumerator implements Enumerator {
  private Enumerator source;
  public AlertAdminEnumerator(Enumerator source) {
    this.source = source;
  }
  
  public boolean hasMoreElements() throws Exception {
    return source.hasMoreElements();    
  }  
  
  public Object nextElement() throws Exception{
    AlertInfo result = null;    
    // An element that is not an AlertInfo throws ClassCastException here. A null element is
    // returned as null without logging.
    result = (AlertInfo)source.nextElement();
    if (result == null) {
      return null;
    }

    Alert toReturn = restoreAlert(result);
    dump(toReturn);
    return toReturn;
  }
  
  public void close() {
    source.close();
  }
  
  /**
   * The alert's time is set from info.time after infoToAlert, which replaces any time the
   * conversion set.
   */
  public static final Alert restoreAlert(AlertInfo info) {
    Alert result = AlertInfo.infoToAlert(info);
    result.setTime(info.time);
    return result;
  }
  
  private void dump(Object s) {
    // Any Throwable from the debug check or the log call is swallowed, so logging cannot break
    // enumeration.
    try {
      if (Log.isDebugOn("SYSTEM.ALERT", 0)) {
        Log.debug("SYSTEM.ALERT", hashCode() + ": nextAlert -> " + s);
      }
    } catch (Throwable e) {
    }            
  }
}
