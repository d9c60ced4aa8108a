/*
 * Carries an int type code and the DeployedBundle it concerns, and is delivered to a
 * BundleListener.
 */
package com.zalnoren.mprm.admin.gateways;

public interface BundleEvent {

  public static final int BUNDLE_INSTALLED = 0x00000001;
  public static final int BUNDLE_CHANGED = 0x00000002;
  public static final int BUNDLE_UNINSTALLED = 0x00000010;

  public int getType();

  public DeployedBundle getSource();
}
