package com.zalnoren.mprm.backend.radmin.log;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.io.InputStream;

/**
 * This is the service interface which must be implemented by MPRM server, which
 * wants to read log entries. MPRM server must register a service implementing
 * this interface, so all remote GUI clients could manage it.
 *
 */
public interface LogReaderServer {

  public static final String OSGi_TYPE = "mprm.osgi.device";

  public static final String LOG_EVENT = "mprm.log.event";

  public Enumerator getSystemLog(String[] hostIds, int level, long from, long to)
                                                            throws ManagementException;

  /**
   * Takes hostId before deviceId, while the extended overload below takes deviceId first. Both are
   * Strings, so swapped arguments still compile.
   */
  public Enumerator getDeviceLog(String hostId, String deviceId, int level, long from, long to)
                                                            throws ManagementException;

  public Enumerator getLog(int level, long from, long to) throws ManagementException;

  /**
   * Extends the shorter overloads with types, search and maxNumber. This one also takes startNew
   * and no deviceId.
   */
  public Enumerator getDeviceLog(String hostId, boolean startNew, int level, long from, long to,
          String[] types, String search, int maxNumber) throws ManagementException;

  /**
   * The argument order here is deviceId, then hostId, which is the reverse of the five-argument
   * getDeviceLog above.
   */
  public Enumerator getDeviceLog(String deviceId, String hostId, int level, long from, long to,
          String[] types, String search, int maxNumber) throws ManagementException;

  public Enumerator getSystemLog(String[] hostIds, int level, long from, long to,
          String[] types, String search, int maxNumber) throws ManagementException;

  /**
   * The same level and from/to range as the short getLog, plus types, search and maxNumber.
   */
  public Enumerator getLog(int level, long from, long to, String[] types, String search, int maxNumber) throws ManagementException;

  public Enumerator getSourcesEnumerator(String hostId, String deviceId, int level) throws ManagementException;

  /**
   * Returns the log files available at the specified host.
   * @param hostId - the id of the host the log files are taken from
   * @return the available log file names
   * @throws ManagementException if there is a problem accessing the log files
   */
  public String[] getLogFileNames(String hostId) throws ManagementException;

  /**
   * Gets the input stream for the specified log file at the specified host.
   * The stream should be buffered.
   * @param hostId - the id of the host the log file is taken from
   * @param logFileName - the name of the log file
   * @return the input stream for the specified log file
   * @throws ManagementException if there is a problem accessing the log file
   */
  public InputStream getLogFile(String hostId, String logFileName) throws ManagementException;
}
