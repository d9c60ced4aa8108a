package com.zalnoren.mprm.auth.impl.cba;

/**
 * Constants.
 */
public interface Constants {

  /**
   * Authentication protocol version.
   */
  byte IMPL_VERSION = 2;
  
  /**
   * Property to store server challenge.
   */
  String CHALLENGE = "challenge";

  /**
   * Property to store client subject certificate.
   */
  String SUBJECT_CERT = "cert";
  
  /**
   * Property to store client signature calculated for server challenge.
   */
  String SIGNATURE = "sign";
  
}
