package com.zalnoren.mprm.backend.radmin.logfile;

import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;

public interface LogFilesReaderServer {

  /**
   * Returns the name of all log files available on a particular device.
   * @param deviceId the id of the device to get the log names
   */
  String[] getLogFileNames(String deviceId) throws ManagementException;

  /**
   * Returns a log file
   * @param deviceId the deviceID of the device to get the log file
   * @param fileName the logfile name to obtain from the device
   * @return InputStream containing the output of the log file
   */
  InputStream getLogFile(String deviceId, String fileName) throws ManagementException;

}
