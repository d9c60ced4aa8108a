/*
 * Declares a PMP connection that also manages events. It looks up remote objects by name and
 * interface, with an optional timeout, reports its URI, session ID and connected state, and closes
 * with a reason.
 */
package com.zalnoren.mbs.services.pmp;

import com.zalnoren.util.event.EventsManager;

public interface PMPConnection extends EventsManager {
  public RemoteObject getReference(String name, String interfaceName) throws PMPException;
  public RemoteObject getReference(String name, String interfaceName, long timeout) throws PMPException;
  public void disconnect(String reason);
  public String getURI();
  public boolean isConnected();
  public String getSessionID();
}
