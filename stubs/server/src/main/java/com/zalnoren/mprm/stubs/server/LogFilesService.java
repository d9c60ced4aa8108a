/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * reader of the gateways' log files (LogFilesReaderServer): no gateway sends its logs, so they are the files in
 * the server's data folder.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.logfile.LogFilesReaderServer;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * The log files of a gateway are the files in {@code <data folder>/logs/<gateway id>}.
 */
public class LogFilesService implements LogFilesReaderServer, Remote {
	private final File logs;

	/**
	 * @param logs the folder with a folder of log files per gateway
	 */
	public LogFilesService(File logs) {
		this.logs = logs;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {LogFilesReaderServer.class};
	}

	/**
	 * @return the names in alphabetical order; none for a gateway without a folder
	 */
	public String[] getLogFileNames(String deviceId) {
		Vector names = new Vector();
		File[] files = Arrays.asList(logs.list() == null ? new String[0] : logs.list()).contains(deviceId)
				? new File(logs, deviceId).listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				names.addElement(files[i].getName());
			}
		}
		String[] result = (String[]) names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return result;
	}

	public InputStream getLogFile(String deviceId, String fileName) throws ManagementException {
		if (!Arrays.asList(getLogFileNames(deviceId)).contains(fileName)) {
			throw new ManagementException("Device " + deviceId + " has no log file " + fileName);
		}
		try {
			return new ByteArrayInputStream(Files.readAllBytes(new File(new File(logs, deviceId), fileName).toPath()));
		} catch (IOException e) {
			throw new ManagementException(e);
		}
	}
}
