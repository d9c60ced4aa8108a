package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

/**
 * The system state interface
 * describes the different states in which the manager can be.
 */
public interface SystemState {
  /** System state Management system is starting state */
  public static final int STARTING = 0;

  /** System state Management system is in an error state */
  public static final int ERROR_STATE = 1;

  /** System state Management system is not yet configured */
  public static final int NOT_CONFIGURED = 2;

  /** System state Management System is being configured state */
  public static final int CONFIGURING = 4;

  /** System state Management system is configured state */
  public static final int CONFIGURED = 8;
  
  /**
   * Returns system state.
   * 
   * @return the state of the system.
   */
  int getState();
  
  /**
   * Returns the causes for which the system is in the
   * ERROR_STATE state
   * or <code>null</code> if the system is not in an error state.
   * 
   * @return description of the error or NULL if the system is not in ERROR_STATE.
   */
  String[] getErrors();
  
  /**
   * Returns configuration properties of the manager's host.
   * 
   * @return a dictionary containing the configuration properties for the Management System host.
   */
  Dictionary getHostConfig();
  
  /**
   * Returns the database server configuration.
   * 
   * @return database server configuration properties for the Management System database.
   */
  Dictionary getSystemDatabaseConfig();
}
