/*
 * Supplies a LogFilesReader built on a remote proxy, but only for the exact LogFilesReader
 * interface name; matching is case-sensitive and other names get null.
 */
package com.zalnoren.mprm.admin.impl.logfile.remote;

import com.zalnoren.mprm.admin.impl.logfile.LogFilesReaderImpl;
import com.zalnoren.mprm.admin.logfile.LogFilesReader;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * LogFilesReaderFactory implementation
 */
public class LogFilesReaderFactory implements RemoteServiceFactory {

	public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
		// Calling equals on the constant lets a null service name return null instead of throwing.
		if (!LogFilesReader.class.getName().equals(serviceName)) {
			return null;
		}
		return new LogFilesReaderImpl(new LogFilesReaderProxy(rac));
	}	
	
}
