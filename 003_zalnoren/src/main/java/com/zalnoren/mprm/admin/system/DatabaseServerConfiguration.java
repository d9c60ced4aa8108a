package com.zalnoren.mprm.admin.system;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * Interface which is used to do the configuration with the DataBse Servers.
 */
public interface DatabaseServerConfiguration 
{
  /**
   * These are the property keys of a database server description. The indented JDBC and LDAP
   * constants are the values of the DB_SERVER_TYPE key.
   */
  public static final String DB_SERVER_TYPE = "dbserver.type";
    public static final String DB_SERVER_TYPE_JDBC = "JDBC";
    public static final String DB_SERVER_TYPE_LDAP = "LDAP";
  public static final String DB_SERVER_NAME = "dbserver.name";
  public static final String SYSTEM_DB_SERVER = "system.database";
  
  /**
   * Used for getting the name of the data base depending on the setted 
   * parameters via the clients.
   */
  public static final String HOST = "host";
  public static final String PORT = "port";
  public static final String BASE_DN = "baseDN";
  public static final String URL = "url";
  public static final String DRIVER = "driver";
  public static final String DRIVER_LIB_NAME = "driverLibName";
  public static final String DRIVER_LIB = "driverLib";
  
  /**
   * The key strings are connectionLimit and statementLimit, not the constant names, so use the
   * constants rather than literal strings.
   */
  public static final String MAX_CONNECTIONS = "connectionLimit";
  public static final String MAX_STATEMENTS = "statementLimit";
  
  public static final String USER = "user";
  public static final String PASSWORD = "password";

  public String[] getDBServerNames()
  throws CommunicationException, Exception;
  
  /**
   * type takes the DB_SERVER_TYPE values defined above.
   */
  public String[] getDBServerNames(String type)
  throws CommunicationException, Exception;
  
  public Dictionary getDBServerConfiguration(String dbName)
  throws CommunicationException, Exception;

  public String getSystemDBServer()
  throws CommunicationException, Exception;

  /**
   * Obtains the driver ids.
   * @return
   * @throws Exception
   */
  public String[] getDriverIds()
  throws CommunicationException, Exception;
  
  /**
   * Obtains the driver by id.
   * @return
   * @throws Exception
   */
  public InputStream getDriver(String driverId)
  throws CommunicationException, Exception;
  
  /**
   * Removes the driver by id.
   * @param driverId
   * @throws Exception
   */
  public void removeDriver(String driverId)
  throws CommunicationException, Exception;
  
  /**
   * Upload the driver. Transforms the driver into pack, connected to it's id.
   * @param driverId
   * @param driverStream
   * @throws Exception
   */
  public void uploadDriver(String driverId, InputStream driverStream)
  throws CommunicationException, Exception;
}
