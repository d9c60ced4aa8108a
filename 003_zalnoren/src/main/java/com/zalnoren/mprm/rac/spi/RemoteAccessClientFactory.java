/*
 * Declares how a remote access client is opened: from one backend URL, from a list of URLs, or
 * over an already open peer connection. Each of the three paths also takes a user name,
 * credentials and a parameter dictionary, and any of them may throw a ManagementException. The
 * interface also holds three string constants, one of them a fully qualified class name.
 */
package com.zalnoren.mprm.rac.spi;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Dictionary;

public interface RemoteAccessClientFactory {

  public static final String FACTORY_KEY = "mprm.rac.factory.instance";
  public static final String FACTORY_CLASS_KEY = "mprm.rac.factory";
  public static final String DEFAULT_FACTORY_CLASS = "com.zalnoren.mprm.rac.spi.impl.standalone.RACFactory";

  public RemoteAccessClient connect(String backendUrl, String userName, Dictionary credentials,
      Dictionary parameters) throws ManagementException;

  public RemoteAccessClient connect(String[] backendUrls, String userName, Dictionary credentials,
      Dictionary parameters) throws ManagementException;

  public RemoteAccessClient connect(P2PConnection connection, String userName, Dictionary credentials,
      Dictionary parameters) throws ManagementException;
}
