/*
 * Forwards log-file requests to the remote LogFilesReaderServer through one RemoteReference,
 * naming each method with its parameter types and casting the returned object. Only RPCException
 * is turned into ManagementException; other exceptions from invoke or the cast pass through.
 */
package com.zalnoren.mprm.admin.impl.logfile.remote;

import com.zalnoren.mprm.backend.radmin.logfile.LogFilesReaderServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.InputStream;

public class LogFilesReaderProxy implements LogFilesReaderServer {


	private RemoteReference ref;
	
	public LogFilesReaderProxy(RemoteAccessClient rac) throws ManagementException {
		// The reference is fetched once here, so a failure makes construction throw and every
		// later call reuses it.
		ref = rac.getRemoteReference(LogFilesReaderServer.class.getName(), getClass());
	}


	public InputStream getLogFile(String gatewayId, String fileName) throws ManagementException {
		try {
			// The Class array must match the remote method's signature for the call to resolve.
			return (InputStream)ref.invoke("getLogFile", new Class[] {String.class, String.class	}, 
					new Object[] {gatewayId, fileName	});	
		} catch (RPCException rpcEx) {
			throw new ManagementException(rpcEx);
		}
	}

	public String[] getLogFileNames(String gatewayId) throws ManagementException {
		try {
			return (String[])(String[])ref.invoke("getLogFileNames", new Class[] {String.class}, 
					new Object[] {gatewayId	});	
		} catch (RPCException rpcEx) {
			throw new ManagementException(rpcEx);
		}
	}

	
}
