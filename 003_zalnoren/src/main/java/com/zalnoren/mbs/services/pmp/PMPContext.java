package com.zalnoren.mbs.services.pmp;

import com.zalnoren.mbs.services.useradmin.Authorization;

/**
 * Per-session view of the caller's authorization, connection and session identifier.
 */
public interface PMPContext {
  public Authorization getAuthorization();
  public PMPConnection getConnection();
  public void postEvent(Object event, String topic, long period);
  public String getSessionID();
}
