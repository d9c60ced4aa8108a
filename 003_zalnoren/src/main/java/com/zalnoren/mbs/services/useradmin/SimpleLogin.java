/*
 * Declares a login service that returns an OSGi Authorization for a username and password,
 * optionally with extra parameters. It also stores and retrieves authorizations under arbitrary
 * keys.
 */
package com.zalnoren.mbs.services.useradmin;

import org.osgi.service.useradmin.Authorization;

public interface SimpleLogin {
  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  public static final String SHA1_HASH = "SHA1";
    
  public Authorization login(String username, String password) throws Exception;
  public Authorization login(String username, String password, Object params) throws Exception;
  public Authorization setAuthorization(Object key, Authorization auth);
  
  public Authorization getAuthorization(Object key);
}
