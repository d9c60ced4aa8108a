/*
 * Receives command results, each tagged with stage, path, gateway and a status of 1, 2 or 3.
 */
package com.zalnoren.mprm.admin.gateways;

public interface CommandResultListener {

  public static final int SUCCESS = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 3;

  public void addingResult(String stage, String path, String gateway, int status, Object result);
}
