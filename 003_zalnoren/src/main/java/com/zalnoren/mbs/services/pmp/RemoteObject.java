/*
 * Declares a remote reference whose methods can be listed or found by name and argument type
 * names, and which can be disposed.
 */
package com.zalnoren.mbs.services.pmp;

public interface RemoteObject {
  public RemoteMethod[] getMethods() throws PMPException;
  public RemoteMethod getMethod(String methodName, String[] typeNames)
      throws PMPException;
  public void dispose() throws PMPException;
}
