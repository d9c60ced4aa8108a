/*
 * Declares a service that opens PMP connections from a URI and a Dictionary of properties, and
 * keeps connection listeners. Through EventCollector it also collects events. The string constants
 * are property key names.
 */
package com.zalnoren.mbs.services.pmp;

import com.zalnoren.util.event.EventCollector;

import java.util.Dictionary;

public interface PMPService extends EventCollector {
  public static final String URI = "uri";
  public static final String MAX_ARRAY = "maxarraylength";
  public static final String MAX_STRING = "maxstringlength";
  public static final String TIMEOUT = "timeout";
  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  public static final String HASH = "hash";

  public PMPConnection connect(String uri, Dictionary props) throws PMPException;
  public void addPMPConnListener(PMPConnListener listener);
  public void removePMPConnListener(PMPConnListener listener);
}
