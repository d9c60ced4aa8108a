/*
 * Declares a context that exposes an OSGi authorization, a PMP connection and a session ID, and
 * posts events on a topic with a period.
 */
package com.zalnoren.mbs.services.pmp;

import org.osgi.service.useradmin.Authorization;

public interface PMPContext {
  public Authorization getAuthorization();
  public PMPConnection getConnection();
  public void postEvent(Object event, String topic, long period);
  public String getSessionID();
}
