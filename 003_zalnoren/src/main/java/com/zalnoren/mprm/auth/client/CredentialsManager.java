package com.zalnoren.mprm.auth.client;

import java.util.Dictionary;

/**
 * Implementations get the gateway user and password together with a dictionary that is expected to
 * carry AUTHENTICATION_SERVICE_NAME.
 */
public interface CredentialsManager {

   /** This service property holds the name of the authentication service - it should be passed in the dictionary to
   * preprocessCredentials() method and will be used to create an AuthenticationService.
   */
  String AUTHENTICATION_SERVICE_NAME = "auth.srv.name"; //NOI18N

  /** Preprocesses the passed credentials if necessary. The user and password are used to authenticate the gateway at the server side. */
  void preprocessCredentials(Dictionary properties, String user, String password) throws Exception;
}
