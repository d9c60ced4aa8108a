package com.zalnoren.mprm.gateway.agent;

import com.zalnoren.mprm.net.message.Connection;

import java.io.IOException;

/**
 * The gateway's management agent, which owns the link to the management server.
 */
public interface ManagementAgentAdmin {

  /**
   * Connects to the management server and waits until the connection is open.
   *
   * @return the open connection
   * @throws IOException if the connection cannot be established
   */
  public Connection connectSync() throws IOException;
}
