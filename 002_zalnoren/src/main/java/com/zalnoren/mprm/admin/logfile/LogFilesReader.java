package com.zalnoren.mprm.admin.logfile;

import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;

/**
 *
 * The interface provides accesses to the managed OSGi devices logs.
 * OSGi Gateways that are managed by the Platform should generate log information in given directory.
 * Than using this service it can be obtained the logs content.
 *
 */
public interface LogFilesReader {
	
	/**
	 * Gets the log file names available on the device
	 * @param osgiDeviceId ID of the OSGi Device
	 * @return an array containing the log names
	 * @throws ManagementException if list log files fails
	 */
	public String[] getLogFileNames(String osgiDeviceId) throws ManagementException;
	
	/**
	 * Gets the log file content as input stream
	 * @param osgiDeviceId ID of the OSGi Device
	 * @param logName the name of the log got from getLogFileNames()
	 * @return an input stream with the logs content
	 * @throws ManagementException if retreiving of log fails
	 */
	public InputStream getLogFile(String osgiDeviceId, String logName) throws ManagementException;
}
