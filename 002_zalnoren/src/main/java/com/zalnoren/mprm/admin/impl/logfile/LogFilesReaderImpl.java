/*
 * Implements the client-side log reader by passing each call unchanged to the LogFilesReaderServer
 * given at construction, so the device ID is sent as the server's gateway ID and results and
 * exceptions come back as the server returns them.
 */
package com.zalnoren.mprm.admin.impl.logfile;

import com.zalnoren.mprm.admin.logfile.LogFilesReader;
import com.zalnoren.mprm.backend.radmin.logfile.LogFilesReaderServer;
import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;

public class LogFilesReaderImpl implements LogFilesReader {

	private LogFilesReaderServer proxy;
	
	public LogFilesReaderImpl(LogFilesReaderServer proxy) {
		this.proxy = proxy;
	}

	public InputStream getLogFile(String osgiDeviceId, String fileName) throws ManagementException {
		return proxy.getLogFile(osgiDeviceId, fileName);
	}

	public String[] getLogFileNames(String osgiDeviceId) throws ManagementException {
		return proxy.getLogFileNames(osgiDeviceId);
	}

	
}
