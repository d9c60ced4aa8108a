/*
 * Callback told when a PMP connection opens or closes, receiving that connection.
 */
package com.zalnoren.mbs.services.pmp;

public interface PMPConnListener {
  public void clientConnected(PMPConnection connection);
  public void clientDisconnected(PMPConnection connection);
}
