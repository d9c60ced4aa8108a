package com.zalnoren.mprm.admin.system;

/**
 * Simple interface for the different internal DB catalog records used
 * in the Management Server. 
 */
public interface DatabaseCatalogRecord {

  /**
   * Obtains the Database Name of a particular DB.
   * @return String containing the indicated Database name.
   */
  public String getDatabaseName();
  
  /**
   * Obtains the Database Version of a particular DB.
   * @return String containing the indicated Database version.
   */
  public String getDatabaseVersion();

  /**
   * System Id of the Management Server in which environment the particular DB exists.
   * @return String containing the indicated System ID.
   */
  public String getSystemId();
}
