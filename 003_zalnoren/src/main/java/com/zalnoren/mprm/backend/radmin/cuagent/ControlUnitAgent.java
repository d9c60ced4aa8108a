/*
 * Processes command requests passed as raw bytes, returning an InputStream or throwing
 * ManagementException.
 */
package com.zalnoren.mprm.backend.radmin.cuagent;

import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;

public interface ControlUnitAgent {
  public InputStream processRequest(byte[] commandRequests) throws ManagementException;
}
