/*
 * Checked exception carrying an optional message and no other state.
 */
package com.zalnoren.mprm.backend.radmin.system;

public class UnsupportedFeatureException extends Exception {

  public UnsupportedFeatureException() {}
  
  public UnsupportedFeatureException(String message) {
    super(message);
  }
}
